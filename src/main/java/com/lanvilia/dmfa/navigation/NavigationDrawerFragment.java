/*
 * Runs the app's two side drawers: a left drawer with fixed page entries and up to five
 * browser-tab rows, and a right drawer listing pending and past download requests. onCreateView
 * inflates the left drawer content and caches the tab views. setUp, which needs those views, binds
 * the activity's two containers and its DrawerLayout, wires every click listener, and installs an
 * ActionBarDrawerToggle whose callbacks refresh the tab rows, rebuild the download lists and
 * switch the menu. User choices go to the activity as string commands through
 * myCallback.sendToActivity, and the activity calls back through sendToFragment. State shared with
 * the rest of the app lives in appData: tab flags, URLs and titles, both download lists, and
 * preferences.
 */
package com.lanvilia.dmfa.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.downloadmanager.DownloadFileDialog;
import com.lanvilia.dmfa.downloadmanager.DownloadStartDataLayout;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.home.structs.DomainDetails;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.common.BitmapOperations;
import com.lanvilia.dmfa.main.common.MyFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.PublishingNetworks;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;

import java.io.File;
import java.util.Locale;
import java.util.Observable;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends MyFragment {
	
	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	ActionBarDrawerToggle mDrawerToggle;
	
	/**
	 * Set only by setUp and null before it; closeLeftDrawer, closeRightDrawer and the drawer-open
	 * checks test for that null.
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * Arrow icon that folds and unfolds the browser tab rows. Its image follows the stored
	 * spinner-open preference, and browserSpinnerRefresh hides it when no tab is open.
	 */
	private ImageView browserTabsOpener;
	
	/**
	 * Whether the user already knows the left drawer; when false, setUp opens it.
	 */
    boolean mUserLearnedDrawer;
    
    /**
     * Icons of the five browser tab rows, found once in onCreateView. browserSpinnerRefresh fills
     * them through setTabsFavicon, but only for open tabs that have a URL.
     */
    private ImageView tabNavigator1Icon, tabNavigator2Icon, tabNavigator3Icon, tabNavigator4Icon, tabNavigator5Icon;
    /**
     * Titles of the five tab rows. Each is set only when that tab's stored page title is non-null,
     * so a null title leaves the row's earlier text in place.
     */
    private TextView tabNavigator1Text, tabNavigator2Text, tabNavigator3Text, tabNavigator4Text, tabNavigator5Text;
    
	/**
	 * Inflated root of the left drawer content. The tab rows, the navigation entries and the table
	 * that slideAnimation moves are all looked up under it, so it must be set by onCreateView
	 * before any of those methods run.
	 */
	private LinearLayout mDrawerRoot;
	/**
	 * Left drawer container from the activity's layout, set in setUp. The toggle callbacks compare
	 * the view they receive against it to tell the left drawer from the right one.
	 */
	View mLeftContainerView;
	private View navigationDrawerView;
	/**
	 * Right drawer container. Every download list view is looked up under it, so the download
	 * methods need setUp to have run first.
	 */
	private View mRightContainerView;
	/**
	 * Looked up again from mRightContainerView by each method shown here that uses it, rather than
	 * relying on an earlier lookup.
	 */
	View currentDownloadsView;
	View recentDownloadsView;
	/**
	 * Header for current downloads. currentDownloadsClicked and recentDownloadsClicked swap its
	 * background and text color with recentDownloadsTabText to mark which tab is selected.
	 */
	TextView currentDownloadsTabText;
	TextView recentDownloadsTabText;
	private View downloadsDrawerView;
	/**
	 * One row per history item, newest at the top, rebuilt by initRecentDownloadStartDataView.
	 */
	LinearLayout recentDSDView;
	/**
	 * Holds just the newest pending item, with its action panel open.
	 */
	FrameLayout currentDSDView;
	/**
	 * Holds the remaining pending items. It is collapsed on each rebuild and shown by showMoreDsd.
	 */
	LinearLayout moreDSDview;

	/**
	 * True while the left drawer is open. The drawer callbacks and the introduction branch in
	 * setUp set it. The menu callbacks pass its negation to hideMenuItems, so items outside group
	 * 100 hide while the drawer is open.
	 */
	boolean shouldGoInvisible;
	
	/**
	 * Rebuilds the five tab rows from appData. With the spinner-open preference true, each row is
	 * shown only if its tab is open, and its icon and title are updated; with it false, all rows
	 * are hidden. The check on open tabs that follows overrides both cases. Example: preference
	 * true, tabs 2 and 4 open: rows 2 and 4 are visible, the rest GONE, and the opener is visible
	 * with the opened image.
	 */
	final void browserSpinnerRefresh() {
		if (appData.appPrefs.getBoolean("pref_navdrawer_is_browser_tabs_spinner_opened",
				ADDef.DEFLT_NAVDRAWER_IS_BROWSER_TABS_SPINNER_OPENED)) {
			browserTabsOpener.setImageResource(R.drawable.ic_cd_openedspinner);
			int animatedValue = 0;
			if (appData.webview1Opened) {
				mDrawerRoot.findViewById(R.id.navDrawerTabLayout1).setVisibility(View.VISIBLE);
				// setTabsFavicon derives a domain from the URL, so it is called only for a
				// non-null URL. A tab without one keeps whatever icon its row already showed.
				if (appData.webview1Url != null) { setTabsFavicon(this.tabNavigator1Icon, appData.webview1Url); }
				if (appData.webview1PageTitle != null) { this.tabNavigator1Text.setText(appData.webview1PageTitle); }
				animatedValue++;
				
			} else { mDrawerRoot.findViewById(R.id.navDrawerTabLayout1).setVisibility(View.GONE); }
			
			if (appData.webview2Opened) { 
				mDrawerRoot.findViewById(R.id.navDrawerTabLayout2).setVisibility(View.VISIBLE);
				if (appData.webview2Url != null) { setTabsFavicon(this.tabNavigator2Icon, appData.webview2Url); }
				if (appData.webview2PageTitle != null) { this.tabNavigator2Text.setText(appData.webview2PageTitle); }
				animatedValue++;
				
			} else { mDrawerRoot.findViewById(R.id.navDrawerTabLayout2).setVisibility(View.GONE); }
			
			if (appData.webview3Opened) {
				mDrawerRoot.findViewById(R.id.navDrawerTabLayout3).setVisibility(View.VISIBLE);
				if (appData.webview3Url != null) { setTabsFavicon(this.tabNavigator3Icon, appData.webview3Url); }
				if (appData.webview3PageTitle != null) { this.tabNavigator3Text.setText(appData.webview3PageTitle); }
				animatedValue++;
				
			} else { mDrawerRoot.findViewById(R.id.navDrawerTabLayout3).setVisibility(View.GONE); }
			
			if (appData.webview4Opened) {
				mDrawerRoot.findViewById(R.id.navDrawerTabLayout4).setVisibility(View.VISIBLE);
				if (appData.webview4Url != null) { setTabsFavicon(this.tabNavigator4Icon, appData.webview4Url); }
				if (appData.webview4PageTitle != null) { this.tabNavigator4Text.setText(appData.webview4PageTitle); }
				animatedValue++;
				
			} else { mDrawerRoot.findViewById(R.id.navDrawerTabLayout4).setVisibility(View.GONE); }
			
			if (appData.webview5Opened) {
				mDrawerRoot.findViewById(R.id.navDrawerTabLayout5).setVisibility(View.VISIBLE);
				if (appData.webview5Url != null) { setTabsFavicon(this.tabNavigator5Icon, appData.webview5Url); }
				if (appData.webview5PageTitle != null) { this.tabNavigator5Text.setText(appData.webview5PageTitle); }
				animatedValue++;
				
			} else { mDrawerRoot.findViewById(R.id.navDrawerTabLayout5).setVisibility(View.GONE); }
			
		} else {
			browserTabsOpener.setImageResource(R.drawable.ic_cd_closedspinner);
			mDrawerRoot.findViewById(R.id.navDrawerTabLayout1).setVisibility(View.GONE);
			mDrawerRoot.findViewById(R.id.navDrawerTabLayout2).setVisibility(View.GONE);
			mDrawerRoot.findViewById(R.id.navDrawerTabLayout3).setVisibility(View.GONE);
			mDrawerRoot.findViewById(R.id.navDrawerTabLayout4).setVisibility(View.GONE);
			mDrawerRoot.findViewById(R.id.navDrawerTabLayout5).setVisibility(View.GONE);
		}
		
		// This pass runs after the preference pass. With no tab open at all, it collapses every
		// row and hides the opener even when the preference says open.
		if (appData.webview1Opened || appData.webview2Opened || appData.webview3Opened
				|| appData.webview4Opened || appData.webview5Opened) { browserTabsOpener.setVisibility(View.VISIBLE);
		} else {
			// The closed image is set here too, so the opener's image matches the collapsed rows
			// whatever the stored preference is.
			browserTabsOpener.setImageResource(R.drawable.ic_cd_closedspinner);
			mDrawerRoot.findViewById(R.id.navDrawerTabLayout1).setVisibility(View.GONE);
			mDrawerRoot.findViewById(R.id.navDrawerTabLayout2).setVisibility(View.GONE);
			mDrawerRoot.findViewById(R.id.navDrawerTabLayout3).setVisibility(View.GONE);
			mDrawerRoot.findViewById(R.id.navDrawerTabLayout4).setVisibility(View.GONE);
			mDrawerRoot.findViewById(R.id.navDrawerTabLayout5).setVisibility(View.GONE);
			browserTabsOpener.setVisibility(View.GONE);
		}
		
		browserTabsOpener.invalidate();
	}
	
	/**
	 * Refreshes the tab rows even when mDrawerLayout is still null. The cached views from
	 * onCreateView must exist by then.
	 */
	final void closeLeftDrawer() { if (mDrawerLayout != null) { mDrawerLayout.closeDrawer(mLeftContainerView); } browserSpinnerRefresh(); }
	
	/**
	 * Does nothing before setUp has supplied the DrawerLayout.
	 */
	final void closeRightDrawer() { if (mDrawerLayout != null) { mDrawerLayout.closeDrawer(mRightContainerView); } }
	
	/**
	 * Shows the pending list and hides the history. It then gives the pending header the inverted
	 * background and text color so it reads as selected, and rebuilds both lists. It relies on
	 * initDownloadsViews having set both header fields; showCalled uses it to reset the right
	 * drawer to this tab.
	 */
	final void currentDownloadsClicked() {
		currentDownloadsView = mRightContainerView.findViewById(R.id.currentDSDLayout);
		currentDownloadsView.setVisibility(View.VISIBLE);
		recentDownloadsView = mRightContainerView.findViewById(R.id.recentDSDLayout);
		recentDownloadsView.setVisibility(View.GONE);
		currentDownloadsTabText.setBackgroundResource(R.drawable.cont_header_ar_inv);
		currentDownloadsTabText.setTextColor(appData.appRes.getColor(R.color.inv_text));
		recentDownloadsTabText.setBackgroundResource(R.drawable.cont_header_al_reg);
		recentDownloadsTabText.setTextColor(appData.appRes.getColor(R.color.buttonText));
		// Both lists are rebuilt from appData on each tab switch, so they show items added or
		// removed since the last rebuild.
		refreshDownloadStartDataViews();
	}
	
	/**
	 * Plays the row's exit-and-reveal sequence, then starts the download. With animations on,
	 * elements 1 to 7 slide one parent width right while fading out. Elements 8, 9 and 10 bring
	 * the progress views in, and the download starts when element 10 ends. With animations off,
	 * the action views are removed at once and the download starts straight away. Either way the
	 * action buttons stop taking taps.
	 */
	final void downloadActionAnimation(LinearLayout downloadSectionRow, DownloadStartData item) {
		View downloadSectionLeftSmallSpacer = downloadSectionRow.findViewById(R.id.downloadSectionLeftSmallSpacer);
		View downloadSectionRightSmallSpacer = downloadSectionRow.findViewById(R.id.downloadSectionRightSmallSpacer);
		View downloadSectionRightExpander = downloadSectionRow.findViewById(R.id.downloadSectionRightExpander);
		View dsdActionCompat = downloadSectionRow.findViewById(R.id.dsdActionCompat);
		View dsdActionDownload = downloadSectionRow.findViewById(R.id.dsdActionDownload);
		View dsdActionBrowserUrl = downloadSectionRow.findViewById(R.id.dsdActionBrowserUrl);
		View dsdActionSearchContent = downloadSectionRow.findViewById(R.id.dsdActionSearchContent);
		View dsdActionAdvanced = downloadSectionRow.findViewById(R.id.dsdActionAdvanced);
		View downloadSectionSpinnerHider = downloadSectionRow.findViewById(R.id.downloadSectionSpinnerHider);
		View downloadSectionSpinnerExpander2 = downloadSectionRow.findViewById(R.id.downloadSectionSpinnerExpander2);
		View downloadSectionSpinnerExpander1 = downloadSectionRow.findViewById(R.id.downloadSectionSpinnerExpander1);
		View downloadSectionSpinnerText = downloadSectionRow.findViewById(R.id.downloadSectionSpinnerText);
		View dsdActionShowDownload = downloadSectionRow.findViewById(R.id.dsdActionShowDownload);
		// Branches on the ADDef flag itself, not on a user preference.
		if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
			// Prepare Animations ...
			TranslateAnimation navigationDrawerSlideAnimationXElement1 = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			// The set shares one interpolator, so the translate and the fade of each element run
			// in step: the view moves a full parent width right while going from opaque to
			// transparent.
			AlphaAnimation navigationDrawerSlideAnimationAlphaElement1 = new AlphaAnimation(1, 0);
			AnimationSet navigationDrawerSlideAnimationElement1 = new AnimationSet(true);
			navigationDrawerSlideAnimationElement1.addAnimation(navigationDrawerSlideAnimationXElement1);
			navigationDrawerSlideAnimationElement1.addAnimation(navigationDrawerSlideAnimationAlphaElement1);
			// The start offsets stagger the exits. Left spacer at 0 ms, right spacer at 50,
			// expander at 150, compat button at 200, download button at 100, browser button at
			// 150, search button at 50.
			navigationDrawerSlideAnimationElement1.setDuration(200);
			navigationDrawerSlideAnimationElement1.setStartOffset(0);
			navigationDrawerSlideAnimationElement1.setInterpolator(new AccelerateInterpolator());
			// Fill-after with fill enabled keeps each view at its end frame, off to the right and
			// transparent. This branch never changes those views' real visibility.
			navigationDrawerSlideAnimationElement1.setFillAfter(true);
			navigationDrawerSlideAnimationElement1.setFillEnabled(true);
			
			TranslateAnimation navigationDrawerSlideAnimationXElement2 = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			AlphaAnimation navigationDrawerSlideAnimationAlphaElement2 = new AlphaAnimation(1, 0);
			AnimationSet navigationDrawerSlideAnimationElement2 = new AnimationSet(true);
			navigationDrawerSlideAnimationElement2.addAnimation(navigationDrawerSlideAnimationXElement2);
			navigationDrawerSlideAnimationElement2.addAnimation(navigationDrawerSlideAnimationAlphaElement2);
			navigationDrawerSlideAnimationElement2.setDuration(250);
			navigationDrawerSlideAnimationElement2.setStartOffset(50);
			navigationDrawerSlideAnimationElement2.setInterpolator(new AccelerateInterpolator());
			navigationDrawerSlideAnimationElement2.setFillAfter(true);
			navigationDrawerSlideAnimationElement2.setFillEnabled(true);
			
			TranslateAnimation navigationDrawerSlideAnimationXElement3 = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			AlphaAnimation navigationDrawerSlideAnimationAlphaElement3 = new AlphaAnimation(1, 0);
			AnimationSet navigationDrawerSlideAnimationElement3 = new AnimationSet(true);
			navigationDrawerSlideAnimationElement3.addAnimation(navigationDrawerSlideAnimationXElement3);
			navigationDrawerSlideAnimationElement3.addAnimation(navigationDrawerSlideAnimationAlphaElement3);
			navigationDrawerSlideAnimationElement3.setDuration(300);
			navigationDrawerSlideAnimationElement3.setStartOffset(150);
			navigationDrawerSlideAnimationElement3.setInterpolator(new AccelerateInterpolator());
			navigationDrawerSlideAnimationElement3.setFillAfter(true);
			navigationDrawerSlideAnimationElement3.setFillEnabled(true);
			
			TranslateAnimation navigationDrawerSlideAnimationXElement4 = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			AlphaAnimation navigationDrawerSlideAnimationAlphaElement4 = new AlphaAnimation(1, 0);
			AnimationSet navigationDrawerSlideAnimationElement4 = new AnimationSet(true);
			navigationDrawerSlideAnimationElement4.addAnimation(navigationDrawerSlideAnimationXElement4);
			navigationDrawerSlideAnimationElement4.addAnimation(navigationDrawerSlideAnimationAlphaElement4);
			navigationDrawerSlideAnimationElement4.setDuration(250);
			navigationDrawerSlideAnimationElement4.setStartOffset(200);
			navigationDrawerSlideAnimationElement4.setInterpolator(new AccelerateInterpolator());
			navigationDrawerSlideAnimationElement4.setFillAfter(true);
			navigationDrawerSlideAnimationElement4.setFillEnabled(true);
			
			TranslateAnimation navigationDrawerSlideAnimationXElement5 = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			AlphaAnimation navigationDrawerSlideAnimationAlphaElement5 = new AlphaAnimation(1, 0);
			AnimationSet navigationDrawerSlideAnimationElement5 = new AnimationSet(true);
			navigationDrawerSlideAnimationElement5.addAnimation(navigationDrawerSlideAnimationXElement5);
			navigationDrawerSlideAnimationElement5.addAnimation(navigationDrawerSlideAnimationAlphaElement5);
			navigationDrawerSlideAnimationElement5.setDuration(250);
			navigationDrawerSlideAnimationElement5.setStartOffset(100);
			navigationDrawerSlideAnimationElement5.setInterpolator(new AccelerateInterpolator());
			navigationDrawerSlideAnimationElement5.setFillAfter(true);
			navigationDrawerSlideAnimationElement5.setFillEnabled(true);
			
			TranslateAnimation navigationDrawerSlideAnimationXElement6 = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			AlphaAnimation navigationDrawerSlideAnimationAlphaElement6 = new AlphaAnimation(1, 0);
			AnimationSet navigationDrawerSlideAnimationElement6 = new AnimationSet(true);
			navigationDrawerSlideAnimationElement6.addAnimation(navigationDrawerSlideAnimationXElement6);
			navigationDrawerSlideAnimationElement6.addAnimation(navigationDrawerSlideAnimationAlphaElement6);
			navigationDrawerSlideAnimationElement6.setDuration(250);
			navigationDrawerSlideAnimationElement6.setStartOffset(150);
			navigationDrawerSlideAnimationElement6.setInterpolator(new AccelerateInterpolator());
			navigationDrawerSlideAnimationElement6.setFillAfter(true);
			navigationDrawerSlideAnimationElement6.setFillEnabled(true);
			
			TranslateAnimation navigationDrawerSlideAnimationXElement7 = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			AlphaAnimation navigationDrawerSlideAnimationAlphaElement7 = new AlphaAnimation(1, 0);
			AnimationSet navigationDrawerSlideAnimationElement7 = new AnimationSet(true);
			navigationDrawerSlideAnimationElement7.addAnimation(navigationDrawerSlideAnimationXElement7);
			navigationDrawerSlideAnimationElement7.addAnimation(navigationDrawerSlideAnimationAlphaElement7);
			navigationDrawerSlideAnimationElement7.setDuration(250);
			navigationDrawerSlideAnimationElement7.setStartOffset(50);
			navigationDrawerSlideAnimationElement7.setInterpolator(new AccelerateInterpolator());
			navigationDrawerSlideAnimationElement7.setFillAfter(true);
			navigationDrawerSlideAnimationElement7.setFillEnabled(true);
			
			// Element 9 moves vertically, from one parent height above into place, while fading
			// in. It starts at 400 ms and runs for 250 ms.
			TranslateAnimation navigationDrawerSlideAnimationXElement9 = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, -1,
					Animation.RELATIVE_TO_PARENT, 0);
			AlphaAnimation navigationDrawerSlideAnimationAlphaElement9 = new AlphaAnimation(0, 1);
			AnimationSet navigationDrawerSlideAnimationElement9 = new AnimationSet(true);
			navigationDrawerSlideAnimationElement9.addAnimation(navigationDrawerSlideAnimationXElement9);
			navigationDrawerSlideAnimationElement9.addAnimation(navigationDrawerSlideAnimationAlphaElement9);
			navigationDrawerSlideAnimationElement9.setDuration(250);
			navigationDrawerSlideAnimationElement9.setStartOffset(400);
			navigationDrawerSlideAnimationElement9.setInterpolator(new AccelerateInterpolator());
			navigationDrawerSlideAnimationElement9.setFillAfter(true);
			navigationDrawerSlideAnimationElement9.setFillEnabled(true);
			
			// Element 8 grows from zero size about its own center. The overshoot interpolator
			// makes it briefly pass full size. It starts at 450 ms and runs for 350 ms, ending at
			// 800 ms.
			ScaleAnimation navigationDrawerSlideAnimationXElement8 = new ScaleAnimation(
					0, 1,
					0, 1,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			AlphaAnimation navigationDrawerSlideAnimationAlphaElement8 = new AlphaAnimation(0, 1);
			AnimationSet navigationDrawerSlideAnimationElement8 = new AnimationSet(true);
			navigationDrawerSlideAnimationElement8.addAnimation(navigationDrawerSlideAnimationXElement8);
			navigationDrawerSlideAnimationElement8.addAnimation(navigationDrawerSlideAnimationAlphaElement8);
			navigationDrawerSlideAnimationElement8.setDuration(350);
			navigationDrawerSlideAnimationElement8.setStartOffset(450);
			navigationDrawerSlideAnimationElement8.setInterpolator(new OvershootInterpolator());
			navigationDrawerSlideAnimationElement8.setFillAfter(true);
			navigationDrawerSlideAnimationElement8.setFillEnabled(true);
			
			// Element 10 enters from one parent width to the left, starting at 600 ms for 200 ms.
			// It ends at 800 ms, the same moment element 8 finishes (450 + 350), so its end
			// callback is the last event of the sequence.
			TranslateAnimation navigationDrawerSlideAnimationXElement10 = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, -1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			AlphaAnimation navigationDrawerSlideAnimationAlphaElement10 = new AlphaAnimation(0, 1);
			AnimationSet navigationDrawerSlideAnimationElement10 = new AnimationSet(true);
			navigationDrawerSlideAnimationElement10.addAnimation(navigationDrawerSlideAnimationXElement10);
			navigationDrawerSlideAnimationElement10.addAnimation(navigationDrawerSlideAnimationAlphaElement10);
			navigationDrawerSlideAnimationElement10.setDuration(200);
			navigationDrawerSlideAnimationElement10.setStartOffset(600);
			navigationDrawerSlideAnimationElement10.setInterpolator(new AccelerateInterpolator());
			navigationDrawerSlideAnimationElement10.setFillAfter(true);
			navigationDrawerSlideAnimationElement10.setFillEnabled(true);
			AnimationListener navigationDrawerSlideAnimationAnimationListener = new AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) { dsdActionDownloadFile(item); }

				@Override
				public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationStart(Animation animation) { }
				
			};
			navigationDrawerSlideAnimationElement10.setAnimationListener(navigationDrawerSlideAnimationAnimationListener);
			
			// Apply for Visible Objects ...
			downloadSectionLeftSmallSpacer.startAnimation(navigationDrawerSlideAnimationElement1);
			downloadSectionRightSmallSpacer.startAnimation(navigationDrawerSlideAnimationElement2);
			downloadSectionRightExpander.startAnimation(navigationDrawerSlideAnimationElement3);
			dsdActionCompat.startAnimation(navigationDrawerSlideAnimationElement4);
			dsdActionDownload.startAnimation(navigationDrawerSlideAnimationElement5);
			dsdActionBrowserUrl.startAnimation(navigationDrawerSlideAnimationElement6);
			dsdActionSearchContent.startAnimation(navigationDrawerSlideAnimationElement7);
			downloadSectionSpinnerExpander2.startAnimation(navigationDrawerSlideAnimationElement8);
			downloadSectionSpinnerExpander1.startAnimation(navigationDrawerSlideAnimationElement9);
			dsdActionShowDownload.startAnimation(navigationDrawerSlideAnimationElement10);
			
			// These views become visible as their animations are started. The animated ones begin
			// at zero alpha or zero scale until their start offsets pass; the hider and the text
			// have no animation and appear at once.
			downloadSectionSpinnerHider.setVisibility(View.VISIBLE);
			downloadSectionSpinnerExpander2.setVisibility(View.VISIBLE);
			downloadSectionSpinnerExpander1.setVisibility(View.VISIBLE);
			downloadSectionSpinnerText.setVisibility(View.VISIBLE);
			dsdActionShowDownload.setVisibility(View.VISIBLE);
			// The action buttons, including the unanimated advanced button, stop taking clicks. A
			// second tap during the sequence therefore cannot send the same item again.
			dsdActionCompat.setClickable(false);
			dsdActionDownload.setClickable(false);
			dsdActionBrowserUrl.setClickable(false);
			dsdActionSearchContent.setClickable(false);
			dsdActionAdvanced.setClickable(false);
			
		} else {
			// Apply for Invisible Objects ...
			downloadSectionLeftSmallSpacer.setVisibility(View.GONE);
			downloadSectionRightSmallSpacer.setVisibility(View.GONE);
			downloadSectionRightExpander.setVisibility(View.GONE);
			dsdActionCompat.setVisibility(View.GONE);
			dsdActionDownload.setVisibility(View.GONE);
			dsdActionBrowserUrl.setVisibility(View.GONE);
			dsdActionSearchContent.setVisibility(View.GONE);
			dsdActionAdvanced.setVisibility(View.GONE);
			
			// Apply for Visible Objects ...
			downloadSectionSpinnerHider.setVisibility(View.VISIBLE);
			downloadSectionSpinnerExpander2.setVisibility(View.VISIBLE);
			downloadSectionSpinnerExpander1.setVisibility(View.VISIBLE);
			downloadSectionSpinnerText.setVisibility(View.VISIBLE);
			dsdActionShowDownload.setVisibility(View.VISIBLE);
			
			dsdActionCompat.setClickable(false);
			dsdActionDownload.setClickable(false);
			dsdActionBrowserUrl.setClickable(false);
			dsdActionSearchContent.setClickable(false);
			dsdActionAdvanced.setClickable(false);
			
			dsdActionDownloadFile(item);
		}
	}
	
	/**
	 * Opens the detailed download dialog activity for an item. It passes url, file name, referer
	 * (under the key "referrer"), auth, cookie and user agent as extras, and the URL again as the
	 * intent data. Clear-top with single-top reuses an existing dialog instance on the stack. The
	 * result goes to the activity under request code 10004. The right drawer closes even when no
	 * callback or context was available to send the intent.
	 */
	final void dsdActionAdvanced(DownloadStartData itemToProcess) {
		if ((myCallback != null) && (appData.appContext != null)) {
        	Intent advancedIntent = new Intent(appData.appContext, DownloadFileDialog.class);
        	// Names the same component the constructor already targets, spelled out as package
        	// plus full class name.
        	advancedIntent.setClassName(appData.appContext.getPackageName(), "com.lanvilia.dmfa.downloadmanager.DownloadFileDialog");
        	advancedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			advancedIntent.putExtra("url", itemToProcess.url);
			advancedIntent.putExtra("fileName", itemToProcess.fileName);
			advancedIntent.putExtra("referrer", itemToProcess.referer);
			advancedIntent.putExtra("auth", itemToProcess.auth);
			advancedIntent.putExtra("cookie", itemToProcess.cookie);
			advancedIntent.putExtra("userAgent", itemToProcess.userAgent);
			// The marker is a String "true", not a boolean, so a receiver reads it as a string
			// extra.
			advancedIntent.putExtra("fromApp", "true");
			
			advancedIntent.setData(Uri.parse(itemToProcess.url));
			
			mActivity.startActivityForResult(advancedIntent, 10004);
		}
		
		closeRightDrawer();
	}
	
	/**
	 * Asks the activity to open the item's URL in an available browser tab, then closes the right
	 * drawer.
	 */
	final void dsdActionBrowserUrl(DownloadStartData itemToProcess) {
		if (myCallback != null) { myCallback.sendToActivity(itemToProcess.url, "openWebPageOnAvailableTab"); }
		closeRightDrawer();
	}
	
	/**
	 * Hands the item to the activity to start and removes it from the pending list. With no
	 * callback nothing happens and the item stays listed. The list views are not rebuilt here;
	 * that happens on the next right-drawer open or close, tab switch or showCalled.
	 */
	final void dsdActionDownloadFile(DownloadStartData itemToProcess) {
		if (myCallback != null) {
			myCallback.sendToActivity(itemToProcess, "startNewDownload");
			appData.dsdCurrentItems.remove(itemToProcess);
		}
	}
	
	/**
	 * Opens a search for the item in a browser tab. The search prefix comes from the preference,
	 * and the encoded file name is appended. Example: file name "my clip.mp4" is encoded to
	 * "my%20clip.mp4" and appended to the prefix. The right drawer closes whether or not a
	 * callback was present.
	 */
	final void dsdActionSearchContent(DownloadStartData itemToProcess) {
		if (myCallback != null) {
			// The encoded file name is appended to the search url from the preference. The
			// default is used only when the preference is unset.
			String openTargetUrl = appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/") + Uri.encode(itemToProcess.fileName);
			myCallback.sendToActivity(openTargetUrl, "openWebPageOnAvailableTab");
		}
		
		closeRightDrawer();
	}
	
	/**
	 * Sends the raw item URL to the activity's fullscreen player. getDsdView decides for which
	 * file types this button is shown.
	 */
	final void dsdActionWatchVideo(DownloadStartData itemToProcess) {
		if (myCallback != null) {
			myCallback.sendToActivity(itemToProcess.url, "startVideoAtFullscreenPlayer");
		}
		
		closeRightDrawer();
	}
	
	/**
	 * Builds one list row for a download item. The row and each action button are tagged with the
	 * item, and the click handlers read it back with getTag. With isCurrentView true the action
	 * panel stays open, as for the single newest pending item. Otherwise the panel starts hidden,
	 * and tapping the row toggles it and switches the row background. It then picks the visible
	 * buttons by file type and wires each one to its action method.
	 */
	private View getDsdView(DownloadStartData itemToProcess, boolean isCurrentView) {
		DownloadStartDataLayout dsdView = new DownloadStartDataLayout(appData.appContext);
		dsdView.SetParameters(itemToProcess);
		dsdView.SetExpanded();
		dsdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dsdView.rootView.setTag(itemToProcess);
		final View dsdSpinnerLayout = dsdView.findViewById(R.id.dsdSpinnerLayout);
		final DownloadStartDataLayout finalDataLayout = dsdView;
		if (isCurrentView == true) { dsdSpinnerLayout.setVisibility(View.VISIBLE); }
		else {
			dsdView.findViewById(R.id.dsdClicker).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// isShown also checks every ancestor, so the panel counts as shown only while
					// the whole row is attached and visible.
					if (dsdSpinnerLayout.isShown() == true) {
						dsdSpinnerLayout.setVisibility(View.GONE);
						finalDataLayout.rootView.setBackgroundResource(R.color.nav_bar_cont);
					} else {
						dsdSpinnerLayout.setVisibility(View.VISIBLE);
						finalDataLayout.rootView.setBackgroundResource(R.color.nav_ddl_odd);
					}
				}
				
			});
			dsdSpinnerLayout.setVisibility(View.GONE);
		}
		
		View dsdActionCompat = dsdView.findViewById(R.id.dsdActionCompat);
		View dsdActionDownload = dsdView.findViewById(R.id.dsdActionDownload);
		View dsdActionBrowserUrl = dsdView.findViewById(R.id.dsdActionBrowserUrl);
		View dsdActionSearchContent = dsdView.findViewById(R.id.dsdActionSearchContent);
		View dsdActionAdvanced = dsdView.findViewById(R.id.dsdActionAdvanced);
		View dsdActionShowDownload = dsdView.findViewById(R.id.dsdActionShowDownload);
		
		dsdActionCompat.setTag(itemToProcess);
		dsdActionDownload.setTag(itemToProcess);
		dsdActionBrowserUrl.setTag(itemToProcess);
		dsdActionSearchContent.setTag(itemToProcess);
		dsdActionAdvanced.setTag(itemToProcess);
		
		// Defaults for the buttons. The type branches below overwrite them, except that one video
		// case leaves the compat button at this default.
		dsdActionCompat.setVisibility(View.VISIBLE);
		dsdActionDownload.setVisibility(View.VISIBLE);
		dsdActionBrowserUrl.setVisibility(View.GONE);
		dsdActionSearchContent.setVisibility(View.GONE);
		
		// Button sets by case. A video matching both the site literal and the publishing-network
		// constant gets watch and search, no download. Any other video gets watch and download.
		// FileTypes.other gets download and open-in-browser. Every other type gets download only.
		// The advanced button's visibility is not touched here.
		if (itemToProcess.fileType == FileTypes.video) {
			// The lowercased URL is matched against a site-name literal, and the
			// publishing-network preference, with its ADDef default, against a PublishingNetworks
			// constant. Both must match for the first video case.
			if ((itemToProcess.url.toLowerCase(Locale.getDefault()).contains("youtube")) &&
					(appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google))) {
				dsdActionCompat.setVisibility(View.VISIBLE);
				dsdActionDownload.setVisibility(View.GONE);
				dsdActionBrowserUrl.setVisibility(View.GONE);
				dsdActionSearchContent.setVisibility(View.VISIBLE);
			} else {
				boolean isYoutube = itemToProcess.url.toLowerCase(Locale.getDefault()).contains("youtube");
				if (!((itemToProcess.url.startsWith("rtsp://") || itemToProcess.url.startsWith("blob:")) & isYoutube)) {
					dsdActionCompat.setVisibility(View.VISIBLE);
				}
				dsdActionDownload.setVisibility(View.VISIBLE);
				dsdActionBrowserUrl.setVisibility(View.GONE);
				dsdActionSearchContent.setVisibility(View.GONE);
			}
		} else if (itemToProcess.fileType == FileTypes.other) {
			dsdActionCompat.setVisibility(View.GONE);
			dsdActionDownload.setVisibility(View.VISIBLE);
			dsdActionBrowserUrl.setVisibility(View.VISIBLE);
			dsdActionSearchContent.setVisibility(View.GONE);
		} else {
			dsdActionCompat.setVisibility(View.GONE);
			dsdActionDownload.setVisibility(View.VISIBLE);
			dsdActionBrowserUrl.setVisibility(View.GONE);
			dsdActionSearchContent.setVisibility(View.GONE);
		}
		
		dsdActionCompat.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { dsdActionWatchVideo((DownloadStartData)v.getTag()); } });
		// The download button walks three parents up to reach the row LinearLayout that
		// downloadActionAnimation searches for its child views. This cast and lookup depend on how
		// deeply the button sits inside the DownloadStartDataLayout layout.
		dsdActionDownload.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { downloadActionAnimation((LinearLayout)v.getParent().getParent().getParent(), (DownloadStartData)v.getTag()); } });
		dsdActionBrowserUrl.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { dsdActionBrowserUrl((DownloadStartData)v.getTag()); } });
		dsdActionSearchContent.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { dsdActionSearchContent((DownloadStartData)v.getTag()); } });
		// Switches the main screen to the downloads page and closes the right drawer. Both steps
		// are skipped while no callback is attached.
		dsdActionShowDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myCallback != null) {
					selectItem(NavigationDrawerSelectionTypes.main_downloads);
					closeRightDrawer();
				}
			}
		});
		dsdActionAdvanced.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { dsdActionAdvanced((DownloadStartData)v.getTag()); } });
		
		return dsdView;
	}
	
	/**
	 * Sets visibility on every menu item except those in group 100, which keep their current
	 * state. When hiding, it also resets the action bar to the home title with no subtitle and no
	 * custom view. Example: items in groups 0 and 100 with visible false: the group 0 item hides
	 * and the group 100 item is unchanged.
	 */
	private void hideMenuItems(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) { if (menu.getItem(i).getGroupId() != 100) { menu.getItem(i).setVisible(visible); } }
        if (!visible) {
        	getActionBar().setDisplayShowCustomEnabled(false);
        	getActionBar().setSubtitle(null);
        	getActionBar().setTitle(R.string.content_general_title_home);
        }
    }
	
	/**
	 * Hides the keyboard only when app data, context, activity, a focused view and its window
	 * token all exist. When nothing has focus, the checks keep the focus lookup from failing on
	 * null.
	 */
	private void hideSoftKeyboard() {
		if ((appData != null) && (appData.appContext != null) 
				&& (mActivity != null) && (mActivity.getCurrentFocus() != null)
				&& (mActivity.getCurrentFocus().getWindowToken() != null)) {
	    	InputMethodManager imm = (InputMethodManager) appData.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	/**
	 * Shows the newest pending item, the last one in the list, with its panel open, and sets the
	 * empty-state texts. When more than one item exists, it fills moreDSDview with the rest in
	 * reverse order behind a "N more" text. Example: items [a, b, c, d]: d is shown, the text
	 * reads "3 " plus the string resource, and moreDSDview lists c, b, a.
	 */
	private void initCurrentDownloadStartDataView() {
		currentDownloadsView = mRightContainerView.findViewById(R.id.currentDSDLayout);
		
		currentDSDView = (FrameLayout)currentDownloadsView.findViewById(R.id.currentDSDView);
		moreDSDview = (LinearLayout)currentDownloadsView.findViewById(R.id.moreDSDview);
		
		// Collapsed on every rebuild, so an earlier expansion does not carry over.
		moreDSDview.setVisibility(View.GONE);
		
		currentDSDView.removeAllViews();
		
		// A null list leaves the container empty and does not touch the empty-state texts or the
		// more text.
		if ((appData != null) && (appData.dsdCurrentItems != null)) {
			if (appData.dsdCurrentItems.size() > 0) {
				DownloadStartData lastItem = appData.dsdCurrentItems.get(appData.dsdCurrentItems.size() - 1);
				currentDSDView.addView(getDsdView(lastItem, true));
				
				TextView emptyText = (TextView)currentDownloadsView.findViewById(R.id.emptyText);
				TextView emptyHint = (TextView)currentDownloadsView.findViewById(R.id.emptyHint);
				
				emptyText.setVisibility(View.GONE);
				emptyHint.setVisibility(View.GONE);
				
			} else {
				TextView emptyText = (TextView)currentDownloadsView.findViewById(R.id.emptyText);
				TextView emptyHint = (TextView)currentDownloadsView.findViewById(R.id.emptyHint);
				
				emptyText.setVisibility(View.VISIBLE);
				emptyHint.setVisibility(View.VISIBLE);
			}
			
			if (appData.dsdCurrentItems.size() > 1) {
				TextView moreDsdText = (TextView)currentDownloadsView.findViewById(R.id.moreDsdText);
				moreDsdText.setText((appData.dsdCurrentItems.size() - 1) + " " + appData.appRes.getString(R.string.str_more_downloads));
				moreDsdText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						showMoreDsd();
						// The tapped text hides itself. The next rebuild shows it again if more
						// than one item remains.
						view.setVisibility(View.GONE);
					}
					
				});
				
				// Cleared before refilling so that repeated rebuilds do not stack duplicate rows.
				moreDSDview.removeAllViews();
				
				for (int i = appData.dsdCurrentItems.size() - 2; i >= 0; i--) {
					DownloadStartData item = appData.dsdCurrentItems.get(i);
					moreDSDview.addView(getDsdView(item, false));
				}
				
				moreDsdText.setVisibility(View.VISIBLE);
				
			} else {
				TextView moreDsdText = (TextView)currentDownloadsView.findViewById(R.id.moreDsdText);
				moreDsdText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Caches the two headers and list containers, wires the header taps, and builds both lists
	 * once. It runs from setUp once the right container is known.
	 */
	private void initDownloadsViews() {
		currentDownloadsTabText = (TextView)mRightContainerView.findViewById(R.id.topText_Download);
		currentDownloadsView = mRightContainerView.findViewById(R.id.currentDSDLayout);
		
		recentDownloadsView = mRightContainerView.findViewById(R.id.recentDSDLayout);
		recentDownloadsTabText = (TextView)mRightContainerView.findViewById(R.id.topText_Recent);
		
		currentDownloadsTabText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentDownloadsClicked();
			}
			
		});
		
		recentDownloadsTabText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recentDownloadsClicked();
			}
			
		});
		
		refreshDownloadStartDataViews();
	}
	
	/**
	 * Wires each left-drawer entry. Fixed entries send their selection type to the activity and
	 * close the drawer. Tab rows select their tab, close the drawer and refresh the rows. Each
	 * tab's close button counts the open tabs: with more than one it closes that tab, otherwise it
	 * asks for all browser data to be reset.
	 */
	private void initNavigationViews() {
		mDrawerRoot.findViewById(R.id.layoutNavItem_HomePage).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectItem(NavigationDrawerSelectionTypes.main_home_page);
				closeLeftDrawer();
			}
			
		});
		mDrawerRoot.findViewById(R.id.layoutNavItem_Downloads).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectItem(NavigationDrawerSelectionTypes.main_downloads);
				closeLeftDrawer();
			}
			
		});
		mDrawerRoot.findViewById(R.id.layoutNavItem_Files).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectItem(NavigationDrawerSelectionTypes.main_files);
				closeLeftDrawer();
			}
			
		});
		mDrawerRoot.findViewById(R.id.layoutNavItem_MusicPlayer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectItem(NavigationDrawerSelectionTypes.main_music_player);
				closeLeftDrawer();
			}
			
		});
		mDrawerRoot.findViewById(R.id.layoutNavItem_VideoPlayer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectItem(NavigationDrawerSelectionTypes.main_video_player);
				closeLeftDrawer();
			}
			
		});
		mDrawerRoot.findViewById(R.id.navDrawerTabLayout1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_1);
				closeLeftDrawer();
				browserSpinnerRefresh();
			}
			
		});
		mDrawerRoot.findViewById(R.id.navDrawerTabLayout2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_2);
				closeLeftDrawer();
				browserSpinnerRefresh();
			}
			
		});
		mDrawerRoot.findViewById(R.id.navDrawerTabLayout3).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_3);
				closeLeftDrawer();
				browserSpinnerRefresh();
			}
			
		});
		mDrawerRoot.findViewById(R.id.navDrawerTabLayout4).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_4);
				closeLeftDrawer();
				browserSpinnerRefresh();
			}
			
		});
		mDrawerRoot.findViewById(R.id.navDrawerTabLayout5).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_5);
				closeLeftDrawer();
				browserSpinnerRefresh();
			}
			
		});
		mDrawerRoot.findViewById(R.id.navDrawerTabClose1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Example: tabs 1 and 3 open gives totalOpen 2, so the tab-1 close request is
				// sent. With only tab 1 open, the reset-all request is sent instead.
				int totalOpen = 0;
				if (appData.webview1Opened) { totalOpen++; }
				if (appData.webview2Opened) { totalOpen++; }
				if (appData.webview3Opened) { totalOpen++; }
				if (appData.webview4Opened) { totalOpen++; }
				if (appData.webview5Opened) { totalOpen++; }
				if (totalOpen > 1) {
					selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_1_close);
					browserSpinnerRefresh();
					view.invalidate();
					closeLeftDrawer();
				} else { selectItem(NavigationDrawerSelectionTypes.sub_browser_reset_all_data); closeLeftDrawer(); }
			}
			
		});
		mDrawerRoot.findViewById(R.id.navDrawerTabClose2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				int totalOpen = 0;
				if (appData.webview1Opened) { totalOpen++; }
				if (appData.webview2Opened) { totalOpen++; }
				if (appData.webview3Opened) { totalOpen++; }
				if (appData.webview4Opened) { totalOpen++; }
				if (appData.webview5Opened) { totalOpen++; }
				if (totalOpen > 1) {
					selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_2_close);
					browserSpinnerRefresh();
					view.invalidate();
					closeLeftDrawer();
				} else { selectItem(NavigationDrawerSelectionTypes.sub_browser_reset_all_data); closeLeftDrawer(); }
			}
			
		});
		mDrawerRoot.findViewById(R.id.navDrawerTabClose3).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				int totalOpen = 0;
				if (appData.webview1Opened) { totalOpen++; }
				if (appData.webview2Opened) { totalOpen++; }
				if (appData.webview3Opened) { totalOpen++; }
				if (appData.webview4Opened) { totalOpen++; }
				if (appData.webview5Opened) { totalOpen++; }
				if (totalOpen > 1) {
					selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_3_close);
					browserSpinnerRefresh();
					view.invalidate();
					closeLeftDrawer();
				} else { selectItem(NavigationDrawerSelectionTypes.sub_browser_reset_all_data); closeLeftDrawer(); }
			}
			
		});
		mDrawerRoot.findViewById(R.id.navDrawerTabClose4).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				int totalOpen = 0;
				if (appData.webview1Opened) { totalOpen++; }
				if (appData.webview2Opened) { totalOpen++; }
				if (appData.webview3Opened) { totalOpen++; }
				if (appData.webview4Opened) { totalOpen++; }
				if (appData.webview5Opened) { totalOpen++; }
				if (totalOpen > 1) {
					selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_4_close);
					browserSpinnerRefresh();
					view.invalidate();
					closeLeftDrawer();
				} else { selectItem(NavigationDrawerSelectionTypes.sub_browser_reset_all_data); closeLeftDrawer(); }
			}
			
		});
		mDrawerRoot.findViewById(R.id.navDrawerTabClose5).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				int totalOpen = 0;
				if (appData.webview1Opened) { totalOpen++; }
				if (appData.webview2Opened) { totalOpen++; }
				if (appData.webview3Opened) { totalOpen++; }
				if (appData.webview4Opened) { totalOpen++; }
				if (appData.webview5Opened) { totalOpen++; }
				if (totalOpen > 1) {
					selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_5_close);
					browserSpinnerRefresh();
					view.invalidate();
					closeLeftDrawer();
				} else { selectItem(NavigationDrawerSelectionTypes.sub_browser_reset_all_data); closeLeftDrawer(); }
			}
			
		});
		((LinearLayout)mDrawerRoot.findViewById(R.id.layoutNavItem_Options)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectItem(NavigationDrawerSelectionTypes.bottom_options);
				closeLeftDrawer();
			}
			
		});
		((LinearLayout)mDrawerRoot.findViewById(R.id.layoutNavItem_Help)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				selectItem(NavigationDrawerSelectionTypes.bottom_help);
				closeLeftDrawer();
			}
			
		});
	}
	
	/**
	 * Rebuilds the history list from dsdHistoryItems, newest first, each row with its panel
	 * collapsed. A null or empty list leaves the container empty.
	 */
	private void initRecentDownloadStartDataView() {
		recentDownloadsView = mRightContainerView.findViewById(R.id.recentDSDLayout);
		
		recentDSDView = (LinearLayout)recentDownloadsView.findViewById(R.id.recentDSDView);
		recentDSDView.removeAllViews();
		
		if ((appData != null) && (appData.dsdHistoryItems != null) && (appData.dsdHistoryItems.size() > 0)) {
			for (int i = appData.dsdHistoryItems.size() - 1; i >= 0; i--) {
				DownloadStartData item = appData.dsdHistoryItems.get(i);
				recentDSDView.addView(getDsdView(item, false));
			}
		}
	}
	
	/**
	 * Mirror of currentDownloadsClicked: shows the history, hides the pending list, gives the
	 * history header the selected style, and rebuilds both lists.
	 */
	final void recentDownloadsClicked() {
		currentDownloadsView = mRightContainerView.findViewById(R.id.currentDSDLayout);
		currentDownloadsView.setVisibility(View.GONE);
		recentDownloadsView = mRightContainerView.findViewById(R.id.recentDSDLayout);
		recentDownloadsView.setVisibility(View.VISIBLE);
		currentDownloadsTabText.setBackgroundResource(R.drawable.cont_header_al_reg);
		currentDownloadsTabText.setTextColor(appData.appRes.getColor(R.color.buttonText));
		recentDownloadsTabText.setBackgroundResource(R.drawable.cont_header_ar_inv);
		recentDownloadsTabText.setTextColor(appData.appRes.getColor(R.color.inv_text));
		refreshDownloadStartDataViews();
	}
	
	/**
	 * Forwards a NavigationDrawerSelectionTypes value to the activity under
	 * "onLeftNavigationDrawerItemSelected". If no callback is set, it first takes the host
	 * activity, cast to MainActivity. While detached, getActivity returns null and nothing is
	 * sent.
	 */
	final void selectItem(Integer selectionType) { if (myCallback == null) { myCallback = (MainActivity)getActivity(); } if (myCallback != null) { myCallback.sendToActivity(selectionType, "onLeftNavigationDrawerItemSelected"); } }
	
	/**
	 * Picks a tab icon from cached image files. The domain's dots become underscores to form the
	 * domainDetails key; for example, a domain returned as a.b becomes a_b. For a known domain it
	 * tries a "favorites" file named by getPathHash, then a "favicon" file named by
	 * ApplicationModel.getDomainHash. A found file sets the image, and in every known case the
	 * background is tinted with the domain's stored ARGB color. With no file, the image is
	 * cleared. Unknown domains get the default background and icon.
	 */
	private void setTabsFavicon(ImageView imageView, String urlSource) {
		String finalDomain = ApplicationModel.getDomain(urlSource).replace('.', '_');
		
		if (appData.domainDetails.containsKey(finalDomain)) {
			File favoriteImageFile = new File(appData.folderPathImageThumbs, getPathHash(finalDomain, "favorites") + ".png");
			if (favoriteImageFile.exists()) {
				imageView.setImageBitmap(BitmapOperations.decodeBitmapThumb(favoriteImageFile.getAbsolutePath()));
				// The background is cast to GradientDrawable and mutated before tinting. mutate
				// gives this view its own drawable state, so the tint does not spread to other
				// views sharing that background resource.
				DomainDetails targetDetails = appData.domainDetails.get(finalDomain);
				((GradientDrawable)imageView.getBackground().mutate()).setColor(Color.argb(targetDetails.bgColorAlpha, targetDetails.bgColorRed, targetDetails.bgColorGreen, targetDetails.bgColorBlue));
				
			} else {
				File faviconImageFile = new File(appData.folderPathImageThumbs, ApplicationModel.getDomainHash(urlSource, "favicon") + ".png");
				if (faviconImageFile.exists()) {
					imageView.setImageBitmap(BitmapOperations.decodeBitmapThumb(faviconImageFile.getAbsolutePath()));
					DomainDetails targetDetails = appData.domainDetails.get(finalDomain);
					((GradientDrawable)imageView.getBackground().mutate()).setColor(Color.argb(targetDetails.bgColorAlpha, targetDetails.bgColorRed, targetDetails.bgColorGreen, targetDetails.bgColorBlue));
					
				} else {
					DomainDetails targetDetails = appData.domainDetails.get(finalDomain);
					((GradientDrawable)imageView.getBackground().mutate()).setColor(Color.argb(targetDetails.bgColorAlpha, targetDetails.bgColorRed, targetDetails.bgColorGreen, targetDetails.bgColorBlue));
					imageView.setImageBitmap(null);
				}
			}
		} else {
			// Unknown domain: the default background resource replaces the current one, and the
			// default icon's bitmap is taken from its drawable resource.
			imageView.setBackgroundResource(R.drawable.nav_spinner_tab_item_bg_default_transparent);
			imageView.setImageBitmap(((BitmapDrawable)appData.appRes.getDrawable(R.drawable.nav_spinner_tab_item_fav_ic_default)).getBitmap());
		}
	}
	
	/**
	 * Puts the action bar in standard mode with the home title showing and no custom view or
	 * subtitle. onCreateOptionsMenu calls it while the left drawer is open.
	 */
	private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.content_general_title_home);
        actionBar.setSubtitle(null);
    }
	
	final void showMoreDsd() { moreDSDview.setVisibility(View.VISIBLE); }
	
	/**
	 * Slides the visible table rows in from the right as the drawer opens. Visible row n, counted
	 * from 0, gets translationX = W·(2+n)·(1−offset), where W is the table's measured width.
	 * Example: W 300 and offset 0.5 give 300 for the first visible row and 450 for the second; at
	 * offset 1 every row is at 0. Hidden rows are skipped and do not raise the multiplier. Below
	 * Honeycomb nothing moves.
	 */
	final void slideAnimation(float slideOffset) {
		TableLayout mDrawerTableRoot = (TableLayout)mDrawerRoot.findViewById(R.id.navDrawerTableLayout);
		// Each visible row starts one table width further out than the previous one
		int widthMultiplier = 2;
		for (int i = 0; i < mDrawerTableRoot.getChildCount(); i++) {
			TableRow loopedRow = (TableRow)mDrawerTableRoot.getChildAt(i);
			if (loopedRow.getVisibility() == View.VISIBLE) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					loopedRow.setTranslationX((mDrawerTableRoot.getMeasuredWidth() * widthMultiplier) - (mDrawerTableRoot.getMeasuredWidth() * widthMultiplier * slideOffset));
				}
				widthMultiplier++;
			}
		}
	}
	
	/**
	 * Width of the left drawer root. It reads 0 until the view has been laid out.
	 */
	public int getListWidth() { return mDrawerRoot.getWidth(); }
	
	/**
	 * Builds a file name as prefix + itemName.hashCode() + prefix. Example: prefix "favorites"
	 * with a hash of 42 gives "favorites42favorites". A negative hash puts a minus sign in the
	 * middle. A null item name gives the prefix around the fixed digit string.
	 */
	public String getPathHash(String itemName, String prefix) {
		String hash = prefix + "123456789" + prefix;
		if (itemName != null) { hash = prefix + itemName.hashCode() + prefix; }
		return hash;
	}
	
	/**
	 * False before setUp, since mDrawerLayout is null then.
	 */
	public boolean isLeftDrawerOpen() { return ((mDrawerLayout != null) && mDrawerLayout.isDrawerOpen(mLeftContainerView)); }
	
	public boolean isRightDrawerOpen() { return ((mDrawerLayout != null) && mDrawerLayout.isDrawerOpen(mRightContainerView)); }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of actions in the action bar.
		setHasOptionsMenu(true);
	}
	
	/**
	 * Closes an open left drawer first, then an open right drawer, and otherwise defers to the
	 * base class. It returns true whenever a drawer took the press. It reads mDrawerLayout without
	 * a null check, so it must only run after setUp, and it checks the START and END edges for the
	 * two drawers.
	 */
	@Override
	public boolean onBackPressed() {
		boolean backProcessed = true;
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) { closeLeftDrawer(); } else if (mDrawerLayout.isDrawerOpen(Gravity.END)) { closeRightDrawer(); } else { backProcessed = super.onBackPressed(); }
		return backProcessed;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// mDrawerToggle is created in setUp, so setUp must have run before a configuration change
		// reaches this fragment.
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Gets the shared AD instance when the base class has not yet supplied appData. It then sets
	 * the learned flag to true.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (appData == null) { appData = AD.getInstance(getActivity().getBaseContext()); }
		
		// Starts true, so the introduction branch in setUp is skipped unless the flag is set false
		// before setUp runs.
		mUserLearnedDrawer = true;
	}

	/**
	 * Clears the menu first, so items added earlier in this menu pass are removed. While the left
	 * drawer is open it then shows the home action bar, and it hides or shows the non-group-100
	 * items by shouldGoInvisible.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		if ((mDrawerLayout != null) && isLeftDrawerOpen()) { showGlobalContextActionBar(); }
		hideMenuItems(menu, !shouldGoInvisible);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Inflates the left drawer content without attaching it, since the returned view is placed by
	 * the fragment machinery. It caches the opener and tab views, wires the opener to flip the
	 * stored spinner-open preference, and fills the rows once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerRoot = (LinearLayout)inflater.inflate(R.layout.spin_dd, container, false);
		browserTabsOpener = (ImageView)mDrawerRoot.findViewById(R.id.navDrawerTableRowImage);
		browserTabsOpener.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the spinner is open, it saves the closed state and hides the five rows
				// directly. Otherwise it saves the open state and lets browserSpinnerRefresh,
				// which reads the preference just written, show the rows for open tabs.
				if (appData.appPrefs.getBoolean("pref_navdrawer_is_browser_tabs_spinner_opened",
						ADDef.DEFLT_NAVDRAWER_IS_BROWSER_TABS_SPINNER_OPENED)) {
					AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_navdrawer_is_browser_tabs_spinner_opened", false));
					((ImageView)view).setImageResource(R.drawable.ic_cd_closedspinner);
					mDrawerRoot.findViewById(R.id.navDrawerTabLayout1).setVisibility(View.GONE);
					mDrawerRoot.findViewById(R.id.navDrawerTabLayout2).setVisibility(View.GONE);
					mDrawerRoot.findViewById(R.id.navDrawerTabLayout3).setVisibility(View.GONE);
					mDrawerRoot.findViewById(R.id.navDrawerTabLayout4).setVisibility(View.GONE);
					mDrawerRoot.findViewById(R.id.navDrawerTabLayout5).setVisibility(View.GONE);
				} else {
					AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_navdrawer_is_browser_tabs_spinner_opened", true));
					browserSpinnerRefresh();
				}
				
				((ImageView)view).invalidate();
			}
		});
		tabNavigator1Icon = (ImageView)mDrawerRoot.findViewById(R.id.navDrawerTableRowIcon1);
		tabNavigator2Icon = (ImageView)mDrawerRoot.findViewById(R.id.navDrawerTableRowIcon2);
		tabNavigator3Icon = (ImageView)mDrawerRoot.findViewById(R.id.navDrawerTableRowIcon3);
		tabNavigator4Icon = (ImageView)mDrawerRoot.findViewById(R.id.navDrawerTableRowIcon4);
		tabNavigator5Icon = (ImageView)mDrawerRoot.findViewById(R.id.navDrawerTableRowIcon5);
		tabNavigator1Text = (TextView)mDrawerRoot.findViewById(R.id.navDrawerTableRowText1);
		tabNavigator2Text = (TextView)mDrawerRoot.findViewById(R.id.navDrawerTableRowText2);
		tabNavigator3Text = (TextView)mDrawerRoot.findViewById(R.id.navDrawerTableRowText3);
		tabNavigator4Text = (TextView)mDrawerRoot.findViewById(R.id.navDrawerTableRowText4);
		tabNavigator5Text = (TextView)mDrawerRoot.findViewById(R.id.navDrawerTableRowText5);
		browserSpinnerRefresh();
		
		return mDrawerRoot;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles taps on the drawer icon first, and a true result stops the item here.
		if (mDrawerToggle.onOptionsItemSelected(item)) { return true; }
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs after each supportInvalidateOptionsMenu call in the drawer callbacks. It applies the
	 * hide flag to the menu and also dismisses the soft keyboard each time the menu is prepared.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		hideMenuItems(menu, !shouldGoInvisible);
		hideSoftKeyboard();
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * While the inherited initialized flag is false, each resume tells the activity that the
	 * navigation fragment has loaded. This method does not set the flag itself.
	 */
	@Override
	public void onResume() {
		if (initialized == false) {
			if (myCallback == null) { myCallback = (MainActivity)getActivity(); }
			if (myCallback != null) { myCallback.sendToActivity(null, "fragmentLoadedNavigation"); }
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); }
	
	/**
	 * Rebuilds the pending list first, then the history list, both from appData.
	 */
	public void refreshDownloadStartDataViews() {
		initCurrentDownloadStartDataView();
		initRecentDownloadStartDataView();
	}
	
	/**
	 * Handles string commands from the activity: refresh the tab rows, open the left drawer, or
	 * open the right drawer. A null or unknown name does nothing, and the result is always null.
	 * Both open commands need setUp to have supplied mDrawerLayout.
	 */
	@Override
	public Object sendToFragment(Object obj, String funcName) {
		if (funcName != null) {
			if (funcName.equals("navigationFaviconAndTitleUpdate")) { browserSpinnerRefresh(); }
			if (funcName.equals("openLeftNavigationDrawer")) { mDrawerLayout.openDrawer(mLeftContainerView); }
			if (funcName.equals("openRightDownloadsDrawer")) { mDrawerLayout.openDrawer(mRightContainerView); }
		}
		return null;
	}
	
	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 * @param leftContainerId The id of the left (navigation) drawer container in the activity's layout.
	 * @param rightContainerId The id of the right (downloads) drawer container in the activity's layout.
	 * @param drawerLayout The DrawerLayout containing both drawers.
	 */
	public void setUp(int leftContainerId, int rightContainerId, DrawerLayout drawerLayout) {
		// The containers come from the activity's layout by id, so setUp needs mActivity set and
		// both ids present in that layout.
		mLeftContainerView = mActivity.findViewById(leftContainerId);
		mRightContainerView = mActivity.findViewById(rightContainerId);
		mDrawerLayout = drawerLayout;
		
		// Navigation wiring uses mDrawerRoot, which onCreateView sets; download wiring uses the
		// right container just looked up.
		initNavigationViews();
		initDownloadsViews();
		
		// set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setScrimColor(appData.appRes.getColor(R.color.navDrawerDim_1));

		// The toolbar is found by a fixed id in the activity's layout and given to the toggle,
		// which shows the drawer icon on it.
		Toolbar toolbar = (Toolbar)mActivity.findViewById(R.id.toolbar);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		final ActionBar actionBar = getActionBar();
		// Home-as-up and the home button let taps on the toggle's icon reach
		// onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(
		        mActivity, mDrawerLayout, toolbar, /* toolbar */
		        R.string.ndf_drawer_open, /* "open drawer" description for accessibility */
		        R.string.ndf_drawer_close /* "close drawer" description for accessibility */) {
			
			float mPreviousOffset = 0f;
			
		    // Left drawer closed: clears the hide flag, rebuilds the menu, refreshes the tab rows,
		    // notifies the activity and syncs the toggle. All of it is skipped while the fragment
		    // is not added. Right drawer closed: rebuilds both download lists.
		    @Override
			public void onDrawerClosed(View drawerView) {
		        super.onDrawerClosed(drawerView);
		        if (drawerView.equals(mLeftContainerView)) {
		        	shouldGoInvisible = false;
			        if (isAdded()) {
			        	mActivity.supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			        	browserSpinnerRefresh();
			        	if (myCallback == null) { myCallback = (MainActivity)getActivity(); }
			        	if (myCallback != null) { myCallback.sendToActivity(null, "onLeftNavigationDrawerClosed"); }
			            
			        	syncState();
			        }
		        } else { refreshDownloadStartDataViews(); }
		    }

		    @Override
			public void onDrawerOpened(View drawerView) {
		        super.onDrawerOpened(drawerView);
		        // Left drawer opened: the hide flag is set before the menu is invalidated, so
		        // onPrepareOptionsMenu hides the items.
		        if (drawerView.equals(mLeftContainerView)) {
		        	shouldGoInvisible = true;
				    if (isAdded()) {
				        // On the first open while the flag is false, the flag is stored under
				        // "pref_navdrawer_is_user_learned_drawer_open". Later opens skip the
				        // write.
				        if (!mUserLearnedDrawer) {
				            // The user manually opened the drawer; store this flag to prevent auto-showing
				            // the navigation drawer automatically in the future.
				            mUserLearnedDrawer = true;
				            AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_navdrawer_is_user_learned_drawer_open", mUserLearnedDrawer));
				        }
				
				        mActivity.supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
				        browserSpinnerRefresh();
				        if (myCallback == null) { myCallback = (MainActivity)getActivity(); }
				        if (myCallback != null) { myCallback.sendToActivity(null, "onLeftNavigationDrawerOpened"); }
				        
				        syncState();
				    }
		        } else  {
		        	// Opening the right drawer rebuilds both lists, so items added since the last
		        	// rebuild appear.
		        	refreshDownloadStartDataViews();
		        }
		    }
		    
		    // With animations off, the offset snaps to 1 above 0.4 and to 0 otherwise. The toggle
		    // icon and the activity then see only fully open or fully closed. Example: 0.35
		    // becomes 0 and 0.6 becomes 1. Only left-drawer slides reach the activity and
		    // slideAnimation.
		    @Override
		    public void onDrawerSlide(View drawerView, float slideOffset) {
		    	if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED == false) {
			    	if (slideOffset > 0.4f) { slideOffset = 1f; }
			    	else { slideOffset = 0f; }
		    	}
		    	
		        super.onDrawerSlide(drawerView, slideOffset);
		        if (drawerView.equals(mLeftContainerView)) {
			        if (myCallback == null) { myCallback = (MainActivity)getActivity(); }
		        	if (myCallback != null) { myCallback.sendToActivity(slideOffset, "onLeftNavigationDrawerSlide"); }
			        
			        if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED) { slideAnimation(slideOffset); }
		        }
		    }
		};

		// If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
		// per the navigation drawer design guidelines.
		if (!mUserLearnedDrawer) {
			// Opening here also sets the hide flag, matching what onDrawerOpened would do.
			mDrawerLayout.openDrawer(mLeftContainerView);
            shouldGoInvisible = true;
		}

		// Sync the toggle state again once the drawer layout has been laid out.
		mDrawerLayout.post(new Runnable() { @Override public void run() { mDrawerToggle.syncState(); } });

		// The toggle must be the drawer listener, or none of the callbacks above run. This call
		// replaces any listener set before.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		// Aligns the drawer indicator with the current drawer state now; the posted call repeats
		// this after layout.
		mDrawerToggle.syncState();
	}
	
	/**
	 * Each time the base class reports the fragment shown, the right drawer is reset to the
	 * pending tab and both lists are rebuilt, provided setUp has set the right container.
	 */
	@Override
	public void showCalled() {
		super.showCalled();
		if (mRightContainerView != null) { currentDownloadsClicked(); }
	}
	
	/**
	 * Observer callback. It is empty, so notifications reaching this fragment change nothing.
	 */
	@Override
	public void update(Observable observable, Object data) {
		
	}
}
