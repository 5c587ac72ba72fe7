package com.lanvilia.dmfa.browser;

/**
 * One-method callback, e.g. MyAutoCompleteTextView's back key.
 */
public interface IMySimpleCallBack {
	public void callBack(Object obj);
}
