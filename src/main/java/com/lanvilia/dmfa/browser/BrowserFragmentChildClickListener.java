/*
 * Handles a tap on a browsing-history entry. It looks up the tapped site, hides the history list,
 * reopens the visible tab and loads the site's URL into whichever of the five web views that tab
 * maps to.
 */
package com.lanvilia.dmfa.browser;

import android.view.View;
import android.widget.ExpandableListView;

import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.main.structs.VisibleScreenTypes;

class BrowserFragmentChildClickListener implements ExpandableListView.OnChildClickListener {
	/**
	 * Shared fragment whose history view, visible tab id and web views this listener reads and
	 * drives.
	 */
	final BrowserFragment browserFragment;
	final BrowserHistoryExpandableListAdapter expListAdapter;
	
	BrowserFragmentChildClickListener(BrowserFragment browserFragment, BrowserHistoryExpandableListAdapter expListAdapter) {
		this.browserFragment = browserFragment;
		this.expListAdapter = expListAdapter;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		// The adapter returns the VisitedSites entry at this group and child position, and its url
		// is what gets loaded.
		VisitedSites vS = expListAdapter.getChild(groupPosition, childPosition);
		
		// A plain substring test: any URL containing "youtube" anywhere is skipped, and the click
		// is still reported as handled.
		if (!vS.url.contains("youtube")) {
			if (browserFragment.browserHistoryView.getVisibility() == View.VISIBLE) {
                browserFragment.browserHistoryView.setVisibility(View.GONE);
            }
			// the tab comes back in view (and in focus) in place of the history
			browserFragment.openTab(browserFragment.visibleViewId);

			// Exactly one web view matches the visible tab id; if none matches, the history is
			// hidden but nothing loads.
			if (browserFragment.visibleViewId == VisibleScreenTypes.webView1) {
	    		browserFragment.mwv1.loadUrl(vS.url);
	    	} else if (browserFragment.visibleViewId == VisibleScreenTypes.webView2) {
	    		browserFragment.mwv2.loadUrl(vS.url);
	    	} else if (browserFragment.visibleViewId == VisibleScreenTypes.webView3) {
	    		browserFragment.mwv3.loadUrl(vS.url);
	    	} else if (browserFragment.visibleViewId == VisibleScreenTypes.webView4) {
	    		browserFragment.mwv4.loadUrl(vS.url);
	    	} else if (browserFragment.visibleViewId == VisibleScreenTypes.webView5) {
	    		browserFragment.mwv5.loadUrl(vS.url);
	    	}
		}

		// True marks the child click as consumed.
		return true;
	}

}
