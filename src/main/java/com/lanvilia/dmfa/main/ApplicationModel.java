package com.lanvilia.dmfa.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.CookieManager;

import com.lanvilia.dmfa.downloadmanager.DownloadItem;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.main.options.OptionsCommander;
import com.lanvilia.dmfa.filemanager.FilesLayout;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.common.BitmapOperations;
import com.lanvilia.dmfa.main.common.MyFileNameFilter;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;
import com.lanvilia.dmfa.main.structs.ModelStates;
import com.lanvilia.dmfa.main.structs.ObserverData;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

/**
 * The model: one object for the process, holding appData (the AD singleton). Observers
 * (MainActivity and the fragments it registers) get ObserverData events, always on the main
 * thread.
 */
public class ApplicationModel extends Observable {
	private static ApplicationModel instance;

	public AD appData;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean loading = false;
	private boolean loaded = false;

	public static synchronized ApplicationModel getInstance(Context context) {
		AD ad = AD.getInstance(context);
		if (instance == null || instance.appData != ad) instance = new ApplicationModel(ad);
		return instance;
	}

	private ApplicationModel(AD appData) {
		this.appData = appData;
	}

	/**
	 * Delivers an event to the observers on the main thread.
	 */
	public void sendToObservers(final ObserverData data) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				setChanged();
				notifyObservers(data);
			}
		});
	}

	//************************************************************************************
	/**
	 * Loads the model's data in the background once, then tells MainActivity (every call does).
	 */
	public synchronized void initializeModelAsync() {
		if (loaded) {
			sendToObservers(new ObserverData(ModelStates.mainActivity, LauncherModelActions.mainActivityDatasLoaded));
			return;
		}
		if (loading) return;
		loading = true;
		try {
			loadDownloadItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				startFileDataCollection();
				synchronized (ApplicationModel.this) {
					loading = false;
					loaded = true;
				}
				sendToObservers(new ObserverData(ModelStates.mainActivity, LauncherModelActions.mainActivityDatasLoaded));
			}
		}, "ApplicationModel-init").start();
	}

	/**
	 * Reads pref_download_item_list (DEFLT_DOWNLOAD_ITEM_LIST) back into appData.dItems.
	 */
	private void loadDownloadItems() {
		ArrayList<DownloadItem> stored = DownloadItem.MassDeSerialize(appData.appPrefs.getString("pref_download_item_list", ADDef.DEFLT_DOWNLOAD_ITEM_LIST));
		// Read on the main thread before anything can store the list again; they come back paused.
		for (DownloadItem item : stored) item.owner = this;
		appData.dItems.addAll(0, stored);
	}

	public void onDestroy() {
		appData.writePrefs();
	}

	//************************************************************************************
	// downloads
	/**
	 * Makes a DownloadItem from the offer in the download root under a name no file or download
	 * holds yet, adds it to dItems and starts it in the part count of the options.
	 */
	public void startNewDownload(DownloadStartData dsd) {
		DownloadItem item = new DownloadItem(this);
		item.url = dsd.url;
		item.auth = dsd.auth;
		item.referer = dsd.referer;
		item.cookie = dsd.cookie;
		item.userAgent = dsd.userAgent;
		item.parentFolder = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
		String name = (dsd.fileName == null || dsd.fileName.equals("")) ? MainActivity.getFileNameFromUrl(dsd.url) : dsd.fileName.replace("/", "");
		item.fileType = dsd.fileType != null ? dsd.fileType : MainActivity.getFileTypeFromUrl(name);
		String base = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		String ext = name.substring(base.length());
		for (int i = 1; isFileNameTaken(item.parentFolder + "/" + name); i++) name = base + i + ext;
		item.fileName = name;
		item.sdCardPath = item.parentFolder + "/" + name;
		item.partCount = Integer.parseInt(appData.appPrefs.getString("pref_download_parallel_download_part_count", ADDef.DEFLT_DOWNLOAD_PARALLEL_DOWNLOAD_PART_COUNT));
		appData.dItems.add(item);
		sendToObservers(new ObserverData(ModelStates.downloads, LauncherModelActions.downloadStarted));
		item.startDownload();
		appData.writePrefs();
	}

	private boolean isFileNameTaken(String path) {
		if (new File(path).exists()) return true;
		for (DownloadItem item : appData.dItems) if (path.equals(item.sdCardPath)) return true;
		return false;
	}

	/**
	 * Relays a download's event on the main thread with mPosition = its position in dItems then
	 * (dropped when it was removed). A finished download adds to pref_download_downloaded_item_count.
	 */
	public void downloadItemEvent(final DownloadItem item, final LauncherModelActions action) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				int index = appData.dItems.indexOf(item);
				if (index < 0) return;
				if (action == LauncherModelActions.downloadFinished) {
					AD.applyPrefs(appData.appPrefs.edit().putInt("pref_download_downloaded_item_count", appData.appPrefs.getInt("pref_download_downloaded_item_count", ADDef.DEFLT_DOWNLOAD_DOWNLOADED_ITEM_COUNT) + 1));
					appData.writePrefs();
				}
				ObserverData data = new ObserverData(ModelStates.downloads, action);
				data.mPosition = index;
				setChanged();
				notifyObservers(data);
			}
		});
	}

	/**
	 * Follows the url's redirects in the background to the address that names the file, then
	 * tells MainActivity, which offers it in the download dialog.
	 */
	public void startFileNameReaderDownload(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String target = url;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("HEAD");
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					connection.getResponseCode();
					target = connection.getURL().toString();
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ObserverData data = new ObserverData(ModelStates.mainActivity, LauncherModelActions.startNewDownloadWithFileNameReader);
				data.mString = target;
				sendToObservers(data);
			}
		}, "ApplicationModel-fileNameReader").start();
	}

	//************************************************************************************
	// files and music
	/**
	 * Walks the device storage (and the download root) in the background, sorts the files into
	 * appData's category and recent lists, then tells the music player and the file manager.
	 */
	public void startFileDataCollection() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<File> all = new ArrayList<File>();
				File storage = Environment.getExternalStorageDirectory();
				collectFiles(storage, all, 0);
				String root = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
				if (!(root + "/").startsWith(storage.getAbsolutePath() + "/"))
					collectFiles(new File(root), all, 0);
				@SuppressWarnings("unchecked")
				final ArrayList<File>[] lists = new ArrayList[6];
				final long[] sizes = new long[6];
				for (int i = 0; i < 6; i++) lists[i] = new ArrayList<File>();
				for (File file : all) {
					if (file.isDirectory()) continue;
					int cat = fileCategory(file.getName());
					if (cat < 0) continue;
					lists[cat].add(file);
					sizes[cat] += file.length();
				}
				Collections.sort(all, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
					}
				});
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ArrayList[] target = {appData.imageFiles, appData.videoFiles, appData.audioFiles, appData.documentFiles, appData.apkFiles, appData.zipFiles};
						ArrayList[] recent = {appData.recentImageFiles, appData.recentVideoFiles, appData.recentAudioFiles, appData.recentDocumentFiles, appData.recentApkFiles, appData.recentZipFiles};
						for (int i = 0; i < 6; i++) {
							target[i].clear();
							target[i].addAll(lists[i]);
							recent[i].clear();
						}
						appData.recentFiles.clear();
						for (File file : all) {
							if (appData.recentFiles.size() < RECENT_FILE_COUNT) appData.recentFiles.add(file);
							int cat = file.isDirectory() ? -1 : fileCategory(file.getName());
							if (cat >= 0 && recent[cat].size() < RECENT_FILE_COUNT) recent[cat].add(file);
						}
						appData.imageFilesSize = sizes[0];
						appData.videoFilesSize = sizes[1];
						appData.audioFilesSize = sizes[2];
						appData.documentFilesSize = sizes[3];
						appData.apkFilesSize = sizes[4];
						appData.zipFilesSize = sizes[5];
					}
				});
				sendToObservers(new ObserverData(ModelStates.musicplayer, LauncherModelActions.musicPlayerFileUpdate));
				sendToObservers(new ObserverData(ModelStates.fileManager, LauncherModelActions.fileManagerHomePageDataUpdate));
			}
		}, "ApplicationModel-files").start();
	}

	private static final int RECENT_FILE_COUNT = 10;
	private static final List<String> DOCUMENT_EXTS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "ods", "odp", "rtf", "txt", "csv", "epub");

	/**
	 * Index of the file's list: 0 image, 1 video, 2 audio, 3 document, 4 apk, 5 zip; -1 none.
	 */
	private static int fileCategory(String name) {
		FileTypes type = MainActivity.getFileTypeFromUrl(name);
		if (type == FileTypes.image) return 0;
		if (type == FileTypes.video) return 1;
		if (type == FileTypes.music) return 2;
		if (type == FileTypes.apk) return 4;
		if (type == FileTypes.zip) return 5;
		String ext = name.lastIndexOf(".") != -1 ? name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US) : "";
		return DOCUMENT_EXTS.contains(ext) ? 3 : -1;
	}

	/**
	 * Adds every visible file and folder under dir (not dir itself), names sorted, 12 levels deep.
	 */
	private static void collectFiles(File dir, ArrayList<File> out, int depth) {
		File[] files = dir.listFiles(new MyFileNameFilter());
		if (files == null || depth > 12) return;
		Arrays.sort(files);
		for (File file : files) {
			out.add(file);
			if (file.isDirectory()) collectFiles(file, out, depth + 1);
		}
	}

	/**
	 * Makes PNG thumbnails of the images and videos of a folder (or of one file) in
	 * appData.folderPathImageThumbs, then tells the file manager each file's path.
	 */
	public void fileThumbsCreation(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File target = new File(path);
				File[] files = target.isDirectory() ? target.listFiles(new MyFileNameFilter()) : new File[] {target};
				if (files == null) return;
				new File(appData.folderPathImageThumbs).mkdirs();
				for (File file : files) {
					FileTypes type = file.isDirectory() ? FileTypes.folder : MainActivity.getFileTypeFromUrl(file.getName());
					if (type != FileTypes.image && type != FileTypes.video) continue;
					File thumb = new File(appData.folderPathImageThumbs, FilesLayout.getPathHash(file.getAbsolutePath(), type) + ".png");
					if (!thumb.exists() || thumb.lastModified() < file.lastModified()) {
						Bitmap bitmap = type == FileTypes.image ? BitmapOperations.decodeBitmapThumb(file.getAbsolutePath()) : ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
						if (bitmap == null) continue;
						try {
							FileOutputStream out = new FileOutputStream(thumb);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
					}
					ObserverData data = new ObserverData(ModelStates.fileManager, LauncherModelActions.fileThumbImageUpdate);
					data.mString = file.getAbsolutePath();
					sendToObservers(data);
				}
			}
		}, "ApplicationModel-thumbs").start();
	}

	/**
	 * Sends musicPlayerProgressUpdate every second while music plays; appData.playerIsActive is
	 * true while this runs.
	 */
	public void startPlayerProgress() {
		if (appData.playerIsActive) return;
		appData.playerIsActive = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (appData.playerMode == PlayModeTypes.player_playing && appData.playerIsActive) {
					setChanged();
					notifyObservers(new ObserverData(ModelStates.musicplayer, LauncherModelActions.musicPlayerProgressUpdate));
					mainHandler.postDelayed(this, 1000);
				} else
					appData.playerIsActive = false;
			}
		});
	}

	//************************************************************************************
	// home
	public void updateWebThumbImage(String url) {
		ObserverData data = new ObserverData(ModelStates.homepage, LauncherModelActions.webThumbImageUpdate);
		data.mString = url;
		sendToObservers(data);
	}

	//************************************************************************************
	// options
	public void optionsCommanderRequest(OptionsCommander cmd) {
		for (String command : cmd.commands) {
			if (command.equals(OptionsCommander.clearBrowserHistory)) {
				appData.visitedSites.clear();
				appData.writePrefs();
			} else if (command.equals(OptionsCommander.clearBrowserCookies)) {
				CookieManager.getInstance().removeAllCookie();
			}
		}
	}

	/**
	 * The options are read from appPrefs where they are used (web view settings, download root,
	 * part count ...), so the model keeps no copy to refresh; the lists are stored back.
	 */
	public void applyOptions() {
		appData.writePrefs();
	}

	//************************************************************************************
	/**
	 * The host of a url ("m.facebook.com"); the url itself when it has none.
	 */
	public static String getDomain(String url) {
		if (url == null) return "";
		String host = Uri.parse(url).getHost();
		return host != null ? host : url;
	}

	/**
	 * File-name stem for a domain's cached image, e.g. "favicon" + hash + "favicon".
	 */
	public static String getDomainHash(String url, String prefix) {
		return prefix + getDomain(url).hashCode() + prefix;
	}
}
