package com.lanvilia.dmfa.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.browser.structs.BookmarkSites;
import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartDataType;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.common.BitmapOperations;
import com.lanvilia.dmfa.main.common.MyFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.ActionModTypes;
import com.lanvilia.dmfa.main.structs.ModelStates;
import com.lanvilia.dmfa.main.structs.ObserverData;
import com.lanvilia.dmfa.main.structs.PublishingNetworks;
import com.lanvilia.dmfa.main.structs.VisibleScreenTypes;
import com.lanvilia.dmfa.main.tasks.FavoritesIconDownloadTask;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Observable;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Public entry points are backPress, openTab, closeTab, closeAllTabs, openNewTab,
 * openWebPageOnAvailableTab, browserGoClick, hideCalled and sendToFragment; the fragment reports
 * back with string-keyed sendToActivity messages such as showDownloadDialog,
 * navigationFaviconAndTitleUpdate, webThumbImageUpdate and fragmentLoadedBrowser.
 */
public class BrowserFragment extends MyFragment {

	/**
	 * Tab currently shown, or browserhomepage before any tab is shown and after closeAllTabs; most
	 * per-tab branches below switch on it, so an action taken while it is browserhomepage matches
	 * none of the tab branches.
	 */
	VisibleScreenTypes visibleViewId = VisibleScreenTypes.browserhomepage;

	View rootView;

	// layout items
	public View progressbar;
	/**
	 * Scrollable bookmark list whose first child is a LinearLayout: its row 0 is the
	 * add-current-page row, and initBookmarks rebuilds every row after it.
	 */
	ScrollView bookmarkView;
	/**
	 * Overlay holding the history ExpandableListView; browserHistoryViewInit refills it each time
	 * the history menu item is picked.
	 */
	View browserHistoryView;
	/**
	 * In-layout login panel, shown by onReceivedLoginRequest and hidden by backPress while
	 * loginDialogVisible is true.
	 */
	View loginMenu;
	Button loginOk;
	EditText loginUsername;
	EditText loginPass;

	/**
	 * Tab N is mwvN, bound from a fixed layout id and tagged with VisibleScreenTypes.webViewN in
	 * initBrowserFragmentViews; the shared clients tell the tabs apart by comparing references
	 * against these fields.
	 */
	MyWebView mwv1;
	MyWebView mwv2;
	MyWebView mwv3;
	MyWebView mwv4;
	MyWebView mwv5;

	/**
	 * Per-tab loading flags: set true by onPageStarted and by any progress below 100, cleared at
	 * progress 100 and in onPageFinished; setMenuItemList reads them to offer Stop (215) instead
	 * of Reload (214).
	 */
	boolean mwv1Loading = false;
	boolean mwv2Loading = false;
	boolean mwv3Loading = false;
	boolean mwv4Loading = false;
	boolean mwv5Loading = false;

	/**
	 * Last URL known for each tab, written when this fragment starts a load and by onPageStarted
	 * and doUpdateVisitedHistory; it seeds the address bar, serves as the download referer and is
	 * the URL recorded in history when a page finishes.
	 */
	String mwv1UrlString = "";
	String mwv2UrlString = "";
	String mwv3UrlString = "";
	String mwv4UrlString = "";
	String mwv5UrlString = "";

	/**
	 * Address field in the action bar, recreated on each onCreateOptionsMenu pass that includes
	 * item 206; it stays null while the one-site pref hides the address bar, hence the null checks
	 * wherever it is written.
	 */
	TextView addressBarText;

	Dialog webFullScreenVideoDialog; 

	/**
	 * Pending file-upload callback from one of the openFileChooser overloads; onActivityResult
	 * with request code 10001 answers it once with the picked Uri or null and then clears it.
	 */
	ValueCallback mUploadMessage;

	/**
	 * Item IDs for the current action mode, set by startActionModeType before the mode starts.
	 */
	ArrayList actModeItemList;

	/**
	 * Action mode for the link long-press menu; onMyFragmentActionItemClicked finishes it after
	 * any of its items is clicked.
	 */
	private ActionMode myActMode;

	// clicked type
	String longClickHtrResult = "";

	/**
	 * Last .mp4 link reported by page JavaScript. Bridge methods run on a background thread while
	 * the download listener runs on the UI thread, so both sides hold lock. The next download
	 * start takes its file name and clears it; navigation and back presses also clear it.
	 */
	public DownloadStartData instantVideoDSD = null;
	/**
	 * Monitor guarding instantVideoDSD between the JavaScript bridge thread and
	 * MyDownloadListener.
	 */
	public Object lock = new Object();

	String iframeLoadUrl = "downloadmanagerforandroid";

	//  common variables
	String hostwmv1 = "";
	/**
	 * Host and realm pairs per tab, set when the user accepts an HTTP auth dialog; getTabHttpAuth
	 * and browLongDownloadClicked pass them to getHttpAuthUsernamePassword to rebuild
	 * user:password for downloads.
	 */
	String realmwmv1 = "";
	String hostwmv2 = "";
	String realmwmv2 = "";
	String hostwmv3 = "";
	String realmwmv3 = "";
	String hostwmv4 = "";
	String realmwmv4 = "";
	String hostwmv5 = "";
	String realmwmv5 = "";

	private boolean renameDialogVisible = false;
	/**
	 * True while loginMenu is up, so the next back press hides the panel instead of navigating.
	 */
	boolean loginDialogVisible = false;

	/**
	 * Raw list of Integer option IDs, rebuilt by setMenuItemList and turned into menu entries by
	 * onCreateOptionsMenu.
	 */
	ArrayList menuItemList = new ArrayList();

	boolean onCustom = false;

	/**
	 * Raised only while startActionModeType starts the action mode.
	 */
	private boolean dontDestroy = false;

	/**
	 * URL asked for while rootView is still null; onCreateView opens it on a free tab and clears
	 * it. setRetainInstance(true) keeps this instance, and so this field, across activity
	 * re-creation.
	 */
	public String openImmediateUrl = null;

	//******************
	//      CLASSES
	//******************

	@SuppressLint("JavascriptInterface")
	private class MyVideoCatcherJavascript {

		/**
		 * Bridge exposed to pages as window.DmfaJavascriptCatcher; WebView calls its methods on a
		 * background thread, not the UI thread. processVideoLinks receives the src that
		 * onPageFinished's injected scripts read from the first video element. It keeps only
		 * strings over 4 characters that contain .mp4 in any case, storing a DownloadStartData
		 * that carries just url, file name and type.
		 */
		@JavascriptInterface
		public void processVideoLinks(String downloadUrl) {

			if (downloadUrl != null && downloadUrl.length()>4) {

				if (downloadUrl.toLowerCase(Locale.ENGLISH).contains(".mp4")) {

					final DownloadStartData newDSD = new DownloadStartData();
					newDSD.url = downloadUrl;
					// Named with no mime type or disposition; the download listener later adopts
					// this name when it is longer than 2 characters.
					newDSD.fileName = getFileNameFromUrl(newDSD.url);
					newDSD.fileType = MainActivity.getFileTypeFromUrl(newDSD.url);

					// Replaces any earlier catch; MyDownloadListener reads and clears the same
					// field under this lock.
					synchronized (lock) {
						instantVideoDSD = newDSD;
					}
				}

			}

		}

		// the catcher script found media: it is offered in the right drawer (Download, Watch, ...)
		// as a caught download of the tab
		@JavascriptInterface
		public void interceptPlay(final String mediaUrl) {
			// Rejects text without "://". The download path touches views, so the work is posted
			// to rootView to run on the UI thread instead of the bridge thread.
			if (mediaUrl != null && mediaUrl.contains("://")) {
				rootView.post(new Runnable() {
					@Override
					public void run() {
						// Goes through the normal download path with no user agent, disposition or
						// mime type and a length of 0, so the file name comes from instantVideoDSD
						// or from the URL and fileSize is 0.
						new MyDownloadListener().onDownloadStart(mediaUrl, null, null, null, 0);
					}
				});
			}
		}

		// the catcher script found a frame of a known video host: the tab browses to it
		@JavascriptInterface
		public void interceptBrowse(final String frameUrl) {
			// Same "://" check and UI-thread hop; browserGoClick then loads the frame URL into the
			// visible tab or, from the home page, into the first free tab.
			if (frameUrl != null && frameUrl.contains("://")) {
				rootView.post(new Runnable() {
					@Override
					public void run() {
						browserGoClick(frameUrl);
					}
				});
			}
		}

		/**
		 * Writes the page's text to logcat under the bridge's tag; the "" + concatenation prints a
		 * null text as "null".
		 */
		@JavascriptInterface
		public void interceptLog(String logText) {
			Log.d("DmfaJavascriptCatcher", "" + logText);
		}
	}

	/**
	 * One instance per tab receives that WebView's download requests and turns each into a
	 * DownloadStartData of type browserUrlCatch, sent with showDownloadDialog.
	 */
	private class MyDownloadListener implements DownloadListener {

		/**
		 * Auth and referer are taken from the tab named by visibleViewId. Any exception is printed
		 * and that download is dropped.
		 */
		@Override
		public void onDownloadStart(final String url, String userAgent,
				String contentDisposition, final String mimetype,
				long contentLength) {

			try {

				String fileName = "";

				// Consumes the pending caught video under the lock: its file name, if any, wins
				// over one guessed from headers, and the field is cleared either way so a catch
				// applies to one download only.
				synchronized (lock) {
					if (instantVideoDSD != null) {
						fileName = instantVideoDSD.fileName;
					}
					instantVideoDSD = null;
				}

				String[] httpAuthUsernamePassword = getTabHttpAuth(visibleViewId);
				// auth stays "." when the tab has no stored credentials; otherwise it becomes
				// user:password, e.g. u and p give u:p.
				String auth = ".";

				if (httpAuthUsernamePassword != null && httpAuthUsernamePassword.length >= 2) {
					auth = httpAuthUsernamePassword[0] + ":" + httpAuthUsernamePassword[1];
				}

				final DownloadStartData newDSD = new DownloadStartData();

				newDSD.url = url;

				// A caught name needs more than 2 characters; e.g. clip.mp4 is used as is, while
				// an empty name falls back to getFileNameFromUrl with the mime type and
				// Content-Disposition.
				if (fileName != null && fileName.length() > 2) {
					newDSD.fileName = fileName;
				} else {
					newDSD.fileName = getFileNameFromUrl(url, mimetype, contentDisposition);
				}

				newDSD.fileSize = contentLength;	
				newDSD.cookie = appData.getCookie(url);
				newDSD.userAgent = appData.getUserAgent();
				newDSD.fileType = MainActivity.getFileTypeFromUrl(newDSD.url);
				newDSD.auth = auth;
				// Referer is the tab's last stored URL, read through getTabUrl.
				newDSD.referer = getTabUrl(visibleViewId);
				newDSD.type = DownloadStartDataType.browserUrlCatch;

				addDownloadStartDataTolist(newDSD);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	//******************
	//    CONSTRUCTOR
	//******************

	public BrowserFragment() {
		// Empty constructor required for fragment subclasses
	}

	//*****************
	//   METHODS
	//*****************

	final void addBookmark(String url, MyWebView webView ) {
		// Adds url with the WebView's current title unless a bookmark with an equal URL exists; a
		// null url does nothing. The favicon is written as a PNG under the getDomainHash(url,
		// "favicon") name, the same file setFaviconAndTitle reads later, and then the list is
		// redrawn and prefs saved.
		if(url!=null) {

			boolean addToList = true;

			for(int i=0; i < appData.bookmarkSites.size();i++) {
				if(appData.bookmarkSites.get(i).url.equals(url)) {
					addToList=false;
				}
			}

			if(addToList) {
				BookmarkSites bookmarkSitesNew = new BookmarkSites();
				bookmarkSitesNew.url = url;
				bookmarkSitesNew.title = webView.getTitle();
				appData.bookmarkSites.add(bookmarkSitesNew);

				Bitmap bm = webView.getFavicon();
				if(bm!=null) {
					try {
						// An existing icon file for this hash is never overwritten, so the first
						// saved favicon for a hash is the one kept.
						if(!(new File (appData.folderPathImageThumbs,ApplicationModel.getDomainHash(url,"favicon") + ".png").exists())) {

							FileOutputStream faviconOut = new FileOutputStream(appData.folderPathImageThumbs + "/" + ApplicationModel.getDomainHash(url,"favicon") + ".png");
							// PNG is lossless, so the quality value 100 has no effect on the
							// output.
							bm.compress(Bitmap.CompressFormat.PNG, 100, faviconOut);
							faviconOut.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				updateBookmarkSites();
				appData.writePrefs();

			}            
		}
	}

	/**
	 * Ignores data without a URL; otherwise sends it with showDownloadDialog, first filling
	 * myCallback from the host activity if it is not set, and skips the send when there is no
	 * activity.
	 */
	final void addDownloadStartDataTolist(DownloadStartData newDSD) {
		if(newDSD!=null && newDSD.url!=null) {

			if(myCallback==null) {
				myCallback = (MainActivity)(getActivity());
			}
			if(myCallback!=null) {
				myCallback.sendToActivity(newDSD,"showDownloadDialog");					                    
			}

		}
	}

	/**
	 * Keeps appData.visitedSites newest-first, skipped entirely in incognito mode. A URL already
	 * present gets its visit count raised, its time refreshed and is moved to index 0; a new URL
	 * is inserted at index 0 with count 1. Prefs are written only on the new-entry path, and
	 * exceptions are printed and ignored.
	 */
	final void addVisitedSiteToHistory(String url, String title) {

		try {
			boolean isIncognito = appData.appPrefs.getBoolean("pref_browser_is_incognitio_mode_enabled", ADDef.DEFLT_BROWSER_IS_INCOGNITIO_MODE_ENABLED);

			if (!isIncognito) {
				boolean addToList = true;

				// URLs compare as exact strings, so the http and https forms of a page count as
				// separate entries.
				for (int i = 0; i < appData.visitedSites.size(); i++) {
					if(appData.visitedSites.get(i).url.equals(url)) {
						appData.visitedSites.get(i).visitCount++;
						VisitedSites vst = appData.visitedSites.get(i);

						// Epoch milliseconds, the key addressBarSuggestInit sorts on.
						vst.lastVisitTime = Calendar.getInstance().getTimeInMillis();

						appData.visitedSites.remove(i);
						appData.visitedSites.add(0,vst);

						addToList=false;
					}
				}

				if(addToList) {
					VisitedSites visitedSitesNew = new VisitedSites();
					visitedSitesNew.url = url;
					visitedSitesNew.setDomain();
					visitedSitesNew.title = title; 
					visitedSitesNew.visitCount = 1;
					visitedSitesNew.lastVisitTime = Calendar.getInstance().getTimeInMillis();

					// Growth stops at 100: with 100 entries the oldest, at index 99, is removed
					// before the new one goes to index 0, so the size stays 100.
					if(appData.visitedSites.size()<100) {
						appData.visitedSites.add(0,visitedSitesNew);
					} else {
						appData.visitedSites.remove(appData.visitedSites.size()-1);
						appData.visitedSites.add(0,visitedSitesNew);
					}

					updateVisitedSites();

					appData.writePrefs();                            
				}            
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts history by lastVisitTime, largest first; the comparator compares site2 to site1 to get
	 * descending order. Lists of 0 or 1 entries are left as they are, and prefs are saved only
	 * while the address bar exists.
	 */
	private void addressBarSuggestInit() {

		if(appData!=null && appData.visitedSites!=null && appData.visitedSites.size()>1) {
			Collections.sort(appData.visitedSites, new Comparator<VisitedSites>() { 
				@Override
				public int compare(VisitedSites site1, VisitedSites site2) { 
					return Long.valueOf(site2.lastVisitTime).compareTo(site1.lastVisitTime); 
				} 
			}); 
		}

		if(addressBarText!=null && appData!=null && appData.visitedSites!=null) {
			appData.writePrefs();
		}
	}

	/**
	 * Pushes the JavaScript pref and the user agent onto every tab; webViewSettings calls this
	 * after seeding appData.webSettings.
	 */
	private void applyOptions() {
		setJavascriptOptions();
		userAgentChanged();
	}

	/**
	 * Builds a new adapter over appData.visitedSites on every call, so the list shows the history
	 * as it is now; child clicks go to BrowserFragmentChildClickListener with this fragment and
	 * that adapter.
	 */
	private void browserHistoryViewInit() {

		ExpandableListView el = (ExpandableListView)(rootView.findViewById(R.id.browser_history_list_view));

		final BrowserHistoryExpandableListAdapter browserHistoryExpandableListAdapterNew = new BrowserHistoryExpandableListAdapter( appData.appContext,  appData.visitedSites);

		el.setAdapter(browserHistoryExpandableListAdapterNew);

		el.setOnChildClickListener(new BrowserFragmentChildClickListener(this, browserHistoryExpandableListAdapterNew));

	}

	/**
	 * Returns the extension with its leading dot, lower-cased in the default locale, or "none".
	 * The query is cut first, then the text from the last dot is taken, then anything from a % or
	 * / is cut; e.g. /v/Clip.MP4?x=1 gives .mp4, and a.com/x gives .com because the dot before /x
	 * is the last one.
	 */
	final String fileExt(String urlFileName) {
		String ext = "none";
		if (urlFileName != null) {

			// A '?' at index 0 is not treated as the start of a query.
			if (urlFileName.indexOf("?") > 0) {
				urlFileName = urlFileName.substring(0, urlFileName.indexOf("?"));
			}

			if (urlFileName.lastIndexOf(".") == -1) {
				ext = "none";
			} else if (urlFileName.lastIndexOf(".") != -1){
				ext = urlFileName.substring(urlFileName.lastIndexOf("."));
				// Example: .mp4%20x becomes .mp4, and .com/path becomes .com.
				if (ext.indexOf("%") > -1) {
					ext = ext.substring(0, ext.indexOf("%"));
				}
				if (ext.indexOf("/") > -1) {
					ext = ext.substring(0, ext.indexOf("/"));
				}
				ext = ext.toLowerCase(Locale.getDefault());
			}	        	

		}

		return ext;
	}

	/**
	 * Returns a lowercase ASCII letter chosen uniformly by gen.
	 */
	private static char getRandomChar( Random gen ){
		String chArray = "abcdefghijklmnopqrstuvwxyz";
		return chArray.charAt( gen.nextInt( chArray.length() ) );
	}

	/**
	 * Hides the keyboard from the focused view and then from the address bar and both login
	 * fields, so it closes whichever of them opened it.
	 */
	private void hideSoftKeyboard() {
		if(getActivity().getCurrentFocus()!=null) {
			InputMethodManager inputMethodManager = (InputMethodManager)appData.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}

		InputMethodManager imm = (InputMethodManager)appData.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		if(imm!=null) {
			if(addressBarText!=null) {
				imm.hideSoftInputFromWindow(addressBarText.getWindowToken(), 0);
			}

			if(loginUsername!=null) {
				imm.hideSoftInputFromWindow(loginUsername.getWindowToken(), 0);
			}

			if(loginPass!=null) {
				imm.hideSoftInputFromWindow(loginPass.getWindowToken(), 0);
			}                
		} 
	}

	/**
	 * Rebuilds the bookmark rows: removes every row after row 0, rewires row 0 as
	 * add-current-page, then inflates one bookmark_item per bookmark in list order.
	 */
	private void initBookmarks()   {

		((LinearLayout)(bookmarkView).getChildAt(0)).removeViews(1, ((LinearLayout)(bookmarkView).getChildAt(0)).getChildCount()
				- 1);

		((LinearLayout)(bookmarkView).getChildAt(0)).getChildAt(0).setOnClickListener(new View.OnClickListener() {                
			@Override
			public void onClick(View v) {
				// Adds the visible tab's URL titled with the download_name_unknown string rather
				// than the page title, unless an equal URL is already saved; a null URL from
				// getUrl skips the add.
				boolean addToList = true;
				String url = "";
				try {
					if (visibleViewId == VisibleScreenTypes.webView1) {
						url = mwv1.getUrl();
						for(int i=0; i < appData.bookmarkSites.size();i++) {
							if(appData.bookmarkSites.get(i).url.equals(url)) {
								addToList=false;
							}
						}
					} else if (visibleViewId == VisibleScreenTypes.webView2) {
						url = mwv2.getUrl();
						for(int i=0; i < appData.bookmarkSites.size();i++) {
							if(appData.bookmarkSites.get(i).url.equals(url)) {
								addToList=false;
							}
						}
					} else if (visibleViewId == VisibleScreenTypes.webView3){
						url = mwv3.getUrl();
						for(int i=0; i < appData.bookmarkSites.size();i++) {
							if(appData.bookmarkSites.get(i).url.equals(url)) {
								addToList=false;
							}
						}
					} else if (visibleViewId == VisibleScreenTypes.webView4){
						url = mwv4.getUrl();
						for(int i=0; i < appData.bookmarkSites.size();i++) {
							if(appData.bookmarkSites.get(i).url.equals(url)) {
								addToList=false;
							}
						}
					} else if (visibleViewId == VisibleScreenTypes.webView5){
						url = mwv5.getUrl();
						for(int i=0; i < appData.bookmarkSites.size();i++) {
							if(appData.bookmarkSites.get(i).url.equals(url)) {
								addToList=false;
							}
						}
					}

					if(addToList && url!=null) {

						BookmarkSites bookmarkSitesNew = new BookmarkSites();
						bookmarkSitesNew.url = url;
						bookmarkSitesNew.title = getResources().getString(R.string.download_name_unknown);
						appData.bookmarkSites.add(bookmarkSitesNew);

						updateBookmarkSites();
						appData.writePrefs();                           
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Each inflated item is found with findViewById, which returns the first match under the
		// layout; renaming the three views to R.id.used_item right after wiring them keeps the
		// next lookup from hitting an earlier row. Each row's URL travels in the view tag and is
		// read back by its click listeners.
		for(int i=0; i < appData.bookmarkSites.size();i++) {

			LinearLayout.inflate(appData.appContext, R.layout.bookmark_item, (LinearLayout)(bookmarkView).getChildAt(0));

			ImageView browserBookmarkItemFavicon = ((ImageView)(bookmarkView.getChildAt(0)).findViewById(R.id.bookmark_item_favicon));
			browserBookmarkItemFavicon.setId(R.id.used_item);
			browserBookmarkItemFavicon.setTag(appData.bookmarkSites.get(i).url);

			browserBookmarkItemFavicon.setOnClickListener(new View.OnClickListener() {                
				@Override
				public void onClick(View v) {

					// Hides the bookmark list before browsing so the tab that browserGoClick shows
					// is not covered.
					bookmarkView.setVisibility(View.GONE);
					browserGoClick((String) v.getTag());
				}
			});

			TextView browserBookmarkItemUrl = ((TextView)(bookmarkView.getChildAt(0)).findViewById(R.id.bookmark_item_url));
			browserBookmarkItemUrl.setId(R.id.used_item);
			browserBookmarkItemUrl.setText(appData.bookmarkSites.get(i).url);
			browserBookmarkItemUrl.setTag(appData.bookmarkSites.get(i).url);

			browserBookmarkItemUrl.setOnClickListener(new View.OnClickListener() {                
				@Override
				public void onClick(View v) {

					bookmarkView.setVisibility(View.GONE);
					browserGoClick((String) v.getTag());

					updateVisitedSites();
				}
			});

			ImageButton browserBookmarkItemRemoveButton = ((ImageButton)(bookmarkView.getChildAt(0)).findViewById(R.id.bookmark_item_remove_button));
			browserBookmarkItemRemoveButton.setId(R.id.used_item);                
			browserBookmarkItemRemoveButton.setTag(appData.bookmarkSites.get(i).url);

			browserBookmarkItemRemoveButton.setOnClickListener(new View.OnClickListener() {                
				@Override
				public void onClick(View v) {

					if(v.getTag()!=null) {
						// Removal rebuilds the whole list through removeBookmark and
						// updateBookmarkSites.
						removeBookmark((String) v.getTag());
					}
				} 
			});

		}

	}

	/**
	 * Resets browser state for a new view and binds its views, configures each WebView with its
	 * tag, hides every tab and the history overlay, then installs the clients. webViewSettings
	 * runs before webViewInit so appData.webSettings is seeded; webViewInit calls it again after
	 * attaching the clients.
	 */
	private void initBrowserFragmentViews() {

		progressbar = rootView.findViewById(R.id.browser_progressbar);

		visibleViewId = VisibleScreenTypes.browserhomepage;

		// Set on every view build, so tabs from a previous view are not reported as open and tab 1
		// is the default last-opened tab.
		appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView1;

		appData.webview1Opened =false;
		appData.webview2Opened =false;
		appData.webview3Opened =false;
		appData.webview4Opened =false;
		appData.webview5Opened =false;

		bookmarkView = (ScrollView) rootView.findViewById(R.id.browser_bookmark_view);
		browserHistoryView = rootView.findViewById(R.id.browser_history_view);
		loginMenu = rootView.findViewById(R.id.browser_login_menu);
		// The login button and fields sit inside loginMenu, so they are looked up there.
		loginOk =(Button)loginMenu.findViewById(R.id.browser_login_ok);
		loginUsername=(EditText)loginMenu.findViewById(R.id.browser_login_username);
		loginPass =(EditText)loginMenu.findViewById(R.id.browser_login_password);

		mwv1=(MyWebView)rootView.findViewById(R.id.browser_webview);
		mwv1.setVerticalScrollBarEnabled(true);
		mwv1.setHorizontalScrollBarEnabled(true);
		mwv1.setTag(VisibleScreenTypes.webView1);

		mwv2=(MyWebView)rootView.findViewById(R.id.browser_webview2);
		mwv2.setVerticalScrollBarEnabled(true);
		mwv2.setHorizontalScrollBarEnabled(true);
		mwv2.setTag(VisibleScreenTypes.webView2);

		mwv3=(MyWebView)rootView.findViewById(R.id.browser_webview3);
		mwv3.setVerticalScrollBarEnabled(true);        
		mwv3.setHorizontalScrollBarEnabled(true);
		mwv3.setTag(VisibleScreenTypes.webView3);

		mwv4=(MyWebView)rootView.findViewById(R.id.browser_webview4);
		mwv4.setVerticalScrollBarEnabled(true);        
		mwv4.setHorizontalScrollBarEnabled(true);
		mwv4.setTag(VisibleScreenTypes.webView4);

		mwv5=(MyWebView)rootView.findViewById(R.id.browser_webview5);
		mwv5.setVerticalScrollBarEnabled(true);        
		mwv5.setHorizontalScrollBarEnabled(true);
		mwv5.setTag(VisibleScreenTypes.webView5);

		// SCROLLBARS_OUTSIDE_OVERLAY draws scrollbars over the page edge without taking layout
		// width.
		mwv1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mwv2.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mwv3.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mwv4.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mwv5.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webViewSettings();

		viewClose(mwv1); viewClose(mwv2); viewClose(mwv3); viewClose(mwv4);  viewClose(mwv5); viewClose(browserHistoryView); 

		webViewInit();

		// In one-site mode the address bar is absent, so history is not sorted for it.
		if(!appData.appPrefs.getBoolean("pref_app_publishing_only_one_site" , ADDef.DEFLT_APP_PUBLISHING_ONLY_ONE_SITE)) {
			addressBarSuggestInit();
		}


	}

	private boolean isUrlMatch(String s) {
		boolean result = false;
		try {
			result = Pattern.compile("((([\\w]*://)([\\w-]+\\.))|([\\w-]+\\.))+(([\\w-]){2,4})+(/[\\w\\-#./?%&=]*)?$").matcher(s).matches();
		} catch(RuntimeException e) {

		}  

		// long input without spaces is treated as an address too
		if (result==false && s.length() > 20 && s.contains(" ") == false) {
			result = true;
		}

		return result;
	}

	/**
	 * Re-shows the last-opened tab without loading anything and puts its title in the action bar
	 * subtitle, then sets the browser name as title and rebuilds the menu. If
	 * lastOpenedWebViewTabIndex names no tab, no tab is shown.
	 */
	private void openBrowser() {

		if(appData.lastOpenedWebViewTabIndex == VisibleScreenTypes.webView1) {

			openWebView1(null);
			if(mwv1.getTitle()!=null) {
				getActionBar().setSubtitle(mwv1.getTitle());
			}
		}
		if(appData.lastOpenedWebViewTabIndex == VisibleScreenTypes.webView2) {
			openWebView2(null);
			if(mwv2.getTitle()!=null) {
				getActionBar().setSubtitle(mwv2.getTitle());
			}
		}
		if(appData.lastOpenedWebViewTabIndex == VisibleScreenTypes.webView3) {
			openWebView3(null);
			if(mwv3.getTitle()!=null) {
				getActionBar().setSubtitle(mwv3.getTitle());
			}
		}
		if(appData.lastOpenedWebViewTabIndex == VisibleScreenTypes.webView4) {
			openWebView4(null);
			if(mwv4.getTitle()!=null) {
				getActionBar().setSubtitle(mwv4.getTitle());
			}
		}
		if(appData.lastOpenedWebViewTabIndex == VisibleScreenTypes.webView5) {
			openWebView5(null);
			if(mwv5.getTitle()!=null) {
				getActionBar().setSubtitle(mwv5.getTitle());
			}
		}

		mActivity.supportInvalidateOptionsMenu();

		getActionBar().setTitle(R.string.browser_name);      


	}

	/**
	 * Opens a local file in an external viewer, typed by the MIME type MimeTypeMap gives for its
	 * extension without the dot; e.g. /x/a.mp4 looks up mp4. With no app to handle it, a toast is
	 * shown.
	 */
	final void openFileIntent(String file) {

		File videoFile = new File(file);

		if (videoFile != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(videoFile.getAbsolutePath()).substring(1));

				intent.setDataAndType(Uri.fromFile(videoFile), mimetype);   

				mActivity.startActivityForResult(intent, 10003);

			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(appData.appContext, appData.appRes.getString(R.string.message_no_video_player_installed), Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Makes tab 1 visible and hides the other tabs and the bookmarks; a URL loads only when one is
	 * given and the tab was not open before, so null just switches tabs. A URL containing
	 * "youtube" is ignored entirely. The address bar and the stored favicon and title are then
	 * refreshed from the WebView.
	 */
	private void openWebView1(String urlNew) {
		if(urlNew==null || !urlNew.contains("youtube")) {
			visibleViewId = VisibleScreenTypes.webView1;
			appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView1;
			// The load path marks the tab opened and reapplies settings before loading.
			if(urlNew!=null && appData.webview1Opened==false) {
				appData.webview1Opened = true;
				webViewSettings();
				mwv1.loadUrl(urlNew);
			}
			if(mwv1.getVisibility()!=View.VISIBLE) {
				viewOpen(mwv1);
			}
			viewClose(bookmarkView); viewClose(mwv2); viewClose(mwv3); viewClose(mwv4);  viewClose(mwv5); 

			mwv1.requestFocus();

			if(!appData.appPrefs.getBoolean("pref_app_publishing_only_one_site" , ADDef.DEFLT_APP_PUBLISHING_ONLY_ONE_SITE)) {
				if(mwv1!=null && addressBarText!=null) {
					addressBarText.setText(mwv1.getUrl());
				} else if(addressBarText!=null) {
					addressBarText.setText("");
				}
			}

			setFaviconAndTitle(VisibleScreenTypes.webView1, mwv1.getUrl(),  mwv1.getTitle(), mwv1);
		}

	}

	/**
	 * Shows tab 1 without loading and rebuilds the options menu so Back, Forward, Stop and Reload
	 * match that tab.
	 */
	private void openWebView1Drawer(boolean reload) {

		openWebView1(null);
		mActivity.supportInvalidateOptionsMenu();

	}

	/**
	 * Same steps as openWebView1, for tab 2.
	 */
	private void openWebView2(String urlNew) {
		if(urlNew==null || !urlNew.contains("youtube")) {
			visibleViewId = VisibleScreenTypes.webView2;
			appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView2;
			if(urlNew!=null && appData.webview2Opened==false) {
				appData.webview2Opened = true;
				webViewSettings();
				mwv2.loadUrl(urlNew);
			}
			if(mwv2.getVisibility()!=View.VISIBLE) {
				viewOpen(mwv2);
			}
			viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv3); viewClose(mwv4);  viewClose(mwv5); 

			mwv2.requestFocus();

			if(!appData.appPrefs.getBoolean("pref_app_publishing_only_one_site" , ADDef.DEFLT_APP_PUBLISHING_ONLY_ONE_SITE)) {
				if(mwv2!=null && addressBarText!=null) {
					addressBarText.setText(mwv2.getUrl());
				} else if(addressBarText!=null) {
					addressBarText.setText("");
				}
			}

			setFaviconAndTitle(VisibleScreenTypes.webView2, mwv2.getUrl(),  mwv2.getTitle(), mwv2);
		}


	}

	/**
	 * Shows tab 2 without loading and rebuilds the options menu.
	 */
	private void openWebView2Drawer(boolean reload) {

		openWebView2(null);
		mActivity.supportInvalidateOptionsMenu();

	}

	/**
	 * Same steps as openWebView1, for tab 3.
	 */
	private void openWebView3(String urlNew) {
		if(urlNew==null || !urlNew.contains("youtube")) {
			visibleViewId = VisibleScreenTypes.webView3;
			appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView3;
			if(urlNew!=null && appData.webview3Opened==false) {
				appData.webview3Opened = true;
				webViewSettings();
				mwv3.loadUrl(urlNew);
			}
			if(mwv3.getVisibility()!=View.VISIBLE) {
				viewOpen(mwv3);
			}
			viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv2); viewClose(mwv4);  viewClose(mwv5); 

			mwv3.requestFocus();

			if(!appData.appPrefs.getBoolean("pref_app_publishing_only_one_site" , ADDef.DEFLT_APP_PUBLISHING_ONLY_ONE_SITE)) {
				if(mwv3!=null && addressBarText!=null) {
					addressBarText.setText(mwv3.getUrl());
				} else if(addressBarText!=null) {
					addressBarText.setText("");
				}
			}

			setFaviconAndTitle(VisibleScreenTypes.webView3, mwv3.getUrl(),  mwv3.getTitle(), mwv3);
		}

	}

	/**
	 * Shows tab 3 without loading and rebuilds the options menu.
	 */
	private void openWebView3Drawer(boolean reload) {

		openWebView3(null);
		mActivity.supportInvalidateOptionsMenu();

	}

	/**
	 * Same steps as openWebView1, for tab 4.
	 */
	private void openWebView4(String urlNew) {
		if(urlNew==null || !urlNew.contains("youtube")) {
			visibleViewId = VisibleScreenTypes.webView4;
			appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView4;
			if(urlNew!=null && appData.webview4Opened==false) {
				appData.webview4Opened = true;
				webViewSettings();
				mwv4.loadUrl(urlNew);
			}
			if(mwv4.getVisibility()!=View.VISIBLE) {
				viewOpen(mwv4);
			}
			viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv2); viewClose(mwv3);  viewClose(mwv5); 

			mwv4.requestFocus();

			if(!appData.appPrefs.getBoolean("pref_app_publishing_only_one_site" , ADDef.DEFLT_APP_PUBLISHING_ONLY_ONE_SITE)) {

				if(mwv4!=null && addressBarText!=null) {
					addressBarText.setText(mwv4.getUrl());
				} else if(addressBarText!=null) {
					addressBarText.setText("");
				}
			}

			setFaviconAndTitle(VisibleScreenTypes.webView4, mwv4.getUrl(),  mwv4.getTitle(), mwv4);        }

	}

	/**
	 * Shows tab 4 without loading and rebuilds the options menu.
	 */
	private void openWebView4Drawer(boolean reload) {
		openWebView4(null);
		mActivity.supportInvalidateOptionsMenu(); 
	}

	/**
	 * Same steps as openWebView1, for tab 5.
	 */
	private void openWebView5(String urlNew) {
		if(urlNew==null || !urlNew.contains("youtube")) {
			visibleViewId = VisibleScreenTypes.webView5;
			appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView5;
			if(urlNew!=null && appData.webview5Opened==false) {
				appData.webview5Opened = true;
				webViewSettings();
				mwv5.loadUrl(urlNew);
			}
			if(mwv5.getVisibility()!=View.VISIBLE) {
				viewOpen(mwv5);
			}
			viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv2); viewClose(mwv3);  viewClose(mwv4); 

			mwv5.requestFocus();

			if(!appData.appPrefs.getBoolean("pref_app_publishing_only_one_site" , ADDef.DEFLT_APP_PUBLISHING_ONLY_ONE_SITE)) {
				if(mwv5!=null && addressBarText!=null) {
					addressBarText.setText(mwv5.getUrl());
				} else if(addressBarText!=null) {
					addressBarText.setText("");
				}
			}

			setFaviconAndTitle(VisibleScreenTypes.webView5, mwv5.getUrl(),  mwv5.getTitle(), mwv5);        }

	}

	/**
	 * Shows tab 5 without loading and rebuilds the options menu.
	 */
	private void openWebView5Drawer(boolean reload) {
		openWebView5(null);
		mActivity.supportInvalidateOptionsMenu(); 
	}

	/**
	 * Removes bookmarks whose URL equals url and redraws the list; updateBookmarkSites also saves
	 * prefs.
	 */
	final void removeBookmark(String url) {
		for(int i=0; i < appData.bookmarkSites.size();i++) {
			if(appData.bookmarkSites.get(i).url.equals(url)) {
				appData.bookmarkSites.remove(i);
			}
		}
		updateBookmarkSites();
	}

	/**
	 * Picks an icon for a tab, stores url, icon and title on appData for that tab, then sends
	 * navigationFaviconAndTitleUpdate. Icon order: the site's favorites thumbnail file, else the
	 * saved favicon file, else the WebView's live favicon (saved for next time), else the
	 * no-favicon icon; a null url gives a transparent icon. A missing thumbnail for a domain
	 * listed in appData.domainDetails starts a background download that later calls can use.
	 */
	final void setFaviconAndTitle(VisibleScreenTypes type, String url, String title, WebView webView) {
		if (appData!=null) {
			Bitmap bm = null;
			try {                

				// Pages still loading, for which onPageStarted passes null, get the default
				// main-page title.
				if(url!=null && title==null) {
					title = appData.appRes.getString(R.string.browser_default_main_page_title);                    
				}

				// Domain dots become underscores before hashing; if the domain is a.example.com
				// the key is a_example_com, which getPathHash turns into
				// favorites<hash>favorites.png.
				final String domainSiteName = ApplicationModel.getDomain(url).replace('.', '_');

				File testFile = new File(appData.folderPathImageThumbs, getPathHash(domainSiteName,"favorites") + ".png");

				// When the favorites thumbnail exists it is decoded and the favicon steps are
				// skipped.
				if(testFile.exists() == false) {
					if(appData.domainDetails.containsKey(domainSiteName)) {
						thumbImageLoader(url);
					}

					File testFileFavicon = new File (appData.folderPathImageThumbs,ApplicationModel.getDomainHash(url,"favicon") + ".png");

					if(testFileFavicon.exists() == false) {

						if(url==null) {
							// A null url means no page, so a transparent icon keeps the slot
							// empty.
							bm = ((BitmapDrawable)appData.appRes.getDrawable(R.drawable.icon_transparent_background)).getBitmap();
						} else {
							bm = webView.getFavicon();
							if(bm!=null) {
								// The live favicon is saved so later calls for the same domain
								// hash read it from disk.
								FileOutputStream faviconOut = new FileOutputStream(testFileFavicon);
								bm.compress(Bitmap.CompressFormat.PNG, 100, faviconOut);
								faviconOut.close();

								if (bm != null && !bm.isRecycled()) {
								}
							} else {
								if(appData!=null) {
									bm = ((BitmapDrawable)appData.appRes.getDrawable(R.drawable.no_favicon_icon)).getBitmap();
								} else {
									bm = null;
								}
							}                        
						}
					} else {
						bm = BitmapOperations.decodeBitmapThumb(testFileFavicon.getAbsolutePath());
					}                
				} else {
					bm = BitmapOperations.decodeBitmapThumb(testFile.getAbsolutePath());
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including reading or writing the icon files, falls back to the
				// no-favicon icon.
				bm = ((BitmapDrawable)appData.appRes.getDrawable(R.drawable.no_favicon_icon)).getBitmap();
			}

			if(url!=null) {
				// When the WebView has already moved to another URL, the passed title is not used:
				// the URL becomes the title and the icon is the no-favicon icon.
				if(url.equals(webView.getUrl())) {
					if(type==VisibleScreenTypes.webView1) {
						appData.webview1Url = url;
						appData.webview1Favicon = bm;
						appData.webview1PageTitle = title;
					} else if(type==VisibleScreenTypes.webView2) {
						appData.webview2Url = url;
						appData.webview2Favicon = bm;
						appData.webview2PageTitle = title;
					}else if(type==VisibleScreenTypes.webView3) {
						appData.webview3Url = url;
						appData.webview3Favicon = bm;
						appData.webview3PageTitle = title;
					}else if(type==VisibleScreenTypes.webView4) {
						appData.webview4Url = url;
						appData.webview4Favicon = bm;
						appData.webview4PageTitle = title;
					}else if(type==VisibleScreenTypes.webView5) {
						appData.webview5Url = url;
						appData.webview5Favicon = bm;
						appData.webview5PageTitle = title;
					}                    
				} else {

					if(type==VisibleScreenTypes.webView1) {
						appData.webview1Url = url;
						appData.webview1Favicon = ((BitmapDrawable)appData.appRes.getDrawable(R.drawable.no_favicon_icon)).getBitmap();
						appData.webview1PageTitle = url;
					} else if(type==VisibleScreenTypes.webView2) {
						appData.webview2Url = url;
						appData.webview2Favicon = ((BitmapDrawable)appData.appRes.getDrawable(R.drawable.no_favicon_icon)).getBitmap();
						appData.webview2PageTitle = url;
					} else if(type==VisibleScreenTypes.webView3) {
						appData.webview3Url = url;
						appData.webview3Favicon = ((BitmapDrawable)appData.appRes.getDrawable(R.drawable.no_favicon_icon)).getBitmap();
						appData.webview3PageTitle = url;
					} else if(type==VisibleScreenTypes.webView4) {
						appData.webview4Url = url;
						appData.webview4Favicon = ((BitmapDrawable)appData.appRes.getDrawable(R.drawable.no_favicon_icon)).getBitmap();
						appData.webview4PageTitle = url;
					} else if(type==VisibleScreenTypes.webView5) {
						appData.webview5Url = url;
						appData.webview5Favicon = ((BitmapDrawable)appData.appRes.getDrawable(R.drawable.no_favicon_icon)).getBitmap();
						appData.webview5PageTitle = url;
					}
				}

				if (bm != null && !bm.isRecycled()) {
				}
			}

			// myCallback is filled from the host activity on first use; with no activity the
			// update message is skipped.
			if(myCallback==null) {
				myCallback = (MainActivity)(getActivity());
			}
			if(myCallback!=null) {
				myCallback.sendToActivity(null, "navigationFaviconAndTitleUpdate");                    
			}

		}
	}

	/**
	 * Refreshes a tab's stored icon and title from its WebView, using the URL as title while the
	 * page has none.
	 */
	final void setFaviconAndTitleFromWebView(VisibleScreenTypes type) {

		String title = null;
		WebView wv = null;

		if(type==VisibleScreenTypes.webView1) {
			wv = mwv1;
		} else if(type==VisibleScreenTypes.webView2) {
			wv = mwv2;
		} else if(type==VisibleScreenTypes.webView3) {
			wv = mwv3;
		} else if(type==VisibleScreenTypes.webView4) {
			wv = mwv4;
		} else if(type==VisibleScreenTypes.webView5) {
			wv = mwv5;
		}

		// Precondition: type names one of the five tabs, otherwise wv is still null here.
		title = wv.getTitle();

		if(title==null) {
			title = wv.getUrl();
		}

		setFaviconAndTitle(type, wv.getUrl(),  title, wv);

	}

	/**
	 * Seeds appData.webSettings from the first non-null tab, then applies the JavaScript pref to
	 * it and separately to each tab, since each WebView has its own settings object.
	 */
	private void setJavascriptOptions() {
		if (appData!=null && appData.webSettings==null) {
			if (mwv1!=null) {
				appData.webSettings = mwv1.getSettings();
			} else if (mwv2!=null) {
				appData.webSettings = mwv2.getSettings();
			} else if (mwv3!=null) {
				appData.webSettings = mwv3.getSettings();
			} else if (mwv4!=null) {
				appData.webSettings = mwv4.getSettings();
			} else if (mwv5!=null) {
				appData.webSettings = mwv5.getSettings();
			}
		}
		if (appData!=null && appData.webSettings!=null) {
			appData.webSettings.setJavaScriptEnabled(appData.appPrefs.getBoolean("pref_browser_is_javascript_enabled", ADDef.DEFLT_BROWSER_IS_JAVASCRIPT_ENABLED));
			if (mwv1!=null) {
				mwv1.getSettings().setJavaScriptEnabled(appData.appPrefs.getBoolean("pref_browser_is_javascript_enabled", ADDef.DEFLT_BROWSER_IS_JAVASCRIPT_ENABLED));
			}
			if (mwv2!=null) {
				mwv2.getSettings().setJavaScriptEnabled(appData.appPrefs.getBoolean("pref_browser_is_javascript_enabled", ADDef.DEFLT_BROWSER_IS_JAVASCRIPT_ENABLED));
			}
			if (mwv3!=null) {
				mwv3.getSettings().setJavaScriptEnabled(appData.appPrefs.getBoolean("pref_browser_is_javascript_enabled", ADDef.DEFLT_BROWSER_IS_JAVASCRIPT_ENABLED));
			}
			if (mwv4!=null) {
				mwv4.getSettings().setJavaScriptEnabled(appData.appPrefs.getBoolean("pref_browser_is_javascript_enabled", ADDef.DEFLT_BROWSER_IS_JAVASCRIPT_ENABLED));
			}
			if (mwv5!=null) {
				mwv5.getSettings().setJavaScriptEnabled(appData.appPrefs.getBoolean("pref_browser_is_javascript_enabled", ADDef.DEFLT_BROWSER_IS_JAVASCRIPT_ENABLED));
			}
		}        
	}

	/**
	 * Focuses the field 50 ms later through a Handler on the calling thread's looper, so the
	 * request runs after the current click handling returns.
	 */
	public static void setKeyboardFocus(final EditText view) {
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				view.setFocusableInTouchMode(true);
				view.requestFocusFromTouch();
			}
		};
		handler.postDelayed(r, 50);
	}

	/**
	 * Rebuilds the option IDs for the current state and restyles the action bar;
	 * onCreateOptionsMenu turns the IDs into items. 206 is the address bar (absent in one-site
	 * mode), 209 new tab, 207 bookmarks, 216 add bookmark and 220 history; per visible tab come
	 * 215 Stop while loading or 214 Reload, plus 218 Back and 217 Forward when the WebView can
	 * move that way. On the home page no tab items are added.
	 */
	private void setMenuItemList() {

		// Cleared first because onCreateOptionsMenu calls this on every rebuild.
		menuItemList.clear();

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setSubtitle(null);
		actionBar.setTitle(R.string.browser_default_main_page_title);        

		//Change background
		ColorDrawable colorDrawable = new ColorDrawable(appData.appRes.getColor(R.color.action_bar_color));
		actionBar.setBackgroundDrawable(colorDrawable);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = mActivity.getWindow();

			// draw the status bar background and clear FLAG_TRANSLUCENT_STATUS
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.action_bar_color_darker));
		}        

		if(!appData.appPrefs.getBoolean("pref_app_publishing_only_one_site" , ADDef.DEFLT_APP_PUBLISHING_ONLY_ONE_SITE)) {
			menuItemList.add(206);
		}

		menuItemList.add(209);
		menuItemList.add(207);
		menuItemList.add(216);
		menuItemList.add(220);

		// Example: tab 2 loading with back history gives 206, 209, 207, 216, 220, 215, 218.
		if(visibleViewId == VisibleScreenTypes.webView1) {
			if(mwv1Loading) {
				menuItemList.add(215);
			} else {
				menuItemList.add(214);
			}
			if(mwv1!=null && mwv1.canGoBack()) {
				menuItemList.add(218);
			}
			if(mwv1!=null && mwv1.canGoForward()) {
				menuItemList.add(217);
			}
		} else if(visibleViewId == VisibleScreenTypes.webView2) {
			if(mwv2Loading) {
				menuItemList.add(215);
			} else {
				menuItemList.add(214);
			}
			if(mwv2!=null && mwv2.canGoBack()) {
				menuItemList.add(218);
			}
			if(mwv2!=null && mwv2.canGoForward()) {
				menuItemList.add(217);
			}
		} else if(visibleViewId == VisibleScreenTypes.webView3) {
			if(mwv3Loading) {
				menuItemList.add(215);
			} else {
				menuItemList.add(214);
			}
			if(mwv3!=null && mwv3.canGoBack()) {
				menuItemList.add(218);
			}
			if(mwv3!=null && mwv3.canGoForward()) {
				menuItemList.add(217);
			}
		} else if(visibleViewId == VisibleScreenTypes.webView4) {
			if(mwv4Loading) {
				menuItemList.add(215);
			} else {
				menuItemList.add(214);
			}
			if(mwv4!=null && mwv4.canGoBack()) {
				menuItemList.add(218);
			}
			if(mwv4!=null && mwv4.canGoForward()) {
				menuItemList.add(217);
			}
		} else if(visibleViewId == VisibleScreenTypes.webView5) {
			if(mwv5Loading) {
				menuItemList.add(215);
			} else {
				menuItemList.add(214);
			}
			if(mwv5!=null && mwv5.canGoBack()) {
				menuItemList.add(218);
			}
			if(mwv5!=null && mwv5.canGoForward()) {
				menuItemList.add(217);
			}
		}      

	}

	/**
	 * Builds a browserUrlCatch download with the caller's name, referer and auth and a size of 0,
	 * adds cookie and user agent from appData, and sends showDownloadDialog; a null url does
	 * nothing. myCallback is used as it stands here.
	 */
	final void showDownloadDialogWithParameters(final String url, String fileName, String referer, String auth) {
		if(url!=null) {

			final DownloadStartData newDSD = new DownloadStartData();

			newDSD.url = url;
			newDSD.fileName = fileName;
			newDSD.fileType = MainActivity.getFileTypeFromUrl(newDSD.url);
			newDSD.cookie = appData.getCookie(newDSD.url);
			newDSD.auth = auth;
			newDSD.userAgent = appData.getUserAgent();
			newDSD.referer = referer;
			newDSD.type = DownloadStartDataType.browserUrlCatch;
			newDSD.fileSize = 0;
			myCallback.sendToActivity(newDSD,"showDownloadDialog");

		}
	}

	/**
	 * Every bookmark change in this class redraws through here, followed by a prefs save.
	 */
	private void updateBookmarkSites() {
		initBookmarks();
		appData.writePrefs();
	}

	/**
	 * Applies appData.getUserAgent() to all five tabs, seeding appData.webSettings first in the
	 * same way as setJavascriptOptions.
	 */
	private void userAgentChanged() {

		if(appData!=null && appData.webSettings==null) {
			if(mwv1!=null) {
				appData.webSettings = mwv1.getSettings();
			} else if(mwv2!=null) {
				appData.webSettings = mwv2.getSettings();
			} else if(mwv3!=null) {
				appData.webSettings = mwv3.getSettings();
			} else if(mwv4!=null) {
				appData.webSettings = mwv4.getSettings();
			} else if(mwv5!=null) {
				appData.webSettings = mwv5.getSettings();
			}
		}

		// Read once so every tab gets the same string.
		final String uaString = appData.getUserAgent();

		if(mwv1 != null) {mwv1.getSettings().setUserAgentString(uaString);}
		if(mwv2 != null) {mwv2.getSettings().setUserAgentString(uaString);}
		if(mwv3 != null) {mwv3.getSettings().setUserAgentString(uaString);}
		if(mwv4 != null) {mwv4.getSettings().setUserAgentString(uaString);}
		if(mwv5 != null) {mwv5.getSettings().setUserAgentString(uaString);}
	}

	/**
	 * Wires every tab: cookies on, one shared WebViewClient and WebChromeClient that tell tabs
	 * apart by reference, popups, mixed content, touch and long-press listeners, a cleared cache,
	 * the DmfaJavascriptCatcher bridge and a download listener. It needs the mwv fields bound
	 * first, as initBrowserFragmentViews does.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void webViewInit() {

		// CookieSyncManager needs createInstance before getInstance; sync then pushes cookies to
		// storage.
		CookieSyncManager.createInstance(appData.appContext);
		final CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.getInstance().sync();        
		cookieManager.setAcceptCookie(true);

		final WebViewClient webClient = new WebViewClient() {            

			// Fires for each history entry the WebView commits, redirects included, so the stored
			// tab URL and the address bar follow the page actually shown. The address bar is
			// written even when the view is a hidden tab.
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,boolean isReload){
				if (view == mwv1) {
					mwv1UrlString = url; 
				} else if (view == mwv2) {
					mwv2UrlString = url; 
				} else if (view == mwv3) {
					mwv3UrlString = url; 
				} else if (view == mwv4) {
					mwv4UrlString = url; 
				} else if (view == mwv5) {
					mwv5UrlString = url; 
				}
				if (addressBarText != null) {
					addressBarText.setText(url);
				}
			}

			// Declines to re-post form data when a POSTed page is revisited.
			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				dontResend.sendToTarget();
			}

			// Records the finished page for its tab using the stored URL string, adds it to
			// history, clears the loading flag and appData.dsdCurrentItems, then probes for a
			// video and pauses playback.
			@Override
			public void onPageFinished(WebView view, String url) {
				if (view == mwv1) {
					setFaviconAndTitle(VisibleScreenTypes.webView1, mwv1UrlString ,  view.getTitle(), view);
					addVisitedSiteToHistory(mwv1UrlString ,  view.getTitle());         
					mwv1Loading = false;
					appData.dsdCurrentItems.clear();
				} else if (view == mwv2) {
					setFaviconAndTitle(VisibleScreenTypes.webView2, mwv2UrlString ,  view.getTitle(), view);
					addVisitedSiteToHistory(mwv2UrlString ,  view.getTitle());
					mwv2Loading = false;
					appData.dsdCurrentItems.clear();
				} else if (view == mwv3) {
					setFaviconAndTitle(VisibleScreenTypes.webView3, mwv3UrlString ,  view.getTitle(), view);
					addVisitedSiteToHistory(mwv3UrlString ,  view.getTitle()); 
					mwv3Loading = false;
					appData.dsdCurrentItems.clear();
				} else if (view == mwv4) {
					setFaviconAndTitle(VisibleScreenTypes.webView4, mwv4UrlString ,  view.getTitle(), view);
					addVisitedSiteToHistory(mwv4UrlString ,  view.getTitle());
					mwv4Loading = false;
					appData.dsdCurrentItems.clear();
				} else if (view == mwv5) {
					setFaviconAndTitle(VisibleScreenTypes.webView5, mwv5UrlString ,  view.getTitle(), view);
					addVisitedSiteToHistory(mwv5UrlString ,  view.getTitle());
					mwv5Loading = false;
					appData.dsdCurrentItems.clear();
				}                

				// Two javascript: loads ask the bridge for the first video element's first source
				// src and for its own src; on a page with no video element the expression throws
				// inside the page, so processVideoLinks is not called, and a missing src attribute
				// arrives as null and is ignored.
				try {
					view.loadUrl("javascript:window.DmfaJavascriptCatcher.processVideoLinks(document.getElementsByTagName('video')[0].getElementsByTagName('source')[0].getAttribute('src'));");                    
					view.loadUrl("javascript:window.DmfaJavascriptCatcher.processVideoLinks(document.getElementsByTagName('video')[0].getAttribute('src'));");                    
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				try {
					// Below API 19 two more probes run; the first looks for a video nested inside
					// the first video element.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
						view.loadUrl("javascript:window.DmfaJavascriptCatcher.processVideoLinks(document.getElementsByTagName('video')[0].getElementsByTagName('video')[0].getElementsByTagName('source')[0].getAttribute('src'));");
						view.loadUrl("javascript:window.DmfaJavascriptCatcher.processVideoLinks(document.getElementsByTagName('video')[0].getAttribute('src'));");
					}
				} catch (Exception e) {  
					e.printStackTrace();
				}                

				// progressbar is shared, so any tab finishing hides it; stopVideos(false) then
				// pauses the first video in the visible tab.
				progressbar.setVisibility(View.GONE);
				stopVideos(false);
			}

			// Marks the tab loading, stores its new URL and refreshes icon and title with a null
			// title, which setFaviconAndTitle turns into the default page title; the shared
			// progress bar is shown.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				if (view == mwv1) {
					mwv1Loading = true;
					mwv1UrlString = url; 
					setFaviconAndTitle(VisibleScreenTypes.webView1, mwv1UrlString ,  null, view);
				} else if (view == mwv2) {
					mwv2Loading = true;
					mwv2UrlString = url; 
					setFaviconAndTitle(VisibleScreenTypes.webView2, mwv2UrlString ,  null, view);
				} else if (view == mwv3) {
					mwv3Loading = true;
					mwv3UrlString = url; 
					setFaviconAndTitle(VisibleScreenTypes.webView3, mwv3UrlString ,  null, view);
				} else if (view == mwv4) {
					mwv4Loading = true;
					mwv4UrlString = url; 
					setFaviconAndTitle(VisibleScreenTypes.webView4, mwv4UrlString ,  null, view);
				} else if (view == mwv5) {
					mwv5Loading = true;
					mwv5UrlString = url; 
					setFaviconAndTitle(VisibleScreenTypes.webView5, mwv5UrlString ,  null, view);
				}                

				progressbar.setVisibility(View.VISIBLE);
			}

			// Asks for credentials in a dialog built from activity_main_custom_dialog. OK proceeds
			// with the trimmed user name and the password as typed, saves both in the WebView
			// under host and realm, and records host and realm for the visible tab so later
			// downloads can look them up. Cancel and the Back key both cancel the authentication.
			@Override
			public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) { 
				new AlertDialog.Builder(getActivity(), R.style.dialog)
				.setView(R.layout.activity_main_custom_dialog)                            
				.setTitle(appData.appRes.getString(R.string.login))

				.setPositiveButton(appData.appRes.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){                                 


						// The fields are looked up on the shown dialog because its content came
						// from setView with a layout id, so no reference to them is held.
						EditText username = (EditText)((AlertDialog) dialog).findViewById(R.id.muser);
						EditText pass = (EditText)((AlertDialog) dialog).findViewById(R.id.mLogin);

						String finalUserName = "";
						if (username.getText() != null) {
							finalUserName = username.getText().toString().trim();
						}
						String finalPass = "";
						if (pass.getText() != null) {
							finalPass = pass.getText().toString();
						}

						handler.proceed(finalUserName, finalPass);                            
						// setHttpAuthUsernamePassword keeps the pair in the WebView's credential
						// store, where getTabHttpAuth reads it later.
						view.setHttpAuthUsernamePassword(host, realm, finalUserName, finalPass);


						// Stored under the tab that is visible when OK is clicked; getTabHttpAuth
						// reads them by the same tab key.
						if (visibleViewId == VisibleScreenTypes.webView1) {
							hostwmv1 = host;
							realmwmv1 = realm;
						} else if (visibleViewId == VisibleScreenTypes.webView2) {
							hostwmv2 = host;
							realmwmv2 = realm;
						} else if (visibleViewId == VisibleScreenTypes.webView3) {
							hostwmv3 = host;
							realmwmv3 = realm;
						} else if (visibleViewId == VisibleScreenTypes.webView4) {
							hostwmv4 = host;
							realmwmv4 = realm;
						} else if (visibleViewId == VisibleScreenTypes.webView5) {
							hostwmv5 = host;
							realmwmv5 = realm;
						}

						dialog.cancel();

					}
				})

				.setNegativeButton(appData.appRes.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
						dialog.cancel();
					}
				})

				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK ) {
							handler.cancel();
							dialog.cancel();
							return true;
						}
						return false;
					}
				})
				.show();
			}

			@Override
			public void onReceivedLoginRequest(WebView view, String realm,
					String account, String args) {
				// Shows the in-layout login panel; loginDialogVisible lets backPress close it.
				loginMenu.setVisibility(View.VISIBLE);
				loginDialogVisible = true;
			}

			// Any certificate error cancels the load rather than proceeding.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		};
		mwv1.setWebViewClient(webClient);
		mwv2.setWebViewClient(webClient);
		mwv3.setWebViewClient(webClient);
		mwv4.setWebViewClient(webClient);
		mwv5.setWebViewClient(webClient);

		// popups, full-screen video, progress bar, title and icon come from BrowserWebChromeClient
		WebChromeClient webChromeClient = new BrowserWebChromeClient(this) {

			// All three openFileChooser overloads store the callback and open a picker for any
			// type under request code 10001, which onActivityResult answers.
			@Override
			public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_PICK); 
				i.setType("*/*");
				mActivity.startActivityForResult(Intent.createChooser(i,"Select the File"),10001);    
			}

			@Override
			public void openFileChooser( ValueCallback uploadMsg ) {

				mUploadMessage = uploadMsg;                
				Intent i = new Intent(Intent.ACTION_PICK); 
				i.setType("*/*");
				mActivity.startActivityForResult(Intent.createChooser(i,"Select the File"),10001);                
			}

			@Override
			public void openFileChooser( ValueCallback uploadMsg, String acceptType, String capture)
			{
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_PICK); 
				i.setType("*/*");
				mActivity.startActivityForResult(Intent.createChooser(i,"Select the File"),10001);
			}

			// Progress 100 marks the tab idle and anything lower marks it loading, then
			// BrowserWebChromeClient handles the progress too.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				if (view == mwv1) {
					if(newProgress==100){
						mwv1Loading = false;

					} else {
						mwv1Loading = true;
					}
				} else if (view == mwv2) {
					if(newProgress==100){
						mwv2Loading = false;
					} else {
						mwv2Loading = true;
					}
				} else if (view == mwv3) {
					if(newProgress==100){
						mwv3Loading = false;
					} else {
						mwv3Loading = true;
					}
				} else if (view == mwv4) {
					if(newProgress==100){
						mwv4Loading = false;
					} else {
						mwv4Loading = true;
					}
				} else if (view == mwv5) {
					if(newProgress==100){
						mwv5Loading = false;
					} else {
						mwv5Loading = true;
					}
				}

				super.onProgressChanged(view, newProgress);
			}
		};

		mwv1.setWebChromeClient(webChromeClient);
		mwv2.setWebChromeClient(webChromeClient);
		mwv3.setWebChromeClient(webChromeClient);
		mwv4.setWebChromeClient(webChromeClient);
		mwv5.setWebChromeClient(webChromeClient);

		// With multiple-window support on, window.open in a page reaches the chrome client's
		// onCreateWindow instead of loading in the same tab.
		mwv1.getSettings().setSupportMultipleWindows(true);
		mwv2.getSettings().setSupportMultipleWindows(true);
		mwv3.getSettings().setSupportMultipleWindows(true);
		mwv4.getSettings().setSupportMultipleWindows(true);
		mwv5.getSettings().setSupportMultipleWindows(true);


		// Mixed content compatibility mode exists from API 21 and lets HTTPS pages load some
		// insecure subresources such as images.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			mwv1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			mwv2.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			mwv3.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			mwv4.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			mwv5.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// Each tab gets its own touch listener bound to its WebView and a long-press listener
		// bound to this fragment.
		mwv1.setOnTouchListener(new VideoCatcherTouchListener(this, mwv1));

		mwv2.setOnTouchListener(new VideoCatcherTouchListener(this, mwv2));

		mwv3.setOnTouchListener(new VideoCatcherTouchListener(this, mwv3));


		mwv4.setOnTouchListener(new VideoCatcherTouchListener(this, mwv4));


		mwv5.setOnTouchListener(new VideoCatcherTouchListener(this, mwv5));

		mwv1.setOnLongClickListener(new BrowserFragmentLongClickListener(this));

		mwv2.setOnLongClickListener(new BrowserFragmentLongClickListener(this));

		mwv3.setOnLongClickListener(new BrowserFragmentLongClickListener(this));

		mwv4.setOnLongClickListener(new BrowserFragmentLongClickListener(this));

		mwv5.setOnLongClickListener(new BrowserFragmentLongClickListener(this));

		webViewSettings();

		// clearCache(true) also deletes disk files, so each tab starts without cached pages.
		mwv1.clearCache(true);
		mwv2.clearCache(true);
		mwv3.clearCache(true);
		mwv4.clearCache(true);
		mwv5.clearCache(true);

		// The name must match window.DmfaJavascriptCatcher in onPageFinished's injected scripts.
		mwv1.addJavascriptInterface(new MyVideoCatcherJavascript(), "DmfaJavascriptCatcher");
		mwv2.addJavascriptInterface(new MyVideoCatcherJavascript(), "DmfaJavascriptCatcher");
		mwv3.addJavascriptInterface(new MyVideoCatcherJavascript(), "DmfaJavascriptCatcher");
		mwv4.addJavascriptInterface(new MyVideoCatcherJavascript(), "DmfaJavascriptCatcher");
		mwv5.addJavascriptInterface(new MyVideoCatcherJavascript(), "DmfaJavascriptCatcher");

		mwv1.setDownloadListener(new MyDownloadListener());
		mwv2.setDownloadListener(new MyDownloadListener());
		mwv3.setDownloadListener(new MyDownloadListener());
		mwv4.setDownloadListener(new MyDownloadListener());
		mwv5.setDownloadListener(new MyDownloadListener());

	}

	//******************
	//     PUBLIC
	//******************

	public boolean backPress() {

		// Handles Back in priority order: close the bookmark list, else the history list, else the
		// login panel, else go back in the visible tab's history. A tab with no history is closed
		// and false is returned so the caller can handle Back itself; on the home page nothing
		// happens and true is returned.
		boolean pressHandled = true;

		if(bookmarkView.getVisibility() == View.VISIBLE) {                
			bookmarkView.setVisibility(View.GONE);

			if (visibleViewId == VisibleScreenTypes.webView1) {
				mwv1.setVisibility(View.VISIBLE);
				mwv1.requestFocus();
			} else if (visibleViewId == VisibleScreenTypes.webView2) {
				mwv2.setVisibility(View.VISIBLE);
				mwv2.requestFocus();
			} else if (visibleViewId == VisibleScreenTypes.webView3){
				mwv3.setVisibility(View.VISIBLE);
				mwv3.requestFocus();
			} else if (visibleViewId == VisibleScreenTypes.webView4){
				mwv4.setVisibility(View.VISIBLE);
				mwv4.requestFocus();
			} else if (visibleViewId == VisibleScreenTypes.webView5){
				mwv5.setVisibility(View.VISIBLE);
				mwv5.requestFocus();
			}

		} else if(browserHistoryView.getVisibility() == View.VISIBLE) {                
			browserHistoryView.setVisibility(View.GONE);

			if (visibleViewId == VisibleScreenTypes.webView1) {
				mwv1.setVisibility(View.VISIBLE);
				mwv1.requestFocus();
			} else if (visibleViewId == VisibleScreenTypes.webView2) {
				mwv2.setVisibility(View.VISIBLE);
				mwv2.requestFocus();
			} else if (visibleViewId == VisibleScreenTypes.webView3){
				mwv3.setVisibility(View.VISIBLE);
				mwv3.requestFocus();
			} else if (visibleViewId == VisibleScreenTypes.webView4){
				mwv4.setVisibility(View.VISIBLE);
				mwv4.requestFocus();
			} else if (visibleViewId == VisibleScreenTypes.webView5){
				mwv5.setVisibility(View.VISIBLE);
				mwv5.requestFocus();
			}

		} else if (loginDialogVisible) {
			loginDialogVisible = false;
			viewClose(loginMenu);           
		} else if (visibleViewId == VisibleScreenTypes.webView1) {
			if(mwv1.canGoBack()) {
				mwv1.goBack();
				// Going back drops media caught on the page being left.
				appData.dsdCurrentItems.clear();
				instantVideoDSD = null;
			} else {
				closeTab(visibleViewId);
				pressHandled = false;
			}
		} else if (visibleViewId == VisibleScreenTypes.webView2) {
			if(mwv2.canGoBack()) {
				mwv2.goBack();
				appData.dsdCurrentItems.clear();
				instantVideoDSD = null;
			} else {
				closeTab(visibleViewId);
				pressHandled = false;
			}
		} else if (visibleViewId == VisibleScreenTypes.webView3){
			if(mwv3.canGoBack()) {
				mwv3.goBack();
				appData.dsdCurrentItems.clear();
				instantVideoDSD = null;
			} else {
				closeTab(visibleViewId);
				pressHandled = false;
			}
		} else if (visibleViewId == VisibleScreenTypes.webView4){
			if(mwv4.canGoBack()) {
				mwv4.goBack();
				appData.dsdCurrentItems.clear();
				instantVideoDSD = null;
			} else {
				closeTab(visibleViewId);
				pressHandled = false;
			}
		} else if (visibleViewId == VisibleScreenTypes.webView5){
			if(mwv5.canGoBack()) {
				mwv5.goBack();
				appData.dsdCurrentItems.clear();
				instantVideoDSD = null;
			} else {
				closeTab(visibleViewId);
				pressHandled = false;
			}
		}
		return pressHandled;
	}

	/**
	 * Bookmarks the long-pressed link, using the visible tab's title and favicon; on the home page
	 * nothing is added.
	 */
	public void browLongBookmarkClicked() {

		if(visibleViewId == VisibleScreenTypes.webView1) {
			addBookmark(longClickHtrResult, mwv1);
		} else if(visibleViewId == VisibleScreenTypes.webView2) {
			addBookmark(longClickHtrResult,  mwv2);
		} else if(visibleViewId == VisibleScreenTypes.webView3) {
			addBookmark(longClickHtrResult,  mwv3);
		} else if(visibleViewId == VisibleScreenTypes.webView4) {
			addBookmark(longClickHtrResult,  mwv4);
		} else if(visibleViewId == VisibleScreenTypes.webView5) {
			addBookmark(longClickHtrResult,  mwv5);
		}

	}

	/**
	 * Uses android.text.ClipboardManager, which takes plain text through setText.
	 */
	public void browLongCopyClicked() {

		ClipboardManager clipBoard = (ClipboardManager)appData.appContext.getSystemService(Context.CLIPBOARD_SERVICE);

		clipBoard.setText( longClickHtrResult );

	}

	/**
	 * Offers the long-pressed link for download with the visible tab's stored HTTP credentials as
	 * user:password, or ".", and the tab's URL as referer; on the home page the link itself is the
	 * referer. The file name and type come from MainActivity's static URL helpers, not this
	 * class's getFileNameFromUrl.
	 */
	public void browLongDownloadClicked() {

		String finalReferer = longClickHtrResult;
		String finalUrl = longClickHtrResult;

		String auth = ".";

		if (visibleViewId == VisibleScreenTypes.webView1) {
			CookieSyncManager.createInstance(mwv1.getContext());
			// Same lookup as getTabHttpAuth, for tab 1.
			String[] httpAuthUsernamePassword = mwv1.getHttpAuthUsernamePassword(hostwmv1, realmwmv1);

			if (httpAuthUsernamePassword != null && httpAuthUsernamePassword.length >= 2) {
				auth = httpAuthUsernamePassword[0] + ":" + httpAuthUsernamePassword[1];
			}

			finalReferer = mwv1UrlString;
		} else if (visibleViewId == VisibleScreenTypes.webView2) {
			CookieSyncManager.createInstance(mwv2.getContext());
			String[] httpAuthUsernamePassword = mwv2.getHttpAuthUsernamePassword(hostwmv2, realmwmv2);

			if (httpAuthUsernamePassword != null && httpAuthUsernamePassword.length >= 2) {
				auth = httpAuthUsernamePassword[0] + ":" + httpAuthUsernamePassword[1];
			}

			finalReferer = mwv2UrlString;
		} else if (visibleViewId == VisibleScreenTypes.webView3) {
			CookieSyncManager.createInstance(mwv3.getContext());
			String[] httpAuthUsernamePassword = mwv3.getHttpAuthUsernamePassword(hostwmv3, realmwmv3);

			if (httpAuthUsernamePassword != null && httpAuthUsernamePassword.length >= 2) {
				auth = httpAuthUsernamePassword[0] + ":" + httpAuthUsernamePassword[1];
			}

			finalReferer = mwv3UrlString;
		} else if (visibleViewId == VisibleScreenTypes.webView4) {
			CookieSyncManager.createInstance(mwv4.getContext());
			String[] httpAuthUsernamePassword = mwv4.getHttpAuthUsernamePassword(hostwmv4, realmwmv4);

			if (httpAuthUsernamePassword != null && httpAuthUsernamePassword.length >= 2) {
				auth = httpAuthUsernamePassword[0] + ":" + httpAuthUsernamePassword[1];
			}

			finalReferer = mwv4UrlString;

		} else if (visibleViewId == VisibleScreenTypes.webView5) {
			CookieSyncManager.createInstance(mwv5.getContext());
			String[] httpAuthUsernamePassword = mwv5.getHttpAuthUsernamePassword(hostwmv5, realmwmv5);

			if (httpAuthUsernamePassword != null && httpAuthUsernamePassword.length >= 2) {
				auth = httpAuthUsernamePassword[0] + ":" + httpAuthUsernamePassword[1];
			}

			finalReferer = mwv5UrlString;

		}

		final DownloadStartData newDSD = new DownloadStartData();
		newDSD.url = finalUrl;
		newDSD.fileName = MainActivity.getFileNameFromUrl(newDSD.url);
		newDSD.cookie = appData.getCookie(newDSD.url);
		newDSD.auth = auth;
		newDSD.userAgent = appData.getUserAgent();
		newDSD.referer = finalReferer;
		newDSD.fileType = MainActivity.getFileTypeFromUrl(newDSD.url); 

		if(myCallback==null) {
			myCallback = (MainActivity)(getActivity());
		}
		if(myCallback!=null) {
			myCallback.sendToActivity(newDSD,"showDownloadDialog");                    
		}

	}

	/**
	 * Sends the link as plain text with the default page title as subject, under request code
	 * 10002.
	 */
	public void browLongShareClicked() {

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, longClickHtrResult);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, appData.appRes.getString(R.string.browser_default_main_page_title));
		sendIntent.setType("text/plain");

		mActivity.startActivityForResult(sendIntent,10002);

	}

	/**
	 * Opens the long-pressed link in the lowest-numbered tab not yet open and switches to it; with
	 * all five open, or a link containing "youtube", nothing happens.
	 */
	public void browLongTabClicked() {

		if(!longClickHtrResult.contains("youtube")) {

			if (appData.webview1Opened==false) {

				visibleViewId = VisibleScreenTypes.webView1;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView1;
				appData.webview1Opened =true;

				// The field is looked up again only if it was cleared; initBrowserFragmentViews
				// normally binds it.
				if (mwv1==null) {
					mwv1=(MyWebView)rootView.findViewById(R.id.browser_webview);
					mwv1.setVerticalScrollBarEnabled(true);
					mwv1.setHorizontalScrollBarEnabled(true);
					mwv1.setTag(VisibleScreenTypes.webView1);
				}

				webViewSettings();
				mwv1.loadUrl(longClickHtrResult);

				viewOpen(mwv1); 
				viewClose(mwv2); viewClose(mwv3); viewClose(mwv4);  viewClose(mwv5); viewClose(bookmarkView); 

			} else if (appData.webview2Opened==false) {

				visibleViewId = VisibleScreenTypes.webView2;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView2;
				appData.webview2Opened =true;

				if (mwv2==null) {
					mwv2=(MyWebView)rootView.findViewById(R.id.browser_webview2);
					mwv2.setVerticalScrollBarEnabled(true);
					mwv2.setHorizontalScrollBarEnabled(true);
					mwv2.setTag(VisibleScreenTypes.webView2);
				}

				webViewSettings();
				mwv2.loadUrl(longClickHtrResult);                    
				viewOpen(mwv2); 
				viewClose(mwv1); viewClose(mwv3); viewClose(mwv4);  viewClose(mwv5); viewClose(bookmarkView); 

			} else if (appData.webview3Opened==false) {

				visibleViewId = VisibleScreenTypes.webView3;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView3;
				appData.webview3Opened =true;

				if (mwv3==null) {
					mwv3=(MyWebView)rootView.findViewById(R.id.browser_webview3);
					mwv3.setVerticalScrollBarEnabled(true);
					mwv3.setHorizontalScrollBarEnabled(true);
					mwv3.setTag(VisibleScreenTypes.webView3);
				}

				webViewSettings();
				mwv3.loadUrl(longClickHtrResult);  

				viewOpen(mwv3); 
				viewClose(mwv2); viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv4);  viewClose(mwv5);

			} else if (appData.webview4Opened==false) {

				visibleViewId = VisibleScreenTypes.webView4;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView4;
				appData.webview4Opened =true;

				if (mwv4==null) {
					mwv4=(MyWebView)rootView.findViewById(R.id.browser_webview4);
					mwv4.setVerticalScrollBarEnabled(true);
					mwv4.setHorizontalScrollBarEnabled(true);
					mwv4.setTag(VisibleScreenTypes.webView4);
				}

				webViewSettings();
				mwv4.loadUrl(longClickHtrResult);

				viewOpen(mwv4); 
				viewClose(mwv2); viewClose(mwv3); viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv5);

			} else if (appData.webview5Opened==false) {

				visibleViewId = VisibleScreenTypes.webView5;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView5;
				appData.webview5Opened =true;

				if (mwv5==null) {
					mwv5=(MyWebView)rootView.findViewById(R.id.browser_webview5);
					mwv5.setVerticalScrollBarEnabled(true);
					mwv5.setHorizontalScrollBarEnabled(true);
					mwv5.setTag(VisibleScreenTypes.webView5);
				}

				webViewSettings();
				mwv5.loadUrl(longClickHtrResult); 

				viewOpen(mwv5); 
				viewClose(mwv2); viewClose(mwv3); viewClose(mwv4); viewClose(bookmarkView); viewClose(mwv1);

			}
		}
	}

	public void browserGoClick(String urlString) {
		if (rootView == null) {
			openImmediateUrl = urlString;
			return;
		}
		if(!urlString.contains("youtube")) {
			instantVideoDSD = null;

			if (visibleViewId == VisibleScreenTypes.webView1) {
				visibleViewId = VisibleScreenTypes.webView1;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView1;
				appData.webview1Opened =true;

				if (mwv1==null) {
					mwv1=(MyWebView)rootView.findViewById(R.id.browser_webview);
					mwv1.setVerticalScrollBarEnabled(true);
					mwv1.setHorizontalScrollBarEnabled(true);
					mwv1.setTag(VisibleScreenTypes.webView1);
				}

				webViewSettings();

				if(mwv1.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv1);
				}
				viewClose(mwv2); viewClose(mwv3); viewClose(mwv4);  viewClose(mwv5); viewClose(bookmarkView); 

			} else if (visibleViewId == VisibleScreenTypes.webView2) {
				visibleViewId = VisibleScreenTypes.webView2;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView2;
				appData.webview2Opened =true;

				if (mwv2==null) {
					mwv2=(MyWebView)rootView.findViewById(R.id.browser_webview2);
					mwv2.setVerticalScrollBarEnabled(true);
					mwv2.setHorizontalScrollBarEnabled(true);
					mwv2.setTag(VisibleScreenTypes.webView2);
				}
				if(mwv2.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv2);
				}
				viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv3); viewClose(mwv4);  viewClose(mwv5); 

			} else if (visibleViewId == VisibleScreenTypes.webView3){
				visibleViewId = VisibleScreenTypes.webView3;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView3;
				appData.webview3Opened =true;

				if (mwv3==null) {
					mwv3=(MyWebView)rootView.findViewById(R.id.browser_webview3);
					mwv3.setVerticalScrollBarEnabled(true);
					mwv3.setHorizontalScrollBarEnabled(true);
					mwv3.setTag(VisibleScreenTypes.webView3);
				}
				if(mwv3.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv3);
				}
				viewClose(mwv2); viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv4);  viewClose(mwv5);

			} else if (visibleViewId == VisibleScreenTypes.webView4){
				visibleViewId = VisibleScreenTypes.webView4;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView4;
				appData.webview4Opened =true;

				if (mwv4==null) {
					mwv4=(MyWebView)rootView.findViewById(R.id.browser_webview4);
					mwv4.setVerticalScrollBarEnabled(true);
					mwv4.setHorizontalScrollBarEnabled(true);
					mwv4.setTag(VisibleScreenTypes.webView4);
				}

				if(mwv4.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv4);
				}
				viewClose(mwv2); viewClose(mwv3); viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv5);

			} else if (visibleViewId == VisibleScreenTypes.webView5){

				visibleViewId = VisibleScreenTypes.webView5;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView5;
				appData.webview5Opened =true;

				if (mwv5==null) {
					mwv5=(MyWebView)rootView.findViewById(R.id.browser_webview5);
					mwv5.setVerticalScrollBarEnabled(true);
					mwv5.setHorizontalScrollBarEnabled(true);
					mwv5.setTag(VisibleScreenTypes.webView5);
				}

				if(mwv5.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv5);
				}
				viewClose(mwv2); viewClose(mwv3); viewClose(mwv4); viewClose(bookmarkView); viewClose(mwv1);

			} else if (appData.webview1Opened==false) {

				visibleViewId = VisibleScreenTypes.webView1;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView1;
				appData.webview1Opened =true;

				if (mwv1==null) {
					mwv1=(MyWebView)rootView.findViewById(R.id.browser_webview);
					mwv1.setVerticalScrollBarEnabled(true);
					mwv1.setHorizontalScrollBarEnabled(true);
					mwv1.setTag(VisibleScreenTypes.webView1);
				}

				webViewSettings();

				if(mwv1.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv1);
				}
				viewClose(mwv2); viewClose(mwv3); viewClose(mwv4);  viewClose(mwv5); viewClose(bookmarkView); 

			} else if (appData.webview2Opened==false) {

				visibleViewId = VisibleScreenTypes.webView2;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView2;
				appData.webview2Opened =true;

				if (mwv2==null) {
					mwv2=(MyWebView)rootView.findViewById(R.id.browser_webview2);
					mwv2.setVerticalScrollBarEnabled(true);
					mwv2.setHorizontalScrollBarEnabled(true);
					mwv2.setTag(VisibleScreenTypes.webView2);
				}
				if(mwv2.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv2);
				}
				viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv3); viewClose(mwv4);  viewClose(mwv5); 

			} else if (appData.webview3Opened==false){

				visibleViewId = VisibleScreenTypes.webView3;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView3;
				appData.webview3Opened =true;

				if (mwv3==null) {
					mwv3=(MyWebView)rootView.findViewById(R.id.browser_webview3);
					mwv3.setVerticalScrollBarEnabled(true);
					mwv3.setHorizontalScrollBarEnabled(true);
					mwv3.setTag(VisibleScreenTypes.webView3);
				}
				if(mwv3.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv3);
				}
				viewClose(mwv2); viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv4);  viewClose(mwv5);

			} else if (appData.webview4Opened==false){

				visibleViewId = VisibleScreenTypes.webView4;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView4;
				appData.webview4Opened =true;

				if (mwv4==null) {
					mwv4=(MyWebView)rootView.findViewById(R.id.browser_webview4);
					mwv4.setVerticalScrollBarEnabled(true);
					mwv4.setHorizontalScrollBarEnabled(true);
					mwv4.setTag(VisibleScreenTypes.webView4);
				}

				if(mwv4.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv4);
				}
				viewClose(mwv2); viewClose(mwv3); viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv5);

			} else if(appData.webview5Opened==false){

				visibleViewId = VisibleScreenTypes.webView5;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView5;
				appData.webview5Opened =true;

				if (mwv5==null) {
					mwv5=(MyWebView)rootView.findViewById(R.id.browser_webview5);
					mwv5.setVerticalScrollBarEnabled(true);
					mwv5.setHorizontalScrollBarEnabled(true);
					mwv5.setTag(VisibleScreenTypes.webView5);
				}

				if(mwv5.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv5);
				}
				viewClose(mwv2); viewClose(mwv3); viewClose(mwv4); viewClose(bookmarkView); viewClose(mwv1);

			}

			// Clears the caught downloads of the current page before navigating.
			appData.dsdCurrentItems.clear();

			if(!isUrlMatch(urlString)) {

				String searchSite = appData.searchSites.get(0).url; 

				// The pref is a 1-based search site index where 0 or less means the first site;
				// e.g. 3 selects searchSites.get(2), and both 0 and 1 select get(0).
				if(appData.appPrefs.getInt("pref_browser_selected_search_site_index",ADDef.DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX) > 0)  {
					searchSite = appData.searchSites.get(appData.appPrefs.getInt("pref_browser_selected_search_site_index",ADDef.DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX) - 1).url;
				}
				// The query is percent-encoded and appended to the site URL; e.g. cats dogs
				// becomes cats%20dogs.
				urlString = Uri.encode(urlString);

				if(visibleViewId == VisibleScreenTypes.webView1) {
					mwv1.loadUrl(searchSite + urlString);
					mwv1.requestFocus();
					mwv1UrlString = searchSite + urlString;
				} else if(visibleViewId == VisibleScreenTypes.webView2) {
					mwv2.loadUrl(searchSite + urlString);
					mwv2.requestFocus();
					mwv2UrlString = searchSite + urlString;
				} else if(visibleViewId == VisibleScreenTypes.webView3) {
					mwv3.loadUrl(searchSite + urlString);
					mwv3.requestFocus();
					mwv3UrlString = searchSite + urlString;
				} else if(visibleViewId == VisibleScreenTypes.webView4) {
					mwv4.loadUrl(searchSite + urlString);
					mwv4.requestFocus();
					mwv4UrlString = searchSite + urlString;
				} else if(visibleViewId == VisibleScreenTypes.webView5) {
					mwv5.loadUrl(searchSite + urlString);
					mwv5.requestFocus();
					mwv5UrlString = searchSite + urlString;
				}
			} else {

				if(!(urlString.startsWith("http://")) && !(urlString.startsWith("https://")) && !(urlString.startsWith("ftp://")) && !(urlString.startsWith("file://"))) {
					if(!urlString.contains("://")) {
						urlString = "http://" + urlString;
					} else {
						// other schemes are handed to an external app
						try {

							// A scheme such as mailto: goes to an external app; when starting it
							// fails, a toast is shown.
							Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(urlString));    
							mActivity.startActivityForResult(i,10003);

						} catch (Exception e) {                                
							e.printStackTrace();
							Toast.makeText(appData.appContext, appData.appRes.getString(R.string.message_no_video_player_installed), Toast.LENGTH_SHORT).show();

						}
					}
				}

				// The string is loaded in the tab whichever branch ran above, including the
				// external-scheme case.
				if(visibleViewId == VisibleScreenTypes.webView1) {
					mwv1.loadUrl(urlString);
					mwv1UrlString = urlString;
				} else if(visibleViewId == VisibleScreenTypes.webView2) {
					mwv2.loadUrl(urlString);
					mwv2UrlString = urlString;
				} else if(visibleViewId == VisibleScreenTypes.webView3) {
					mwv3.loadUrl(urlString);
					mwv3UrlString = urlString;
				} else if(visibleViewId == VisibleScreenTypes.webView4) {
					mwv4.loadUrl(urlString);
					mwv4UrlString = urlString;
				} else if(visibleViewId == VisibleScreenTypes.webView5) {
					mwv5.loadUrl(urlString);
					mwv5UrlString = urlString;
				}
			}

			// Closes the keyboard once a navigation has started.
			hideSoftKeyboard();            
		}
	}

	/**
	 * Pauses video in the visible tab, then blanks the given tab: stop, load about:blank, clear
	 * history and the in-memory cache (false keeps disk files), mark it closed and hide it. The
	 * lowest-numbered tab still open is then shown; when none is open, no tab is shown. Nothing
	 * happens before the views exist.
	 */
	public void closeTab(VisibleScreenTypes type) {
		if (rootView!=null) {
			stopVideos(false);

			if(type==VisibleScreenTypes.webView1) {
				// Loading about:blank replaces the page so its media and scripts stop.
				mwv1.stopLoading();
				mwv1.loadUrl("about:blank");
				mwv1.clearHistory();
				mwv1.clearCache(false);
				appData.webview1Opened =false;
				viewClose(mwv1);
			} else if(type==VisibleScreenTypes.webView2) {
				mwv2.stopLoading();
				mwv2.loadUrl("about:blank");
				mwv2.clearHistory();
				mwv2.clearCache(false);
				appData.webview2Opened =false;
				viewClose(mwv2);
			} else if(type==VisibleScreenTypes.webView3) {
				mwv3.stopLoading();
				mwv3.loadUrl("about:blank");
				mwv3.clearHistory();
				mwv3.clearCache(false);
				appData.webview3Opened =false;
				viewClose(mwv3);
			} else if(type==VisibleScreenTypes.webView4) {
				mwv4.stopLoading();
				mwv4.loadUrl("about:blank");
				mwv4.clearHistory();
				mwv4.clearCache(false);
				appData.webview4Opened =false;
				viewClose(mwv4);
			} else if(type==VisibleScreenTypes.webView5) {
				mwv5.stopLoading();
				mwv5.loadUrl("about:blank");
				mwv5.clearHistory();
				mwv5.clearCache(false);
				appData.webview5Opened =false;
				viewClose(mwv5);
			}

			if (appData.webview1Opened) {
				openWebView1Drawer(false);
			} else if (appData.webview2Opened) {
				openWebView2Drawer(false);
			} else if (appData.webview3Opened) {
				openWebView3Drawer(false);
			} else if (appData.webview4Opened) {
				openWebView4Drawer(false);
			} else if (appData.webview5Opened) {
				openWebView5Drawer(false);
			}
		}
	}

	// the last tab was closed from the drawer: every tab is closed and the browser starts anew
	public void closeAllTabs() {
		closeTab(VisibleScreenTypes.webView1);
		closeTab(VisibleScreenTypes.webView2);
		closeTab(VisibleScreenTypes.webView3);
		closeTab(VisibleScreenTypes.webView4);
		closeTab(VisibleScreenTypes.webView5);
		// Reset after the closes because each closeTab may switch to another still-open tab on the
		// way.
		visibleViewId = VisibleScreenTypes.browserhomepage;
		appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView1;
	}

	public String getDomain(String url) {
		String s = "none";
		if (url != null) {                
			try {
				int startSlashesULR = url.indexOf('/');
				int startUrl = url.indexOf('/', startSlashesULR + 2);
				if(startUrl > 0){
					if (url.substring(startSlashesULR + 2, startUrl)!=null) {
						s = url.substring(startSlashesULR + 2, startUrl);
					}
				} else {
					if (url.substring(startSlashesULR + 2)!=null) {
						s = url.substring(startSlashesULR + 2);
					} 
				}
			} catch (Exception e) {
				s = "none";
				e.printStackTrace();
			}                    
		}
		return s;
	}

	// url of the given tab, the referer of what it downloads
	final String getTabUrl(VisibleScreenTypes type) {
		// Any type other than tabs 2 to 5, including browserhomepage, yields tab 1's URL.
		if (type == VisibleScreenTypes.webView2) {
			return mwv2UrlString;
		} else if (type == VisibleScreenTypes.webView3) {
			return mwv3UrlString;
		} else if (type == VisibleScreenTypes.webView4) {
			return mwv4UrlString;
		} else if (type == VisibleScreenTypes.webView5) {
			return mwv5UrlString;
		}
		return mwv1UrlString;
	}

	// the credentials given to the tab's last HTTP-auth request
	final String[] getTabHttpAuth(VisibleScreenTypes type) {
		// As with getTabUrl, anything that is not tab 2 to 5 falls back to tab 1. The result is
		// what the WebView stored for that host and realm, possibly null, which the callers treat
		// as no auth.
		if (type == VisibleScreenTypes.webView2) {
			return mwv2.getHttpAuthUsernamePassword(hostwmv2, realmwmv2);
		} else if (type == VisibleScreenTypes.webView3) {
			return mwv3.getHttpAuthUsernamePassword(hostwmv3, realmwmv3);
		} else if (type == VisibleScreenTypes.webView4) {
			return mwv4.getHttpAuthUsernamePassword(hostwmv4, realmwmv4);
		} else if (type == VisibleScreenTypes.webView5) {
			return mwv5.getHttpAuthUsernamePassword(hostwmv5, realmwmv5);
		}
		return mwv1.getHttpAuthUsernamePassword(hostwmv1, realmwmv1);
	}

	/**
	 * Guesses a name with no mime type and no Content-Disposition.
	 */
	public String getFileNameFromUrl(String url) {
		return getFileNameFromUrl(url, null, null);
	}

	/**
	 * Derives a file name from URLUtil.guessFileName on the lower-cased URL, then trims it, strips
	 * everything but ASCII letters, digits and dots, turns .bin into .mp4 and prefixes short names
	 * with file. A null url throws inside the try and returns downloadfile.mp4.
	 */
	public String getFileNameFromUrl(String url, String mimeType, String contentDisposition) {

		String fileName = "downloadfile.mp4"; 

		try {
			fileName = URLUtil.guessFileName(url.toLowerCase(Locale.ENGLISH), contentDisposition, mimeType);

			if (fileName != null ) {

				fileName = fileName.trim();        

				// Example: clip (1).mp4 becomes clip1.mp4, and my video.bin becomes myvideo.bin
				// before the next step makes it myvideo.mp4.
				fileName = fileName.replaceAll("[^A-Za-z0-9.]+","");

				fileName = fileName.replace(".bin", ".mp4");

				// Example: a.b, 3 characters, becomes filea.b.
				if (fileName.length() < 4) {
					fileName = "file" + fileName;
				}
			} else {
				fileName = "downloadfile.mp4";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileName;
	}

	/**
	 * Builds a file-name stem from the prefix on both sides of domainName's String.hashCode(),
	 * which can be negative; e.g. prefix favorites gives favorites<hash>favorites. A null domain
	 * puts a fixed digit string in the middle.
	 */
	public String getPathHash(String domainName, String pathPrefix) {

		String pathName = pathPrefix + "123456789" + pathPrefix;

		if (domainName != null) {
			pathName = pathPrefix + domainName.hashCode() + pathPrefix; 
		}

		return pathName;
	} 

	/**
	 * Captures the view's drawing cache, scales it to at most 256 px wide keeping the aspect
	 * ratio, and crops the top-left square. Example: 1080x1920 gives factor 4.21875, a 256x455
	 * bitmap and a 256x256 crop. When the scaled height is below the width, the crop throws and
	 * null is returned.
	 */
	public Bitmap getViewBlurredImage(View screenView){
		Bitmap bitmapBlurred = null;

		try {
			int bitmapBlurredSize = 256;

			// Toggling the cache off and on discards any old capture, so buildDrawingCache renders
			// the current content.
			screenView.setDrawingCacheEnabled(false);
			screenView.setDrawingCacheEnabled(true);
			screenView.buildDrawingCache();
			Bitmap bitmap = screenView.getDrawingCache();
			if (bitmap != null) {
				int width = bitmap.getWidth();
				if (width > bitmapBlurredSize) {
					width = bitmapBlurredSize;
				}

				double bitmapScaleFactor = (double) bitmap.getWidth() / width;

				int horizontalOffset = 0;
				int verticalOffset = 0;

				int height = (int)(bitmap.getHeight() / bitmapScaleFactor);

				// filter false scales with nearest-neighbour sampling.
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

				bitmapBlurred = Bitmap.createBitmap(bitmap, horizontalOffset, verticalOffset, width, width);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmapBlurred;
	}    

	/**
	 * Pauses video in all five tabs when the fragment is hidden.
	 */
	@Override
	public void hideCalled() {
		stopVideos(true);
	}

	/**
	 * Dispatches by request code: 10005 speech, 10004 an activity result carrying a type extra,
	 * 10001 file upload, 10012 a URL to open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 10005) {

			if(resultCode == Activity.RESULT_OK && data != null){
				ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// The first recognized phrase goes into the address bar, where the editor action
				// sends it to browserGoClick.
				addressBarText.setText(thingsYouSaid.get(0));
				addressBarText.requestFocus();

			}

		} else  if (requestCode == 10004) {

			if (resultCode == Activity.RESULT_OK) {

				if (data != null) {

					// youtube_search reloads the visible tab with the video search URL pref plus
					// the page title with "YouTube" removed; with no title the word itself is
					// searched, and on the home page browserGoClick opens the search.
					if (data.getStringExtra("type")!=null && data.getStringExtra("type").equals("youtube_search")) {
						if(visibleViewId == VisibleScreenTypes.webView1) {
							String windowTitle = mwv1.getTitle(); 

							if (windowTitle != null) {
								windowTitle = windowTitle.replaceAll("YouTube","");
							} else {
								windowTitle = "YouTube";
							}

							mwv1.loadUrl(appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/") + windowTitle);
							if(addressBarText!=null) addressBarText.setText(appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/") + windowTitle);

						} else if(visibleViewId == VisibleScreenTypes.webView2) {
							String windowTitle = mwv2.getTitle(); 

							if (windowTitle != null) {
								windowTitle = windowTitle.replaceAll("YouTube","");
							} else {
								windowTitle = "YouTube";
							}
							mwv2.loadUrl(appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/") + windowTitle);
							if(addressBarText!=null) addressBarText.setText(appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/") + windowTitle);
						} else if(visibleViewId == VisibleScreenTypes.webView3) {

							String windowTitle = mwv3.getTitle(); 
							if (windowTitle != null) {
								windowTitle = windowTitle.replaceAll("YouTube","");
							} else {
								windowTitle = "YouTube";
							}

							mwv3.loadUrl(appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/") + windowTitle);
							if(addressBarText!=null) addressBarText.setText(appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/") + windowTitle);
						} else if(visibleViewId == VisibleScreenTypes.webView4) {
							String windowTitle = mwv4.getTitle(); 
							if (windowTitle != null) {
								windowTitle = windowTitle.replaceAll("YouTube","");
							} else {
								windowTitle = "YouTube";
							}
							mwv4.loadUrl(appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/") + windowTitle);
							if(addressBarText!=null) addressBarText.setText(appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/") + windowTitle);
						} else if(visibleViewId == VisibleScreenTypes.webView5) {
							String windowTitle = mwv5.getTitle(); 
							if (windowTitle != null) {
								windowTitle = windowTitle.replaceAll("YouTube","");
							} else {
								windowTitle = "YouTube";
							}
							mwv5.loadUrl(appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/") + windowTitle);
							if(addressBarText!=null) addressBarText.setText(appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/") + windowTitle);
						} else {
							browserGoClick(appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/") + "YouTube");
						}
					} else if (data.getStringExtra("type")!=null && data.getStringExtra("videoPath")!=null && data.getStringExtra("type").equals("watch_video")) {

						// watch_video pauses the tab and passes the file path to the activity's
						// full-screen player.
						stopVideos(false);

						if(myCallback==null) {
							myCallback = (MainActivity)(getActivity());
						}
						if(myCallback!=null) {
							myCallback.sendToActivity(data.getStringExtra("videoPath"), "startVideoAtFullscreenPlayer");                    
						}

					} else if (data.getStringExtra("type")!=null && data.getStringExtra("url")!=null && data.getStringExtra("type").equals("download")) {

						// download starts a new download straight from the returned fields,
						// through startNewDownload instead of the dialog.
						stopVideos(false);

						DownloadStartData newDSD = new DownloadStartData();

						newDSD.url = data.getStringExtra("url");
						newDSD.fileName = data.getStringExtra("fileName");
						newDSD.fileType = MainActivity.getFileTypeFromUrl(newDSD.url);
						newDSD.cookie = data.getStringExtra("cookie");
						newDSD.auth = data.getStringExtra("auth");
						newDSD.userAgent = data.getStringExtra("userAgent");
						newDSD.referer = data.getStringExtra("referer");

						if(myCallback==null) {
							myCallback = (MainActivity)(getActivity());
						}
						if(myCallback!=null) {
							myCallback.sendToActivity(newDSD, "startNewDownload");                    
						}                        
					} else if (data.getStringExtra("type")!=null && data.getStringExtra("url")!=null && data.getStringExtra("type").equals("browse")) {

						browserGoClick(data.getStringExtra("url"));
					}
				}
			}
		} else if (requestCode == 10001 ){

			// No pending upload means nothing to answer. A cancelled pick or missing data answers
			// null, which tells the page no file was chosen.
			if( null == mUploadMessage ){
				return;
			}

			Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		} else if (requestCode == 10012 ) {            

			if (resultCode == Activity.RESULT_OK && data != null) {
				String newUrl = data.getStringExtra("url").toString();

				if(newUrl != null) {
					browserGoClick(newUrl);
				}

			}
		}

		super.onActivityResult(requestCode, resultCode, data);                
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {            
		super.onCreate(savedInstanceState);
	}

	/**
	 * Rebuilds the whole menu on each invalidation from menuItemList, in that list's order; items
	 * use group 200 with the ID as order. 206 is not a menu item but the address bar set as the
	 * action bar's custom view. Player, settings and store items are appended after.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {      
		setMenuItemList();            

		menu.clear();            

		for(int i = 0; i < menuItemList.size(); i++) {

			// Entries are boxed Integers in a raw list, so the cast unboxes them for the switch.
			switch ((Integer)menuItemList.get(i)) {
			case 206:

				String addressBarIniText = "";

				if(visibleViewId == VisibleScreenTypes.webView1) {
					addressBarIniText = mwv1UrlString;
				} else if(visibleViewId == VisibleScreenTypes.webView2) {
					addressBarIniText = mwv2UrlString;
				} else if(visibleViewId == VisibleScreenTypes.webView3) {
					addressBarIniText = mwv3UrlString;
				} else if(visibleViewId == VisibleScreenTypes.webView4) {
					addressBarIniText = mwv4UrlString;
				} else if(visibleViewId == VisibleScreenTypes.webView5) {
					addressBarIniText = mwv5UrlString;
				}                    

				// A new address field is inflated on each pass and replaces the custom view,
				// seeded with the visible tab's stored URL.
				ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				LayoutInflater inflator = (LayoutInflater)appData.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				addressBarText = (TextView)inflator.inflate(R.layout.toolbar_edittext, null);
				addressBarText.setOnClickListener(new View.OnClickListener() {                    
					@Override
					public void onClick(View v) {
						addressBarText.setSingleLine(true);

						setKeyboardFocus((EditText)addressBarText);                        
					}
				});
				addressBarText.setText(addressBarIniText);
				addressBarText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Blank input is ignored; otherwise the trimmed text goes to
						// browserGoClick. Returning true consumes every editor action.
						if (v.getText().toString().trim().length() > 0) {
							browserGoClick(v.getText().toString().trim());
						}
						return true;
					}
				});

				getActionBar().setCustomView(addressBarText, layoutParams);                    

				addressBarSuggestInit();                    
				break;
			case 207:
				MenuItemCompat.setShowAsAction(menu.add(200, 207, 207, R.string.favorites_title), MenuItem.SHOW_AS_ACTION_NEVER);
				break;
			case 208:
				MenuItemCompat.setShowAsAction(menu.add(200, 208, 208, R.string.browser_redirect_search_site), MenuItem.SHOW_AS_ACTION_NEVER);
				break;    
			case 209:
				MenuItemCompat.setShowAsAction(menu.add(200, 209, 209, R.string.browser_new_tab), MenuItem.SHOW_AS_ACTION_NEVER);
				break;
			case 210:
				MenuItemCompat.setShowAsAction(menu.add(200, 210, 210, R.string.browser_menu_find), MenuItem.SHOW_AS_ACTION_NEVER);              
				break; 
			case 214:
				MenuItem reloadItem = menu.add(200, 214, 214, R.string.browser_reload);
				reloadItem.setIcon(R.drawable.ic_action_refresh_dark);
				MenuItemCompat.setShowAsAction(reloadItem, MenuItem.SHOW_AS_ACTION_NEVER);
				break;
			case 215:
				MenuItem stopItem = menu.add(200, 215, 215, R.string.browser_stop); 
				stopItem.setIcon(R.drawable.ic_action_stop_dark);
				MenuItemCompat.setShowAsAction(stopItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
				break;
			case 216:
				MenuItemCompat.setShowAsAction(menu.add(200, 216, 216, R.string.browser_add_a_bookmark), MenuItem.SHOW_AS_ACTION_NEVER);
				break;
			case 217:
				MenuItemCompat.setShowAsAction(menu.add(200, 217, 217, R.string.browser_forward), MenuItem.SHOW_AS_ACTION_NEVER);
				break;
			case 218:
				MenuItemCompat.setShowAsAction(menu.add(200, 218, 218, R.string.browser_back), MenuItem.SHOW_AS_ACTION_NEVER);
				break;
			case 220:
				MenuItemCompat.setShowAsAction(menu.add(200, 220, 220, R.string.browser_history), MenuItem.SHOW_AS_ACTION_NEVER);
				break;
			case 221:
				MenuItem downloadsItem = menu.add(200, 221, 221, R.string.dc_downloads_tab_name); 
				downloadsItem.setIcon(R.drawable.downloads);
				MenuItemCompat.setShowAsAction(downloadsItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
				break;
			default:
				break;
			}
		}

		// Pause (group 500, ID 502) is added only while the music player is playing.
		if(appData.playerMode == PlayModeTypes.player_playing) {
			MenuItem pauseItem = menu.add(500, 502, 502, "Pause");
			pauseItem.setIcon(R.drawable.ic_action_pause);
			MenuItemCompat.setShowAsAction(pauseItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		// Settings (901, group 100) is added on every pass.
		MenuItemCompat.setShowAsAction(menu.add(100, 901, 901, R.string.action_next_settings), MenuItem.SHOW_AS_ACTION_NEVER);

		// Unlock (902) appears when the publishing network pref equals PublishingNetworks.google;
		// Remove ads (909) also needs the min API level pref to differ from 7 and the remove-ads
		// purchase flag to be false.
		if(appData!=null  && appData.appPrefs.getString("pref_app_publishing_network" , ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) {
			MenuItemCompat.setShowAsAction(menu.add(100, 902, 902, R.string.action_next_unlock_premium_features), MenuItem.SHOW_AS_ACTION_NEVER);
		}

		if(appData!=null  && appData.appPrefs.getString("pref_app_publishing_network" , ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google) &&
				appData.appPrefs.getInt("pref_app_publishing_min_api_level" , 	ADDef.DEFLT_APP_PUBLISHING_MIN_API_LEVEL) != 7 &&
				!appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) {
			MenuItemCompat.setShowAsAction(menu.add(100, 909, 909, R.string.action_next_remove_ads), MenuItem.SHOW_AS_ACTION_NEVER);            
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Builds the view tree and browser state; appData is obtained here if it is still null. Any
	 * URL held before the views existed opens on a free tab once everything is wired.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_browser, container, false);

		if (appData==null) {
			appData=AD.getInstance(getActivity().getBaseContext());
		}

		setHasOptionsMenu(true);
		// Keeps this object across activity re-creation, though onCreateView still runs again and
		// resets the tab flags.
		setRetainInstance (true);     

		initBrowserFragmentViews();

		webViewSettings();

		updateBookmarkSites();

		if(openImmediateUrl!=null) {
			openWebPageOnAvailableTab(openImmediateUrl);
			openImmediateUrl = null;
		} 

		return rootView;

	}

	/**
	 * Runs the long-press action for the item and then ends the action mode; IDs 201 to 205 match
	 * those added in onMyFragmentCreateActionMode.
	 */
	@Override
	public boolean onMyFragmentActionItemClicked(ActionMode mode, MenuItem item) {

		switch (item.getItemId()) {
		case 201:
			browLongTabClicked();
			break;
		case 202:
			browLongDownloadClicked();
			break;                
		case 203:
			browLongCopyClicked();
			break;  
		case 204:
			browLongBookmarkClicked();
			break; 
		case 205:
			browLongShareClicked();
			break; 
		default:
			break;
		}
		// Closes the contextual bar whichever item was chosen.
		myActMode.finish(); 
		return super.onMyFragmentActionItemClicked(mode, item);
	}

	/**
	 * New tab is shown as an icon at all times, Download when there is room, and the rest go to
	 * overflow; returning true lets the mode start.
	 */
	@Override
	public boolean onMyFragmentCreateActionMode(ActionMode mode, Menu menu) {

		MenuItemCompat.setShowAsAction(menu.add(200, 204, 204, R.string.browser_long_bookmark), MenuItem.SHOW_AS_ACTION_NEVER);
		MenuItemCompat.setShowAsAction(menu.add(200, 203, 203, R.string.browser_long_copy), MenuItem.SHOW_AS_ACTION_NEVER);
		MenuItem downloadItem = menu.add(200, 202, 202, R.string.browser_long_download); 
		downloadItem.setIcon(R.drawable.download_light);
		MenuItemCompat.setShowAsAction(downloadItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItemCompat.setShowAsAction(menu.add(200, 205, 205, R.string.browser_long_share), MenuItem.SHOW_AS_ACTION_NEVER);
		MenuItem newTabItem = menu.add(200, 201, 201, R.string.browser_long_new_tab);
		newTabItem.setIcon(R.drawable.tabs_light);
		MenuItemCompat.setShowAsAction(newTabItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/**
	 * Handles menu IDs from onCreateOptionsMenu. Bookmarks and History toggle their overlay and
	 * hide or re-show the visible tab; the navigation items first close both overlays and then act
	 * on the visible tab only.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		if (menuItem.getItemId() == 207) {
			//bookmarks
            viewClose(browserHistoryView);

            // Showing the list hides the visible tab; hiding it shows and focuses the tab again.
            if(bookmarkView.getVisibility() != View.VISIBLE) {                
                bookmarkView.setVisibility(View.VISIBLE);

                if (visibleViewId == VisibleScreenTypes.webView1) {
                    mwv1.setVisibility(View.GONE);
                } else if (visibleViewId == VisibleScreenTypes.webView2) {
                    mwv2.setVisibility(View.GONE);
                } else if (visibleViewId == VisibleScreenTypes.webView3){
                    mwv3.setVisibility(View.GONE);
                } else if (visibleViewId == VisibleScreenTypes.webView4){
                    mwv4.setVisibility(View.GONE);
                } else if (visibleViewId == VisibleScreenTypes.webView5){
                    mwv5.setVisibility(View.GONE);
                }

            } else {
                
                bookmarkView.setVisibility(View.GONE);

                if (visibleViewId == VisibleScreenTypes.webView1) {
                    mwv1.setVisibility(View.VISIBLE);
                    mwv1.requestFocus();
                } else if (visibleViewId == VisibleScreenTypes.webView2) {
                    mwv2.setVisibility(View.VISIBLE);
                    mwv2.requestFocus();
                } else if (visibleViewId == VisibleScreenTypes.webView3){
                    mwv3.setVisibility(View.VISIBLE);
                    mwv3.requestFocus();
                } else if (visibleViewId == VisibleScreenTypes.webView4){
                    mwv4.setVisibility(View.VISIBLE);
                    mwv4.requestFocus();
                } else if (visibleViewId == VisibleScreenTypes.webView5){
                    mwv5.setVisibility(View.VISIBLE);
                    mwv5.requestFocus();
                }
            }            
		} else if (menuItem.getItemId() == 220) { 
		    //history

            browserHistoryViewInit();

            // The adapter was rebuilt just above, so the shown list holds the current history.
            if(browserHistoryView.getVisibility() != View.VISIBLE) {

                viewOpen(browserHistoryView);

                if (visibleViewId == VisibleScreenTypes.webView1) {
                    mwv1.setVisibility(View.GONE);
                } else if (visibleViewId == VisibleScreenTypes.webView2) {
                    mwv2.setVisibility(View.GONE);
                } else if (visibleViewId == VisibleScreenTypes.webView3){
                    mwv3.setVisibility(View.GONE);
                } else if (visibleViewId == VisibleScreenTypes.webView4){
                    mwv4.setVisibility(View.GONE);
                } else if (visibleViewId == VisibleScreenTypes.webView5){
                    mwv5.setVisibility(View.GONE);
                }
            } else {

                viewClose(browserHistoryView);

                if (visibleViewId == VisibleScreenTypes.webView1) {
                    mwv1.setVisibility(View.VISIBLE);
                    mwv1.requestFocus();
                } else if (visibleViewId == VisibleScreenTypes.webView2) {
                    mwv2.setVisibility(View.VISIBLE);
                    mwv2.requestFocus();
                } else if (visibleViewId == VisibleScreenTypes.webView3){
                    mwv3.setVisibility(View.VISIBLE);
                    mwv3.requestFocus();
                } else if (visibleViewId == VisibleScreenTypes.webView4){
                    mwv4.setVisibility(View.VISIBLE);
                    mwv4.requestFocus();
                } else if (visibleViewId == VisibleScreenTypes.webView5){
                    mwv5.setVisibility(View.VISIBLE);
                    mwv5.requestFocus();
                }

		    }

            viewClose(bookmarkView);
        } else if (menuItem.getItemId() == 216) { 
			// add a bookmark
            if(visibleViewId == VisibleScreenTypes.webView1) {
                // Bookmarks the visible tab's current page with that page's own title and favicon.
                addBookmark(mwv1.getUrl(), mwv1);
            } else if(visibleViewId == VisibleScreenTypes.webView2) {
                addBookmark(mwv2.getUrl(), mwv2);
            }  else if(visibleViewId == VisibleScreenTypes.webView3) {
                addBookmark(mwv3.getUrl(), mwv3);
            }   else if(visibleViewId == VisibleScreenTypes.webView4) {
                addBookmark(mwv4.getUrl(), mwv4);
            }    else if(visibleViewId == VisibleScreenTypes.webView5) {
                addBookmark(mwv5.getUrl(), mwv5);
            }            

		} else if (menuItem.getItemId() == 209) { 
		    // add a tab

            openNewTab(null);

		} else if (menuItem.getItemId() == 214) {
		    // reload

		    viewClose(browserHistoryView);
            viewClose(bookmarkView);

            // Reload also re-shows the tab in case an overlay had hidden it.
            if(visibleViewId == VisibleScreenTypes.webView1) {
                mwv1.reload();
                mwv1.setVisibility(View.VISIBLE);
			} else if(visibleViewId == VisibleScreenTypes.webView2) {
				mwv2.reload();
				mwv2.setVisibility(View.VISIBLE);
			} else if(visibleViewId == VisibleScreenTypes.webView3) {
				mwv3.reload();
				mwv3.setVisibility(View.VISIBLE);
			} else if(visibleViewId == VisibleScreenTypes.webView4) {
				mwv4.reload();
				mwv4.setVisibility(View.VISIBLE);
			} else if(visibleViewId == VisibleScreenTypes.webView5) {
				mwv5.reload();
				mwv5.setVisibility(View.VISIBLE);
			}            

		} else if (menuItem.getItemId() == 221) { 
		    // downloads menu

            viewClose(browserHistoryView);
            viewClose(bookmarkView);

			// Skipped when myCallback has not been set yet.
			if(myCallback!=null) {
				myCallback.sendToActivity(null, "openRightDownloadsDrawer");                    
			}

		} else if (menuItem.getItemId() == 215) { 
		    // stop

			if(visibleViewId == VisibleScreenTypes.webView1) {
				mwv1.stopLoading();
			} else if(visibleViewId == VisibleScreenTypes.webView2) {
				mwv2.stopLoading();
			} else if(visibleViewId == VisibleScreenTypes.webView3) {
				mwv3.stopLoading();
			} else if(visibleViewId == VisibleScreenTypes.webView4) {
				mwv4.stopLoading();
			} else if(visibleViewId == VisibleScreenTypes.webView5) {
				mwv5.stopLoading();
			}

		} else if (menuItem.getItemId() == 213) { 
		    // speech	

			try { 		    
				// Starting speech input throws when no recognizer is installed; the toast then
				// shows the update message with its text background made transparent.
				speechSearch();                        
			} catch (Exception ex) {                    
				ex.printStackTrace();                    
				Toast updateToastMessage = Toast.makeText(appData.appContext, appData.appRes.getString(R.string.google_play_update_message), Toast.LENGTH_SHORT);

				TextView toastMessageTextView = (TextView) updateToastMessage.getView().findViewById(android.R.id.message);

				toastMessageTextView.setBackgroundColor(Color.TRANSPARENT);

				updateToastMessage.show();	                        
			}	

		} else if (menuItem.getItemId() == 217) { 
		    // forward  			

            viewClose(browserHistoryView);
            viewClose(bookmarkView);

            // Forward and Back act only while the visible tab's WebView is on screen.
            if(visibleViewId == VisibleScreenTypes.webView1) { 
				if(mwv1.getVisibility()==View.VISIBLE) {
					if(mwv1.canGoForward()) {
						mwv1.goForward();
					}
				}                
			}

			if(visibleViewId == VisibleScreenTypes.webView2) { 
				if(mwv2.getVisibility()==View.VISIBLE) {
					if(mwv2.canGoForward()) {
						mwv2.goForward();
					}
				}                
			}

			if(visibleViewId == VisibleScreenTypes.webView3) { 
				if(mwv3.getVisibility()==View.VISIBLE) {
					if(mwv3.canGoForward()) {
						mwv3.goForward();
					}
				}                
			}

			if(visibleViewId == VisibleScreenTypes.webView4) { 
				if(mwv4.getVisibility()==View.VISIBLE) {
					if(mwv4.canGoForward()) {
						mwv4.goForward();
					}
				}                
			}

			if(visibleViewId == VisibleScreenTypes.webView5) { 
				if(mwv5.getVisibility()==View.VISIBLE) {
					if(mwv5.canGoForward()) {
						mwv5.goForward();
					}
				}                
			}

		} else if (menuItem.getItemId() == 218) { 
		    // back

            viewClose(browserHistoryView);
            viewClose(bookmarkView);

            if(visibleViewId == VisibleScreenTypes.webView1) { 
				if(mwv1.getVisibility()==View.VISIBLE) {
					if(mwv1.canGoBack()) {
						mwv1.goBack();
					}
				}                
			}

			if(visibleViewId == VisibleScreenTypes.webView2) { 
				if(mwv2.getVisibility()==View.VISIBLE) {
					if(mwv2.canGoBack()) {
						mwv2.goBack();
					}
				}                
			}

			if(visibleViewId == VisibleScreenTypes.webView3) { 
				if(mwv3.getVisibility()==View.VISIBLE) {
					if(mwv3.canGoBack()) {
						mwv3.goBack();
					}
				}                
			}

			if(visibleViewId == VisibleScreenTypes.webView4) { 
				if(mwv4.getVisibility()==View.VISIBLE) {
					if(mwv4.canGoBack()) {
						mwv4.goBack();
					}
				}                
			}

			if(visibleViewId == VisibleScreenTypes.webView5) { 
				if(mwv5.getVisibility()==View.VISIBLE) {
					if(mwv5.canGoBack()) {
						mwv5.goBack();
					}
				}
			}

		} else if (menuItem.getItemId() == 502) { 
			//pause

			viewClose(browserHistoryView);
            viewClose(bookmarkView);

			if(myCallback==null) {
				myCallback = (MainActivity)(getActivity());
			}
			if(myCallback!=null) {
				myCallback.sendToActivity(null, "musicPlayerRemoteMediaPause");                    
			}

		}

		return super.onOptionsItemSelected(menuItem);
	}  

	@Override
	public void onResume() {
		// The first resume before initialization tells the activity the browser fragment is
		// loaded; settings are reapplied on every resume, picking up changed prefs.
		if (!initialized) {
			if (myCallback==null) {
				myCallback=(MainActivity)(getActivity());
			}
			if (myCallback!=null) {
				myCallback.sendToActivity(null, "fragmentLoadedBrowser");                    
			}            

		}

		webViewSettings();

		super.onResume();
	}

	/**
	 * Closes overlays, pauses the current video and switches to the lowest-numbered unopened tab,
	 * loading openTabUrlString when non-null; null shows an empty tab. The open flag is set after
	 * the open call so openWebView can still load. With all five open, only the menu is refreshed.
	 */
	public void openNewTab(String openTabUrlString) {

		if (rootView!=null) {
			viewClose(browserHistoryView);
			viewClose(bookmarkView);

			stopVideos(false);

			if(appData.webview1Opened==false) {
				openWebView1(openTabUrlString);
				appData.webview1Opened = true;
			} else if(appData.webview2Opened==false) {
				openWebView2(openTabUrlString);
				appData.webview2Opened = true;
			} else if(appData.webview3Opened==false) {
				openWebView3(openTabUrlString);
				appData.webview3Opened = true;
			} else if(appData.webview4Opened==false) {
				openWebView4(openTabUrlString);
				appData.webview4Opened = true;
			} else if(appData.webview5Opened==false) {
				openWebView5(openTabUrlString);
				appData.webview5Opened = true;
			}

			mActivity.supportInvalidateOptionsMenu();
		}		
	}

	/**
	 * Switches to an existing tab without reloading, pausing the previous tab's video first and
	 * recording the tab as last opened.
	 */
	public void openTab(VisibleScreenTypes type) {

		if (rootView!=null) {
			stopVideos(false);

			if(type==VisibleScreenTypes.webView1) {                        
				openWebView1Drawer(false);
				appData.lastOpenedWebViewTabIndex = type;
			} else if(type==VisibleScreenTypes.webView2) {
				openWebView2Drawer(false);
				appData.lastOpenedWebViewTabIndex = type;
			} else if(type==VisibleScreenTypes.webView3) {
				openWebView3Drawer(false);
				appData.lastOpenedWebViewTabIndex = type;
			} else if(type==VisibleScreenTypes.webView4) {
				openWebView4Drawer(false);
				appData.lastOpenedWebViewTabIndex = type;
			} else if(type==VisibleScreenTypes.webView5) {
				openWebView5Drawer(false);
				appData.lastOpenedWebViewTabIndex = type;
			}

		}

	}

	/**
	 * Resolves the link like browserGoClick but always uses the lowest-numbered unopened tab, so a
	 * link opens beside the current pages; with all five open, or a resolved URL containing
	 * "youtube", nothing loads. Before onCreateView the link is held in openImmediateUrl.
	 */
	public void openWebPageOnAvailableTab(String linkString) {
		if (rootView == null) {
			openImmediateUrl = linkString;
			return;
		}
		String requestedUrlString = linkString;

		if(!isUrlMatch(linkString)) {

			String mySearchSite = appData.searchSites.get(0).url; 

			if(appData.appPrefs.getInt("pref_browser_selected_search_site_index",ADDef.DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX) > 0)  {
				mySearchSite = appData.searchSites.get(appData.appPrefs.getInt("pref_browser_selected_search_site_index",ADDef.DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX) - 1).url;
			}

			// Example with the first search site: cats dogs becomes that site's URL followed by
			// cats%20dogs.
			requestedUrlString = mySearchSite + Uri.encode(linkString);
		} else if (!(linkString.startsWith("http://")) && !(linkString.startsWith("https://")) && !(linkString.startsWith("ftp://")) && !(linkString.startsWith("file://"))) {
			if(!linkString.contains("://")) {
				requestedUrlString = "http://" + linkString;
			} else {

				try {
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(linkString));    
					mActivity.startActivityForResult(i,10003);

				} catch (Exception e) {                                
					e.printStackTrace();
					Toast.makeText(appData.appContext, appData.appRes.getString(R.string.message_no_video_player_installed), Toast.LENGTH_SHORT).show();

				}

			}
		}

		stopVideos(false);

		if(!requestedUrlString.contains("youtube")) { 	

			if(appData.webview1Opened==false) {

				visibleViewId = VisibleScreenTypes.webView1;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView1;
				appData.webview1Opened =true;

				if (mwv1==null) {
					mwv1=(MyWebView)rootView.findViewById(R.id.browser_webview);
					mwv1.setVerticalScrollBarEnabled(true);
					mwv1.setHorizontalScrollBarEnabled(true);
					mwv1.setTag(VisibleScreenTypes.webView1);
				}

				webViewSettings();
				mwv1.loadUrl(requestedUrlString);
				mwv1UrlString = requestedUrlString;

				if(mwv1.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv1);
				}
				viewClose(mwv2); viewClose(mwv3); viewClose(mwv4);  viewClose(mwv5); 

			} else if(appData.webview2Opened==false) {

				visibleViewId = VisibleScreenTypes.webView2;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView2;
				appData.webview2Opened =true;

				if (mwv2==null) {
					mwv2=(MyWebView)rootView.findViewById(R.id.browser_webview2);
					mwv2.setVerticalScrollBarEnabled(true);
					mwv2.setHorizontalScrollBarEnabled(true);
					mwv2.setTag(VisibleScreenTypes.webView2);
				}

				mwv2.loadUrl(requestedUrlString);
				mwv2UrlString = requestedUrlString;

				if(mwv2.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv2);
				}
				viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv3); viewClose(mwv4);  viewClose(mwv5);

			}else if(appData.webview3Opened==false) {

				visibleViewId = VisibleScreenTypes.webView3;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView3;
				appData.webview3Opened =true;

				if (mwv3==null) {
					mwv3=(MyWebView)rootView.findViewById(R.id.browser_webview3);
					mwv3.setVerticalScrollBarEnabled(true);
					mwv3.setHorizontalScrollBarEnabled(true);
					mwv3.setTag(VisibleScreenTypes.webView3);
				}

				mwv3.loadUrl(requestedUrlString);
				mwv3UrlString = requestedUrlString;

				if(mwv3.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv3);
				}
				viewClose(mwv2); viewClose(bookmarkView); viewClose(mwv1); viewClose(mwv4);  viewClose(mwv5);

			}else if(appData.webview4Opened==false) {

				visibleViewId = VisibleScreenTypes.webView4;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView4;
				appData.webview4Opened =true;

				if (mwv4==null) {
					mwv4=(MyWebView)rootView.findViewById(R.id.browser_webview4);
					mwv4.setVerticalScrollBarEnabled(true);
					mwv4.setHorizontalScrollBarEnabled(true);
					mwv4.setTag(VisibleScreenTypes.webView4);
				}

				mwv4.loadUrl(requestedUrlString);
				mwv4UrlString = requestedUrlString;

				if(mwv4.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv4);
				}
				viewClose(mwv2); viewClose(mwv3); viewClose(bookmarkView); viewClose(mwv1);  viewClose(mwv5);

			}else if(appData.webview5Opened==false) {

				visibleViewId = VisibleScreenTypes.webView5;
				appData.lastOpenedWebViewTabIndex = VisibleScreenTypes.webView5;
				appData.webview5Opened =true;

				if (mwv5==null) {
					mwv5=(MyWebView)rootView.findViewById(R.id.browser_webview5);
					mwv5.setVerticalScrollBarEnabled(true);
					mwv5.setHorizontalScrollBarEnabled(true);
					mwv5.setTag(VisibleScreenTypes.webView5);
				}

				mwv5.loadUrl(requestedUrlString);
				mwv5UrlString = requestedUrlString;

				if(mwv5.getVisibility()!=View.VISIBLE) {
					viewOpen(mwv5);
				}
				viewClose(mwv2); viewClose(mwv3); viewClose(mwv4); viewClose(bookmarkView); viewClose(mwv1); 

			}  
		} 
	}

	/**
	 * Saves a square capture of the view, at most 256 px, as webthumb<hash>webthumb.png in the
	 * thumbnail folder and reports the URL with webThumbImageUpdate. The drawing cache is switched
	 * off afterwards whether or not writing failed.
	 */
	public void saveWebViewImage(View rootView, String url) {
		if(rootView!=null && url!=null) {
			String fileName = appData.folderPathImageThumbs + "/" + getPathHash(url,"webthumb") + ".png";

			File imageFile = new File(fileName);

			try {
				Bitmap bm = getViewBlurredImage(rootView);

				if(bm!=null) {
					FileOutputStream fos = new FileOutputStream(fileName);

					bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();

					if(myCallback!=null) {
						myCallback.sendToActivity(url, "webThumbImageUpdate");
					}                     
				}

			} catch (Exception e) {
				e.printStackTrace();
				rootView.setDrawingCacheEnabled(false);
			}

			rootView.setDrawingCacheEnabled(false);

		}
	}

	/**
	 * Returns null for every message; addressBarSendUrl hands its URL to browserGoClick.
	 */
	@Override
	public Object sendToFragment(Object obj, String msgType) {

		if (msgType!=null) {
			if (msgType == "addressBarSendUrl") {
				browserGoClick((String)obj);
			} 
		}
		return null;
	}

	/**
	 * Starts free-form speech recognition with a search prompt; the text returns under request
	 * code 10005.
	 */
	public void speechSearch() {

		Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		speechIntent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM );
		speechIntent.putExtra( RecognizerIntent.EXTRA_PROMPT, appData.appRes.getString(R.string.browser_speak_to_search) );

		mActivity.startActivityForResult(speechIntent, 10005);

	}

	/**
	 * Prepares the long-press items (bookmark, copy, download, share, new tab) and starts a
	 * support action mode titled with the long-pressed text; any other type starts it with no
	 * items. dontDestroy is true only during the start call.
	 */
	public void startActionModeType(ActionModTypes actModeType) {
		dontDestroy = true;

		ArrayList<Integer> actModeItemLists = new ArrayList<Integer>();

		switch (actModeType) {                
		case browLongPressMenu:  
			actModeItemLists.add(204);

			actModeItemLists.add(203);

			actModeItemLists.add(202);
			actModeItemLists.add(205);
			actModeItemLists.add(201);
			break;
		default:
			break;        
		}

		actModeItemList = actModeItemLists;

		myActMode = mActivity.startSupportActionMode(myFragmentActionModeCallback);

		myActMode.setTitle(longClickHtrResult); 

		dontDestroy = false;

	}    

	/**
	 * Loads a pause script, from the video stopper pref or a default that pauses the first video
	 * element, into the visible tab, or into all five when forced. On a page without a video the
	 * script just throws inside the page.
	 */
	public void stopVideos(boolean isForceStop) {
		if (isForceStop || visibleViewId == VisibleScreenTypes.webView1) {
			mwv1.loadUrl(appData.appPrefs.getString("pref_browser_video_stopper_javascript" , "javascript:document.getElementsByTagName('video')[0].pause();"));
		}
		if (isForceStop || visibleViewId == VisibleScreenTypes.webView2) {
			mwv2.loadUrl(appData.appPrefs.getString("pref_browser_video_stopper_javascript" , "javascript:document.getElementsByTagName('video')[0].pause();"));
		}
		if (isForceStop || visibleViewId == VisibleScreenTypes.webView3) {
			mwv3.loadUrl(appData.appPrefs.getString("pref_browser_video_stopper_javascript" , "javascript:document.getElementsByTagName('video')[0].pause();"));
		}
		if (isForceStop || visibleViewId == VisibleScreenTypes.webView4) {
			mwv4.loadUrl(appData.appPrefs.getString("pref_browser_video_stopper_javascript" , "javascript:document.getElementsByTagName('video')[0].pause();"));
		}
		if (isForceStop || visibleViewId == VisibleScreenTypes.webView5) {
			mwv5.loadUrl(appData.appPrefs.getString("pref_browser_video_stopper_javascript" , "javascript:document.getElementsByTagName('video')[0].pause();"));
		}
	}

	/**
	 * Downloads the site's favorites thumbnail in the background when the file is missing; the
	 * file name matches setFaviconAndTitle's lookup. From API 11 the task runs on the thread pool
	 * so it does not queue behind other AsyncTasks.
	 */
	public void thumbImageLoader(String url) {

		String domainSiteName= ApplicationModel.getDomain(url).replace('.', '_');

		File testFile = new File(appData.folderPathImageThumbs, getPathHash(domainSiteName,"favorites") + ".png");         
		if(testFile.exists() == false) {
			String[] mStringArray = { url };

			FavoritesIconDownloadTask task = new FavoritesIconDownloadTask(appData);

			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mStringArray);
			}else{
				task.execute(mStringArray);
			}       
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		ObserverData observerData = (ObserverData) data;

		if (observerData.mState == ModelStates.browser) {
		}            
	}    

	/**
	 * Re-sorts and saves history for the address bar unless one-site mode is on.
	 */
	public void updateVisitedSites() {

		if(!appData.appPrefs.getBoolean("pref_app_publishing_only_one_site" , ADDef.DEFLT_APP_PUBLISHING_ONLY_ONE_SITE)) {
			addressBarSuggestInit();
		}
	}            

	/**
	 * Hides with GONE, which frees the layout space; views not currently visible are left as they
	 * are.
	 */
	public void viewClose(View view) {
		if (view.getVisibility()==View.VISIBLE) {
			view.setVisibility(View.GONE);
		}

	}

	/**
	 * Sets VISIBLE only when the view is not already visible.
	 */
	public void viewOpen(View view) {

		if (view.getVisibility()!=View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes sure appData.webSettings points at a tab's settings, then applies the JavaScript and
	 * user agent prefs to all tabs. Exceptions are printed and ignored, so callers run it freely
	 * before loads and on resume.
	 */
	public void webViewSettings() {

		try {
			if(appData.webSettings==null) {
				if(mwv1!=null) {
					appData.webSettings = mwv1.getSettings();
				} else if(mwv2!=null) {
					appData.webSettings = mwv2.getSettings();
				} else if(mwv3!=null) {
					appData.webSettings = mwv3.getSettings();
				} else if(mwv4!=null) {
					appData.webSettings = mwv4.getSettings();
				} else if(mwv5!=null) {
					appData.webSettings = mwv5.getSettings();
				}             
			}

			applyOptions();                
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
