/*
 * Hosts the app's one screen: a drawer-driven shell that swaps the home, browser, downloads,
 * files, music and video fragments inside one container, shows banner and fullscreen ads, and
 * routes incoming links, shared text, stored push messages and install-referrer paths to the
 * browser or the pending-download list. onCreate gets the shared ApplicationModel, registers as
 * its Observer and starts async loading; the model's mainActivityDatasLoaded notice reaches
 * update, which runs init on the UI thread. Fragments call back through sendToActivity, a
 * string-keyed dispatcher that opens screens, starts downloads and subscribes each fragment to the
 * model once it reports loaded. Each open...Fragment method builds one transaction that adds its
 * fragment on first use, shows it and hides every other visible screen.
 */
package com.lanvilia.dmfa.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.browser.AddressBarFragment;
import com.lanvilia.dmfa.browser.BrowserFragment;
import com.lanvilia.dmfa.downloadmanager.DownloadFileDialog;
import com.lanvilia.dmfa.downloadmanager.DownloadItem;
import com.lanvilia.dmfa.downloadmanager.DownloadManagerFragment;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.filemanager.FileManagerFragment;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.home.HomePageFragment;
import com.lanvilia.dmfa.main.ads.BannerAdLoaderFactory;
import com.lanvilia.dmfa.main.ads.IBannerAdLoader;
import com.lanvilia.dmfa.main.ads.IInterstatitalAdLoader;
import com.lanvilia.dmfa.main.ads.InterstatitalAdLoaderFactory;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkBannerTypes;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkInterstatitalTypes;
import com.lanvilia.dmfa.main.analytics.AnalyticsHelperFactory;
import com.lanvilia.dmfa.main.analytics.IAnalyticsHelper;
import com.lanvilia.dmfa.main.common.MyFragment.MyFragmentCallback;
import com.lanvilia.dmfa.main.inapp.IPurchaseHelper;
import com.lanvilia.dmfa.main.inapp.PurchaseHelperFactory;
import com.lanvilia.dmfa.main.options.GeneralPrefs;
import com.lanvilia.dmfa.main.options.OptionsCommander;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;
import com.lanvilia.dmfa.main.structs.ModelStates;
import com.lanvilia.dmfa.main.structs.ObserverData;
import com.lanvilia.dmfa.main.structs.PublishingNetworks;
import com.lanvilia.dmfa.main.structs.VisibleScreenTypes;
import com.lanvilia.dmfa.musicplayer.MusicPlayerFragment;
import com.lanvilia.dmfa.navigation.NavigationDrawerFragment;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;
import com.lanvilia.dmfa.service.PushService;
import com.lanvilia.dmfa.service.structs.PushMessageInfoTypes;
import com.lanvilia.dmfa.service.structs.PushMessageTypes;
import com.lanvilia.dmfa.service.tasks.SendPushMessageInfoTask;
import com.lanvilia.dmfa.videoplayer.FullscreenVideoPlayer;
import com.lanvilia.dmfa.videoplayer.VideoPlayerFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

//////////////////////////////////////////////////////////////////////
public class MainActivity extends ActionBarActivity implements MyFragmentCallback, Observer
{
	/**
	 * Process-wide model from ApplicationModel.getInstance; every fragment created here gets its
	 * appData, so they all share one data holder.
	 */
	public ApplicationModel appModel;
	/**
	 * Set true in onPause and false in onResume; public so code holding this activity can check
	 * whether it is in the foreground.
	 */
	public boolean isPaused=false;
	/**
	 * Guards the one-time model setup in onCreate; as an instance field it starts false on each
	 * new activity instance.
	 */
	private boolean appModelCreated=false;
	/**
	 * Epoch millis of the last fullscreen ad request, compared against the refresh rate in
	 * adFullscreenLoad; zero lets the next request through at once.
	 */
	private long lastFullscreenAdTime=0;
	/**
	 * Download root folder, re-read from prefs in onCreate and downloadDirectoriesInit; the
	 * constant here is only the starting value.
	 */
	private String rootFolderPath=ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_;
	/**
	 * Set by removeAds before the purchase flow; the next adFullscreenLoad consumes it and
	 * re-checks the purchase instead of showing an ad.
	 */
	private Boolean removeAdsClicked=false;
	/**
	 * Start X of the next zero-duration TranslateAnimation on pre-Honeycomb devices; each slide
	 * step animates from here to the new offset, then stores the new offset.
	 */
	private float lastTranslateX;
	private float lastTranslateY;
	
	/**
	 * Support action bar taken from the toolbar in onCreate, kept for title and navigation mode
	 * setup.
	 */
	private ActionBar myActBar=null;
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Both branches set the theme before super.onCreate so every view inflated afterwards uses
		// the selected theme; swapping the order would inflate with the manifest theme.
		if(!appModelCreated)
		{
			appModel=ApplicationModel.getInstance(this);

			setTheme(appModel.appData.getSelectedApplicationTheme());
			super.onCreate(savedInstanceState);
			// Registering before initializeModelAsync ensures the loaded notification cannot fire
			// before this observer is attached, so init is not missed.
			appModel.addObserver(this);
			appModel.initializeModelAsync();
			appModelCreated=true;
		} 
		else
		{
			setTheme(appModel.appData.getSelectedApplicationTheme());
			super.onCreate(savedInstanceState);
		}
		// The shared appData keeps a back-reference to the current activity instance; it is
		// reassigned on each create.
		appModel.appData.mActivity=this;
		
		setContentView(R.layout.activity_newmain); 

		// On Lollipop and later the status bar takes the app color; setStatusBarColor only works
		// with system bar background drawing on and translucent status off, hence the two flag
		// changes first.
		if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) 
		{
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);            
            window.setStatusBarColor(getResources().getColor(R.color.app_color_main));
        }
		
		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// Stores the current epoch millis as the last open time through AD.applyPrefs.
		AD.applyPrefs(appModel.appData.appPrefs.edit().putLong("pref_app_last_open_time", Calendar.getInstance().getTimeInMillis()));
		// Starts PushService only when it is not already running, so repeated launches do not
		// restart it.
		if(!appModel.appData.isMyServiceRunning(PushService.class))
		{
			Intent pushServiceIntent=new Intent(appModel.appData.appContext, PushService.class);
			appModel.appData.appContext.startService(pushServiceIntent);
		}
		// A saved download folder pref wins; only its default differs between Froyo-and-later and
		// older API levels.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) rootFolderPath=appModel.appData.appPrefs.getString("pref_download_root_download_folder", appModel.appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO); else rootFolderPath=appModel.appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
		
		// The analytics and in-app purchase SDKs are picked by name from prefs; the purchase
		// helper must be initialized before checkPurchased queries it.
		analyticsHelper=AnalyticsHelperFactory.getAnalyticsHelper(appModel.appData.appPrefs.getString("pref_analytics_selected_sdk", ADDef.DEFLT_ANALYTICS_SELECTED_SDK), appModel.appData);
		analyticsHelper.onCreate();
		purcHelper=PurchaseHelperFactory.getPurchaseHelper(appModel.appData.appPrefs.getString("pref_iap_selected_sdk", ADDef.DEFLT_IAP_SELECTED_SDK), appModel.appData);
		purcHelper.initialize();
		purcHelper.checkPurchased();
		
		// The drawer and address bar fragments come from the layout, so they are looked up, not
		// created; appData is assigned before setUp, which may use it.
		mNavigationDrawerFragment=(NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.appData=appModel.appData;
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, R.id.downloads_drawer, (DrawerLayout)findViewById(R.id.activity_newmain_drawer_layout));
		addressBarFragmet=(AddressBarFragment)getSupportFragmentManager().findFragmentById(R.id.address_bar);
		addressBarFragmet.appData=appModel.appData;
		// The address bar starts closed at every create.
		addressBarFragmet.sendToFragment(null, "addressBarClose");
		
		myActBar=getSupportActionBar();
		myActBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		myActBar.setTitle(R.string.app_name);
		myActBar.setSubtitle(null);
		myActBar.setDisplayShowTitleEnabled(true);
		
		// initViews must run before any banner code, because adBannersInit and adBannersEnable
		// write into advivFrame; the two network inits only build loaders and attach no views.
		thumbDirectoriesInit();
		initViews();
		adsBannerNetworksInit(false);
		adsInterstatialNetworksInit(false);
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2) WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath()); // the favicon database is only needed up to API 17
		
		// the activity may be started by a link, a shortcut or another app
		try
		{
			// Launch links that carry utm_source or referrer query parameters are skipped here;
			// other intents are routed by their "type" extra: youtube_search, watch_video,
			// download, or the data URI itself opened in the browser.
			Intent startIntent=getIntent();
			if(startIntent!=null && startIntent.getData()!=null)
			{
				Uri data=startIntent.getData();
				if(data!=null && data.getQueryParameter("utm_source")==null && data.getQueryParameter("referrer")==null)
				{
					if(startIntent.getStringExtra("type")!=null && startIntent.getStringExtra("type").equals("youtube_search"))
					{
						if(startIntent.getStringExtra("url")!=null)
						{
							String url=startIntent.getStringExtra("url").replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("vd://", "http://").replaceFirst("cb://", "http://");
							initBrowserFragment();
							// The URL is handed over through the openImmediateUrl field after
							// initBrowserFragment has created and shown the browser fragment.
							browserFragment.openImmediateUrl=url;
							adBannersInit();
						}
					}
					else if(startIntent.getStringExtra("type")!=null && startIntent.getStringExtra("videoPath")!=null && startIntent.getStringExtra("type").equals("watch_video"))
					{
						openVideoAtFullscreenPlayer(startIntent.getStringExtra("videoPath"));
					}
					else if(startIntent.getStringExtra("type")!=null && startIntent.getStringExtra("url")!=null && startIntent.getStringExtra("type").equals("download"))
					{
						// Every download built in this class uses "." as auth and the URL itself
						// as referer, with cookie and user agent from appData.
						DownloadStartData downLoad=new DownloadStartData(); downLoad.url=startIntent.getStringExtra("url");
						downLoad.fileType=getFileTypeFromUrl(downLoad.url);
						// Only the base name of the caller's fileName extra is kept; a null extra
						// leaves the name null.
						downLoad.fileName=fileNameOnly(startIntent.getStringExtra("fileName"), downLoad.url);
						downLoad.auth=".";
						downLoad.referer=downLoad.url;
						downLoad.cookie=appModel.appData.getCookie(downLoad.url);
						downLoad.userAgent=appModel.appData.getUserAgent();
						appModel.startNewDownload(downLoad);
						// Starts the download in the model and then shows the downloads screen.
						openDownloadsFragment();
					}
					else
					{
						String url=data.toString().replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("vd://", "http://").replaceFirst("cb://", "http://");
						initBrowserFragment();
						browserFragment.openImmediateUrl=url;
						adBannersInit();
					}
				}
			}
		} catch(Exception e){e.printStackTrace();}
		
		// When no launch intent opened a screen, the home page is shown and the browser is still
		// added hidden so later tab calls find it; after a download launch only the hidden browser
		// and banners are added.
		if(downloadManagerFragment==null && browserFragment==null)
		{
			openHomePageFragment();
			createBrowserFragment();
		}
		else if(browserFragment==null){createBrowserFragment(); adBannersInit();}
		// The connectivity toast, stored push message and install referrer are checked on every
		// create, after the screens exist.
		controlInternetConnection();
		pushMessageWork();
		installReferrerWork();
	}
	//////////////////////////////////////////////////////////////////////
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Handles intents delivered to the running activity: a URL from the data URI or from
		// shared EXTRA_TEXT is queued as a pending download when its extension maps to a non-text,
		// non-XML MIME type, and otherwise opened in a browser tab.
		String url=null; String mimeType=null; String mimeCategory=null;
		if(intent!=null)
		{
			if(intent.getData()!=null)
			{
				// Rewrites the four custom schemes to http before the extension is inspected.
				url=intent.getData().toString().replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("vd://", "http://").replaceFirst("candy://", "http://");
				MimeTypeMap myMime=MimeTypeMap.getSingleton(); 
				// fileExt returns the extension with its dot, so substring(1) drops the dot for
				// MimeTypeMap: a path ending in "clip.mp4?t=5" gives ".mp4", then "mp4", then
				// "video/mp4".
				String currFileExt=fileExt(url); if(currFileExt!=null) mimeType=myMime.getMimeTypeFromExtension(currFileExt.substring(1));
				// The category is the part before the slash, "video" in that example, and stays
				// "none" when no MIME type is known.
				mimeCategory="none"; if(mimeType!=null) mimeCategory=mimeType.substring(0,mimeType.indexOf("/"));
				// Text and XHTML/XML types are treated as pages, so they go to the browser rather
				// than the download list.
				if(currFileExt!=null && myMime.hasMimeType(mimeType) && !mimeCategory.equalsIgnoreCase("text") && !mimeType.equals("application/xhtml+xml") && !mimeType.equals("application/xml") && !mimeType.equals("application/xhtml")) 
				{
					DownloadStartData downLoad=new DownloadStartData(); downLoad.url=url;
					downLoad.fileName=getFileNameFromUrl(downLoad.url); downLoad.cookie=appModel.appData.getCookie(downLoad.url);
					downLoad.auth=".";
					downLoad.userAgent=appModel.appData.getUserAgent();
					downLoad.referer=downLoad.url;
					downLoad.fileType=getFileTypeFromUrl(downLoad.url);
					addDownloadStartData(downLoad);
				}
				else
				{
					initBrowserFragment();
					browserFragment.openWebPageOnAvailableTab(url);
				}
			}
			else 
			{
				// Without a data URI the intent is treated as shared text, whose EXTRA_TEXT is
				// routed exactly like a URI.
				url=intent.getStringExtra(Intent.EXTRA_TEXT);
				if(url!=null)
				{
					url=url.replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("vd://", "http://").replaceFirst("candy://", "http://");
					MimeTypeMap myMime=MimeTypeMap.getSingleton(); 
					String currFileExt=fileExt(url); if(currFileExt!=null) mimeType=myMime.getMimeTypeFromExtension(currFileExt.substring(1));
					mimeCategory="none"; if(mimeType!=null) mimeCategory=mimeType.substring(0,mimeType.indexOf("/"));
					if(currFileExt!=null && myMime.hasMimeType(mimeType) && !mimeCategory.equalsIgnoreCase("text") && !mimeType.equals("application/xhtml+xml") && !mimeType.equals("application/xml") && !mimeType.equals("application/xhtml")) 
					{
						DownloadStartData downLoad=new DownloadStartData(); downLoad.url=url;
						downLoad.fileName=getFileNameFromUrl(downLoad.url); downLoad.cookie=appModel.appData.getCookie(downLoad.url);
						downLoad.auth=".";
						downLoad.userAgent=appModel.appData.getUserAgent();
						downLoad.referer=downLoad.url;
						downLoad.fileType=getFileTypeFromUrl(downLoad.url);
						addDownloadStartData(downLoad);
					}
					else
					{
						initBrowserFragment();
						browserFragment.openWebPageOnAvailableTab(url);
					}
				}
				else {
					// With neither data nor shared text, an "openDownload" extra longer than two
					// characters just opens the downloads screen.
					url=intent.getStringExtra("openDownload");
					if(url!=null && !url.equals("") && url.length()>2) openDownloadsFragment();
				}
			}
		}
		// The push and referrer checks rerun here because they compare stored prefs that may have
		// changed while the activity stayed alive.
		pushMessageWork();
		installReferrerWork();
		super.onNewIntent(intent); 
	}
	//////////////////////////////////////////////////////////////////////
	public void downloadDirectoriesInit()
	{
		// Re-reads the root folder from prefs and creates it with any missing parents; called from
		// init and after the options screen returns, so a newly chosen folder exists before use.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) rootFolderPath=appModel.appData.appPrefs.getString("pref_download_root_download_folder", appModel.appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO); else rootFolderPath=appModel.appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
		File currFile=new File(rootFolderPath);
		if(!currFile.exists()) {currFile.mkdirs();}
	}
	//////////////////////////////////////////////////////////////////////
	private void thumbDirectoriesInit()
	{
		// Creates the image thumbnail folder if missing; the mkdirs result is not checked.
		File imgFile=new File(appModel.appData.folderPathImageThumbs);
		if(!imgFile.exists()){imgFile.mkdirs();}
	}
	//////////////////////////////////////////////////////////////////////
	IPurchaseHelper purcHelper;
	private IInterstatitalAdLoader adLoaderInterstatial;
	private IBannerAdLoader adLoaderBanner;
	/**
	 * Container that holds the banner view; cleared and hidden whenever banners are off.
	 */
	private FrameLayout advivFrame;
	//////////////////////////////////////////////////////////////////////
	private void initViews()
	{
		advivFrame=(FrameLayout)findViewById(R.id.advivFrame);
	}
	//////////////////////////////////////////////////////////////////////
	private String adBannerNetwork;
	private String adInterstatialNetwork;
	/**
	 * Builds the banner loader for the current network only when getNextNetwork is true or no
	 * loader exists yet; a purchased remove-ads flag always selects the empty network.
	 */
	private void adsBannerNetworksInit(boolean getNextNetwork)
	{
		if(adBannerNetwork==null || adBannerNetwork=="")
		{
			adBannerNetwork=AdNetworkBannerTypes.bannerEmpty;
			if(appModel.appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) adBannerNetwork=AdNetworkBannerTypes.bannerEmpty;
			else 			adBannerNetwork=appModel.appData.appPrefs.getString("pref_ads_banner_selected_network", ADDef.DEFLT_ADS_BANNER_SELECTED_NETWORK);
		}
		// Factory failures are printed and swallowed, leaving the previous loader in place.
		try
		{
			String selectedNetwork=adBannerNetwork;
			if(appModel.appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) selectedNetwork=AdNetworkBannerTypes.bannerEmpty; else selectedNetwork=adBannerNetwork;
			if(getNextNetwork || adLoaderBanner==null)
			{
				adLoaderBanner=BannerAdLoaderFactory.getBannerAdLoader(selectedNetwork, appModel.appData);
			}
		} catch(Exception e){e.printStackTrace();}
	}
	//////////////////////////////////////////////////////////////////////
	private void adsInterstatialNetworksInit(boolean getNextNetwork)
	{
		if(adInterstatialNetwork==null || adInterstatialNetwork=="")
		{
			adInterstatialNetwork=AdNetworkInterstatitalTypes.interstatitalEmpty;
			if(appModel.appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) adInterstatialNetwork=AdNetworkInterstatitalTypes.interstatitalEmpty;
			else adInterstatialNetwork=appModel.appData.appPrefs.getString("pref_ads_fullscreen_selected_network", ADDef.DEFLT_ADS_FULLSCREEN_SELECTED_NETWORK);
		}
		try
		{
			String selectedNetwork=adInterstatialNetwork;
			if(appModel.appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) selectedNetwork=AdNetworkInterstatitalTypes.interstatitalEmpty; else selectedNetwork=adInterstatialNetwork;
			if(getNextNetwork || adLoaderInterstatial==null)
			{
				adLoaderInterstatial=InterstatitalAdLoaderFactory.getInterstatitalAdLoader(selectedNetwork, appModel.appData);
			}
		} catch(Exception e){e.printStackTrace();}
	}
	//////////////////////////////////////////////////////////////////////
	public void bannerNetworkFailed(String failedNetwork, String nextNetwork)
	{
		adBannerNetwork=nextNetwork;
		adsBannerNetworksInit(true);
		if(appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google))
		{
			if((browserFragment!=null && browserFragment.isHidden()) || browserFragment==null)
			{
				if((homePageFragment!=null && homePageFragment.isHidden()) || homePageFragment==null) adBannersInit();
			}
		}
		else adBannersInit();
	}
	//////////////////////////////////////////////////////////////////////
	public void interstatitalNetworkFailed(String failedNetwork, String nextNetwork)
	{
		adInterstatialNetwork=nextNetwork;
		adsInterstatialNetworksInit(true);
		lastFullscreenAdTime=0;
	}
	//////////////////////////////////////////////////////////////////////
	private void adBannersInit()
	{
		if(adBannerNetwork==null || adBannerNetwork=="")
		{
			adBannerNetwork=AdNetworkBannerTypes.bannerEmpty;
			if(appModel.appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) adBannerNetwork=AdNetworkBannerTypes.bannerEmpty;
			else adBannerNetwork=appModel.appData.appPrefs.getString("pref_ads_banner_selected_network", ADDef.DEFLT_ADS_BANNER_SELECTED_NETWORK);
		}
		if(!isFinishing())
		{
			try
			{
				String selectedNetwork=adBannerNetwork;
				if(appModel.appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) selectedNetwork=AdNetworkBannerTypes.bannerEmpty; else selectedNetwork=adBannerNetwork;
				if(selectedNetwork.equals(AdNetworkBannerTypes.bannerEmpty)) {advivFrame.removeAllViews(); advivFrame.setVisibility(View.GONE);}
				else
				{
					if(adLoaderBanner==null)
					{
						adLoaderBanner=BannerAdLoaderFactory.getBannerAdLoader(selectedNetwork, appModel.appData);
					}
					advivFrame.removeAllViews();
					View bannerView=adLoaderBanner.getBannerAdview();
					if(bannerView!=null)
					{
						advivFrame.addView(bannerView);
						advivFrame.setVisibility(View.VISIBLE);
					}
				}
			}catch(Exception e){e.printStackTrace();}
		}		
	}
	//////////////////////////////////////////////////////////////////////
	public void nativeAdLoaded()
	{	
		if(homePageFragment!=null) {homePageFragment.showNativeAd();} 
	}

	//////////////////////////////////////////////////////////////////////
	private void adBannersDisable()
	{
		if(advivFrame!=null) {advivFrame.setVisibility(View.GONE);}
	}
	//////////////////////////////////////////////////////////////////////
	private void adBannersEnable()
	{
		if(appModel.appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) 
		{
			if(advivFrame!=null) {advivFrame.setVisibility(View.GONE); if(adLoaderBanner!=null) adLoaderBanner.onDestroy(); advivFrame.removeAllViews();}
		}
		else 
		{
			if(advivFrame!=null && adLoaderBanner!=null)
			{	
				advivFrame.setVisibility(View.VISIBLE);
				advivFrame.removeAllViews();
				View bannerView=adLoaderBanner.getBannerAdview();
				if(bannerView!=null)
				{
					advivFrame.addView(bannerView);
					advivFrame.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				adBannersInit();
			}
		}
	}
	//////////////////////////////////////////////////////////////////////
	public void adBannersRemove()
	{
		if(advivFrame!=null) {advivFrame.setVisibility(View.GONE); if(adLoaderBanner!=null) adLoaderBanner.onDestroy(); advivFrame.removeAllViews();}
		if(adLoaderInterstatial!=null) adLoaderInterstatial.onDestroy();
		if(homePageFragment!=null) homePageFragment.removeAds();
	}
	//////////////////////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled") private void adFullscreenLoad()
	{
		if(removeAdsClicked)
		{
			removeAdsClicked=false;
			purcHelper.checkPurchased();
		}
		else {
			if(!isFinishing())
			{
				Calendar now=Calendar.getInstance();
				// The int refresh pref is added to long millis, so it is read as milliseconds.
				if((lastFullscreenAdTime+appModel.appData.appPrefs.getInt("pref_ads_fullscreen_refresh_rate", ADDef.DEFLT_ADS_FULLSCREEN_REFRESH_RATE))<now.getTimeInMillis())
				{
					try
					{
						String selectedNetwork=AdNetworkInterstatitalTypes.interstatitalEmpty;
						if(appModel.appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) selectedNetwork=AdNetworkInterstatitalTypes.interstatitalEmpty; else selectedNetwork=appModel.appData.appPrefs.getString("pref_ads_fullscreen_selected_network", ADDef.DEFLT_ADS_FULLSCREEN_SELECTED_NETWORK);
						if(!selectedNetwork.equals(AdNetworkInterstatitalTypes.interstatitalEmpty))
						{
							if(adLoaderInterstatial==null) adLoaderInterstatial=InterstatitalAdLoaderFactory.getInterstatitalAdLoader(selectedNetwork, appModel.appData);
							adLoaderInterstatial.getInterstatialView();
							// The timestamp advances only when a non-empty network was chosen, so
							// with ads removed no throttle window starts.
							lastFullscreenAdTime=now.getTimeInMillis();
						}
					} catch(Exception e){e.printStackTrace();}
				}		
			}
		}
	}
	//////////////////////////////////////////////////////////////////////
	private NavigationDrawerFragment mNavigationDrawerFragment;	
	private AddressBarFragment addressBarFragmet;
	private HomePageFragment homePageFragment;
	BrowserFragment browserFragment;
	private DownloadManagerFragment downloadManagerFragment;
	private FileManagerFragment fileManagerFragment;
	private MusicPlayerFragment musicPlayerFragment;
	private VideoPlayerFragment videoPlayerFragment;
	//////////////////////////////////////////////////////////////////////
	private void openHomePageFragment()
	{
		if(appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) adBannersDisable();
		FragmentTransaction trans=getSupportFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.anim.fade_in_200ms, R.anim.fade_out_200ms);		
		if(homePageFragment==null)
		{
			homePageFragment=new HomePageFragment();
			homePageFragment.appData=appModel.appData;
			trans.add(R.id.activity_newmain_container, homePageFragment);
			homePageFragment.mActivity=this; 
		}

		if(browserFragment!=null && !browserFragment.isHidden())
		{
			trans.hide(browserFragment); browserFragment.hideCalled();
		}
		if(downloadManagerFragment!=null && !downloadManagerFragment.isHidden()) {trans.hide(downloadManagerFragment);downloadManagerFragment.hideCalled();}
		// Leaving the file manager starts the model's file data collection.
		if(fileManagerFragment!=null && !fileManagerFragment.isHidden()) {trans.hide(fileManagerFragment);fileManagerFragment.hideCalled();appModel.startFileDataCollection();}
		if(musicPlayerFragment!=null && !musicPlayerFragment.isHidden()) {trans.hide(musicPlayerFragment);musicPlayerFragment.hideCalled();}
		if(videoPlayerFragment!=null && !videoPlayerFragment.isHidden()) {trans.hide(videoPlayerFragment);videoPlayerFragment.hideCalled();}
		if(homePageFragment!=null) {trans.show(homePageFragment);homePageFragment.showCalled();}
		
		// commitAllowingStateLoss lets this run after onSaveInstanceState, for example from
		// onNewIntent or a model callback, without an IllegalStateException.
		trans.commitAllowingStateLoss();
		analyticsHelper.sendViewName("homePageFragment");
	}
	//////////////////////////////////////////////////////////////////////
	private void openDownloadsFragment()
	{
		FragmentTransaction trans=getSupportFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.anim.fade_in_200ms, R.anim.fade_out_200ms);		
		if(downloadManagerFragment==null)
		{
			downloadManagerFragment=new DownloadManagerFragment();
			downloadManagerFragment.appData=appModel.appData;
			trans.add(R.id.activity_newmain_container, downloadManagerFragment);
			downloadManagerFragment.mActivity=this; 
		}

		if(browserFragment!=null && !browserFragment.isHidden()) 
		{
			trans.hide(browserFragment); browserFragment.hideCalled();
			if(appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) adBannersEnable();
		}
		if(downloadManagerFragment!=null) {trans.show(downloadManagerFragment);	downloadManagerFragment.showCalled();}
		if(fileManagerFragment!=null && !fileManagerFragment.isHidden()) {trans.hide(fileManagerFragment);fileManagerFragment.hideCalled();appModel.startFileDataCollection();}
		if(musicPlayerFragment!=null && !musicPlayerFragment.isHidden()) {trans.hide(musicPlayerFragment);musicPlayerFragment.hideCalled();}
		if(videoPlayerFragment!=null && !videoPlayerFragment.isHidden()) {trans.hide(videoPlayerFragment);videoPlayerFragment.hideCalled();}
		if(homePageFragment!=null && !homePageFragment.isHidden()) 
		{
			trans.hide(homePageFragment); homePageFragment.hideCalled();
			if(appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) adBannersEnable();
		}
		trans.commitAllowingStateLoss();
		analyticsHelper.sendViewName("DownloadManagerFragment");
	}
	//////////////////////////////////////////////////////////////////////
	private void openMusicPlayerFragment()
	{
		FragmentTransaction trans=getSupportFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.anim.fade_in_200ms, R.anim.fade_out_200ms);		
		if(musicPlayerFragment==null)
		{
			musicPlayerFragment=new MusicPlayerFragment();
			musicPlayerFragment.appData=appModel.appData;
			trans.add(R.id.activity_newmain_container, musicPlayerFragment);
			musicPlayerFragment.mActivity=this; 
		}
		
		if(browserFragment!=null && !browserFragment.isHidden())
		{
			trans.hide(browserFragment); browserFragment.hideCalled();
			if(appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) adBannersEnable();
		}
		if(downloadManagerFragment!=null && !downloadManagerFragment.isHidden()) {trans.hide(downloadManagerFragment);downloadManagerFragment.hideCalled();}
		if(fileManagerFragment!=null && !fileManagerFragment.isHidden()) {trans.hide(fileManagerFragment);fileManagerFragment.hideCalled();appModel.startFileDataCollection();}
		if(musicPlayerFragment!=null) {trans.show(musicPlayerFragment);musicPlayerFragment.showCalled();}
		if(videoPlayerFragment!=null && !videoPlayerFragment.isHidden()) {trans.hide(videoPlayerFragment);videoPlayerFragment.hideCalled();}
		if(homePageFragment!=null && !homePageFragment.isHidden()) 
		{
			trans.hide(homePageFragment); homePageFragment.hideCalled();
			if(appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) adBannersEnable();
			
		}
		trans.commitAllowingStateLoss();
		analyticsHelper.sendViewName("musicPlayerFragment");
	}

	//////////////////////////////////////////////////////////////////////
	private void openBrowserFragmentTab(VisibleScreenTypes tabType) 
	{
		initBrowserFragment();
		browserFragment.openTab(tabType);
		analyticsHelper.sendViewName("BrowserFragment");
	}
	//////////////////////////////////////////////////////////////////////
	private void openBrowserFragmentNewTab() 
	{
		initBrowserFragment();
		browserFragment.openNewTab(null);
		analyticsHelper.sendViewName("browserFragment");
	}
	//////////////////////////////////////////////////////////////////////
	private void openBrowserFragmentCloseTab(VisibleScreenTypes tabType)
	{
		initBrowserFragment();
		browserFragment.closeTab(tabType);
	}
	//////////////////////////////////////////////////////////////////////
	private void openBrowserFragmentHelpPage() 
	{
		initBrowserFragment();
		browserFragment.openWebPageOnAvailableTab(appModel.appData.appPrefs.getString("pref_app_help_page_url", "http://help.example/mobile/help_1.html"));
		analyticsHelper.sendViewName("browserFragment");
	}
	//////////////////////////////////////////////////////////////////////
	private void openBrowserFragment() 
	{
		openBrowserFragmentTab(appModel.appData.lastOpenedWebViewTabIndex);
	}
	//////////////////////////////////////////////////////////////////////
	private void openFilesFragment()
	{
		FragmentTransaction trans=getSupportFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.anim.fade_in_200ms, R.anim.fade_out_200ms);		
		if(fileManagerFragment==null)
		{
			fileManagerFragment=new FileManagerFragment();
			fileManagerFragment.appData=appModel.appData;
			trans.add(R.id.activity_newmain_container, fileManagerFragment);
			fileManagerFragment.mActivity=this; 
		}
		
		if(browserFragment!=null && !browserFragment.isHidden()) 
		{
			trans.hide(browserFragment); browserFragment.hideCalled();
			if(appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) adBannersEnable();
		}
		if(downloadManagerFragment!=null && !downloadManagerFragment.isHidden()) {trans.hide(downloadManagerFragment);downloadManagerFragment.hideCalled();}
		if(fileManagerFragment!=null) {trans.show(fileManagerFragment);	fileManagerFragment.showCalled();}
		if(musicPlayerFragment!=null && !musicPlayerFragment.isHidden()) {trans.hide(musicPlayerFragment);musicPlayerFragment.hideCalled();}
		if(videoPlayerFragment!=null && !videoPlayerFragment.isHidden()) {trans.hide(videoPlayerFragment);videoPlayerFragment.hideCalled();}
		if(homePageFragment!=null && !homePageFragment.isHidden()) 
		{
			trans.hide(homePageFragment); homePageFragment.hideCalled();
			if(appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) adBannersEnable();
		}
		trans.commitAllowingStateLoss();
		analyticsHelper.sendViewName("fileManagerFragment");
	}
	//////////////////////////////////////////////////////////////////////
	private void openVideoPlayerFragment()
	{
		FragmentTransaction trans=getSupportFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.anim.fade_in_200ms, R.anim.fade_out_200ms);		
		if(videoPlayerFragment==null)
		{
			videoPlayerFragment=new VideoPlayerFragment();
			videoPlayerFragment.appData=appModel.appData;
			trans.add(R.id.activity_newmain_container, videoPlayerFragment);
			videoPlayerFragment.mActivity=this; 
		}
		
		if(browserFragment!=null && !browserFragment.isHidden())
		{
			trans.hide(browserFragment); browserFragment.hideCalled();
			if(appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) adBannersEnable();
		}
		if(downloadManagerFragment!=null && !downloadManagerFragment.isHidden()) {trans.hide(downloadManagerFragment);downloadManagerFragment.hideCalled();}
		if(fileManagerFragment!=null && !fileManagerFragment.isHidden()) {trans.hide(fileManagerFragment);fileManagerFragment.hideCalled();appModel.startFileDataCollection();}
		if(musicPlayerFragment!=null && !musicPlayerFragment.isHidden()) {trans.hide(musicPlayerFragment);musicPlayerFragment.hideCalled();}
		if(videoPlayerFragment!=null) {trans.show(videoPlayerFragment);videoPlayerFragment.showCalled();}
		if(homePageFragment!=null && !homePageFragment.isHidden()) 
		{
			trans.hide(homePageFragment); homePageFragment.hideCalled();
			if(appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) adBannersEnable();
		}
		trans.commitAllowingStateLoss();
		analyticsHelper.sendViewName("videoPlayerFragment");
	}
	//////////////////////////////////////////////////////////////////////
	final void initBrowserFragment()
	{
		if(appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) adBannersDisable();
		FragmentTransaction trans=getSupportFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.anim.fade_in_200ms, R.anim.fade_out_200ms);		
		if(browserFragment==null)
		{
			browserFragment=new BrowserFragment();
			browserFragment.appData=appModel.appData;
			trans.add(R.id.activity_newmain_container, browserFragment);
			browserFragment.mActivity=this; 
		}
		if(browserFragment!=null) {trans.show(browserFragment);	browserFragment.showCalled();}
		if(downloadManagerFragment!=null && !downloadManagerFragment.isHidden()) {trans.hide(downloadManagerFragment); downloadManagerFragment.hideCalled();}
		if(fileManagerFragment!=null && !fileManagerFragment.isHidden()) {trans.hide(fileManagerFragment); fileManagerFragment.hideCalled();appModel.startFileDataCollection();}
		if(musicPlayerFragment!=null && !musicPlayerFragment.isHidden()) {trans.hide(musicPlayerFragment); musicPlayerFragment.hideCalled();}
		if(videoPlayerFragment!=null && !videoPlayerFragment.isHidden()) {trans.hide(videoPlayerFragment);videoPlayerFragment.hideCalled();}
		if(homePageFragment!=null && !homePageFragment.isHidden()) {trans.hide(homePageFragment);homePageFragment.hideCalled();}

		trans.commitAllowingStateLoss();
	}
	//////////////////////////////////////////////////////////////////////
	private void createBrowserFragment()
	{
		if(appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) adBannersDisable();
		FragmentTransaction trans=getSupportFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.anim.fade_in_200ms, R.anim.fade_out_200ms);		
		if(browserFragment==null)
		{
			browserFragment=new BrowserFragment();
			browserFragment.appData=appModel.appData;
			trans.add(R.id.activity_newmain_container, browserFragment);
			browserFragment.mActivity=this; 
		}
		trans.hide(browserFragment);

		trans.commit();
	}
	//////////////////////////////////////////////////////////////////////
	private void openPrivacyPolicyScreen()
	{	
		if(!isFinishing()) 
		{
			final Dialog dialog=new Dialog(this,appModel.appData.getSelectedApplicationTheme_Fullscreen());
			dialog.setTitle("Privacy Policy");
			View dialogView=View.inflate(this, R.layout.dialog_privacy_policy, null);
			WebView wv=(WebView)dialogView.findViewById(R.id.dialog_privacy_policy_webview);
			wv.loadUrl(appModel.appData.appPrefs.getString("pref_app_privacy_policy_page_url", "https://privacy.example/policy/"));
			final Button accept_btn = (Button) dialogView.findViewById(R.id.dialog_privacy_policy_accept_button);
			accept_btn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
	            	AD.applyPrefs(appModel.appData.appPrefs.edit().putBoolean("pref_app_is_privacy_policy_accepted", true).putInt("pref_app_privacy_policy_version_accepted", ADDef.DEFLT_APP_PRIVACY_POLICY_VERSION_COUNT));
	            	appModel.appData.writePrefs();
			    	try{dialog.dismiss();} catch(Exception e){e.printStackTrace();} 
				}
			});
			final Button deny_btn = (Button) dialogView.findViewById(R.id.dialog_privacy_policy_deny_button);
			deny_btn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					backPresFinish(); 
				}
			});
	        dialog.setContentView(dialogView);
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
	        {
				@Override public void onCancel(DialogInterface cancelledDialog) 
				{
					try{cancelledDialog.dismiss();} catch(Exception e){e.printStackTrace();} 
				}
			});
	        dialog.show();
		}
	}
	//////////////////////////////////////////////////////////////////////
	@Override public void onBackPressed() 
	{
		if(mNavigationDrawerFragment!=null && mNavigationDrawerFragment.onBackPressed()) return;
		if(addressBarFragmet!=null && addressBarFragmet.isBarVisible() && addressBarFragmet.onBackPressed()) return;
		if(fileManagerFragment!=null && fileManagerFragment.isVisible())
		{
			if(fileManagerFragment.onBackPressed()) return;
		}
		if(downloadManagerFragment!=null && downloadManagerFragment.isVisible())
		{
			if(downloadManagerFragment.onBackPressed()) return;
		}
		if(browserFragment!=null && browserFragment.isVisible())
		{
			boolean pressCatched=browserFragment.backPress(); 
			if(!pressCatched) {openHomePageFragment();}
			return;
		}
		// Until the policy is accepted, any back press not consumed above leaves the app.
		if(!(appModel.appData.appPrefs.getBoolean("pref_app_is_privacy_policy_accepted", ADDef.DEFLT_APP_IS_PRIVACY_POLICY_ACCEPTED))) {backPresFinish();return;}
		if(browserFragment!=null && !browserFragment.isVisible()) 
		{
			// Returns to the browser if any of the five web view tabs is open, otherwise to the
			// home page, and leaves only when home is already visible.
			if(appModel.appData.webview1Opened || appModel.appData.webview2Opened || appModel.appData.webview3Opened || appModel.appData.webview4Opened || appModel.appData.webview5Opened) openBrowserFragment();
			else 
			{
				if(homePageFragment!=null && !homePageFragment.isVisible()) {openHomePageFragment();} 
				else {backPresFinish();}
			}
			return;
		}
	} 
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void onNavigationDrawerItemSelected(Integer position)  
	{
		if(position==NavigationDrawerSelectionTypes.main_browser) {openBrowserFragment();}
		else if(position==NavigationDrawerSelectionTypes.main_downloads) {openDownloadsFragment();}
		else if(position==NavigationDrawerSelectionTypes.main_files) {openFilesFragment();}
		else if(position==NavigationDrawerSelectionTypes.main_music_player) {openMusicPlayerFragment();}
		else if(position==NavigationDrawerSelectionTypes.main_video_player) {openVideoPlayerFragment();}
		else if(position==NavigationDrawerSelectionTypes.main_home_page) {openHomePageFragment();}
		else if(position==NavigationDrawerSelectionTypes.bottom_options)
		{
			Intent preferences=new Intent(appModel.appData.appContext, GeneralPrefs.class);
			startActivityForResult(preferences, 10010);
			analyticsHelper.sendViewName("Options");
		}
		else if(position==NavigationDrawerSelectionTypes.sub_browser_tab_1) {openBrowserFragmentTab(VisibleScreenTypes.webView1);} 
		else if(position==NavigationDrawerSelectionTypes.sub_browser_tab_2) {openBrowserFragmentTab(VisibleScreenTypes.webView2);} 
		else if(position==NavigationDrawerSelectionTypes.sub_browser_tab_3) {openBrowserFragmentTab(VisibleScreenTypes.webView3);}
		else if(position==NavigationDrawerSelectionTypes.sub_browser_tab_4) {openBrowserFragmentTab(VisibleScreenTypes.webView4);} 
		else if(position==NavigationDrawerSelectionTypes.sub_browser_tab_5) {openBrowserFragmentTab(VisibleScreenTypes.webView5);} 
		else if(position==NavigationDrawerSelectionTypes.sub_browser_new_tab) {openHomePageFragment();}
		else if(position==NavigationDrawerSelectionTypes.sub_browser_tab_1_close) {openBrowserFragmentCloseTab(VisibleScreenTypes.webView1);}
		else if(position==NavigationDrawerSelectionTypes.sub_browser_tab_2_close) {openBrowserFragmentCloseTab(VisibleScreenTypes.webView2);}
		else if(position==NavigationDrawerSelectionTypes.sub_browser_tab_3_close) {openBrowserFragmentCloseTab(VisibleScreenTypes.webView3);}
		else if(position==NavigationDrawerSelectionTypes.sub_browser_tab_4_close) {openBrowserFragmentCloseTab(VisibleScreenTypes.webView4);}
		else if(position==NavigationDrawerSelectionTypes.sub_browser_tab_5_close) {openBrowserFragmentCloseTab(VisibleScreenTypes.webView5);}
		else if(position==NavigationDrawerSelectionTypes.sub_browser_reset_all_data) {if(browserFragment!=null) browserFragment.closeAllTabs(); openHomePageFragment();}
		else if(position==NavigationDrawerSelectionTypes.bottom_help) {openBrowserFragmentHelpPage();}
	}
	//////////////////////////////////////////////////////////////////////
	public void onNavigationDrawerOpened()
	{
	}
	//////////////////////////////////////////////////////////////////////
	public void onNavigationDrawerClosed()
	{
	}
	//////////////////////////////////////////////////////////////////////
	public void onNavigationDrawerSlide(Float slideOffset)
	{
		if(ADDef.DEFLT_APP_ANIMATIONS_ENABLED)
		{
			final View viewArrange=findViewById(R.id.activity_newmain_drawer_layout_right);       
			float moveFactor=(mNavigationDrawerFragment.getListWidth()* slideOffset);
			if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{
				viewArrange.setTranslationX(moveFactor);
				viewArrange.setTranslationY(0);
			} else 
			{
				TranslateAnimation anim= new TranslateAnimation(lastTranslateX,moveFactor,lastTranslateY,0);
			  	anim.setDuration(0);
			  	anim.setFillAfter(true);
			  	lastTranslateX=moveFactor; lastTranslateY=0;
			  	viewArrange.startAnimation(anim);
			}
		} 
		else
		{
			// without animations the content jumps to its final position
			final View viewArrange=findViewById(R.id.activity_newmain_drawer_layout_right);
			// Without animations the panel snaps: offsets above 0.4 move it the full list width,
			// anything else back to zero.
			float moveFactor=0f; if(slideOffset>0.4f) moveFactor=mNavigationDrawerFragment.getListWidth(); else moveFactor=0;
			if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{
				viewArrange.setTranslationX(moveFactor);
				viewArrange.setTranslationY(0);
			} else 
			{
				TranslateAnimation anim= new TranslateAnimation(lastTranslateX,moveFactor,lastTranslateY,0);
			  	anim.setDuration(0);
			  	anim.setFillAfter(true);
			  	lastTranslateX=moveFactor; lastTranslateY=0;
			  	viewArrange.startAnimation(anim);
			}
		}
	}
	//////////////////////////////////////////////////////////////////////
	public Context getAppContext(){return getApplicationContext();} 
	//////////////////////////////////////////////////////////////////////
	@Override
	public Object sendToActivity(Object obj, String sendAction)
	{
		if(sendAction==null) return null;
		else if (sendAction.equals("openLeftNavigationDrawer")) {mNavigationDrawerFragment.sendToFragment(null, "openLeftNavigationDrawer");}
		else if (sendAction.equals("openRightDownloadsDrawer")) {mNavigationDrawerFragment.sendToFragment(null, "openRightDownloadsDrawer");}
		else if (sendAction.equals("onLeftNavigationDrawerItemSelected")) {onNavigationDrawerItemSelected((Integer)obj);}
		else if (sendAction.equals("onLeftNavigationDrawerOpened")) {onNavigationDrawerOpened();}
		else if (sendAction.equals("onLeftNavigationDrawerClosed")) {onNavigationDrawerClosed();}
		else if (sendAction.equals("onLeftNavigationDrawerSlide")) {onNavigationDrawerSlide((Float)obj);}
		else if (sendAction.equals("startNewDownload")) {appModel.startNewDownload((DownloadStartData)obj);}
		else if (sendAction.equals("showDownloadDialog")) {addDownloadStartData((DownloadStartData)obj);}
		else if (sendAction.equals("addFilesToPlaylist")) {openMusicPlayerFragment(); musicPlayerFragment.sendToFragment(obj, sendAction);}
		else if (sendAction.equals("startPlayerProgressBarUpdater")) {appModel.startPlayerProgress();}
		else if (sendAction.equals("startFileThumbCreation")) {appModel.fileThumbsCreation((String)obj);}
		else if (sendAction.equals("navigationFaviconAndTitleUpdate")) {mNavigationDrawerFragment.sendToFragment(obj, sendAction);}
		else if (sendAction.equals("startVideoAtFullscreenPlayer")) {openVideoAtFullscreenPlayer((String)obj);}
		else if (sendAction.equals("startVideoAtVideoPlayer")) {openVideoAtFullscreenPlayer((String)obj);}
		else if (sendAction.equals("musicPlayerRemoteMediaPause")) {if(musicPlayerFragment!=null) musicPlayerFragment.sendToFragment(obj, sendAction);}
		else if (sendAction.equals("showFullscreenAd")) {adFullscreenLoad();}
		
		else if (sendAction.equals("fragmentLoadedNavigation")) {if(mNavigationDrawerFragment!=null) appModel.addObserver(mNavigationDrawerFragment);}
		else if (sendAction.equals("fragmentLoadedHomepage")) {if(homePageFragment!=null) appModel.addObserver(homePageFragment);}
		else if (sendAction.equals("fragmentLoadedBrowser")) {if(browserFragment!=null) appModel.addObserver(browserFragment);}
		else if (sendAction.equals("fragmentLoadedDownloads")) {if(downloadManagerFragment!=null) appModel.addObserver(downloadManagerFragment);}
		else if (sendAction.equals("fragmentLoadedFiles")) {if(fileManagerFragment!=null) appModel.addObserver(fileManagerFragment);}
		else if (sendAction.equals("fragmentLoadedMusic")) {if(musicPlayerFragment!=null) appModel.addObserver(musicPlayerFragment);}
		else if (sendAction.equals("fragmentLoadedVideo")) {if(videoPlayerFragment!=null) appModel.addObserver(videoPlayerFragment);}

		else if (sendAction.equals("openWebPageOnAvailableTab")) {initBrowserFragment();browserFragment.openWebPageOnAvailableTab((String)obj);}
		else if (sendAction.equals("browserGoclick")) {initBrowserFragment();browserFragment.browserGoClick((String)obj);}
		else if (sendAction.equals("webThumbImageUpdate")) {appModel.updateWebThumbImage((String)obj);}

		else if (sendAction.equals("addressBarOpen")) {addressBarFragmet.sendToFragment(obj, sendAction);}
		else if (sendAction.equals("addressBarClose")) {addressBarFragmet.sendToFragment(obj, sendAction);}
		else if (sendAction.equals("addressBarSendUrl")) {initBrowserFragment();  if(homePageFragment!=null && !homePageFragment.isHidden()) {browserFragment.openWebPageOnAvailableTab((String)obj);}  else if(browserFragment!=null && !browserFragment.isHidden()) browserFragment.sendToFragment(obj, "addressBarSendUrl");}

		return null;
	}		

	//inappbilling----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	//////////////////////////////////////////////////////////////////////
	private void removeAds()
	{
		try
		{
			removeAdsClicked=true;
			purcHelper.purchase("com.dm.dwidm.vmateidm.view.iap.removeads.001");
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	//analytics---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public IAnalyticsHelper analyticsHelper; 
	@Override public void onStart() 
	{
	      analyticsHelper.onStart();
	      super.onStart();
	} 
	//////////////////////////////////////////////////////////////////////
	@Override public void onStop() 
	{
	   analyticsHelper.onStop();
	   super.onStop();
	}

	//===================================================
	public void restoreActionBar()
	{
	}
	
	//////////////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		restoreActionBar();
		return true;
	}

	//////////////////////////////////////////////////////////////////////
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId()==901)
		{
			Intent preferences=new Intent(appModel.appData.appContext, GeneralPrefs.class);
			startActivityForResult(preferences, 10010);
			analyticsHelper.sendViewName("Options");
		}
		else if (item.getItemId()==902)
		{
			showRateUsDialog();
			analyticsHelper.sendViewName("Rate Us");
		}
		else if (item.getItemId()==909)
		{
			removeAds();
			analyticsHelper.sendViewName("Remove Ads");
		}
		return super.onOptionsItemSelected(item);
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(!purcHelper.handleActivityResult(requestCode, resultCode, intent))
		{
			if(requestCode==10010)
			{
				// After options return OK, the returned command strings are added as verified
				// commands, then options are applied and each existing screen refreshes its layout
				// or settings; the download folder is recreated in case it changed.
				if(resultCode == RESULT_OK && intent != null) 
				{
					OptionsCommander cmd=new OptionsCommander();
					String commandsArray[]=intent.getStringArrayExtra("commands");
					if(commandsArray!=null && commandsArray.length>0)
					{
						for(int i=0; i<commandsArray.length; i++) {cmd.addVerfiedCommand(commandsArray[i]);}
						appModel.optionsCommanderRequest(cmd);
					}
					appModel.applyOptions();
					if(browserFragment!=null) {browserFragment.webViewSettings();}
					downloadDirectoriesInit();
					if(downloadManagerFragment!=null) downloadManagerFragment.adaptDownloadLayouts();
					if(fileManagerFragment!=null) fileManagerFragment.adaptFilesLayouts(true);
					if(musicPlayerFragment!=null) musicPlayerFragment.refreshPlaylist();
				}
			}
			else if(requestCode==10005)
			{
				if(browserFragment!=null) browserFragment.onActivityResult(requestCode, resultCode, intent);
			}
			else if(requestCode==10004)
			{
				// Results from the download dialog (10004) of type browse or youtube_search show
				// the browser before the result is passed to it.
				if(intent!=null && ("browse".equals(intent.getStringExtra("type")) || "youtube_search".equals(intent.getStringExtra("type")))) initBrowserFragment();
				if(browserFragment!=null) browserFragment.onActivityResult(requestCode, resultCode, intent);
			}
			else if(requestCode==10001)
			{
				if(browserFragment!=null) browserFragment.onActivityResult(requestCode, resultCode, intent);
			}
			else if(requestCode==10012)
			{
				if(browserFragment!=null) browserFragment.onActivityResult(requestCode, resultCode, intent);
			}
			else if(requestCode==10007)
			{
				// Returning from the fullscreen video player (10007), or from any unlisted request
				// such as the 10003 file viewer, is a point to request a fullscreen ad, subject to
				// its throttle.
				adFullscreenLoad(); 
			}
			else 
			{
				adFullscreenLoad(); 
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void backPresFinish()
	{
		appModel.appData.dsdHistoryItems.clear(); appModel.appData.dsdCurrentItems.clear();
		appModel.appData.writePrefs();
		super.onBackPressed();
	}
	//////////////////////////////////////////////////////////////////////
	private void showRateUsDialog()
	{
		if(!isFinishing())
		{
			AlertDialog alertDialog=new AlertDialog.Builder(this).create();
			alertDialog.setTitle(appModel.appData.appRes.getString(R.string.app_rate_dialog_title));
			alertDialog.setMessage(appModel.appData.appRes.getString(R.string.prefs_other_rate_dialog_summary));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, appModel.appData.appRes.getString(R.string.app_rate_dialog_rate_it), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
		        	String adress=ADDef.DEFLT_APP_PUBLISH_MARKET_DETAIL_URL;
		        	if(!appModel.appData.appPrefs.getString("pref_site_rate_url", ADDef.DEFLT_SITE_RATE_URL).equals("")) adress=appModel.appData.appPrefs.getString("pref_site_rate_url", ADDef.DEFLT_SITE_RATE_URL);
		        	Intent goMarket=new Intent( Intent.ACTION_VIEW, Uri.parse(adress));
		        	goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	appModel.appData.appContext.startActivity(goMarket);
		        	AD.applyPrefs(appModel.appData.appPrefs.edit().putBoolean("pref_app_is_rated_as_first_open",true));
		        	appModel.appData.writePrefs();
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, appModel.appData.appRes.getString(R.string.app_rate_dialog_not_now), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
		        	AD.applyPrefs(appModel.appData.appPrefs.edit().putBoolean("pref_app_is_rated_as_first_open", true));
					appModel.appData.writePrefs();
				}
			});
			alertDialog.show();
		}
	}
	//////////////////////////////////////////////////////////////////////
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(purcHelper!=null) purcHelper.onDestroy();
		purcHelper=null;
		if(adLoaderBanner!=null) {adLoaderBanner.onDestroy(); advivFrame.removeAllViews();}
		if(adLoaderInterstatial!=null) adLoaderInterstatial.onDestroy();
		if(appModel!=null){appModel.deleteObservers(); appModel.onDestroy();}
		adBannersRemove();
	}
				
	//////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if((keyCode==KeyEvent.KEYCODE_MENU)&&(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN)&&(Build.MANUFACTURER.compareTo("LGE")==0)) {openOptionsMenu(); return true;}
		else return super.onKeyUp(keyCode, event);
	}
	//////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{       
		// the menu key of old LG devices is handled in onKeyUp
		if((keyCode==KeyEvent.KEYCODE_MENU)&&(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN)&&(Build.MANUFACTURER.compareTo("LGE")==0)) return true;
		else return super.onKeyDown(keyCode, event);
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onPause()
	{
		isPaused=true;
		appModel.appData.writePrefs();
		if(adLoaderBanner!=null) adLoaderBanner.onPause();
		if(adLoaderInterstatial!=null) adLoaderInterstatial.onPause();
		super.onPause();
	} 
	//////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume()
	{
		// Clears the paused flag and resumes both ad loaders before super.onResume.
		isPaused=false;
		if(appModel!=null) {}
		if(adLoaderBanner!=null) adLoaderBanner.onResume();
		if(adLoaderInterstatial!=null) adLoaderInterstatial.onResume();
		super.onResume();
	}
	//////////////////////////////////////////////////////////////////////
	@SuppressLint("NewApi") @Override
	public void update(Observable observable, Object data)
	{
		ObserverData obData=(ObserverData)data;
		if(obData.mState==ModelStates.mainActivity)
		{
			if(obData.mAction==LauncherModelActions.mainActivityDatasLoaded)
			{
				runOnUiThread(new Runnable()
				{
				    public void run() 
				    {
				    	init();
				    } 
				});
			}
			else if(obData.mAction==LauncherModelActions.startNewDownloadWithFileNameReader)
			{
				// A file-name-reader download opens DownloadFileDialog with request 10004, passing
				// the URL as referrer, its derived name, cookie and user agent; SINGLE_TOP with
				// CLEAR_TOP reuses an existing dialog on top.
				if(downloadManagerFragment!=null) downloadManagerFragment.checkDownloadLayouts();
				Intent i = new Intent(this, DownloadFileDialog.class);
				i.setClassName(appModel.appData.appContext.getPackageName(), "com.lanvilia.dmfa.downloadmanager.DownloadFileDialog");
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				MimeTypeMap myMime=MimeTypeMap.getSingleton(); 
				String currFileExt=fileExt(obData.mString); String mimeType=null; if(currFileExt!=null) mimeType=myMime.getMimeTypeFromExtension(currFileExt.substring(1));
				String mimeCategory="none"; if(mimeType!=null) mimeCategory=mimeType.substring(0,mimeType.indexOf("/"));

				i.putExtra("url", obData.mString);
				i.putExtra("fileName", getFileNameFromUrl(obData.mString));
				i.putExtra("referrer", obData.mString);
				i.putExtra("auth", ".");
				i.putExtra("cookie", appModel.appData.getCookie(obData.mString));
				i.putExtra("userAgent", appModel.appData.getUserAgent());
				i.putExtra("fromApp", "true");
				i.setData(Uri.parse(obData.mString));
				startActivityForResult(i, 10004);
				analyticsHelper.sendViewName("Download Dialog");
			} 
		}
		else if(obData.mState==ModelStates.downloads)
		{
			if(obData.mAction==LauncherModelActions.downloadStarted)
			{
				if(downloadManagerFragment!=null)
				{
					downloadManagerFragment.adaptDownloadLayouts();
				}
			}
			else if(obData.mAction==LauncherModelActions.downloadFinished)
			{
				if(downloadManagerFragment!=null)
				{
					downloadManagerFragment.checkDownloadLayouts();
				}
				
				// With auto-open on, the finished item at mPosition in dItems is opened: videos in
				// the fullscreen player, other files through ACTION_VIEW with the MIME type of
				// their extension. A missing viewer shows a toast, other errors are printed.
				if(appModel.appData.appPrefs.getBoolean("pref_download_dialog_auto_open", ADDef.DEFLT_DOWNLOAD_DIALOG_AUTO_OPEN))
				{
					try
					{
						DownloadItem item=appModel.appData.dItems.get(obData.mPosition);
						if(item.fileType==FileTypes.video) {sendToActivity(item.sdCardPath, "startVideoAtFullscreenPlayer");}
						else
						{
							File fileToOpen=new File(item.sdCardPath);
							if(fileToOpen!=null) 
							{
								try
								{
									Intent i=new Intent(android.content.Intent.ACTION_VIEW);
									String mime=MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(fileToOpen.getAbsolutePath()).substring(1));
									i.setDataAndType(Uri.fromFile(fileToOpen), mime);
									startActivityForResult(i, 10003);
	                    		}
								catch(ActivityNotFoundException e) 
				            	{
									e.printStackTrace(); 
				            		Toast.makeText(this, appModel.appData.appRes.getString(R.string.file_manager_text_activity_not_found), Toast.LENGTH_SHORT).show();
				            	}
							}
						}
					} catch (Exception e){e.printStackTrace();}
				}
			}
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void openFileIntent(String filePath)
	{
		File fileToOpen=new File(filePath);
		if(fileToOpen!=null) 
		{
			try
			{
				Intent i=new Intent(android.content.Intent.ACTION_VIEW);
				String mime=MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(fileToOpen.getAbsolutePath()).substring(1));
				i.setDataAndType(Uri.fromFile(fileToOpen), mime);
				startActivityForResult(i, 10003);
			}
			catch(ActivityNotFoundException e) 
			{
				e.printStackTrace(); 
				Toast.makeText(this, appModel.appData.appRes.getString(R.string.file_manager_text_activity_not_found), Toast.LENGTH_SHORT).show();
			}
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static String fileNameOnly(String name, String url)
	{
		if(name==null) return null;
		String baseName=new File(name.replace('\\', '/')).getName();
		if(baseName.length()==0 || baseName.equals(".") || baseName.equals("..")) return getFileNameFromUrl(url);
		return baseName;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static String getFileNameFromUrl(String url) {return getFileNameFromUrl(url, null, null);}
	/**
	 * The URL is lowercased in English locale before URLUtil.guessFileName; the guess is trimmed,
	 * stripped to letters, digits and dots, ".bin" becomes ".mp4", and names under four characters
	 * get a "file" prefix. "my clip (1).bin" becomes "myclip1.mp4" and "ab" becomes "fileab". A
	 * null guess or any exception, such as a null URL, leaves "downloadfile.mp4".
	 */
	public static String getFileNameFromUrl(String url, String contentDisposition, String mimetype)
	{
		String guessFileNameS="downloadfile.mp4";
		try
		{
			guessFileNameS=URLUtil.guessFileName(url.toLowerCase(Locale.ENGLISH), contentDisposition, mimetype);
			if(guessFileNameS!=null)
			{
				guessFileNameS=guessFileNameS.trim();
				guessFileNameS=guessFileNameS.replaceAll("[^A-Za-z0-9.]+", "");
				guessFileNameS=guessFileNameS.replace(".bin", ".mp4");
				if(guessFileNameS.length()<4) guessFileNameS="file"+guessFileNameS;
			} 
			else guessFileNameS="downloadfile.mp4";
		} catch(Exception e){e.printStackTrace();}
		return guessFileNameS;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static FileTypes getFileTypeFromUrl(String url)
	{
		FileTypes fileType=FileTypes.webpage;
		MimeTypeMap myMime=MimeTypeMap.getSingleton(); 
		String currFileExt=fileExt(url); String mimeType=null; if(currFileExt!=null) mimeType=myMime.getMimeTypeFromExtension(currFileExt.substring(1));
		String mimeCategory="none"; if(mimeType!=null) mimeCategory=mimeType.substring(0,mimeType.indexOf("/"));
		if(currFileExt!=null && myMime.hasMimeType(mimeType) && !mimeCategory.equalsIgnoreCase("text") && !mimeType.equals("application/xhtml+xml") && !mimeType.equals("application/xml") && !mimeType.equals("application/xhtml")) 
		{
			if(mimeCategory.equalsIgnoreCase("audio")) {fileType=FileTypes.music;} //Music
			else if(mimeCategory.equalsIgnoreCase("video") || (fileExt(url)!=null && fileExt(url).equalsIgnoreCase(".ts"))) {fileType=FileTypes.video;} //Video
			else if(mimeCategory.equalsIgnoreCase("image")) {fileType=FileTypes.image;} //Image
			else if(fileExt(url)!=null && fileExt(url).equalsIgnoreCase(".apk")) {fileType=FileTypes.apk;} //Apk
			else if(fileExt(url)!=null && fileExt(url).equalsIgnoreCase(".zip")) {fileType=FileTypes.zip;} //Zip
			else fileType=FileTypes.other; 
		}
		else {fileType=FileTypes.webpage;} //Webpage
		return fileType;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static String fileExt(String url) 
	{
		String ext="none";		
		if(url!=null)
		{
			if(url.indexOf("?")>0) {url=url.substring(0,url.indexOf("?"));}
			if(url.lastIndexOf(".")==-1 || url.lastIndexOf(".")<url.lastIndexOf("/")) {ext=".";} // no extension (a dot only in the host is none): no mime type
			else 
			{
				ext=url.substring(url.lastIndexOf("."));			
				if(ext.indexOf("%")>-1) {ext=ext.substring(0,ext.indexOf("%"));}
				if(ext.indexOf("/")>-1) {ext=ext.substring(0,ext.indexOf("/"));}
				ext=ext.toLowerCase(Locale.getDefault());
			}
		} return ext;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	final void init()
	{
		downloadDirectoriesInit();
		int currentCountOfOpens=0; currentCountOfOpens=appModel.appData.appPrefs.getInt("pref_app_open_count", ADDef.DEFLT_APP_OPEN_COUNT); currentCountOfOpens++;
		AD.applyPrefs(appModel.appData.appPrefs.edit().putInt("pref_app_open_count", currentCountOfOpens));
		if(!(appModel.appData.appPrefs.getBoolean("pref_app_is_privacy_policy_accepted", ADDef.DEFLT_APP_IS_PRIVACY_POLICY_ACCEPTED)) && !isFinishing()) openPrivacyPolicyScreen(); // Privacy Policy Accepted
		if(!appModel.appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) adBannersInit();
		if(!appModel.appData.appPrefs.getBoolean("pref_download_is_external_prefs_readed", ADDef.DEFLT_DOWNLOAD_IS_EXTERNAL_PREFS_READED)) externalPrefReader();
		appModel.appData.writePrefs();
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	final void addDownloadStartData(DownloadStartData dsd) 
	{
		boolean itemAlreadyExists=false;
		for(int i=0; i<appModel.appData.dsdCurrentItems.size(); i++) if((appModel.appData.dsdCurrentItems.get(i)).url.equals(dsd.url)) itemAlreadyExists=true;
		if(!itemAlreadyExists)
		{
			appModel.appData.dsdCurrentItems.add(dsd);
			appModel.appData.dsdHistoryItems.add(dsd);
			mNavigationDrawerFragment.sendToFragment(null, "openRightDownloadsDrawer");
			mNavigationDrawerFragment.refreshDownloadStartDataViews();
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void openVideoAtFullscreenPlayer(String filePath)
	{
        Intent videoPlayerIntent = new Intent(appModel.appData.appContext, FullscreenVideoPlayer.class);
        videoPlayerIntent.putExtra("videoPath", filePath);
        videoPlayerIntent.putExtra("seek", 0);
        startActivityForResult(videoPlayerIntent, 10007);
        analyticsHelper.sendViewName("FullscreenVideoPlayer");
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void installReferrerWork()
	{
		if(appModel.appData.appPrefs.getString("pref_app_install_referrer_path", "")!=null && !appModel.appData.appPrefs.getString("pref_app_install_referrer_path", "").equals(""))
		{
			appModel.startFileNameReaderDownload(appModel.appData.appPrefs.getString("pref_app_install_referrer_path", ""));
			AD.applyPrefs(appModel.appData.appPrefs.edit().putString("pref_app_install_referrer_path", ""));
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void pushMessageWork()
	{
		if(appModel!=null && appModel.appData!=null && appModel.appData.appPrefs!=null)
		{
			if(appModel.appData.appPrefs.getInt("pref_push_message_id", ADDef.DEFLT_PUSH_MESSAGE_ID)!=appModel.appData.appPrefs.getInt("pref_push_message_last_id", ADDef.DEFLT_PUSH_MESSAGE_LAST_ID))
			{
				AD.applyPrefs(appModel.appData.appPrefs.edit().putInt("pref_push_message_last_id", appModel.appData.appPrefs.getInt("pref_push_message_id", ADDef.DEFLT_PUSH_MESSAGE_ID)));
				if(!appModel.appData.appPrefs.getString("pref_push_message_type", "pref_push_message_type").equals(PushMessageTypes.none) && !appModel.appData.appPrefs.getString("pref_push_message_type", "pref_push_message_type").equals(PushMessageTypes.openApp))
				{
					if(appModel.appData.appPrefs.getString("pref_push_message_type", "pref_push_message_type").equals(PushMessageTypes.watchVideo)) {openVideoAtFullscreenPlayer(appModel.appData.appPrefs.getString("pref_push_message_url", "pref_push_message_url"));}
					else if(appModel.appData.appPrefs.getString("pref_push_message_type", "pref_push_message_type").equals(PushMessageTypes.openMarketUrl))
					{
						Intent marketLauncher=new Intent(Intent.ACTION_VIEW, Uri.parse(appModel.appData.appPrefs.getString("pref_push_message_url", "pref_push_message_url")));
						marketLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appModel.appData.appContext.startActivity(marketLauncher);
					}
					else if(appModel.appData.appPrefs.getString("pref_push_message_type", "pref_push_message_type").equals(PushMessageTypes.installNewApp))
					{
						// the url holds "<sku>#pdvs#<market url>"
						String newAppPushMessageUrl=appModel.appData.appPrefs.getString("pref_push_message_url", "pref_push_message_url");
						if(newAppPushMessageUrl.contains("#pdvs#"))
						{
							// Splitting "sku#pdvs#url" gives the sku in part 0 and the market URL
							// in part 1, which is the one opened; further parts are ignored.
							String newAppPushMessageUrlParts[]=newAppPushMessageUrl.split("#pdvs#");
							if(newAppPushMessageUrlParts.length>=2)
							{
								String skuIdOfApp=newAppPushMessageUrlParts[0];
								String goMarketUrl=newAppPushMessageUrlParts[1];
								Intent marketLauncher=new Intent(Intent.ACTION_VIEW, Uri.parse(goMarketUrl));
								marketLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								appModel.appData.appContext.startActivity(marketLauncher);
							}
							
						}
					}
					else if(appModel.appData.appPrefs.getString("pref_push_message_type", "pref_push_message_type").equals(PushMessageTypes.openWebPageUrl)) {initBrowserFragment(); browserFragment.openWebPageOnAvailableTab(appModel.appData.appPrefs.getString("pref_push_message_url", "pref_push_message_url"));}
					else if(appModel.appData.appPrefs.getString("pref_push_message_type", "pref_push_message_type").equals(PushMessageTypes.startDownloadUrl)) {DownloadStartData downLoad=new DownloadStartData(); downLoad.url=appModel.appData.appPrefs.getString("pref_push_message_url", "pref_push_message_url");
						downLoad.fileName=getFileNameFromUrl(downLoad.url); downLoad.cookie=appModel.appData.getCookie(downLoad.url);
						downLoad.auth=".";
						downLoad.userAgent=appModel.appData.getUserAgent();
						downLoad.referer=downLoad.url;
						downLoad.fileType=getFileTypeFromUrl(downLoad.url);
						addDownloadStartData(downLoad);
						}
				}
				sendPushMessageInfo(appModel.appData.appPrefs.getInt("pref_push_message_natoficated_database_id", ADDef.DEFLT_PUSH_MESSAGE_NOTIFICATED_DATABASE_ID), PushMessageInfoTypes.notificationSuccessfull);
			}
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void controlInternetConnection()
	{
		ConnectivityManager connectionManager=(ConnectivityManager)appModel.appData.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi=null;if(connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null) wifi=connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		NetworkInfo.State mobile=null;if(connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null) mobile=connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		if(wifi==NetworkInfo.State.CONNECTED||wifi==NetworkInfo.State.CONNECTING||mobile==NetworkInfo.State.CONNECTED||mobile==NetworkInfo.State.CONNECTING) {}
		else 
		{   
		    Toast.makeText(this, R.string.main_no_internet_toast, Toast.LENGTH_LONG).show();
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void sendPushMessageInfo(int notificationNativeDbId, String result)
	{
		try
		{
			SendPushMessageInfoTask sendPushMessageInfoTask=new SendPushMessageInfoTask(appModel.appData.appContext, notificationNativeDbId, result);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){sendPushMessageInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[])null);}
			else {sendPushMessageInfoTask.execute((String)null);}
		} catch(Exception e){e.printStackTrace();}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void sendBroadcastMedia()
	{
	    Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
	    synchronized (this)
	    {
	        i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
	        sendOrderedBroadcast(i, null);
	        i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
	        sendOrderedBroadcast(i, null);
	    }
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void externalPrefReader()
	{
		try
		{
			InputStream inputStream=appModel.appData.appRes.openRawResource(R.raw.external_prefs);
			InputStreamReader inputreader=new InputStreamReader(inputStream, "UTF-8");
			BufferedReader buffreader=new BufferedReader(inputreader);
			String line=""; String fullConfigRawString="";
		    // Lines are joined without separators, which still parses as JSON.
		    while((line=buffreader.readLine())!=null) {fullConfigRawString=fullConfigRawString+line;}
		    buffreader.close(); inputreader.close(); inputStream.close();
		    JSONObject configJobj=new JSONObject(fullConfigRawString);
		    if(configJobj.getString("externalPrefType").equals("1"))
			{
				configJobj.getString("creator"); int itemCount=Integer.parseInt(configJobj.getString("downloadItemCount"));
				for(int ix=1; ix<=itemCount; ix++)
				{
					MimeTypeMap myMime=MimeTypeMap.getSingleton(); 
					String currFileExt=fileExt(configJobj.getString("downloadUrl"+ix)); String mimeType=null; if(currFileExt!=null) mimeType=myMime.getMimeTypeFromExtension(currFileExt.substring(1));
					String mimeCategory="none"; if(mimeType!=null) mimeCategory=mimeType.substring(0,mimeType.indexOf("/"));	
					if(currFileExt==null || !mimeCategory.equalsIgnoreCase("video")) 
					{
						DownloadStartData downLoad=new DownloadStartData(); downLoad.url=configJobj.getString("downloadUrl"+ix);
						downLoad.fileName=getFileNameFromUrl(downLoad.url); downLoad.cookie=appModel.appData.getCookie(downLoad.url);
						downLoad.auth=".";
						downLoad.userAgent=appModel.appData.getUserAgent();
						downLoad.referer=downLoad.url;
						downLoad.fileType=getFileTypeFromUrl(downLoad.url);
						addDownloadStartData(downLoad);
					}
					else
					{
						final String url=configJobj.getString("downloadUrl"+ix); 
						if(!isFinishing())
						{
							AlertDialog alertDialog=new AlertDialog.Builder(this).create();
							alertDialog.setTitle(url);
							alertDialog.setMessage(appModel.appData.appRes.getString(R.string.video_exist_message));
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, appModel.appData.appRes.getString(R.string.video_exist_play_now), new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									try
									{
										openVideoAtFullscreenPlayer(url);
					        		} catch(Exception e){e.printStackTrace();}  
								}
							});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, appModel.appData.appRes.getString(R.string.video_exist_download_anyway), new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									DownloadStartData downLoad=new DownloadStartData(); downLoad.url=url;
									downLoad.fileName=getFileNameFromUrl(downLoad.url); downLoad.cookie=appModel.appData.getCookie(downLoad.url);
									downLoad.auth=".";
									downLoad.userAgent=appModel.appData.getUserAgent();
									downLoad.referer=downLoad.url;
									downLoad.fileType=getFileTypeFromUrl(downLoad.url);
									addDownloadStartData(downLoad);
								}
							});
							alertDialog.show();
						}
					}
				}
				// The read-once flag is set only after every item was handled; a parse error or a
				// missing key aborts the rest and leaves the flag false, so init retries at the
				// next load.
				AD.applyPrefs(appModel.appData.appPrefs.edit().putBoolean("pref_download_is_external_prefs_readed", true));
			}
		} catch(Exception e){e.printStackTrace();}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
}
//////////////////////////////////////////////////////////////////////
