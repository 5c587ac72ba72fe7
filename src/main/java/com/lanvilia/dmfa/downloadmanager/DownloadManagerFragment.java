/*
 * A fragment that lists every download held in appData.dItems and runs the actions on it.
 * adaptDownloadLayouts builds one DownloadsLayout row per item. Each checked row adds its position
 * to selectedDownloadIndexes. decideActionMode then picks a contextual menu from the states and
 * file types of the selected items. onMyFragmentActionItemClicked carries out the chosen action
 * and resets the selection. Progress and completion reach the fragment through update(), which
 * carries a list position. update() refreshes that row, posts notifications and, on completion,
 * shows a toast, plays a sound and asks the activity for a thumbnail. A details panel can be
 * inserted above the list for one download. All of this assumes that row i, dItems entry i and
 * each item's dindex refer to the same download, so any change to dItems must be followed by a
 * rebuild.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.filemanager.tools.ZipPacker;
import com.lanvilia.dmfa.filemanager.tools.ZipUnpacker;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.common.MyFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.ActionModTypes;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;
import com.lanvilia.dmfa.main.structs.ModelStates;
import com.lanvilia.dmfa.main.structs.ObserverData;
import com.lanvilia.dmfa.main.structs.PublishingNetworks;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;
import com.lanvilia.dmfa.musicplayer.structs.PlaylistItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;

/**
 * Works on the inherited appData, mActivity and myCallback members. Every selection and row lookup
 * here is by position in appData.dItems, not by an item id.
 */
public class DownloadManagerFragment extends MyFragment {

	/**
	 * The rows, where entry i shows appData.dItems entry i. It is null until adaptDownloadLayouts
	 * first runs with a view, and every rebuild replaces it with a new list.
	 */
	private ArrayList downsLayouts;
	/**
	 * Set when every download is checked. Select-all (id 302) flips it, and
	 * onDownloadSelectAllCheckedChange then checks or unchecks all rows to match it.
	 */
	private boolean downsSelectedAll = false;
	/**
	 * Integer positions into appData.dItems of the checked rows, in the order they were checked.
	 * These are positions, so anything that removes items or reorders them leaves the entries
	 * stale; removeFromDownloads clears it for that reason.
	 */
	private ArrayList selectedDownloadIndexes = new ArrayList();
	/**
	 * The contextual action mode currently shown, if any. It is finished whenever the selection
	 * becomes empty.
	 */
	private ActionMode myActMode;
	/**
	 * Menu ids chosen by startActionModeType. It must be assigned before the action mode starts,
	 * because onMyFragmentCreateActionMode reads it to build the menu.
	 */
	ArrayList actModeItemList;
	View rootView;
	/**
	 * True between onPause and onResume. While it is set, a checkbox click only changes how its
	 * row looks and leaves the selection alone, and a row click does not open the details panel.
	 */
	private boolean isPaused = false;
	/**
	 * Time in milliseconds when the last progress notification was posted. It is shared by all
	 * downloads for throttling.
	 */
	private long lastNotificateTime = 0;
	private EditText downloadNewEditText;
	/**
	 * True while the details panel is inserted into rootView. Back handling, the automatic opening
	 * of details and the refresh of the detailed row in update() all check it.
	 */
	private boolean downloadDetailsOpened = false;
	/**
	 * The header view inside the details panel. It is given appData and the shown position.
	 */
	private DownloadHeader dHeader;
	/**
	 * The single row shown inside the details panel. It is separate from the list rows in
	 * downsLayouts, so update() must refresh it on its own.
	 */
	private DownloadsLayout detailedDownload;
	/**
	 * Position in appData.dItems of the download shown in details. The play and delete buttons
	 * read it when they are clicked, not when they are created.
	 */
	int detailedDownloadIndex;
	/**
	 * Container that holds the header and its play and delete buttons. It is inserted as child 1
	 * of rootView and removed again by closeDownloadDetails.
	 */
	RelativeLayout dHeaderLyt;

	/**
	 * Chooses the action-mode menu type from the current selection. With one item, a completed
	 * item gets a menu by file type, a paused item gets the paused menu and any other item gets
	 * the continues menu. With several items, the loop keeps five flags, each cleared by a
	 * counterexample. For example, one completed music file and one paused file give onlyFinished
	 * false (from the paused one) and nonCompleted false (from the completed one), so the result
	 * is the mixed menu.
	 */
	private void decideActionMode(){
		if (selectedDownloadIndexes.size() == 1){
			if ((appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).isCompleted() == true)){
				// new File never yields null, so the type menu is chosen whether or not the file
				// still exists on disk.
				File file = new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath);
				if (file != null){
					DownloadItem dItem = appData.dItems.get((Integer)selectedDownloadIndexes.get(0));
					// Each file type has its own set of open and tone entries, assembled in
					// startActionModeType.
					if (dItem.fileType == FileTypes.music){
						startActionModeType(ActionModTypes.downMusicMenu);
					}else if (dItem.fileType == FileTypes.video){
						startActionModeType(ActionModTypes.downVideoMenu);
					}else if (dItem.fileType == FileTypes.image){
						startActionModeType(ActionModTypes.downImageMenu);
					}else if (dItem.fileType == FileTypes.apk){
						startActionModeType(ActionModTypes.downApkMenu);
					}else if (dItem.fileType == FileTypes.zip){
						startActionModeType(ActionModTypes.downZipMenu);
					}else{
						startActionModeType(ActionModTypes.downOtherMenu);
					}
				}
			}else if (appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).isPaused() == true){
				startActionModeType(ActionModTypes.downPausedMenu);
			}else{
				if (appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).getProgressPercentage() == 0){
					startActionModeType(ActionModTypes.downContinuesMenu);
				}
				startActionModeType(ActionModTypes.downContinuesMenu);
			}
		}else if (selectedDownloadIndexes.size() > 1){
			boolean onlyDownloading = true;
			boolean onlyPaused = true;
			boolean nonCompleted = true;
			boolean onlyFinished = true;
			boolean onlyMusic = true;
			for (int i = 0; i < selectedDownloadIndexes.size(); i++){
				DownloadItem dItem = appData.dItems.get((Integer)selectedDownloadIndexes.get(i));
				// A completed item rules out the all-downloading, all-paused and none-completed
				// groupings. A paused item rules out all-downloading and all-finished. A running
				// item rules out all-paused and all-finished.
				if (dItem.isCompleted() == true){
					onlyDownloading = false;
					onlyPaused = false;
					nonCompleted = false;
				}else if (dItem.isPaused() == true){
					onlyDownloading = false;
					onlyFinished = false;
				}else{
					onlyPaused = false;
					onlyFinished = false;
				}
				if (dItem.fileType != FileTypes.music){
					onlyMusic = false;
				}
			}
			// All-finished is tested before the none-completed case. For example, two completed
			// mp3 files keep both onlyFinished and onlyMusic true and get the multi-music menu,
			// which adds the playlist item.
			if (onlyFinished == true){
				if (onlyMusic == true){
					startActionModeType(ActionModTypes.downMultiFMusicMenu);
				}else{
					startActionModeType(ActionModTypes.downMultiFMenu);
				}
			}else if (nonCompleted == true){
				if (onlyDownloading == true){
					startActionModeType(ActionModTypes.downMultiContinuesMenu);
				}else if (onlyPaused == true){
					startActionModeType(ActionModTypes.downMultiPausedMenu);
				}else{
					// This branch is reached when the selection has both paused and running items
					// and no completed one. Its menu offers both resume and pause.
					startActionModeType(ActionModTypes.downMultiDownloadingMenu);
				}
			}else{
				// At least one completed item is mixed with unfinished ones.
				startActionModeType(ActionModTypes.downMultiMixedMenu);
			}
		}
	}

	/**
	 * Stops every unfinished selected download before deleting its file, so the download does not
	 * keep writing to the path. The toast is built before removeFromDownloads, because that call
	 * clears selectedDownloadIndexes and shifts dItems. Passing false at the end resets the
	 * checkboxes without starting or finishing an action mode.
	 */
	final void deleteFromDownloads(){
		for (int i = 0; i < selectedDownloadIndexes.size(); i++){
			DownloadItem dItem = appData.dItems.get((Integer)selectedDownloadIndexes.get(i));
			// The ! applies to isCompleted() before the comparison, so this reads as "not
			// completed".
			if (!dItem.isCompleted() == true){
				dItem.stopDownload();
			}
			File file = new File(dItem.sdCardPath);
			// A file that is already gone is skipped. The result of delete is not checked, and the
			// entry is removed from the list either way.
			if ((file != null) && (file.exists())){
				file.delete();
			}
		}
		if (selectedDownloadIndexes.size() == 1){
			// One item: the toast names it. Several items: the toast shows the count, for example
			// "3" followed by the files-selected text.
			Toast.makeText(appData.appContext, appData.appRes.getString(R.string.delete_done) + appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).fileName, Toast.LENGTH_SHORT).show();
		}else if (selectedDownloadIndexes.size() > 1){
			Toast.makeText(appData.appContext, appData.appRes.getString(R.string.delete_done) + selectedDownloadIndexes.size() + " " + appData.appRes.getString(R.string.tag_multiselection_files_selected), Toast.LENGTH_SHORT).show();
		}
		removeFromDownloads();
		onDownloadSelectAllCheckedChange(false);
	}
	
	/**
	 * Posts the completion notification, unless the notifications preference is off.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void downloadFinishNotificate(String fileHeader, String fileProgress, FileTypes downItemType){
		if (!appData.appPrefs.getBoolean("pref_download_is_notification_enabled", ADDef.DEFLT_DOWNLOAD_IS_NOTIFICATION_ENABLED)){
			return;
		}
		// A tap opens the Downloads screen through MainActivity.onNewIntent's "openDownload" extra.
		Intent intent = new Intent(appData.appContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("openDownload", fileHeader);
		// The filename's hashCode is used both as the PendingIntent request code and as the
		// notification id, so each filename gets one notification slot. FLAG_UPDATE_CURRENT
		// refreshes the openDownload extra when a notification for the same name is posted again.
		// Two downloads with the same filename share one slot.
		PendingIntent pIntent = PendingIntent.getActivity(appData.appContext, fileHeader.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The text is the download-finished string followed by the progress text, and the
		// notification is dismissed when tapped.
		Notification.Builder builder = downloadNotificationBuilder(fileHeader, appData.appRes.getString(R.string.download_finished) + " " + fileProgress, downItemType);
		((NotificationManager) appData.appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(fileHeader.hashCode(), builder.setContentIntent(pIntent).setAutoCancel(true).build());
	}

	/**
	 * Posts or replaces the progress notification for a download. It is called from update() on
	 * every progress event.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void downloadNotificate(String fileHeader, String fileProgress, FileTypes downItemType){
		// At most one progress notification a second; the finish one replaces it (same id).
		if ((System.currentTimeMillis() - lastNotificateTime < 1000) || !appData.appPrefs.getBoolean("pref_download_is_notification_enabled", ADDef.DEFLT_DOWNLOAD_IS_NOTIFICATION_ENABLED)){
			return;
		}
		// The timestamp only moves when a notification is actually posted. Events at 0, 400 and
		// 1100 ms therefore post at 0 and 1100 ms. The clock is shared by all downloads, so
		// several active downloads compete for the same once-a-second slot.
		lastNotificateTime = System.currentTimeMillis();
		((NotificationManager) appData.appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(fileHeader.hashCode(), downloadNotificationBuilder(fileHeader, fileProgress, downItemType).build());
	}

	/**
	 * Builds the notification shared by both progress and completion. The small icon comes from
	 * DownloadsLayout.typeIcon for the file type, and setOnlyAlertOnce keeps repeated updates to
	 * an already showing notification from alerting again.
	 */
	@SuppressWarnings("deprecation")
	private Notification.Builder downloadNotificationBuilder(String fileHeader, String text, FileTypes downItemType){
		return new Notification.Builder(appData.appContext).setSmallIcon(DownloadsLayout.typeIcon(downItemType)).setContentTitle(fileHeader).setContentText(text).setOnlyAlertOnce(true);
	}

	private String fileExt(String url) {
		if (url != null){
			// Using > 0 leaves a "?" at index 0 in place.
			if (url.indexOf("?")>0) {
				url = url.substring(0, url.indexOf("?"));
			}
			if (url.lastIndexOf(".") == -1) {
				return "none";
			} else {
				String ext = url.substring(url.lastIndexOf("."));
				if (ext.indexOf("%")>-1) {
					ext = ext.substring(0, ext.indexOf("%"));
				}
				if (ext.indexOf("/")>-1) {
					ext = ext.substring(0, ext.indexOf("/"));
				}
				return ext.toLowerCase(Locale.getDefault());
			}
		}else{
			return "none";
		}
	}

	/**
	 * Hides the keyboard using the window token of the focused view. The activity must have a
	 * focused view when this is called.
	 */
	final void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) appData.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void initViews(){

	}

	/**
	 * Opens the file in another app with ACTION_VIEW, a file Uri, and a MIME type looked up from
	 * the extension. An extension MimeTypeMap does not know gives a null type. Only the no-handler
	 * case is caught, and it shows the generic toast.
	 */
	final void openFileIntent( final String filePath){
		File file = new File(filePath);
		if (file != null){
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String ext = fileExt(file.getAbsolutePath()).substring(1);
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				ext = mime.getMimeTypeFromExtension(ext);
				intent.setDataAndType(Uri.fromFile(file), ext);
				mActivity.startActivityForResult(intent, 10003);
			}catch(final ActivityNotFoundException ex){

				ex.printStackTrace();

				Toast.makeText(appData.appContext,appData.appRes.getString(R.string.pref_conf_file_view_generic), Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Zips the selected downloads that still exist on disk; files that are missing are skipped.
	 * The output folder comes from the root-download-folder preference, whose default depends on
	 * the SDK level. ZipPacker runs as an AsyncTask. From Honeycomb on it uses the thread-pool
	 * executor, so it does not wait behind other tasks on the serial default executor.
	 */
	@SuppressLint("NewApi")
	private void packDownloadsZip(){
		ArrayList fileList = new ArrayList();
		for (int i = 0; i < selectedDownloadIndexes.size(); i++){
			File file = new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(i)).sdCardPath);
			if (file.exists()){
				fileList.add(appData.dItems.get((Integer)selectedDownloadIndexes.get(i)).sdCardPath);
			}
		}
		String[] arrayFiles = new String[fileList.size()];
		for (int i = 0; i < fileList.size(); i++){
			arrayFiles[i] = (String)fileList.get(i);
		}
		String rootPath = "";

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			rootPath = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
		}else{
			rootPath = appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
		}
		ZipPacker zip = new ZipPacker(appData.appContext, rootPath);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			zip.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayFiles);
		}else{
			zip.execute(arrayFiles);
		}
	}

	/**
	 * Stops each selected download. Its entry and row stay in place.
	 */
	private void pauseDownloads(){
		for (int i = 0; i < selectedDownloadIndexes.size(); i++){
			appData.dItems.get((Integer)selectedDownloadIndexes.get(i)).stopDownload();
		}
	}

	/**
	 * Drops the selected entries from the list without deleting their files. Paths are collected
	 * first, because removing entries shifts the positions that selectedDownloadIndexes holds.
	 * Each match is then found by sdCardPath across the whole list.
	 */
	private void removeFromDownloads(){
		ArrayList paths = new ArrayList();
		for (int i = 0; i < selectedDownloadIndexes.size(); i++){
			paths.add(appData.dItems.get((Integer)selectedDownloadIndexes.get(i)).sdCardPath);
		}
		for (int i = 0; i < paths.size(); i++){
			for (int j = 0; j < appData.dItems.size(); j++){
				// The download is stopped, then the item, its row view and its downsLayouts entry
				// are all removed at the same j, so the three lists stay aligned until the full
				// rebuild below.
				if (appData.dItems.get(j).sdCardPath.equals(paths.get(i)) == true){
					appData.dItems.get(j).stopDownload();
					appData.dItems.remove(j);
					((LinearLayout)rootView.findViewById(R.id.fileListView)).removeViewAt(j);
					downsLayouts.remove(j);
				}
			}
		}
		// The rebuild assigns fresh dindex values, and the selection is then emptied.
		// onDownloadSelectAllCheckedChange() with an empty selection finishes any open action
		// mode, and writePrefs persists the shorter list.
		adaptDownloadLayouts();
		selectedDownloadIndexes.clear();
		downsSelectedAll = false;
		onDownloadSelectAllCheckedChange();
		appData.writePrefs();
	}

	/**
	 * Renames a file inside its own folder and updates every DownloadItem that pointed at the old
	 * path.
	 */
	final void renameFile(File file, String newFilename){
		// Slashes and backslashes are removed so the new name cannot leave the folder. For
		// example, "a/b\c.mp3" becomes "abc.mp3".
		newFilename = newFilename.replace("/", "");
		newFilename = newFilename.replace("\\", "");
		// A rename refused on disk leaves the item as it was.
		if (!file.renameTo(new File(file.getParent() + "/" + newFilename))){
			return;
		}
		// A File object is immutable, so after renameTo file still holds the old path. That is
		// what lets this loop find the items to update.
		for (int i = 0; i < appData.dItems.size(); i++){
			if (appData.dItems.get(i).sdCardPath.equals(file.getAbsolutePath()) == true){
				appData.dItems.get(i).sdCardPath = file.getParent() + "/" + newFilename;
				appData.dItems.get(i).fileName = newFilename;
			}
		}
		// The matching DownloadItem's path and name follow the renamed file. The rows are then
		// rebuilt from dItems and the list is persisted.
		adaptDownloadLayouts();
		appData.writePrefs();
	}


	/**
	 * Calls restartDownload on each selected item. Whether that discards earlier progress is up to
	 * DownloadItem.
	 */
	private void restartDownloads(){
		for (int i = 0; i < selectedDownloadIndexes.size(); i++){
			appData.dItems.get((Integer)selectedDownloadIndexes.get(i)).restartDownload();
		}
	}

	/**
	 * Calls startDownload on each selected item, which is also how paused downloads resume.
	 */
	private void resumeDownloads(){
		for (int i = 0; i < selectedDownloadIndexes.size(); i++){
			appData.dItems.get((Integer)selectedDownloadIndexes.get(i)).startDownload();
		}
	}

	/**
	 * Opens a chooser for ACTION_ATTACH_DATA with the image's Uri and MIME type, which the
	 * receiving apps use to set the image as wallpaper or contact photo. The type is also passed
	 * in a "mimeType" extra.
	 */
	private void setImageWallpaper(String pathToImage){
		File file = new File(pathToImage);
		if (file != null){
			String ext = fileExt(file.getAbsolutePath()).substring(1);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			ext = mime.getMimeTypeFromExtension(ext);
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			intent.setDataAndType(uri, ext);
			intent.putExtra("mimeType", ext);
			mActivity.startActivityForResult(Intent.createChooser(intent, this.getText(R.string.dload_man_set_as_image)), 10008);
		}
	}

	/**
	 * Gives the field focus and shows the keyboard 50 ms later, once the field has had time to
	 * attach. The Handler is bound to the calling thread's looper, so this must be called on a
	 * thread that has one, such as the UI thread.
	 */
	public static void setKeyboardFocus(final EditText editText) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
		}, 50);
	}

	/**
	 * Registers the file in MediaStore as a tone and makes it the default alarm sound. The current
	 * default alarm, notification and ringtone titles are read so that the other two defaults
	 * follow the new row only if they already named this file.
	 */
	private void setMusicAlarmFromFiles(File file){
		if (file != null){
			String ext = fileExt(file.getAbsolutePath()).substring(1);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			ext = mime.getMimeTypeFromExtension(ext);

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE, ext);
			// The row is marked as ringtone, notification, alarm and music at once, so one row can
			// serve any of the three defaults.
			values.put(MediaStore.Audio.Media.ARTIST, appData.appRes.getString(R.string.player_artist_empty));
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, true);

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			Ringtone alarmTone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			Ringtone notificationTone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			Ringtone ringtone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			String alarmTitle = "";
			String notificationTitle = "";
			String ringtoneTitle = "";
			if (alarmTone != null){
				alarmTitle = alarmTone.getTitle(mActivity);
				// Titles are reduced to the text between the first "(" and the last ")". For
				// example, "Default (Beep.ogg)" becomes "Beep.ogg", which can then be compared
				// with the file name.
				if ((alarmTitle.indexOf("(") != -1) && (alarmTitle.lastIndexOf(")") != -1)){
					alarmTitle = alarmTitle.substring(alarmTitle.indexOf("(")+1, alarmTitle.lastIndexOf(")"));
				}
			}
			if (notificationTone != null){
				notificationTitle = notificationTone.getTitle(mActivity);
				if ((notificationTitle.indexOf("(") != -1) && (notificationTitle.lastIndexOf(")") != -1)){
					notificationTitle = notificationTitle.substring(notificationTitle.indexOf("(")+1, notificationTitle.lastIndexOf(")"));
				}
			}
			if (ringtone != null){
				ringtoneTitle = ringtone.getTitle(mActivity);
				if ((ringtoneTitle.indexOf("(") != -1) && (ringtoneTitle.lastIndexOf(")") != -1)){
					ringtoneTitle = ringtoneTitle.substring(ringtoneTitle.indexOf("(")+1, ringtoneTitle.lastIndexOf(")"));
				}
			}

			boolean setAsAlarm = false;
			boolean setAsNotification = false;
			boolean setAsRingtone = false;

			if (alarmTitle.equals(file.getName())){
				setAsAlarm = true;
			}
			if (notificationTitle.equals(file.getName())){
				setAsNotification = true;
			}
			if (ringtoneTitle.equals(file.getName())){
				setAsRingtone = true;
			}

			// Insert it into the database
			mActivity.getContentResolver().delete(
					uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
			// The delete just above removes any earlier row for the same path. Repeating the
			// action therefore replaces the row instead of adding another, and insert returns the
			// Uri of the new row.
			Uri newUri = mActivity.getContentResolver().insert(uri, values);
			// The alarm default is set without any condition. The notification and ringtone
			// defaults are only moved when their current title matched this file, so they do not
			// keep pointing at the row that was just deleted.
			RingtoneManager.setActualDefaultRingtoneUri(
					mActivity,
					RingtoneManager.TYPE_ALARM,
					newUri
					);
			if (setAsNotification == true){
				RingtoneManager.setActualDefaultRingtoneUri(
						mActivity,
						RingtoneManager.TYPE_NOTIFICATION,
						newUri
						);	
			}
			if (setAsRingtone == true){
				RingtoneManager.setActualDefaultRingtoneUri(
						mActivity,
						RingtoneManager.TYPE_RINGTONE,
						newUri
						);
			}
			Toast.makeText(mActivity, appData.appRes.getString(R.string.notification_tone_for_alarm), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same steps as setMusicAlarmFromFiles, except that the notification default is always set
	 * here. The alarm and ringtone defaults only follow the new row when they already named this
	 * file.
	 */
	private void setMusicNotificationFromFiles(File file){
		if (file != null){
			String ext = fileExt(file.getAbsolutePath()).substring(1);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			ext = mime.getMimeTypeFromExtension(ext);

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE, ext);
			values.put(MediaStore.Audio.Media.ARTIST, appData.appRes.getString(R.string.player_artist_empty));
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, true);

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			Ringtone alarmTone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			Ringtone notificationTone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			Ringtone ringtone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			String alarmTitle = "";
			String notificationTitle = "";
			String ringtoneTitle = "";
			if (alarmTone != null){
				alarmTitle = alarmTone.getTitle(mActivity);
				if ((alarmTitle.indexOf("(") != -1) && (alarmTitle.lastIndexOf(")") != -1)){
					alarmTitle = alarmTitle.substring(alarmTitle.indexOf("(")+1, alarmTitle.lastIndexOf(")"));
				}
			}
			if (notificationTone != null){
				notificationTitle = notificationTone.getTitle(mActivity);
				if ((notificationTitle.indexOf("(") != -1) && (notificationTitle.lastIndexOf(")") != -1)){
					notificationTitle = notificationTitle.substring(notificationTitle.indexOf("(")+1, notificationTitle.lastIndexOf(")"));
				}
			}
			if (ringtone != null){
				ringtoneTitle = ringtone.getTitle(mActivity);
				if ((ringtoneTitle.indexOf("(") != -1) && (ringtoneTitle.lastIndexOf(")") != -1)){
					ringtoneTitle = ringtoneTitle.substring(ringtoneTitle.indexOf("(")+1, ringtoneTitle.lastIndexOf(")"));
				}
			}

			boolean setAsAlarm = false;
			boolean setAsNotification = false;
			boolean setAsRingtone = false;

			if (alarmTitle.equals(file.getName())){
				setAsAlarm = true;
			}
			if (notificationTitle.equals(file.getName())){
				setAsNotification = true;
			}
			if (ringtoneTitle.equals(file.getName())){
				setAsRingtone = true;
			}

			// Insert it into the database
			mActivity.getContentResolver().delete(
					uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
			// The alarm default is re-pointed only if it already named this file name.
			Uri newUri = mActivity.getContentResolver().insert(uri, values);
			if (setAsAlarm == true){
				RingtoneManager.setActualDefaultRingtoneUri(
						mActivity,
						RingtoneManager.TYPE_ALARM,
						newUri
						);
			}
			// The action requested by this method is applied without any condition.
			RingtoneManager.setActualDefaultRingtoneUri(
					mActivity,
					RingtoneManager.TYPE_NOTIFICATION,
					newUri
					);
			if (setAsRingtone == true){
				RingtoneManager.setActualDefaultRingtoneUri(
						mActivity,
						RingtoneManager.TYPE_RINGTONE,
						newUri
						);
			}
			Toast.makeText(mActivity, appData.appRes.getString(R.string.notification_tone_for_notification), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same steps as the other two tone setters, except that the ringtone default is always set.
	 * Alarm and notification only follow the re-inserted row when their titles matched this file
	 * name.
	 */
	private void setMusicRingtoneFromFiles(File file){
		if (file != null){
			String ext = fileExt(file.getAbsolutePath()).substring(1);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			ext = mime.getMimeTypeFromExtension(ext);

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE, ext);
			values.put(MediaStore.Audio.Media.ARTIST, appData.appRes.getString(R.string.player_artist_empty));
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, true);

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			Ringtone alarmTone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			Ringtone notificationTone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			Ringtone ringtone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

			String alarmTitle = "";
			String notificationTitle = "";
			String ringtoneTitle = "";
			if (alarmTone != null){
				alarmTitle = alarmTone.getTitle(mActivity);
				if ((alarmTitle.indexOf("(") != -1) && (alarmTitle.lastIndexOf(")") != -1)){
					alarmTitle = alarmTitle.substring(alarmTitle.indexOf("(")+1, alarmTitle.lastIndexOf(")"));
				}
			}
			if (notificationTone != null){
				notificationTitle = notificationTone.getTitle(mActivity);
				if ((notificationTitle.indexOf("(") != -1) && (notificationTitle.lastIndexOf(")") != -1)){
					notificationTitle = notificationTitle.substring(notificationTitle.indexOf("(")+1, notificationTitle.lastIndexOf(")"));
				}
			}
			if (ringtone != null){
				ringtoneTitle = ringtone.getTitle(mActivity);
				if ((ringtoneTitle.indexOf("(") != -1) && (ringtoneTitle.lastIndexOf(")") != -1)){
					ringtoneTitle = ringtoneTitle.substring(ringtoneTitle.indexOf("(")+1, ringtoneTitle.lastIndexOf(")"));
				}
			}

			boolean setAsAlarm = false;
			boolean setAsNotification = false;
			boolean setAsRingtone = false;

			if (alarmTitle.equals(file.getName())){
				setAsAlarm = true;
			}
			if (notificationTitle.equals(file.getName())){
				setAsNotification = true;
			}
			if (ringtoneTitle.equals(file.getName())){
				setAsRingtone = true;
			}

			// Insert it into the database
			mActivity.getContentResolver().delete(
					uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
			Uri newUri = mActivity.getContentResolver().insert(uri, values);
			if (setAsAlarm == true){
				RingtoneManager.setActualDefaultRingtoneUri(
						mActivity,
						RingtoneManager.TYPE_ALARM,
						newUri
						);
			}
			if (setAsNotification == true){
				RingtoneManager.setActualDefaultRingtoneUri(
						mActivity,
						RingtoneManager.TYPE_NOTIFICATION,
						newUri
						);
			}
			// The ringtone default is set without condition, after the conditional alarm and
			// notification updates.
			RingtoneManager.setActualDefaultRingtoneUri(
					mActivity,
					RingtoneManager.TYPE_RINGTONE,
					newUri
					);
			Toast.makeText(mActivity, appData.appRes.getString(R.string.notification_tone_for_ringtone), Toast.LENGTH_SHORT).show();
		}
	}

	private void shareFileFromDownloads(){
		if (selectedDownloadIndexes.size() == 1){
			try{
				File file = new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath);
				String fileName = file.getName();
				String subject = file.getName();
				Intent emailIntent = new Intent();
				emailIntent.setAction(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				emailIntent.putExtra(Intent.EXTRA_TEXT, fileName);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, (appData.appRes.getString(R.string.mail_header_info) + " " + subject));
				String ext = "file/*";
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				if (mime != null){
					if (fileExt(file.getName()) != null){
						ext = mime.getMimeTypeFromExtension(fileExt(file.getName()).substring(1));
					}
				}
				emailIntent.setType(ext);
				mActivity.startActivityForResult(emailIntent, 10009);
			}catch (Exception e){
				Toast.makeText(mActivity, appData.appRes.getString(R.string.pref_conf_file_view_generic), Toast.LENGTH_SHORT).show();
			}
		}else if (selectedDownloadIndexes.size() > 1){
			File file;
			Intent emailIntent = new Intent();
			emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			ArrayList fileUris = new ArrayList();
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String ext = "";
			String bodyNames = "";
			String subjectNames = "";
			// Names are joined two ways. For a.mp3 and b.mp4 the body is "a.mp3\nb.mp4\n" and the
			// subject suffix is "a.mp3|b.mp4|".
			for (int i = 0; i < selectedDownloadIndexes.size(); i++){
				file = new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(i)).sdCardPath);
				fileUris.add(Uri.fromFile(file));
				bodyNames = bodyNames + file.getName() + "\n";
				subjectNames = subjectNames + file.getName() + "|";
			}
			emailIntent.putExtra(Intent.EXTRA_STREAM, fileUris);
			emailIntent.putExtra(Intent.EXTRA_TEXT, bodyNames);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, (appData.appRes.getString(R.string.mail_header_info) + subjectNames));
			ext = "file/*";
			emailIntent.setType(ext);
			mActivity.startActivityForResult(emailIntent, 10009);
		}
	}
	
	/**
	 * Shares only the file names as plain text, followed by the app-link preference text, without
	 * attaching the files. The subject starts with a space and each name is followed by ", ", so
	 * two names give " a.mp3, b.mp4, ".
	 */
	private void shareFilesFromDownloads(){
		String shareTo = "";
		String shareSubject = " ";
		for (int i = 0; i < selectedDownloadIndexes.size(); i++){
			shareTo = shareTo + appData.dItems.get((Integer)selectedDownloadIndexes.get(i)).fileName + "\n\n";
			shareSubject = shareSubject + appData.dItems.get((Integer)selectedDownloadIndexes.get(i)).fileName + ", ";
		}
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_TEXT, shareTo + " ( " +
				appData.appRes.getString(R.string.share_dload_app) + " " +
				appData.appPrefs.getString("pref_app_market_url", "market://details?id=com.dm.dwidm.vmateidm.view") +
				" )");
		i.putExtra(Intent.EXTRA_SUBJECT, appData.appRes.getString(R.string.mail_header_info) + shareSubject);
		i.setType("text/plain");
		
		mActivity.startActivityForResult(i, 10009);
	}

	/**
	 * Unpacks the archive on an AsyncTask, using the thread-pool executor from Honeycomb on, the
	 * same way packDownloadsZip starts ZipPacker.
	 */
	@SuppressLint("NewApi")
	private void unPackZipFile(File file){
		ZipUnpacker unpacker = new ZipUnpacker(mActivity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			unpacker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file.getAbsolutePath());
		}else{
			unpacker.execute(file.getAbsolutePath());
		}
	}

	/**
	 * Discards every row and builds a new one for each download, which puts the invariant back
	 * that row i shows dItems entry i. When the list is empty or missing, only the empty-state
	 * text is shown.
	 */
	public void adaptDownloadLayouts(){
		// A download can start before the view exists (MainActivity starts one, then opens this screen).
		if (rootView == null){
			return;
		}
		// The list is replaced rather than cleared, so code still holding the old list keeps the
		// old rows.
		downsLayouts = new ArrayList();

		LinearLayout dLinear = (LinearLayout) rootView.findViewById(R.id.fileListView);
		TextView zeroText = (TextView) rootView.findViewById(R.id.dload_man_dfolders_zero_txt);
		dLinear.removeAllViews();
		if ((appData == null) || (appData.dItems == null) || (appData.dItems.size()<=0)) {
			zeroText.setVisibility(View.VISIBLE);
		}else{
			zeroText.setVisibility(View.GONE);
			for (int i = 0; (i < appData.dItems.size()); i++) {
				DownloadsLayout dLyt = new DownloadsLayout(appData.appContext);
				// One listener per row. While paused, it finds its row by comparing each row with
				// the checkbox's parent, and only expands or collapses that row. Index 0 is used
				// when nothing matches. Otherwise the click changes the selection.
				dLyt.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isPaused){
							int indexNo = 0;
							for (int ui = 0; ui < downsLayouts.size(); ui++){
								if (downsLayouts.get(ui).equals(v.getParent()) == true){
									indexNo = ui;
								}
							}
							Boolean checked = ((DownloadsLayout)(downsLayouts.get(indexNo))).checkBox.isChecked();
							if (checked == false){
								((DownloadsLayout)(downsLayouts.get(indexNo))).checkBox.setChecked(false);
								((DownloadsLayout)(downsLayouts.get(indexNo))).SetCollapsed();
							}else{
								((DownloadsLayout)(downsLayouts.get(indexNo))).checkBox.setChecked(true);
								((DownloadsLayout)(downsLayouts.get(indexNo))).SetExpanded();
							}
						}else{
							// The position comes from the item tagged on the checkbox, so it is
							// the dindex from the last rebuild.
							onDownloadItemCheckChanged(new Integer(((DownloadItem)v.getTag()).dindex), ((CheckBox)v).isChecked());
						}
					}
				});
				DownloadItem dItem = appData.dItems.get(i);
				// dindex follows the position, which removals shift.
				dItem.dindex = i;
				// A finished item gets the finished layout, with its path and the thumbnail
				// folder. Any other item gets the progress layout, with its percentage, sizes and
				// status.
				if (dItem.getStatus() == DownloadStatus.finished){
					dLyt.SetParametersFinished(dItem.fileName, dItem.fileType, dItem.getProgress(), dItem.sdCardPath, appData.folderPathImageThumbs, appData.appContext);
				}else{
					dLyt.SetParameters(dItem.fileName, dItem.fileType, dItem.getProgress(), dItem.getProgressPercentage(), dItem.downloadedSizes, dItem.fileSize, i, dItem.getStatus());
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				dLyt.setLayoutParams(lp);
				// The root and the checkbox are both tagged with the item, so the click handlers
				// can get at it without a position lookup.
				dLyt.rootView.setTag(dItem);
				dLyt.checkBox.setTag(dItem);
				dLyt.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isPaused == false){
							// Tapping a row opens its details, but only while the fragment is
							// resumed.
							openDownloadDetails(((DownloadItem) v.getTag()).dindex);
						}
					}
				});
				downsLayouts.add(dLyt);
				dLinear.addView(dLyt);
			}
		}
	}

	/**
	 * Builds the details panel for position dIndex and records that position for the buttons. The
	 * header container takes weight 1 with height 0, so it fills the space left by the list that
	 * openDownloadDetails hides. It goes in as child 1 of rootView, and the detailed row as child
	 * 2.
	 */
	public void addDownloadHeader(final int dIndex){

			LayoutInflater inflater = (LayoutInflater)appData.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dHeaderLyt = (RelativeLayout) inflater.inflate(R.layout.download_header_layout, null);
			dHeaderLyt.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0 , 1f));
			dHeader = new DownloadHeader(appData.appContext);
			dHeader.appData = appData;
			dHeader.dIndex = dIndex;
			detailedDownloadIndex = dIndex;
			dHeader.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			ImageView playBtn = (ImageView)dHeaderLyt.findViewById(R.id.download_play_btn);
			ImageView deleteBtn = (ImageView)dHeaderLyt.findViewById(R.id.download_delete_btn);
			playBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pauses a running download and resumes any other unfinished one.
					DownloadItem dItem = appData.dItems.get(detailedDownloadIndex);
					if (dItem.isPaused()){
						dItem.startDownload();
					}else{
						dItem.stopDownload();
					}
					((ImageView) v).setImageResource(dItem.isPaused() ? R.drawable.ic_action_play : R.drawable.ic_action_pause);
				}
			});
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same confirmation as the Delete menu item, for the download shown in details.
					new AlertDialog.Builder(getActivity())
					.setTitle(appData.appRes.getString(R.string.delete_confirm_title) + appData.dItems.get(detailedDownloadIndex).fileName)
					.setMessage(appData.appRes.getString(R.string.delete_confirm_text))
					.setPositiveButton(appData.appRes.getString(R.string.del_btn), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the shown download is selected. Details are closed before
							// deleteFromDownloads, which then removes the item and rebuilds the
							// rows.
							selectedDownloadIndexes.clear();
							selectedDownloadIndexes.add(detailedDownloadIndex);
							closeDownloadDetails();
							deleteFromDownloads();
						}
					})
					.setNegativeButton(appData.appRes.getString(R.string.cancel_btn), null)
					.show();
				}
			});
			dHeaderLyt.addView(dHeader,0);
			((LinearLayout)rootView).addView(dHeaderLyt,1);

			// A separate row built for the panel, with its checkbox hidden so it cannot change the
			// selection.
			detailedDownload = new DownloadsLayout(appData.appContext);
			detailedDownload.checkBox.setVisibility(View.GONE);

			DownloadItem dItem = appData.dItems.get(dIndex);
			if (dItem.getStatus() == DownloadStatus.finished){
				detailedDownload.SetParametersFinished(dItem.fileName, dItem.fileType, dItem.getProgress(), dItem.sdCardPath, appData.folderPathImageThumbs, appData.appContext);
			}else{
				detailedDownload.SetParameters(dItem.fileName, dItem.fileType, dItem.getProgress(), dItem.getProgressPercentage(), dItem.downloadedSizes, dItem.fileSize, dIndex, dItem.getStatus());
			}
			detailedDownload.rootView.setTag(dItem);
			// The empty handler makes a tap on the detailed row do nothing.
			detailedDownload.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			((LinearLayout)rootView).addView(detailedDownload,2);
	}

	/**
	 * Moves the selected files that exist on disk to the front of appData.playlist. A path already
	 * in the playlist is moved to the front; a new path is added at the front. For example, with
	 * playlist [x, y], adding y then z gives [y, x] and then [z, y, x].
	 */
	public void addFilesToPlaylist(){
		ArrayList files = new ArrayList();
		for (int i = 0; i < selectedDownloadIndexes.size(); i++){
			File file = new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(i)).sdCardPath);
			if ((file != null) && (file.exists())){
				files.add(file);
			}
		}
		boolean fileFound = false;
		int findedAt = -1;
		for (int i = 0; i < files.size(); i++){
			File file = (File)files.get(i);
			if ((appData.playlist != null) && (file != null)){
				fileFound = false;
				for (int j = 0; j < appData.playlist.size(); j++){
					if (appData.playlist.get(j) != null){
						if (appData.playlist.get(j).filePath.equals(file.getAbsolutePath())){
							fileFound = true;
							findedAt = j;
						}
					}
				}
			}else{
				fileFound = false;
			}
			if (fileFound == false){
				PlaylistItem plItem = new PlaylistItem();
				plItem.filePath = file.getAbsolutePath();
				appData.playlist.add(0, plItem);         
			}else{
				PlaylistItem existingItem = appData.playlist.get(findedAt);
				appData.playlist.remove(findedAt);
				appData.playlist.add(0, existingItem);
			}
			// After any file, findedAt ends at 0, so playListPos becomes 0 whenever at least one
			// file was handled. With no existing files it is left unchanged.
			findedAt = 0;
		}
		if (findedAt != -1){
			appData.playListPos = findedAt;
		}
		// The playlist is saved before the activity is told about the change.
		appData.writePrefs();
		if (myCallback == null){
			myCallback = (MainActivity)getActivity();
		}
		if (myCallback != null){
			myCallback.sendToActivity(null, "addFilesToPlaylist");
		}
	}
	
	/**
	 * Rebuilds the rows only when they are missing or their count differs from dItems. A change
	 * that keeps the count the same is not caught here.
	 */
	public void checkDownloadLayouts(){
		if ((appData == null) || (appData.dItems == null)){
			adaptDownloadLayouts();
		}else{
			// update() relies on this check so that a download added or removed since the last
			// rebuild does not index a row that is not there.
			if ((downsLayouts == null) || (appData.dItems.size() != downsLayouts.size())){
				adaptDownloadLayouts();
			}
		}
	}

	/**
	 * Shows the list again and removes both parts of the details panel that addDownloadHeader
	 * inserted.
	 */
	public void closeDownloadDetails(){
		rootView.findViewById(R.id.dload_man_list_scroll).setVisibility(View.VISIBLE);
		((LinearLayout)rootView).removeView(dHeaderLyt);
		((LinearLayout)rootView).removeView(detailedDownload);
		downloadDetailsOpened = false;
		rootView.invalidate();
	}
	
	/**
	 * Called from onCreateView, onResume and showCalled. An item counts as running when it is
	 * neither completed nor paused.
	 */
	public void downloadDetailsCheck(){
		if ((rootView != null) && (appData != null) && (appData.dItems != null) && (appData.dItems.size() > 0)){
			int activeDownloadCount = 0;
			int activeDownloadIndex = 0;
			for (int i = 0;i < appData.dItems.size(); i++){
				if ((appData.dItems.get(i).isCompleted() == false)&&(appData.dItems.get(i).isPaused() == false)){
					activeDownloadCount++;
					activeDownloadIndex = i;
				}
			}
			// open details automatically when exactly one download is running
			if (activeDownloadCount == 1){
				if (downloadDetailsOpened == false){
					openDownloadDetails(activeDownloadIndex);
				}
			}
		}
	}

	/**
	 * Back closes the details panel only while the fragment is visible. Otherwise the event is
	 * left unhandled for the caller.
	 */
	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		if ((isVisible()) && (downloadDetailsOpened == true)){
			closeDownloadDetails();
			handled = true;
		}
		return handled;
	}

	/**
	 * Rebuilds the options menu from scratch. Refresh (901) is always added. Search is added only
	 * when the publishing-network preference is google. Remove-ads is added only when, in
	 * addition, the minimum-API preference is not 7 and the remove-ads purchase flag is false.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		menu.clear();
		MenuItemCompat.setShowAsAction(menu.add(100, 901, 901, R.string.menu_refresh_btn), MenuItem.SHOW_AS_ACTION_NEVER);

		if ((appData != null) &&
				(PublishingNetworks.google.equals(appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK) ) ) ){
			MenuItemCompat.setShowAsAction(menu.add(100, 902, 902, R.string.menu_search_btn), MenuItem.SHOW_AS_ACTION_NEVER);
		}
		if ((appData != null) &&
				(PublishingNetworks.google.equals(appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK) ) ) &&
				(appData.appPrefs.getInt("pref_app_publishing_min_api_level", ADDef.DEFLT_APP_PUBLISHING_MIN_API_LEVEL) != 7) &&
				(appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED) == false)){
			MenuItemCompat.setShowAsAction(menu.add(100, 909, 909, R.string.removeads_btn), MenuItem.SHOW_AS_ACTION_NEVER);
		}

		// The add-download (301) and player-pause (502) items are only added when an action bar
		// exists. The action bar is styled here each time the menu is built.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {

			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setSubtitle(null);
			actionBar.setTitle(R.string.dload_man_btn);
			actionBar.setBackgroundDrawable(new ColorDrawable(appData.appRes.getColor(R.color.btn_color)));
			// From Lollipop on, the window draws its own status bar background, which is needed
			// for setStatusBarColor to have an effect.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = mActivity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
			}

			MenuItem menuItem = menu.add(300, 301, 301, R.string.add_download_btn);
			menuItem.setIcon(R.drawable.ic_menu_add_button);
			MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			// The pause item only appears while the player state is playing. It is handled as 502
			// in onOptionsItemSelected.
			if ((appData != null) && (appData.playerMode != null) && (appData.playerMode == PlayModeTypes.player_playing)){
				MenuItem menuPlayer = menu.add(500, 502, 502, "Pause");
				menuPlayer.setIcon(R.drawable.ic_menu_pause);
				MenuItemCompat.setShowAsAction(menuPlayer, MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * rootView is assigned before adaptDownloadLayouts runs, because that method returns early
	 * when rootView is null. downloadDetailsCheck runs last so the rows exist when details open.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_dload_man, container, false);

		if (appData == null){
			appData = AD.getInstance(getActivity().getBaseContext());
		}

		// Once dismissed, the info banner stays hidden. The button saves the flag with commit, so
		// it is written before the banner hides.
		if (appData.appPrefs.getBoolean("pref_download_is_download_info_dismissed", ADDef.DEFLT_DOWNLOAD_IS_DOWNLOAD_INFO_DISMISSED) == true){
			rootView.findViewById(R.id.dload_man_dfolders_stayhere_lyt).setVisibility(View.GONE);
		}else{
			rootView.findViewById(R.id.dload_man_dfolders_stayhere_lyt).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.dload_man_dfolders_stayhere_lyt).findViewById(R.id.dload_man_dfolders_stayhere_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appData.appPrefs.edit().putBoolean("pref_download_is_download_info_dismissed", true).commit();
					rootView.findViewById(R.id.dload_man_dfolders_stayhere_lyt).setVisibility(View.GONE);
				}
			});
		}
		adaptDownloadLayouts();
		setHasOptionsMenu(true);

		downloadDetailsCheck();
		
		return rootView;
	}

	/**
	 * Applies one checkbox change and then updates the action mode from the full selection. A
	 * select-all flag is set when the count equals the number of downloads.
	 */
	public void onDownloadItemCheckChanged(Integer dIndex, Boolean isChecked){
		downsSelectedAll = false;
		if (isChecked == true){
			// add does not check for duplicates. The rows are the only caller, and they only
			// report real check changes.
			selectedDownloadIndexes.add(dIndex);
			((DownloadsLayout)(downsLayouts.get(dIndex))).SetExpanded();
		}else{
			((DownloadsLayout)(downsLayouts.get(dIndex))).SetCollapsed();
			// dIndex is an Integer, so this calls remove(Object) and removes the value, not the
			// position. For example, [2, 5] with 5 unchecked becomes [2].
			selectedDownloadIndexes.remove(dIndex);
		}
		if (selectedDownloadIndexes.size() == appData.dItems.size()){
			downsSelectedAll = true;
		}
		// When items remain selected, a menu is chosen again from the new mix. When none remain,
		// the action mode is closed.
		if (selectedDownloadIndexes.size() >= 1 ){
			decideActionMode();
		}else{
			if (myActMode != null){
				myActMode.finish();
			}
		}
	}

	/**
	 * Chooses the menu again without changing the selection. It is used after a download finishes,
	 * so a selected item that just completed gets the finished menu.
	 */
	public void onDownloadItemRefresh(){
		downsSelectedAll = false;
		if (selectedDownloadIndexes.size() == appData.dItems.size()){
			downsSelectedAll = true;
		}
		if (selectedDownloadIndexes.size() >= 1 ){
			decideActionMode();
		}else{
			if (myActMode != null){
				myActMode.finish();
			}
		}
	}

	/**
	 * The managed form also updates the action mode. The unmanaged form only resets rows and
	 * selection.
	 */
	public void onDownloadSelectAllCheckedChange(){
		onDownloadSelectAllCheckedChange(true);
	}

	/**
	 * Checks or unchecks every row to match downsSelectedAll and rebuilds the selection to match:
	 * all positions 0 to size−1, or none. setChecked does not fire the checkbox OnClickListener,
	 * so the rows do not report back into onDownloadItemCheckChanged. Callers that have just
	 * finished the mode pass false.
	 */
	public void onDownloadSelectAllCheckedChange(boolean managed){
		if (downsLayouts != null){
			Boolean checkAll = downsSelectedAll;
			selectedDownloadIndexes.clear();
			for (int i = 0; i < downsLayouts.size(); i++){
				((DownloadsLayout)(downsLayouts.get(i))).checkBox.setChecked(checkAll);
				if (checkAll == true){
					((DownloadsLayout)(downsLayouts.get(i))).SetExpanded();
				}else{
					((DownloadsLayout)(downsLayouts.get(i))).SetCollapsed();
				}
			}
			if (checkAll == true){
				for (int i = 0; i < appData.dItems.size(); i++){
					selectedDownloadIndexes.add(new Integer(i));
				}
			}
		}
		if (managed){
			if (selectedDownloadIndexes.size() >= 1 ){
				decideActionMode();
			}else{
				if (myActMode != null){
					myActMode.finish();
				}
			}
		}
	}

	/**
	 * Runs the tapped contextual action. Most cases act on the selection, finish the mode, reset
	 * the checkboxes with managed false, and then fall through to super. Select-all, rename and
	 * delete return false directly.
	 */
	@Override
	public boolean onMyFragmentActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {

		case 302:
			// Select-all toggles: the first tap checks everything and the second clears everything
			// and finishes the mode.
			downsSelectedAll = !downsSelectedAll;
			onDownloadSelectAllCheckedChange();
			if (downsSelectedAll == false)
				mode.finish();
			return false;
		case 303:
			resumeDownloads();
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
		case 304:
			pauseDownloads();
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
		case 305:
			restartDownloads();
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
			//open
		case 306:
			openFileIntent(new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath).getAbsolutePath());
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
		case 307:
			openFileIntent(new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath).getAbsolutePath());
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
		case 308:
			openFileIntent(new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath).getAbsolutePath());
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
		case 309:
			openFileIntent(new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath).getAbsolutePath());
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
		case 310:
			openFileIntent(new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath).getAbsolutePath());
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
			//share
		case 311:
			shareFileFromDownloads();	
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
			//set as ringtone
		case 312:
			setMusicRingtoneFromFiles(new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath));
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
			//set as notification tone
		case 313:
			setMusicNotificationFromFiles(new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath));
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
			//set as alarm tone
		case 314:
			setMusicAlarmFromFiles(new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath));
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
		case 315:
			setImageWallpaper(new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath).getAbsolutePath());
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
			//zip pack
		case 316:
			packDownloadsZip();
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
			//zip unpack
		case 317:
			unPackZipFile(new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath));
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
			//rename
		case 318:
			// The dialog is only shown while the activity is not finishing, since a dialog cannot
			// be attached to a window that is going away.
			if (!getActivity().isFinishing()){
				File fileToRename = new File(appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).sdCardPath);
				String fName = fileToRename.getName();
				appData.writePrefs();
				// Long names are shortened for the title. For example, a 40-character name becomes
				// its first 30 characters plus "...".
				if (fName.length() > 35){
					fName = fName.substring(0, 30) + "...";
				}
				AlertDialog alertDialog = new AlertDialog.Builder(
						getActivity()).create();

				// Setting Dialog Title
				alertDialog.setTitle( fName);

				// Setting Dialog Message
				alertDialog
				.setMessage(appData.appRes.getString(R.string.file_rename_title));

				final EditText input = new EditText(appData.appContext);
				input.setText(fileToRename.getName());
				// The file is kept in the field's tag so the OK handler renames the file captured
				// here, whatever the selection is by then.
				input.setTag(fileToRename);
				alertDialog.setView(input);

				// Setting OK Button
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,appData.appRes.getString(R.string.ok_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File taggedFile = (File) input.getTag();
						if (taggedFile != null){
							renameFile(taggedFile, input.getText().toString());
						}
					}
				});

				// Setting Cancel Button
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, appData.appRes.getString(R.string.close),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}});

				// Showing Alert Message
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				alertDialog.show();
				// The selection is set after show. It covers the name before the last dot, so
				// "song.mp3" selects "song". A name like ".hidden" (dot at 0) or one without a dot
				// gets everything selected.
				int dotIndex = input.getText().toString().lastIndexOf(".");
				if (dotIndex > 0){
					input.setSelection(0, dotIndex);
				}else{
					input.selectAll();
				}
			}
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			return false;
			//clear
		case 319:
			removeFromDownloads();
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
			// delete
		case 320:
			// The delete confirmation names the file for one item or shows a count for several.
			// This case does not reset the selection itself; confirming calls deleteFromDownloads,
			// which does.
			if (!getActivity().isFinishing()){
				String fName = appData.dItems.get((Integer)selectedDownloadIndexes.get(0)).fileName;
				if (selectedDownloadIndexes.size() > 1){
					fName = selectedDownloadIndexes.size() + " " + appData.appRes.getString(R.string.tag_multiselection_files_selected);
				}
				appData.writePrefs();
				if (fName.length() > 35){
					fName = fName.substring(0, 30) + "...";
				}
				AlertDialog alertDialog = new AlertDialog.Builder(
						getActivity()).create();
				// Setting Dialog Title
				alertDialog.setTitle( appData.appRes.getString(R.string.delete_confirm_title) + fName);
				// Setting Dialog Message
				alertDialog.setMessage( appData.appRes.getString(R.string.delete_confirm_text));
				// Setting OK Button
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, appData.appRes.getString(R.string.del_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteFromDownloads();
					}
				});
				// Setting Cancel Button
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, appData.appRes.getString(R.string.cancel_btn),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}});
				// Showing Alert Message
				alertDialog.show();
				mode.finish();
			}
			return false;
			//play list add
		case 321:
			addFilesToPlaylist();
			mode.finish();
			onDownloadSelectAllCheckedChange(false);
			break;
		}
		return super.onMyFragmentActionItemClicked(mode, item);
	}

	/**
	 * Adds one menu item for each id in actModeItemList; ids not listed are ignored. The order
	 * argument of each add equals its id, so the menu is ordered by id, not by list order.
	 */
	@Override
	public boolean onMyFragmentCreateActionMode(ActionMode mode, Menu menu) {
		for (int i = 0; i < actModeItemList.size(); i++){
			switch ((Integer)actModeItemList.get(i)) 
			{
			case 302:
				MenuItem selectAllBtn = menu.add(300, 302, 302, R.string.select_all);
				selectAllBtn.setIcon(R.drawable.ic_menu_selectall);
				MenuItemCompat.setShowAsAction(selectAllBtn, MenuItem.SHOW_AS_ACTION_ALWAYS);
				break;
			case 303:
				MenuItem resumeBtn = menu.add(300, 303, 303, R.string.resume_button);
				resumeBtn.setIcon(R.drawable.ic_menu_start);
				MenuItemCompat.setShowAsAction(resumeBtn, MenuItem.SHOW_AS_ACTION_IF_ROOM);
				break;
			case 304:
				MenuItem pauseBtn = menu.add(300, 304, 304, R.string.pause_button);
				pauseBtn.setIcon(R.drawable.ic_menu_pause);
				MenuItemCompat.setShowAsAction(pauseBtn, MenuItem.SHOW_AS_ACTION_IF_ROOM);
				break;
			case 305:
				MenuItem restart = menu.add(300, 305, 305, R.string.restart_btn);
				restart.setIcon(R.drawable.ic_menu_refresh);
				MenuItemCompat.setShowAsAction(restart, MenuItem.SHOW_AS_ACTION_IF_ROOM);
				break;
			case 306:
				MenuItem play = menu.add(300, 306, 306, R.string.open_button);
				play.setIcon(R.drawable.ic_menu_play_clip);
				MenuItemCompat.setShowAsAction(play, MenuItem.SHOW_AS_ACTION_ALWAYS);
				break;
			case 307:
				MenuItem open_with = menu.add(300, 307, 307, R.string.pref_open_with);
				MenuItemCompat.setShowAsAction(open_with, MenuItem.SHOW_AS_ACTION_NEVER);
				break;
			case 308:
				MenuItem open_mp4 = menu.add(300, 308, 308, R.string.watch_video);
				open_mp4.setIcon(R.drawable.playlist_ico_video);
				MenuItemCompat.setShowAsAction(open_mp4, MenuItem.SHOW_AS_ACTION_ALWAYS);
				break;
			case 309:
				MenuItem open_jpg = menu.add(300, 309, 309, R.string.view_image);
				open_jpg.setIcon(R.drawable.ic_menu_gallery);
				MenuItemCompat.setShowAsAction(open_jpg, MenuItem.SHOW_AS_ACTION_ALWAYS);
				break;
			case 310:
				MenuItem open_btn = menu.add(300, 310, 310, R.string.open);
				open_btn.setIcon(R.drawable.ic_menu_open_button);
				MenuItemCompat.setShowAsAction(open_btn, MenuItem.SHOW_AS_ACTION_ALWAYS);
				break;
			case 311:
				MenuItem share = menu.add(300, 311, 311, R.string.share_item_btn);
				MenuItemCompat.setShowAsAction(share, MenuItem.SHOW_AS_ACTION_NEVER);
				break;
			case 312:
				MenuItem tone_rington = menu.add(300, 312, 312, R.string.dload_man_set_as_ring_tone);
				MenuItemCompat.setShowAsAction(tone_rington, MenuItem.SHOW_AS_ACTION_NEVER);
				break;
			case 313:
				MenuItem tone_notification = menu.add(300, 313, 313, R.string.dload_man_set_as_notification);
				MenuItemCompat.setShowAsAction(tone_notification, MenuItem.SHOW_AS_ACTION_NEVER);
				break;
			case 314:
				MenuItem tone_alarm = menu.add(300, 314, 314, R.string.dload_man_set_as_alarm);
				MenuItemCompat.setShowAsAction(tone_alarm, MenuItem.SHOW_AS_ACTION_NEVER);
				break;	
			case 315:
				MenuItem set_image_as = menu.add(300, 315, 315, R.string.set_image_as);
				MenuItemCompat.setShowAsAction(set_image_as, MenuItem.SHOW_AS_ACTION_NEVER);
				break;	
			case 316:
				MenuItem zip_file = menu.add(300, 316, 316, R.string.pack_to_zip);
				MenuItemCompat.setShowAsAction(zip_file, MenuItem.SHOW_AS_ACTION_NEVER);
				break;	
			case 317:
				MenuItem unzip = menu.add(300, 317, 317, R.string.unpack_to_folder);
				MenuItemCompat.setShowAsAction(unzip, MenuItem.SHOW_AS_ACTION_NEVER);
				break;	
			case 318:
				MenuItem rename = menu.add(300, 318, 318, R.string.rename);
				MenuItemCompat.setShowAsAction(rename, MenuItem.SHOW_AS_ACTION_NEVER);
				break;	
			case 319:
				MenuItem remove = menu.add(300, 319, 319, R.string.dload_remove_btn);
				MenuItemCompat.setShowAsAction(remove, MenuItem.SHOW_AS_ACTION_NEVER);
				break;	
			case 320:
				MenuItem delete = menu.add(300, 320, 320, R.string.delete_btn);
				MenuItemCompat.setShowAsAction(delete, MenuItem.SHOW_AS_ACTION_NEVER);
				break;	
			case 321:
				MenuItem add_to_playlist = menu.add(300, 321, 321, R.string.main_top_add_to_playlist);
				add_to_playlist.setIcon(R.drawable.ic_menu_friendslist);
				MenuItemCompat.setShowAsAction(add_to_playlist, MenuItem.SHOW_AS_ACTION_ALWAYS);
				break;	
			default:
				break;
			}

		}
		return true;
	}

	/**
	 * Handles add-download (301) and player-pause (502). Every id, including those two, is still
	 * passed to super afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 301:
			if (appData == null) {
				appData = AD.getInstance(getActivity().getBaseContext());
			}
			if ((appData != null)&&(appData.appContext != null)) {
				// Opens the new-download dialog with empty url, fileName, referrer and cookie
				// extras. The flags are passed as strings ("true"), and the user agent comes from
				// appData.
				Intent newDownloadIntent = new Intent(appData.appContext,
						DownloadFileDialog.class);
				newDownloadIntent.setClassName(appData.appContext.getPackageName(), "com.lanvilia.dmfa.downloadmanager.DownloadFileDialog");
				newDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				newDownloadIntent.putExtra("url", "");
				newDownloadIntent.putExtra("fileName", "");
				newDownloadIntent.putExtra("referrer", "");
				newDownloadIntent.putExtra("auth", ".");
				newDownloadIntent.putExtra("cookie", "");
				newDownloadIntent.putExtra("userAgent", appData.getUserAgent());
				newDownloadIntent.putExtra("fromApp", "true");
				newDownloadIntent.putExtra("startNewDownload", "true");
				newDownloadIntent.setData(null);
				mActivity.startActivityForResult(newDownloadIntent, 10004);
			}
			break;
		case 502:
			//player pause
			if (myCallback == null){
				myCallback = (MainActivity)getActivity();
			}
			if (myCallback != null){
				myCallback.sendToActivity(null, "musicPlayerRemoteMediaPause");
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Setting isPaused makes row and checkbox clicks ignore selection until onResume.
	 */
	@Override
	public void onPause() {
		isPaused = true;
		super.onPause();
	}

	/**
	 * Rows are rebuilt on resume because dItems may have changed while the fragment was paused.
	 * The activity is told the screen has loaded only while initialized is false.
	 */
	@Override
	public void onResume() {
		isPaused = false;
		adaptDownloadLayouts();
		downloadDetailsCheck();
		if (initialized == false){
			if (myCallback == null){
				myCallback = (MainActivity)getActivity();
			}
			if (myCallback != null){
				myCallback.sendToActivity(null, "fragmentLoadedDownloads");
			}
		}
		super.onResume();
	}

	/**
	 * Hides the list, inserts the details panel for dIndex and sets the flag. Callers that open
	 * details automatically check downloadDetailsOpened first.
	 */
	public void openDownloadDetails(final int dIndex){
		rootView.findViewById(R.id.dload_man_list_scroll).setVisibility(View.GONE);
		addDownloadHeader(dIndex);
		downloadDetailsOpened = true;
		rootView.invalidate();
	}

	/**
	 * Messages from the activity are not handled here, and the result is always null.
	 */
	@Override
	public Object sendToFragment(Object message, String passedValue) {
		return null;
	}
	
	/**
	 * The running-download check is repeated whenever the fragment is shown again.
	 */
	@Override
	public void showCalled(){
		downloadDetailsCheck();
		super.showCalled();
	}

	/**
	 * Maps a menu type to its menu ids, stores them for onMyFragmentCreateActionMode and starts
	 * the action mode. The multi-item menus always include select-all (302). Single-item menus
	 * include it only when more than one download exists.
	 */
	public void startActionModeType(ActionModTypes actionModTypes){
		ArrayList items = new ArrayList();

		switch (actionModTypes) {
		case downMultiFMusicMenu:
			items.add(302);
			items.add(320);
			items.add(311);
			items.add(316);
			items.add(305);
			items.add(319);
			items.add(321);
			break;
		case downMultiFMenu:
			items.add(302);
			items.add(320);
			items.add(311);
			items.add(316);
			items.add(305);
			items.add(319);
			break;
		case downMultiContinuesMenu:
			items.add(302);
			items.add(320);
			items.add(311);
			items.add(304);
			items.add(305);
			items.add(319);
			break;
		case downMultiPausedMenu:
			items.add(302);
			items.add(320);
			items.add(311);
			items.add(303);
			items.add(305);
			items.add(319);
			break;
		case downMultiDownloadingMenu:
			items.add(302);
			items.add(320);
			items.add(311);
			items.add(303);
			items.add(304);
			items.add(305);
			items.add(319);
			break;
		case downMultiMixedMenu:
			items.add(302);
			items.add(320);
			items.add(311);
			items.add(303);
			items.add(304);
			items.add(305);
			items.add(319);
			break;
		// A single finished music file also gets open-with (307), add-to-playlist (321) and the
		// three tone setters (312, 313, 314).
		case downMusicMenu:
			if (appData.dItems.size() > 1){
				items.add(302);
			}
			items.add(320);
			items.add(311);
			items.add(316);
			items.add(305);
			items.add(319);
			items.add(318);
			items.add(307);
			items.add(321);
			items.add(312);	
			items.add(314);
			items.add(313);	
			break;
		case downVideoMenu:
			if (appData.dItems.size() > 1){
				items.add(302);
			}
			items.add(320);
			items.add(311);
			items.add(316);
			items.add(305);
			items.add(319);
			items.add(318);
			items.add(308);
			break;
		case downImageMenu:
			if (appData.dItems.size() > 1){
				items.add(302);
			}
			items.add(320);
			items.add(311);
			items.add(316);
			items.add(305);
			items.add(319);
			items.add(318);
			items.add(309);
			items.add(315);
			break;
		case downApkMenu:
			if (appData.dItems.size() > 1){
				items.add(302);
			}
			items.add(320);
			items.add(311);
			items.add(316);
			items.add(305);
			items.add(319);
			items.add(318);
			items.add(306);
			break;
		case downOtherMenu:
			if (appData.dItems.size() > 1){
				items.add(302);
			}
			items.add(320);
			items.add(311);
			items.add(316);
			items.add(305);
			items.add(319);
			items.add(318);
			items.add(310);
			break;
		// A finished zip gets unpack (317) as well as the generic open item (310).
		case downZipMenu:
			if (appData.dItems.size() > 1){
				items.add(302);
			}
			items.add(320);
			items.add(311);
			items.add(316);
			items.add(305);
			items.add(319);
			items.add(318);
			items.add(317);
			items.add(310);
			break;
		case downContinuesMenu:
			if (appData.dItems.size() > 1){
				items.add(302);
			}
			items.add(320);
			items.add(311);
			items.add(304);
			items.add(305);
			items.add(319);
			break;
		case downPausedMenu:
			if (appData.dItems.size() > 1){
				items.add(302);
			}
			items.add(320);
			items.add(311);
			items.add(303);
			items.add(305);
			items.add(319);
			break;
		default:
			break;
		}

		// The list must be set before startSupportActionMode, because the mode's create callback
		// reads it.
		actModeItemList = items;
		myActMode = mActivity.startSupportActionMode(myFragmentActionModeCallback);
		if (myActMode != null){
			// The title shows selected count over total downloads, for example "2/5".
			myActMode.setTitle(selectedDownloadIndexes.size() + "/" + appData.dItems.size());
		}
	}

	/**
	 * Receives model events as ObserverData. For downloads, mPosition is a position in dItems. For
	 * file-manager thumbnail events, mString is the path whose thumbnail changed.
	 */
	@Override
	public void update(Observable observable, Object data) {
		ObserverData oData = (ObserverData)data;
		if (oData.mState == ModelStates.downloads){
			if (oData.mAction == LauncherModelActions.downloadUpdate){
				int dataIndex;
				// The rows are checked first so that a download added since the last build has a
				// row before it is indexed.
				checkDownloadLayouts();
				if (downsLayouts != null){
					dataIndex = oData.mPosition;
					// The position is checked against both lists, since it can point past the end
					// after entries were removed.
					if ((dataIndex < appData.dItems.size()) && (dataIndex >= 0) && (dataIndex < downsLayouts.size())){
						DownloadItem dItem = appData.dItems.get(dataIndex);
						((DownloadsLayout)downsLayouts.get(dataIndex)).SetParameters(dItem.fileName, dItem.fileType, dItem.getProgress(), dItem.getProgressPercentage(), dItem.downloadedSizes, dItem.fileSize, dataIndex, dItem.getStatus());
						// notificate
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							downloadNotificate(dItem.fileName, dItem.getProgress(), dItem.fileType);
						}
						// The details panel has its own row, so it is refreshed separately. When
						// the shown download finishes, its play and delete buttons are hidden.
						if ((downloadDetailsOpened == true) && (detailedDownloadIndex == dataIndex)){
							if (dItem.getStatus() == DownloadStatus.finished){
								detailedDownload.SetParametersFinished(dItem.fileName, dItem.fileType, dItem.getProgress(), dItem.sdCardPath, appData.folderPathImageThumbs, appData.appContext);
								ImageView playBtn = (ImageView)dHeaderLyt.findViewById(R.id.download_play_btn);
								ImageView deleteBtn = (ImageView)dHeaderLyt.findViewById(R.id.download_delete_btn);
								playBtn.setVisibility(View.GONE);
								deleteBtn.setVisibility(View.GONE);
								new Handler().postDelayed(new Runnable() {
									public void run() {
										
									}
								}, 3000 );
							}else{
								detailedDownload.SetParameters(dItem.fileName, dItem.fileType, dItem.getProgress(), dItem.getProgressPercentage(), dItem.downloadedSizes, dItem.fileSize, dataIndex, dItem.getStatus());
											
							}
						}
					}
				}
			}else if (oData.mAction == LauncherModelActions.downloadFinished){
				checkDownloadLayouts();
				int dataIndex = oData.mPosition;
				// On completion, the row switches to the finished layout, and
				// onDownloadItemRefresh picks the action-mode menu again for the new status.
				if ((appData.dItems != null) && (downsLayouts != null) && (dataIndex<downsLayouts.size()) && (dataIndex<appData.dItems.size())){
					DownloadItem dItem = appData.dItems.get(dataIndex);
					((DownloadsLayout)downsLayouts.get(dataIndex)).SetParametersFinished(dItem.fileName, dItem.fileType, dItem.getProgress(), dItem.sdCardPath, appData.folderPathImageThumbs, appData.appContext);
					onDownloadItemRefresh();
					if ((downloadDetailsOpened == true) && (detailedDownloadIndex == dataIndex)){
						detailedDownload.SetParametersFinished(dItem.fileName, dItem.fileType, dItem.getProgress(), dItem.sdCardPath, appData.folderPathImageThumbs, appData.appContext);
						ImageView playBtn = (ImageView)dHeaderLyt.findViewById(R.id.download_play_btn);
						ImageView deleteBtn = (ImageView)dHeaderLyt.findViewById(R.id.download_delete_btn);
						playBtn.setVisibility(View.GONE);
						deleteBtn.setVisibility(View.GONE);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								
							}
						}, 3000 );
					}
					// toast
					LayoutInflater inflater = mActivity.getLayoutInflater();
					View layout = inflater.inflate(R.layout.download_finished_layout, (ViewGroup) mActivity.findViewById(R.id.download_finished_layout_root));
					RelativeLayout toastLayout = (RelativeLayout)layout.findViewById(R.id.download_finished_toast_card);
					toastLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
					ImageView toast_icon = (ImageView)layout.findViewById(R.id.download_finished_toast_icon);
					toast_icon.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.flip));
					TextView head_text = (TextView)layout.findViewById(R.id.download_finished_toast_header);
					head_text.setText(dItem.fileName);
					TextView progress_text = (TextView)layout.findViewById(R.id.download_finished_toast_progress);
					layout.setTag(dItem);
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
					Toast myToast = new Toast(appData.appContext);
					// The toast fills the width and sits 50 dp above the bottom, converted to
					// pixels. For example, at density 2.0 that is 100 px.
					myToast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.BOTTOM, 0, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, appData.appRes.getDisplayMetrics())));
					myToast.setDuration(Toast.LENGTH_LONG);
					myToast.setView(layout);
					myToast.show();
					// notificate
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						// Posted under the same hashCode id as the progress notification, so it
						// replaces that notification.
						downloadFinishNotificate(dItem.fileName, dItem.getProgress(), dItem.fileType);
					}
					// play completed sound
					if (appData.appPrefs.getBoolean("pref_download_is_completed_sound_enabled", ADDef.DEFLT_DOWNLOAD_IS_COMPLETED_SOUND_ENABLED)){
						try {
							// create returns null when the sound cannot be prepared, and that case
							// is skipped. Any other failure is caught and only logged.
							MediaPlayer mp = MediaPlayer.create(appData.appContext, R.raw.download_completed_sound);
							if(mp!=null) {
								// The player is released when the sound has played.
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer player) {
										player.release();
									}
								});
								mp.start();
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
					if (myCallback == null){
						myCallback = (MainActivity)getActivity();
					}
					if (myCallback != null){
						// The activity is asked to make a thumbnail for the finished file. The
						// fileThumbImageUpdate branch below refreshes the matching row when that
						// thumbnail is ready.
						myCallback.sendToActivity(dItem.sdCardPath, "startFileThumbCreation");
					}
				}
			}
		}else if (oData.mState == ModelStates.fileManager){
			if (oData.mAction == LauncherModelActions.fileThumbImageUpdate){
				checkDownloadLayouts();
				for (int i = 0; i < downsLayouts.size(); i++){
					// Rows are matched by absolutePath ignoring case, so a thumbnail update
					// reaches every row showing that file.
					if ((downsLayouts != null)&&(downsLayouts.get(i) != null)&&(((DownloadsLayout)downsLayouts.get(i)).absolutePath != null)&&(((DownloadsLayout)downsLayouts.get(i)).absolutePath.equalsIgnoreCase(oData.mString))){
						((DownloadsLayout)downsLayouts.get(i)).updateThumbImage();
					}

				}
			}
		}
	}

}
