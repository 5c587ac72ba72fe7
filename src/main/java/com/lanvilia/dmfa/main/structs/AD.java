/*
 * Holds the process-wide app state: browser tabs and site lists, downloads, scanned media files
 * and the music player. getInstance shares one object per application context and builds a new
 * one, rereading the prefs, when that context changes. The constructor derives the folders and
 * calls readPrefs, which parses each serialized list from the default SharedPreferences with
 * ADDef's defaults. writePrefs serializes the lists back and applies them asynchronously. The
 * remaining methods are helpers over prefs, cookies, the user agent and running services.
 */
package com.lanvilia.dmfa.main.structs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.browser.structs.BookmarkSites;
import com.lanvilia.dmfa.browser.structs.SearchEngineSites;
import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.downloadmanager.DownloadItem;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.home.structs.DomainDetails;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;
import com.lanvilia.dmfa.musicplayer.structs.PlaylistItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The app data: one object for the whole process (ApplicationModel.appData is the same one).
 * Lists are read from the default SharedPreferences with ADDef's defaults when it is made, and
 * writePrefs() stores them back.
 */
public class AD {
	/**
	 * The instance is replaced, not reused, when getInstance sees another application context.
	 */
	private static AD instance;

	public Context appContext;
	public Resources appRes;
	public SharedPreferences appPrefs;
	/**
	 * This field is never set here, and callers check it for null before use.
	 */
	public MainActivity mActivity;

	// folders
	public String DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO;
	/**
	 * Ends with a slash, so a file name can be appended to it.
	 */
	public String folderPathImageThumbs;

	// browser
	public ArrayList<VisitedSites> visitedSites = new ArrayList<VisitedSites>();
	public ArrayList<BookmarkSites> bookmarkSites = new ArrayList<BookmarkSites>();
	public ArrayList<SearchEngineSites> searchSites = new ArrayList<SearchEngineSites>();
	public HashMap<String, DomainDetails> domainDetails = new HashMap<String, DomainDetails>();
	/**
	 * These removed speed-dial entries are stored as one string joined by ADDef.SSLS.
	 */
	public ArrayList<String> removedSpeedDialSites = new ArrayList<String>();
	public VisibleScreenTypes lastOpenedWebViewTabIndex = VisibleScreenTypes.webView1;
	public WebSettings webSettings;
	/**
	 * Each of the five tabs webView1..webView5 is described by a parallel group of opened flag,
	 * URL, title and favicon fields.
	 */
	public boolean webview1Opened, webview2Opened, webview3Opened, webview4Opened, webview5Opened;
	public String webview1Url, webview2Url, webview3Url, webview4Url, webview5Url;
	public String webview1PageTitle, webview2PageTitle, webview3PageTitle, webview4PageTitle, webview5PageTitle;
	public Bitmap webview1Favicon, webview2Favicon, webview3Favicon, webview4Favicon, webview5Favicon;

	// downloads
	public ArrayList<DownloadItem> dItems = new ArrayList<DownloadItem>();
	public ArrayList<DownloadStartData> dsdCurrentItems = new ArrayList<DownloadStartData>();
	public ArrayList<DownloadStartData> dsdHistoryItems = new ArrayList<DownloadStartData>();

	// files (filled by ApplicationModel.startFileDataCollection)
	public ArrayList<File> imageFiles = new ArrayList<File>();
	public ArrayList<File> videoFiles = new ArrayList<File>();
	public ArrayList<File> audioFiles = new ArrayList<File>();
	public ArrayList<File> documentFiles = new ArrayList<File>();
	public ArrayList<File> apkFiles = new ArrayList<File>();
	public ArrayList<File> zipFiles = new ArrayList<File>();
	public long imageFilesSize, videoFilesSize, audioFilesSize, documentFilesSize, apkFilesSize, zipFilesSize;
	public ArrayList<File> recentFiles = new ArrayList<File>();
	public ArrayList<File> recentImageFiles = new ArrayList<File>();
	public ArrayList<File> recentVideoFiles = new ArrayList<File>();
	public ArrayList<File> recentAudioFiles = new ArrayList<File>();
	public ArrayList<File> recentDocumentFiles = new ArrayList<File>();
	public ArrayList<File> recentApkFiles = new ArrayList<File>();
	public ArrayList<File> recentZipFiles = new ArrayList<File>();

	// music
	public ArrayList<PlaylistItem> playlist = new ArrayList<PlaylistItem>();
	/**
	 * playListPos is an index into playlist and is saved and read together with it.
	 */
	public int playListPos;
	public boolean playerIsActive;
	public PlayModeTypes playerMode = PlayModeTypes.player_paused;
	public PlayModeTypes repeatMode = PlayModeTypes.repeat_off;
	public PlayModeTypes shuffleMode = PlayModeTypes.shuffle_off;

	//************************************************************************************
	public static synchronized AD getInstance(Context context) {
		// Normalising to the application context lets activity and fragment callers share one
		// instance without the singleton holding an activity.
		Context appContext = context.getApplicationContext();
		// The comparison is by identity. A different application context object gets a fresh
		// instance that rereads all prefs, and unsaved changes in the old instance are not carried
		// over.
		if (instance == null || instance.appContext != appContext) instance = new AD(appContext);
		return instance;
	}

	private AD(Context context) {
		appContext = context;
		appRes = context.getResources();
		appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The public Downloads folder serves as the default of the download-folder option.
		DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		// The folder is inside the app's private files directory, so storing thumbnails there
		// needs no storage permission.
		folderPathImageThumbs = new File(context.getFilesDir(), "thumbs").getAbsolutePath() + "/";
		// readPrefs is called last because it needs appPrefs to be set.
		readPrefs();
	}

	//************************************************************************************
	@SuppressWarnings("unchecked")
	private void readPrefs() {
		visitedSites = VisitedSites.MassDeSerialize(appPrefs.getString("pref_browser_visited_site_list", ADDef.DEFLT_BROWSER_VISITED_SITE_LIST));
		// Bookmarks default to an empty string, unlike the other lists, which use ADDef defaults.
		bookmarkSites = BookmarkSites.MassDeSerialize(appPrefs.getString("pref_browser_bookmark_site_list", ""));
		searchSites = SearchEngineSites.MassDeSerialize(appPrefs.getString("pref_browser_search_site_list", ADDef.DEFLT_BROWSER_SEARCH_SITE_LIST));
		domainDetails = DomainDetails.MassDeSerialize(appPrefs.getString("pref_browser_domain_details", ADDef.DEFLT_BROWSER_DOMAIN_DETAILS));
		removedSpeedDialSites = new ArrayList<String>();
		String removed = appPrefs.getString("pref_browser_removed_speeddial_site_list", ADDef.DEFLT_BROWSER_REMOVED_SPEEDDIAL_SITE_LIST);
		// An empty string is skipped because "".split would give one empty entry. split treats
		// SSLS as a regular expression.
		if (!removed.equals("")) removedSpeedDialSites.addAll(Arrays.asList(removed.split(ADDef.SSLS)));
		dsdCurrentItems = DownloadStartData.MassDeSerialize(appPrefs.getString("pref_download_start_data_current_item_list", ADDef.DEFLT_DOWNLOAD_START_DATA_CURRENT_ITEM_LIST));
		dsdHistoryItems = DownloadStartData.MassDeSerialize(appPrefs.getString("pref_download_start_data_history_item_list", ADDef.DEFLT_DOWNLOAD_START_DATA_HISTORY_ITEM_LIST));
		playlist = PlaylistItem.listFromString(appPrefs.getString("pref_music_playlist", ADDef.DEFLT_MUSIC_PLAYLIST));
		// The index is read with getInt, so this key must always be written as an int, as
		// writePrefs does.
		playListPos = appPrefs.getInt("pref_music_selected_playlist_item_index", ADDef.DEFLT_MUSIC_SELECTED_PLAYLIST_ITEM_INDEX);
	}

	/**
	 * Stores the lists back into the prefs.
	 */
	public void writePrefs() {
		// One editor collects every key, so the lists are stored together in a single apply.
		SharedPreferences.Editor editor = appPrefs.edit();
		editor.putString("pref_browser_visited_site_list", VisitedSites.MassSerialize(visitedSites));
		editor.putString("pref_browser_bookmark_site_list", BookmarkSites.MassSerialize(bookmarkSites));
		editor.putString("pref_browser_search_site_list", SearchEngineSites.MassSerialize(searchSites));
		editor.putString("pref_browser_domain_details", DomainDetails.MassSerialize(domainDetails));
		// The join is done by hand to mirror the split in readPrefs: ["a","b"] gives "a"+SSLS+"b",
		// and an empty list gives "".
		StringBuilder removed = new StringBuilder();
		for (String site : removedSpeedDialSites) {
			if (removed.length() > 0) removed.append(ADDef.SSLS);
			removed.append(site);
		}
		editor.putString("pref_browser_removed_speeddial_site_list", removed.toString());
		editor.putString("pref_download_start_data_current_item_list", DownloadStartData.MassSerialize(dsdCurrentItems));
		editor.putString("pref_download_start_data_history_item_list", DownloadStartData.MassSerialize(dsdHistoryItems));
		editor.putString("pref_download_item_list", DownloadItem.MassSerialize(dItems));
		editor.putString("pref_music_playlist", PlaylistItem.listToString(playlist));
		editor.putInt("pref_music_selected_playlist_item_index", playListPos);
		// apply returns at once and writes to disk in the background, while the in-memory prefs
		// see the new values right away.
		applyPrefs(editor);
	}

	public static void applyPrefs(SharedPreferences.Editor editor) {
		editor.apply();
	}

	//************************************************************************************
	public int getSelectedApplicationTheme() {
		// Only one theme exists, so every stored id, known or not, falls through to the same
		// style. The two methods below follow the same pattern.
		switch (appPrefs.getInt("pref_app_selected_theme_id", ADDef.DEFLT_APP_SELECTED_THEME_ID)) {
			case ThemeTypes.dmfa_apptheme_lightwithdarkactionbar:
			default:
				return R.style.DmfaAppTheme_LightWithDarkActionBar;
		}
	}

	public int getSelectedApplicationTheme_Fullscreen() {
		switch (appPrefs.getInt("pref_app_selected_theme_id", ADDef.DEFLT_APP_SELECTED_THEME_ID)) {
			case ThemeTypes.dmfa_apptheme_lightwithdarkactionbar:
			default:
				return R.style.DmfaAppTheme_LightWithDarkActionBar_Fullscreen;
		}
	}

	public int getSelectedApplicationTheme_Dialog() {
		switch (appPrefs.getInt("pref_app_selected_theme_id", ADDef.DEFLT_APP_SELECTED_THEME_ID)) {
			case ThemeTypes.dmfa_apptheme_lightwithdarkactionbar:
			default:
				return R.style.DmfaAppTheme_LightWithDarkActionBar_Dialog;
		}
	}

	//************************************************************************************
	public String getCookie(String url) {
		try {
			// The method returns null on any exception, and also when the URL has no cookies.
			return CookieManager.getInstance().getCookie(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The user agent chosen in the options; "Default" is the web view's own.
	 */
	public String getUserAgent() {
		String ua = appPrefs.getString("pref_browser_user_agent", ADDef.DEFLT_BROWSER_USER_AGENT);
		// Any value other than the default marker is returned as typed. The default falls back to
		// the web view's own agent.
		if (!ua.equals(ADDef.DEFLT_BROWSER_USER_AGENT)) return ua;
		try {
			// On any exception, the JVM's http.agent property is used instead, and that property
			// may be null.
			return WebSettings.getDefaultUserAgent(appContext);
		} catch (Exception e) {
			return System.getProperty("http.agent");
		}
	}

	public boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and matching is by full class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) return true;
		}
		return false;
	}

	/**
	 * Whether Google Play services is installed on the device.
	 */
	public static boolean isGooglePlayServicesSuccess(Activity activity) {
		// A null activity counts as not installed.
		if (activity == null) return false;
		try {
			// Only the package's presence is checked. A missing package throws, and the catch
			// below turns that into false.
			activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
