/*
 * Names the browser's home page and its five web view tabs.
 */
package com.lanvilia.dmfa.main.structs;

public enum VisibleScreenTypes {
	browserhomepage, webView1, webView2, webView3, webView4, webView5
}
