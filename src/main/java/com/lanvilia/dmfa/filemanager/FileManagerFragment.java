/*
 * Android fragment that browses device storage and the app's category file lists, and runs file
 * actions from a contextual action mode. Its home page shows a size total for each category and a
 * storage bar. A view state from 0 to 7 picks what is on screen: 0 is home, 1 is folder browsing,
 * and 2 to 7 are the image, video, audio, document, apk and zip lists. Click handlers set that
 * state, fill currentFiles and build rows in pages of 30 through adaptFilesLayouts or
 * showFileList. Row checkboxes fill selectedFileIndexes, which holds positions in currentFiles,
 * and decideActionMode turns the selected file types into a menu whose items delete, rename,
 * share, zip, unzip, play or set sounds. A name search walks the current folder on a worker thread
 * and posts each match back to the UI thread, while deletions prune appData's shared lists.
 */
package com.lanvilia.dmfa.filemanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.browser.MyAutoCompleteTextView;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.filemanager.structs.HomePageRecentFileLayout;
import com.lanvilia.dmfa.filemanager.tools.ZipPacker;
import com.lanvilia.dmfa.filemanager.tools.ZipUnpacker;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.common.MyFileNameFilter;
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
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Observable;

/**
 * Three structures are kept aligned by position: row i in filesLayouts shows currentFiles entry i,
 * and selectedFileIndexes stores those same positions. Code that changes currentFiles is followed
 * by a rebuild of the rows and a cleared selection, so a checkbox or menu item never resolves to
 * the wrong file.
 */
public class FileManagerFragment extends MyFragment 
{
	
  private TextView filesRecentFilesText;
  /**
   * Replaced in onCreateView and read again by fileListAdapterInit, downloadDirectoriesInit and
   * filesHomeClick from the "pref_download_root_download_folder" preference. The default used
   * depends on the SDK level.
   */
  private String rootFolderPath = ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_;
  View rootView;
  private LinearLayout fileManagerHomeLayout;
  MyAutoCompleteTextView searchFileText;
  private LinearLayout fileManagerHomeRecentsLayout;
  private TextView filesFolderParentText;
  private TextView filesFolderCurrentText;
  private LinearLayout folderPathTextArea;
  private LinearLayout fileManagerFilesLayout;
  /**
   * Number of rows already built for the current list, which acts as the paging cursor. It grows
   * by 30 per page and is capped at the list size, and 0 means the next build starts from an empty
   * row container.
   */
  private Integer filesShowed = 0;
  /**
   * The list that row tags, checkbox positions and selectedFileIndexes index into. Depending on
   * the view it holds a folder listing, a copy of fList or search results.
   */
  ArrayList currentFiles;
  /**
   * Source list for showFileList. In category views it is the appData category list itself; in
   * view state 1 it is a fresh listing of currentFolder.
   */
  private ArrayList fList;
  /**
   * The appData recent list for the open category, drawn as the strip of recent tiles when a
   * category list starts at its first page.
   */
  private ArrayList recentList;
  /**
   * Absolute path of the folder whose rows are on screen. adaptFilesLayouts compares it with
   * currentFolder to decide whether to clear the rows and start again at page one.
   */
  private String folderShowed = "";
  File currentFolder;
  /**
   * Lowercased search text. recursiveFileSearch keeps every name whose lowercased form contains
   * it.
   */
  String fileNameFilter;
  /**
   * 0 is home, 1 is device folder browsing, and 2 to 7 are the image, video, audio, document, apk
   * and zip lists. Menus, back handling, scroll paging and refresh all branch on this value.
   */
  int fileManagerViewState = 0;
  /**
   * Row views in the same order as the part of currentFiles that has been paged in.
   * onFileItemCheckChanged and update look rows up here by position or by path.
   */
  private ArrayList filesLayouts;
  /**
   * Select-all toggle state. onFileItemSelectAllCheckedChange reads it to check or clear every
   * row.
   */
  private boolean filesSelectedAll = false;
  private ActionMode myActMode;
  /**
   * Menu item ids chosen by startActionModeType and turned into menu entries by
   * onMyFragmentCreateActionMode when the action mode is created.
   */
  ArrayList actModeItemList;
  /**
   * Boxed Integer positions into currentFiles, kept in the order they were checked. fIndex(0) is
   * therefore the first item checked, and single-item actions act on it.
   */
  private ArrayList selectedFileIndexes = new ArrayList();
  /**
   * Set while a new action mode is being started, so the destroy callback of a mode closed by that
   * start does not clear the selection.
   */
  private boolean dontDestroy = false;
  private LinearLayout deviceStorageLinearLayout;
  private LinearLayout imagesLinearLayout;
  private LinearLayout videosLinearLayout;
  private LinearLayout audioLinearLayout;
  private LinearLayout documentsLinearLayout;
  private LinearLayout apksLinearLayout;
  private LinearLayout zipsLinearLayout;
  /**
   * Paths collected by selectRecursive for packFolderZip, with the folder itself first and then
   * every entry below it.
   */
  private ArrayList folderZipSelectedList;
  private Bundle savedIntanceState;
  
  
  
  /**
   * Builds the overflow entries, the action bar look, an optional pause button, a home button in
   * view state 1 and a collapsible search field. The ids added here (901, 902, 909, 502, 401, 423)
   * are the ones onOptionsItemSelected and the superclass handle.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
  {

	// Clear current menu for new inflation of items
	menu.clear();
	// Add some standard menu items
    MenuItemCompat.setShowAsAction(menu.add(100, 901, 901, R.string.settings), MenuItem.SHOW_AS_ACTION_NEVER);
    
    // appData may not be set yet on an early menu build, so the preference-driven entries are
    // skipped until it is.
    if (appData != null)
    {
      // The feedback entry appears only when the publishing network preference equals
      // PublishingNetworks.google.
      if (appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google))
        MenuItemCompat.setShowAsAction(menu.add(100, 902, 902, R.string.feedback), MenuItem.SHOW_AS_ACTION_NEVER); 
      // The remove-ads entry needs three conditions: the google network, a min API level
      // preference other than 7, and remove-ads not yet purchased.
      if (appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google) &&
          (appData.appPrefs.getInt("pref_app_publishing_min_api_level", ADDef.DEFLT_APP_PUBLISHING_MIN_API_LEVEL) != 7) &&
          (!appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)))
        MenuItemCompat.setShowAsAction(menu.add(100, 909, 909, R.string.remove_ads), MenuItem.SHOW_AS_ACTION_NEVER);
    }
    
	// Action bar settings
    ActionBar actBar = getActionBar();

    // Turns off any custom action bar view left by another screen, so only the title and subtitle
    // set below are shown.
    actBar.setDisplayShowCustomEnabled(false);
    
    actBar.setSubtitle(null);
    actBar.setTitle(R.string.downloader);
    actBar.setBackgroundDrawable(new ColorDrawable(appData.appRes.getColor(R.color.ActionBar_BGColor)));
    // Status bar color for Lollipop and later
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      Window window = mActivity.getWindow();
      // A status bar color set by setStatusBarColor only shows when the window draws the system
      // bar backgrounds and the translucent status flag is off, so the two flags are changed
      // first.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(getResources().getColor(R.color.StatusBar_BGColor));		      
    }

    // Add these menu items in case of media playing
    if (appData.playerMode == PlayModeTypes.player_playing)
    {
      // Id 502 is handled in onOptionsItemSelected, which asks the activity to pause the music
      // player.
      MenuItem item = menu.add(500, 502, 502, "Pause");
      item.setIcon(R.drawable.ic_action_pause);
      MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);    
    }   
    // The home item only makes sense while browsing folders. deviceStorageClicked and
    // homeButtonClicked invalidate the menu so that this branch is run again.
    if (fileManagerViewState == 1)
    {
      MenuItem item = menu.add(400, 401, 401, R.string.home);
      item.setIcon(R.drawable.ic_action_home);
      MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);    
    }    
    // Search is always shown and collapses into the search field set as its action view below.
    MenuItem item = menu.add(400, 423, 423, R.string.search);
    item.setIcon(R.drawable.ic_action_search);
    MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);    
    
	// A new search field is inflated on every menu build, and the searchFileText field always
	// points at the newest one.
	searchFileText = (MyAutoCompleteTextView) mActivity.getLayoutInflater().inflate(R.layout.layout_searchbar, null);
    searchFileText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchFileText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    searchFileText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    searchFileText.setSelectAllOnFocus(true);
    searchFileText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
      {
          if (actionId == EditorInfo.IME_ACTION_SEARCH) 
          {
            // The query is lowercased here because recursiveFileSearch compares it with lowercased
            // file names.
            String query = searchFileText.getText().toString().toLowerCase(Locale.getDefault());
            if (query.length() > 0)
            {
              fileNameFilter = query; 
              filesSearchCall();
              
              InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(searchFileText.getWindowToken(), 0);            
            }
            // The search action is consumed even when the query is empty, so an empty search does
            // nothing and does not fall through to the default IME handling.
            return true;
          }
          return false;
      }
    });
	// The suggestion adapter is built over the list that currentFiles refers to when the menu is
	// created.
	SuggestFileSearchAdapter adapter = new SuggestFileSearchAdapter(mActivity, R.layout.list_search_item, currentFiles);
    searchFileText.addTextChangedListener(new TextWatcher() 
    {
      public void afterTextChanged(Editable s) 
      {
      }
      public void beforeTextChanged(CharSequence s, int start, int count, int after) 
      {
      }
      public void onTextChanged(CharSequence s, int start, int before, int count) 
      {
        // The adapter is given the raw typed text on each change, before any search is run.
        adapter.searchedTxt = s.toString();
      }
    });
    // A threshold of 0 lets suggestions show as soon as the field has focus, even before anything
    // is typed.
    searchFileText.setThreshold(0);
    searchFileText.setAdapter(adapter);	
    searchFileText.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
      {
        // A picked suggestion opens as its row does: a folder is listed, a file is opened.
        File picked = (File) parent.getItemAtPosition(position);
        if (picked.isDirectory())
        {
          onFilesDirectoryClicked(picked);
          filesShowed = 0;
        }
        else
          openFileIntent(picked.getAbsolutePath());
      }
    });    
    // The search field becomes the expandable view of item 423. The expand listener then gives it
    // focus so typing can start at once.
    MenuItemCompat.setActionView(item, searchFileText);
    MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() 
    {
      @Override
      public boolean onMenuItemActionExpand(MenuItem item) 
      {
        // Returning true from both callbacks lets the menu item expand and collapse normally.
        searchFileText.requestFocus();
        return true; // Return true to expand action view
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) 
      {
        return true; // Return true to collapse action view
      }
    });    
    
    super.onCreateOptionsMenu(menu, inflater);
  }  

  /**
   * Sets up the fragment in a fixed order: layout, appData, info panel, root folder, view lookups,
   * the first folder listing and then the first refresh. initViews must run before
   * fileListAdapterInit, because adaptFilesLayouts writes to the path bar views that initViews
   * looks up.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
  {
  
    // Kept on the fragment for later use; nothing else in onCreateView reads it.
    savedIntanceState = savedInstanceState;
		
    // Inflate the layout for this fragment without attaching it to the container
    rootView = inflater.inflate(R.layout.fragment_filemanager, container, false);
      
    // appData may still be null when the view is created first, and every step below reads its
    // preferences and resources.
    if (appData == null)
      appData = AD.getInstance(getActivity().getBaseContext());
    
    // The info panel stays hidden once dismissed, because the dismiss button stores true in this
    // preference.
    if (appData.appPrefs.getBoolean("pref_files_is_files_info_dismissed", ADDef.DEFLT_FILES_IS_FILES_INFO_DISMISSED))
      rootView.findViewById(R.id.filesFragmentInfoLayout).setVisibility(View.GONE);
    else
    {
      rootView.findViewById(R.id.filesFragmentInfoLayout).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.filesFragmentInfoLayout).findViewById(R.id.infoDismissButton).setOnClickListener(new View.OnClickListener() 
      {
        @Override public void onClick(View v) 
        {
          // commit() writes the flag to storage synchronously before the panel is hidden.
          appData.appPrefs.edit().putBoolean("pref_files_is_files_info_dismissed", true).commit();
          rootView.findViewById(R.id.filesFragmentInfoLayout).setVisibility(View.GONE);
        } 
      });
    }
    
    // Froyo and later take their default root path from appData, older versions from ADDef. The
    // stored preference wins in both cases.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
      rootFolderPath = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
    else
      rootFolderPath = appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
    // initViews wires the listeners and fileListAdapterInit lists the root folder into
    // currentFiles and builds the first rows.
    initViews();    
    fileListAdapterInit();
    
    // Needed so that onCreateOptionsMenu runs for this fragment.
    setHasOptionsMenu(true);
    
    // With the view state still 0, this refresh fills the home page through fileManagerHomeUpdate.
    filesUpdateCall();
    
    return rootView;
  }
  
  /**
   * Fills the home page in three parts: size labels for six categories, the device storage text
   * and bar, and the strip of recent files. It reads sizes and lists from appData and does not
   * recompute them.
   */
  @SuppressWarnings("unchecked")
  private void fileManagerHomeUpdate()
  {
    String scale;
    float sizeToCompare;
    // Each category label divides by 1024 while the value is above 500, at most three times, and
    // prints two decimals with no space before the unit. For example, imageFilesSize 3,000,000
    // becomes 2929.69 KB, then 2.86, so the label reads "2.86MB".
    if (appData.imageFiles != null)
    {
      scale = "Byte";
      sizeToCompare = appData.imageFilesSize;
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "KB";
      }
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "MB";
      }
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "GB";
      }
      ((TextView) this.fileManagerHomeLayout.findViewById(R.id.filesFileManagerImagesSize)).setText(String.format("%.2f", sizeToCompare) + scale);
    }
    if (appData.videoFiles != null)
    {
      scale = "Byte";
      sizeToCompare = appData.videoFilesSize;
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "KB";
      }
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "MB";
      }
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "GB";
      }
      ((TextView) this.fileManagerHomeLayout.findViewById(R.id.filesFileManagerVideosSize)).setText(String.format("%.2f", sizeToCompare) + scale);
    }
    if (appData.audioFiles != null)
    {
      scale = "Byte";         
      sizeToCompare = appData.audioFilesSize;
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "KB";
      }
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "MB";
      }
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "GB";
      }
      ((TextView) this.fileManagerHomeLayout.findViewById(R.id.filesFileManagerAudioSize)).setText(String.format("%.2f", sizeToCompare) + scale);
    }
    if (appData.documentFiles != null)
    {
      scale = "Byte";
      sizeToCompare = appData.documentFilesSize;
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "KB";
      }
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "MB";
      }
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "GB";
      }
      ((TextView) this.fileManagerHomeLayout.findViewById(R.id.filesFileManagerDocumentsSize)).setText(String.format("%.2f", sizeToCompare) + scale);
    }
    if (appData.apkFiles != null)
    {
      scale = "Byte";
      sizeToCompare = appData.apkFilesSize;
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "KB";
      }
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "MB";
      }
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "GB";
      }
      ((TextView) this.fileManagerHomeLayout.findViewById(R.id.filesFileManagerApkSize)).setText(String.format("%.2f", sizeToCompare) + scale);
    }
    if (appData.zipFiles != null)
    {
      scale = "Byte";
      sizeToCompare = appData.zipFilesSize;
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "KB";
      }
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "MB";
      }
      if (sizeToCompare > 500)
      {
        sizeToCompare = sizeToCompare / 1024;
        scale = "GB";
      }
      ((TextView) this.fileManagerHomeLayout.findViewById(R.id.filesFileManagerZipSize)).setText(String.format("%.2f", sizeToCompare) + scale);
    }
    // Space of the primary and secondary storage paths is added together. Either path is skipped
    // when its environment variable is absent.
    long totalSpace = 0;
    long totalFreeSpace = 0;
    // File.getTotalSpace and getFreeSpace exist from API 9 (Gingerbread). Older devices hide the
    // storage text and bar in the else branch.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
    {
      String primaryPath = System.getenv("EXTERNAL_STORAGE");            
      if (primaryPath != null)
      {
        File primaryPathFile = new File(primaryPath);
        totalSpace = totalSpace + primaryPathFile.getTotalSpace();
        totalFreeSpace = totalFreeSpace + primaryPathFile.getFreeSpace();
      }
      String secondaryPath = System.getenv("SECONDARY_STORAGE");
      if (secondaryPath != null)
      {
        File secondaryPathFile = new File(secondaryPath);
        totalSpace = totalSpace + secondaryPathFile.getTotalSpace();
        totalFreeSpace = totalFreeSpace + secondaryPathFile.getFreeSpace();
      }            
      // Used space that none of the six categories account for. For example, total 32 GiB with 12
      // GiB free gives 20 GiB used; if the categories hold 8 GiB, this is 12 GiB.
      long otherDownloadSpace = (totalSpace - totalFreeSpace) - appData.imageFilesSize - appData.videoFilesSize - appData.audioFilesSize - appData.documentFilesSize - appData.apkFilesSize - appData.zipFilesSize;
      LinearLayout freeSizeAreaLayout = (LinearLayout) this.fileManagerHomeLayout.findViewById(R.id.filesHomeStorageAreaLayout);
      // The weight sum is the whole capacity, while the seven weights below add up to the used
      // space. The part of the sum they leave unassigned matches free space, 12 of 32 GiB in the
      // example.
      freeSizeAreaLayout.setWeightSum(totalSpace);
      
      View freeSpaceView = this.fileManagerHomeLayout.findViewById(R.id.filesHomeStorageFreeSpace);
      LinearLayout.LayoutParams oParams = (LinearLayout.LayoutParams) freeSpaceView.getLayoutParams();
      oParams.weight = otherDownloadSpace;
      freeSpaceView.setLayoutParams(oParams);

      View imagesSpaceView = this.fileManagerHomeLayout.findViewById(R.id.filesHomeStorageImages);
      LinearLayout.LayoutParams oParamsImages = (LinearLayout.LayoutParams) imagesSpaceView.getLayoutParams();
      oParamsImages.weight = appData.imageFilesSize;
      imagesSpaceView.setLayoutParams(oParamsImages);
      
      View videosSpaceView = this.fileManagerHomeLayout.findViewById(R.id.filesHomeStorageVideos);
      LinearLayout.LayoutParams oParamsVideos = (LinearLayout.LayoutParams) videosSpaceView.getLayoutParams();
      oParamsVideos.weight = appData.videoFilesSize;
      videosSpaceView.setLayoutParams(oParamsVideos);

      View audioSpaceView = this.fileManagerHomeLayout.findViewById(R.id.filesHomeStorageAudio);
      LinearLayout.LayoutParams oParamsAudio = (LinearLayout.LayoutParams) audioSpaceView.getLayoutParams();
      oParamsAudio.weight = appData.audioFilesSize;
      audioSpaceView.setLayoutParams(oParamsAudio);
      
      View documentsSpaceView = this.fileManagerHomeLayout.findViewById(R.id.filesHomeStorageDocuments);
      LinearLayout.LayoutParams oParamsDocuments = (LinearLayout.LayoutParams) documentsSpaceView.getLayoutParams();
      oParamsDocuments.weight = appData.documentFilesSize;
      documentsSpaceView.setLayoutParams(oParamsDocuments);
      
      View apkSpaceView = this.fileManagerHomeLayout.findViewById(R.id.filesHomeStorageApk);
      LinearLayout.LayoutParams oParamsApk = (LinearLayout.LayoutParams) apkSpaceView.getLayoutParams();
      oParamsApk.weight = appData.apkFilesSize;
      apkSpaceView.setLayoutParams(oParamsApk);

      View zipSpaceView = this.fileManagerHomeLayout.findViewById(R.id.filesHomeStorageZip);
      LinearLayout.LayoutParams oParamsZip = (LinearLayout.LayoutParams) zipSpaceView.getLayoutParams();
      oParamsZip.weight = appData.zipFilesSize;
      zipSpaceView.setLayoutParams(oParamsZip);
      
      TextView storageInfo = (TextView) this.fileManagerHomeLayout.findViewById(R.id.filesFileManagerDeviceStorageSize);
      // The unit is picked from the total, and the used value is divided by the same factor, so
      // both numbers share one unit. For example, 20 GiB used of 32 GiB gives "20.00GB / 32.00GB".
      float availableSpaceToCompare = totalSpace;
      float usedSpaceToCompare = totalSpace - totalFreeSpace;
      scale = "Byte";
      if (availableSpaceToCompare > 500)
      {
        availableSpaceToCompare = availableSpaceToCompare / 1024;
        usedSpaceToCompare = usedSpaceToCompare / 1024;
        scale = "KB";
      }
      if (availableSpaceToCompare > 500)
      {
        availableSpaceToCompare = availableSpaceToCompare / 1024;
        usedSpaceToCompare = usedSpaceToCompare / 1024;
        scale = "MB";
      }
      if (availableSpaceToCompare > 500)
      {
        availableSpaceToCompare = availableSpaceToCompare / 1024;
        usedSpaceToCompare = usedSpaceToCompare / 1024;
        scale = "GB";
      }
      storageInfo.setText(String.format("%.2f", usedSpaceToCompare) + scale + " / " + String.format("%.2f", availableSpaceToCompare) + scale);   
    }
    else // below Gingerbread
    {
      ((TextView) this.fileManagerHomeLayout.findViewById(R.id.filesFileManagerDeviceStorageSize)).setVisibility(View.GONE);
      ((LinearLayout) this.fileManagerHomeLayout.findViewById(R.id.filesHomeStorageAreaLayout)).setVisibility(View.GONE);
    }    
    
    // The recent strip is rebuilt from scratch on each home refresh, with one fixed-size tile per
    // appData.recentFiles entry.
    fileManagerHomeRecentsLayout = (LinearLayout) this.rootView.findViewById(R.id.recent_files_layout);    
    fileManagerHomeRecentsLayout.removeAllViews();
    for (int i = 0; i < appData.recentFiles.size(); i++)
    {
      HomePageRecentFileLayout layout = new HomePageRecentFileLayout(appData.appContext);
      layout.SetParameters(appData.recentFiles.get(i));
      layout.rootView.setOnClickListener(new android.view.View.OnClickListener() 
      {
        @Override
        public void onClick(View v) 
        {
          // Check if it is a folder and fill it in the layout
          File fileClicked = ((HomePageRecentFileLayout) v.getParent()).fileObj;
          // listFiles returns null for a plain file or an unreadable path. In that case the tile
          // click lists nothing and the view does not change.
          File[] files = fileClicked.listFiles(new MyFileNameFilter());
          if (files != null && files.length > 1)
  		  {
  	        // Directories sort before files, and names compare without case. Sorting is skipped
  	        // for fewer than two entries.
  	        Arrays.sort(files, new Comparator<File>()
  	        {
                @Override
                public int compare(File object1, File object2) 
                {
                  if (object1.isDirectory() && !object2.isDirectory())
                    return -100;
                  else if (!object1.isDirectory() && object2.isDirectory())
                    return 100;
                  return object1.getName().toLowerCase(Locale.getDefault()).compareToIgnoreCase(object2.getName().toLowerCase(Locale.getDefault()));
                }
  	        });
  		  }
   		  // currentFiles is emptied even when the listing fails, but currentFolder is only
   		  // replaced on success.
   		  currentFiles.clear();
  		  if (files != null)
  		  {
  			String[] itemSizes = new String[files.length];    		  
  			// Collect file sizes
  			for (int x = 0; x < files.length; x++) 
  			{
  			  if (files[x].isDirectory())
  				itemSizes[x] = "...";
  			  else
  			    itemSizes[x] = getFileSize(files[x]);
  			  currentFiles.add(files[x]);
  			}
            // currentFolder changes only after a successful listing, so the path bar and rows
            // always describe the same folder. The device storage view is shown for it.
            currentFolder = fileClicked;
            // deviceStorageClicked switches to view state 1 and lists currentFolder again into
            // fList and currentFiles, then adaptFilesLayouts sets the path bar for the new folder.
            deviceStorageClicked();
            adaptFilesLayouts(true);
  		  }
        }
      });
      layout.rootView.setClickable(true);
      // Tiles are 80 by 120 dp, converted to pixels with the display metrics so they keep their
      // size across screen densities.
      LinearLayout.LayoutParams oParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, appData.appRes.getDisplayMetrics()));
      oParams.setMargins(0, 0, 0, 0);
      layout.setLayoutParams(oParams);
      fileManagerHomeRecentsLayout.addView(layout);
    }       
  }

  /**
   * Scales the byte length by 1024 while it is above 500, up to TB. A value between 500 and 1023
   * of one unit is therefore shown as a fraction of the next unit.
   */
  private String getFileSize(File file) 
  {
    float size = file.length();
    String fileSize = "B";
    if (size > 500)
    {
      fileSize = "KB";
      size = size / 1024;
      if (size > 500)
      {
    	fileSize = "MB";
        size = size / 1024;
        if (size > 500)
        {
          fileSize = "GB";
          size = size / 1024;
          if (size > 500)
          {
            fileSize = "TB";
            size = size / 1024;
          }
        }
      }
    }
    // Truncates to one decimal instead of rounding. For example, 600 bytes gives 0.586 and then
    // "0.5 KB", and 1,572,864 bytes gives 1536 KB and then "1.5 MB".
    size = ((int)(size * 10)) / (float)10;
    return size + " " + fileSize;
  }

  /**
   * Looks up the path bar, home tiles and list containers, and wires scroll, path bar and category
   * click listeners. It must run before any method that touches folderPathTextArea or the category
   * layouts.
   */
  private void initViews() 
  {
    filesFolderParentText = (TextView) rootView.findViewById(R.id.File_Line1_parent);
    filesFolderCurrentText = (TextView) rootView.findViewById(R.id.File_Line1_current);
    filesRecentFilesText = (TextView) rootView.findViewById(R.id.recent_files_text);
	
	MyScrollView scrollingMainLayout;
	scrollingMainLayout = (MyScrollView) rootView.findViewById(R.id.scrollingLayoutId);

	// Handles two jobs on each scroll change: showing or hiding the path bar by scroll direction,
	// and loading the next page when the list bottom is reached.
	scrollingMainLayout.setOnScroolChangedListener(new MyScrollView.OnScrollChangedListener() 
	{
      @Override
      public void onScrollPositionChanged(View currentView) 
      {
        float[] deltaScroll = ((MyScrollView) currentView).getDeltaScroll();
        // Only changes of more than 1.01 in the first delta value toggle the path bar, so small
        // movements leave it as it is.
        if (deltaScroll[0] > 1.01)
          folderPathTextArea.setVisibility(View.VISIBLE);
        else if (deltaScroll[0] < -1.01)
          folderPathTextArea.setVisibility(View.GONE);
        // At the bottom, a list whose rows stop at a page end gets its next page of 30.
        if (!currentView.canScrollVertically(1) && fileManagerViewState > 0 && filesShowed == filesLayouts.size() && filesShowed < currentFiles.size())
        {
          // The page test above needs filesShowed to equal the number of rows built, which is true
          // only after a full page. Folder browsing pages through currentFiles with
          // adaptFilesLayouts(false), and category lists page through fList with showFileList.
          if (fileManagerViewState == 1)
            adaptFilesLayouts(false);
          else
            showFileList();
        }
      }
	});    

	folderPathTextArea = (LinearLayout) rootView.findViewById(R.id.folderPathTextId);
	// Tapping the path bar moves up one level. currentFolder changes only after the parent listing
	// succeeds, so a failed listing leaves the view as it was.
	folderPathTextArea.setOnClickListener(new android.view.View.OnClickListener() 
	{
      @Override
      public void onClick(View v) 
      {
        // Move up to the parent folder
        File[] files = currentFolder.getParentFile().listFiles(new MyFileNameFilter());
        if (files != null && files.length > 1)
		{
	      //sort array of files alphabetically with directories first
		  Arrays.sort(files, new Comparator<File>()
	      {
            @Override
            public int compare(File object1, File object2) 
            {
              if (object1.isDirectory() && !object2.isDirectory())
                return -100;
              else if (!object1.isDirectory() && object2.isDirectory())
                return 100;
              return object1.getName().toLowerCase(Locale.getDefault()).compareToIgnoreCase(object2.getName().toLowerCase(Locale.getDefault()));
            }
	      });
		}
        if (files != null)
        {
		  currentFiles.clear();
		  String[] itemSizes = new String[files.length];			  
		  // Collect file sizes
		  for (int i = 0; i < files.length; i++) 
		  {
		    if (files[i].isDirectory())
			  itemSizes[i] = "...";
		    else
			  itemSizes[i] = getFileSize(files[i]);
			currentFiles.add(files[i]);
		  }
            // The folder changes after currentFiles is refilled, so adaptFilesLayouts shows the
            // parent's name and the parent's entries together.
            currentFolder = currentFolder.getParentFile();
            adaptFilesLayouts(true);
        }
      }
	});    
	
    fileManagerFilesLayout = (LinearLayout) rootView.findViewById(R.id.fileManagerFSFilesLayout);
    fileManagerHomeLayout = (LinearLayout) rootView.findViewById(R.id.fileManagerFSHomeLayout);
    deviceStorageLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filesFileManagerDeviceStorage);
    // Each home tile only forwards to its click method. Those methods switch to the files layout
    // and set the view state.
    deviceStorageLinearLayout.setOnClickListener(new android.view.View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
        deviceStorageClicked();
      }
    });    
    imagesLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filesFileManagerImages);
    imagesLinearLayout.setOnClickListener(new android.view.View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
        imagesCategoryClicked();
      }
    });    
    videosLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filesFileManagerVideos);
    videosLinearLayout.setOnClickListener(new android.view.View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
        videosCategoryClicked();
      }
    });    
    audioLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filesFileManagerAudio);
    audioLinearLayout.setOnClickListener(new android.view.View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
        audioCategoryClicked();
      }
    });    
    documentsLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filesFileManagerDocuments);
    documentsLinearLayout.setOnClickListener(new android.view.View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
        documentsCategoryClicked();
      }
    });    
    apksLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filesFileManagerApk);
    apksLinearLayout.setOnClickListener(new android.view.View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
        apksCategoryClicked();
      }
    });    
    zipsLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filesFileManagerZip);
    zipsLinearLayout.setOnClickListener(new android.view.View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
        zipsCategoryClicked();
      }
    });        
  }

  /**
   * Shows the apk category. fList is the shared appData list, and showFileList copies it into
   * currentFiles, so edits to that copy leave appData unchanged.
   */
  final void apksCategoryClicked()
  {
    fileManagerHomeLayout.setVisibility(View.GONE);
    fileManagerFilesLayout.setVisibility(View.VISIBLE);
    fList = appData.apkFiles;
    recentList = appData.recentApkFiles;
    filesShowed = 0;
    fileManagerViewState = 6;
    filesRecentFilesText.setText("Recent Apk Files");
    showFileList();
  }

  /**
   * Audio category, view state 4; otherwise the same as apksCategoryClicked.
   */
  final void audioCategoryClicked()
  {
    fileManagerHomeLayout.setVisibility(View.GONE);
    fileManagerFilesLayout.setVisibility(View.VISIBLE);
    fList = appData.audioFiles;
    recentList = appData.recentAudioFiles;
    filesShowed = 0;
    fileManagerViewState = 4;
    filesRecentFilesText.setText("Recent Audio Files");
    showFileList();
  }

  /**
   * Deletes every selected entry that still exists, then resets the selection and refreshes the
   * current view. It runs from the confirm dialog of menu item 417.
   */
  final void deleteFromFiles() 
  {
    ArrayList<File> toDeleteFolders = new ArrayList<File>();
    for (int i = 0; i < selectedFileIndexes.size(); i++)
    {
      // All targets are collected before anything is deleted. deleteRecursive removes files from
      // currentFiles, which would shift the positions that fIndex reads.
      File oFile = (File) currentFiles.get(fIndex(i));
      if (oFile != null && oFile.exists())
      {
        // With exactly one selected item the toast names it; with several, one count toast is
        // shown after the loop.
        if (selectedFileIndexes.size() == 1)
          Toast.makeText(mActivity, appData.appRes.getString(R.string.deleted) + ((File) currentFiles.get(fIndex(0))).getName(), Toast.LENGTH_SHORT).show();
        toDeleteFolders.add(oFile);
      }
    }
    for (int x = 0; x < toDeleteFolders.size(); x++)
    {
      deleteRecursive(toDeleteFolders.get(x));
    }
    if (selectedFileIndexes.size() > 1)
      Toast.makeText(mActivity, appData.appRes.getString(R.string.deleted) + (selectedFileIndexes.size() + " " + appData.appRes.getString(R.string.pp2_files)), Toast.LENGTH_SHORT).show();
    // Clearing the selection and re-running select-all with the toggle off also ends the action
    // mode, because no selection is left.
    selectedFileIndexes.clear();
    filesSelectedAll = false;
    onFileItemSelectAllCheckedChange();
    // appData.writePrefs() runs after deleteFromLists has changed appData's lists, and
    // filesUpdateCall then rebuilds whatever view state is active.
    appData.writePrefs();
    filesUpdateCall();
  }
  
  /**
   * Removes a deleted path from every appData category and recent list, and from this fragment's
   * currentFiles, fList and recentList. File.equals compares paths, so an equal File built
   * elsewhere matches.
   */
  private void deleteFromLists(File file)
  {
    if (appData.audioFiles != null && appData.audioFiles.contains(file))
      appData.audioFiles.remove(file);
    if (appData.recentAudioFiles != null && appData.recentAudioFiles.contains(file))
      appData.recentAudioFiles.remove(file);
    if (appData.videoFiles != null && appData.videoFiles.contains(file))
      appData.videoFiles.remove(file);
    if (appData.recentVideoFiles != null && appData.recentVideoFiles.contains(file))
      appData.recentVideoFiles.remove(file);
    if (appData.imageFiles != null && appData.imageFiles.contains(file))
      appData.imageFiles.remove(file);
    if (appData.recentImageFiles != null && appData.recentImageFiles.contains(file))
      appData.recentImageFiles.remove(file);
    if (appData.apkFiles != null && appData.apkFiles.contains(file))
      appData.apkFiles.remove(file);
    if (appData.recentApkFiles != null && appData.recentApkFiles.contains(file))
      appData.recentApkFiles.remove(file);
    if (appData.documentFiles != null && appData.documentFiles.contains(file))
      appData.documentFiles.remove(file);
    if (appData.recentDocumentFiles != null && appData.recentDocumentFiles.contains(file))
      appData.recentDocumentFiles.remove(file);
    if (appData.zipFiles != null && appData.zipFiles.contains(file))
      appData.zipFiles.remove(file);
    if (appData.recentZipFiles != null && appData.recentZipFiles.contains(file))
      appData.recentZipFiles.remove(file);
    if (appData.recentFiles != null && appData.recentFiles.contains(file))
      appData.recentFiles.remove(file);
    if (currentFiles != null && currentFiles.contains(file))
      currentFiles.remove(file);
    if (fList != null && fList.contains(file))
      fList.remove(file);
    if (recentList != null && recentList.contains(file))
      recentList.remove(file);
  }
  
  /**
   * Deletes only the first selected entry, recursively, for the folder delete item 419. It then
   * resets the selection and refreshes the same way as deleteFromFiles.
   */
  final void deleteFromLongPressedFolder() 
  {
    File oFile = (File) currentFiles.get(fIndex(0));
    if (oFile != null && oFile.exists())    
      deleteRecursive(oFile);
    // The name is read from the File object, which still holds its path after the delete.
    Toast.makeText(mActivity, appData.appRes.getString(R.string.deleted) + oFile.getName(), Toast.LENGTH_SHORT).show();
    selectedFileIndexes.clear();
    filesSelectedAll = false;
    onFileItemSelectAllCheckedChange();
    appData.writePrefs();
    filesUpdateCall();
  }
    
  /**
   * Switches to folder browsing, view state 1, for currentFolder. The path bar is shown and the
   * bottom divider hidden; homeButtonClicked restores the divider.
   */
  final void deviceStorageClicked()
  {
    fileManagerHomeLayout.setVisibility(View.GONE);
    fileManagerFilesLayout.setVisibility(View.VISIBLE);
    fileManagerViewState = 1;
    // Rebuilds the options menu so onCreateOptionsMenu adds the home item for state 1.
    appData.mActivity.invalidateOptionsMenu();
    folderPathTextArea.setVisibility(View.VISIBLE);
    rootView.findViewById(R.id.bottomDividingLine).setVisibility(View.GONE);
    // fList gets a fresh sorted listing of currentFolder, and showFileList then copies it into
    // currentFiles.
    fList = filesUpdateCalled();
    filesShowed = 0;
    // In state 1 the recent strip is not rebuilt, because showFileList rebuilds it only for states
    // above 1.
    filesRecentFilesText.setText("Recent Files");

    showFileList();
  }

  /**
   * Document category, view state 5; otherwise the same as apksCategoryClicked.
   */
  final void documentsCategoryClicked()
  {
    fileManagerHomeLayout.setVisibility(View.GONE);
    fileManagerFilesLayout.setVisibility(View.VISIBLE);
    fList = appData.documentFiles;
    recentList = appData.recentDocumentFiles;
    filesShowed = 0;
    fileManagerViewState = 5;
    filesRecentFilesText.setText("Recent Document Files");
    showFileList();
  }

  /**
   * Maps a position in the selection to a position in currentFiles. For example, with selection
   * [5, 2], fIndex(0) is 5, the first item checked.
   */
  private Integer fIndex(Integer index)
  {
    return (Integer) selectedFileIndexes.get(index);
  }
  
  /**
   * Returns the extension with its dot, lowercased, or "." when the name has no dot; it never
   * returns null. A query after "?" is cut first, but only when "?" is not the first character.
   * Then anything from "%" or "/" is cut. Examples: "Clip.MP4?x=1" gives ".mp4", "a.b/c" gives
   * ".b" and "x.tar.gz" gives ".gz".
   */
  private String fileExt(String url) 
  {
    // "none" is returned only for a null input. Every other path ends in "." or an extension.
    String ext = "none";
    
    if (url != null)
    {
      if (url.indexOf("?")>0) 
        url = url.substring(0,url.indexOf("?"));
      // A name with no dot gives ".", so callers' substring(1) gives an empty extension rather
      // than failing.
      if (url.lastIndexOf(".") == -1) 
        ext = ".";
      else
      {
    	if (url.lastIndexOf(".") != -1)
		{
          ext = url.substring(url.lastIndexOf("."));
          if (ext.indexOf("%")>-1) 
            ext = ext.substring(0,ext.indexOf("%"));
          if (ext.indexOf("/")>-1) 
            ext = ext.substring(0,ext.indexOf("/"));
          ext = ext.toLowerCase(Locale.getDefault());
		} 
       }
     }
    return ext;
  }

  /**
   * Returns to the home page, view state 0. It hides the path bar, rebuilds the recent strip and
   * refreshes the menu so the home item goes away. Unlike fileManagerHomeUpdate, it does not
   * recompute sizes or the storage bar.
   */
  private void homeButtonClicked() 
  {
    fileManagerHomeLayout.setVisibility(View.VISIBLE);
    fileManagerFilesLayout.setVisibility(View.GONE);
    fileManagerViewState = 0;
    folderPathTextArea.setVisibility(View.GONE);
    appData.mActivity.invalidateOptionsMenu();

    fileManagerHomeRecentsLayout.removeAllViews();
    filesRecentFilesText.setText("Recent Files");
    for (int i = 0; i < appData.recentFiles.size(); i++)
    {
      HomePageRecentFileLayout layout = new HomePageRecentFileLayout(appData.appContext);
      layout.SetParameters(appData.recentFiles.get(i));
      layout.rootView.setOnClickListener(new android.view.View.OnClickListener() 
      {
        @Override
        public void onClick(View v) 
        {
          // Check if it is a folder and show its content
          Object fileClicked = ((HomePageRecentFileLayout) v.getParent()).fileObj;
          // A tile opens only when its path is a directory. Plain recent files do nothing here.
          if (fileClicked.toString() != null)
          {
            File touchedFile = new File(fileClicked.toString());
            if (touchedFile.isDirectory())
            {
              currentFolder = touchedFile;
              deviceStorageClicked();
            }
          }
        }
      });
      layout.rootView.setClickable(true);
      LinearLayout.LayoutParams oParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, appData.appRes.getDisplayMetrics()));
      oParams.setMargins(0, 0, 0, 0);
      layout.setLayoutParams(oParams);
      fileManagerHomeRecentsLayout.addView(layout);
    }    
    // Restores the divider that deviceStorageClicked hides.
    rootView.findViewById(R.id.bottomDividingLine).setVisibility(View.VISIBLE);
  }
  
  final void imagesCategoryClicked()
  {
    fileManagerHomeLayout.setVisibility(View.GONE);
    fileManagerFilesLayout.setVisibility(View.VISIBLE);
    fList = appData.imageFiles;
    recentList = appData.recentImageFiles;
    filesShowed = 0;
    fileManagerViewState = 2;
    filesRecentFilesText.setText("Recent Image Files");
    showFileList();
  }

  /**
   * Returns true when the extension's MIME type has the major type "video". It also returns true
   * for a ".ts" name, but only when the map knows some MIME type for "ts", because the .ts test
   * sits inside the null check.
   */
  final boolean isVideo(File oFile) 
  {
    String url = null;
    boolean isVideoFlag = false;
    
    if (oFile != null)
    {
      url = oFile.getName();
    
      if (url != null)
	  {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        
        if (mime != null && fileExt(url) != null)
        {
          String minetype = mime.getMimeTypeFromExtension(fileExt(url).substring(1));
          // substring up to "/" takes the major type, for example "video" from "video/mp4".
          if (minetype != null && 
              (minetype.substring(0, minetype.indexOf("/")).equalsIgnoreCase("video") ||
               (fileExt(url) != null && fileExt(url).equalsIgnoreCase(".ts"))))
            isVideoFlag = true;
        }
	  }
    }

    return isVideoFlag;
  }

  /**
   * Asks the system to view the file through a file Uri, typed by its extension. If no app handles
   * it, the catch shows a toast asking the user to install one.
   */
  final void openFileIntent(String filePath) 
  {
    File oFile = new File(filePath);
    if (oFile != null)
    {
		try
		{	  
	      Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
	      MimeTypeMap mime = MimeTypeMap.getSingleton();
	      String mimeType = mime.getMimeTypeFromExtension(fileExt(oFile.getAbsolutePath()).substring(1));
	      myIntent.setDataAndType(Uri.fromFile(oFile), mimeType);
	      // Request code 10003 goes back to the activity's onActivityResult.
	      mActivity.startActivityForResult(myIntent, 10003);
	    } 
		catch (ActivityNotFoundException e) 
		{
		  e.printStackTrace();        
		  Toast.makeText(mActivity, appData.appRes.getString(R.string.please_install_an_application), Toast.LENGTH_SHORT).show();
		}
    }
  }

  /**
   * Zips every selected entry's path. The parent of the first selected entry is passed to
   * ZipPacker as its second argument.
   */
  @SuppressLint("NewApi")
  private void packFilesZip() 
  {
    String[] folderList = new String[selectedFileIndexes.size()];
    for (int k = 0; k < selectedFileIndexes.size(); k++)
    {
      folderList[k] = ((File) currentFiles.get(fIndex(k))).getAbsolutePath();
    }
    
    ZipPacker zipPacker = new ZipPacker(mActivity, ((File) currentFiles.get(fIndex(0))).getParent());
    // Before Honeycomb, execute() already runs on a pool. From Honeycomb on, execute() runs tasks
    // one at a time, so the thread-pool executor is requested so a pack does not wait behind other
    // AsyncTasks.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
    {
      zipPacker.execute(folderList);
    } 
    else 
    {
      zipPacker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, folderList);
    }
  }

  /**
   * Zips the first selected folder as a flat list of the folder and every entry below it, as
   * collected by selectRecursive.
   */
  @SuppressLint("NewApi")
  private void packFolderZip() 
  {
    // A new list per call, so paths from an earlier folder zip are not packed again.
    folderZipSelectedList = new ArrayList();
    folderZipSelectedList.clear();
    // selectRecursive adds the selected folder first, so ZipPacker names the archive after it.
    selectRecursive((File) currentFiles.get(fIndex(0)));

    String[] folderList = new String[folderZipSelectedList.size()];
    for (int k = 0; k < folderZipSelectedList.size(); k++)
    {
      folderList[k] = ((File) folderZipSelectedList.get(k)).getAbsolutePath();
    }
    
    ZipPacker zipPacker = new ZipPacker(mActivity, ((File) currentFiles.get(fIndex(0))).getParent());
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
    {
      zipPacker.execute(folderList);
    } 
    else 
    {
      zipPacker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, folderList);
    }
  }
  
  /**
   * Depth-first name search under currentFile, run on the worker thread started by
   * filesSearchCall. Matching is a plain substring test on lowercased names. For example, filter
   * "mp" matches "Camp.jpg" and "song.MP3".
   */
  final void recursiveFileSearch(File currentFile) 
  {
    // Each recursive call has its own catch. A failure inside one subfolder prints its stack trace
    // and ends only that subfolder's walk, and the parent's loop goes on.
    try 
    {
      if (currentFile != null) 
      {
    	if (currentFile.isDirectory())
    	{
          File[] files = currentFile.listFiles(new MyFileNameFilter());
          if (files != null) 
          {
            for (int i = 0; i < files.length; i++) 
            {
              if (files[i].getName().toLowerCase(Locale.getDefault()).contains(fileNameFilter))
              {
                // currentFiles grows on the UI thread, where the row for this entry is built
                // too. A matching directory is both listed and searched further.
                final File addFile = files[i];
                mActivity.runOnUiThread(new Runnable()
                {
                  @Override
                  public void run() 
                  {
                    currentFiles.add(addFile);
                    addSearchResult(addFile);
                  }
                });                
              }
              if (files[i].isDirectory()) 
              {
                recursiveFileSearch(files[i]);
              }
            }
          }
    	}
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  /**
   * Renames in place within the same parent folder. renameTo returns false on failure, and the
   * list is refreshed either way.
   */
  final void renameFile(File oFile, String fileName) 
  {
    // Path separators are stripped so the new name cannot point into another folder. For example,
    // "a/b.txt" becomes "ab.txt".
    fileName = fileName.replace("/", "");
    fileName = fileName.replace("\\", "");

    File newFile = new File(oFile.getParent() + "/" + fileName);
    oFile.renameTo(newFile);
    filesUpdateCall();
    adaptFilesLayouts(true);
    appData.writePrefs();
  }
  
  /**
   * Same as renameFile but without the extra adaptFilesLayouts call; filesUpdateCall alone
   * rebuilds the current view.
   */
  private void renameFolder(File oFile, String folderName) 
  {    
    folderName = folderName.replace("/", "");
    folderName = folderName.replace("\\", "");

    File newFolder = new File(oFile.getParent() + "/" + folderName);
    oFile.renameTo(newFolder);
    filesUpdateCall();
    appData.writePrefs();
  }

  /**
   * downloadDirectoriesInit makes sure the currently stored root exists. Then the chosen folder's
   * path is stored as the new root through AD.applyPrefs.
   */
  private void setDownloadMainFolder(File oFile) 
  {
    downloadDirectoriesInit();
    AD.applyPrefs(appData.appPrefs.edit().putString("pref_download_root_download_folder", oFile.getAbsolutePath()));
    appData.writePrefs();
  }

  /**
   * Offers the image to any app that accepts ACTION_ATTACH_DATA through a chooser, with the MIME
   * type both in the intent and in a "mimeType" extra.
   */
  private void setImageWallpaper(String imageFile) 
  {
    File oFile = new File(imageFile);
    if (oFile != null)
    {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      String mimeType = mime.getMimeTypeFromExtension(fileExt(oFile.getAbsolutePath()).substring(1));
      Uri uri = Uri.fromFile(oFile);
      
      Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
      intent.setDataAndType(uri, mimeType);
      intent.putExtra("mimeType", mimeType);

      // Request code 10008 goes back to the activity.
      mActivity.startActivityForResult(Intent.createChooser(intent, getText(R.string.choose_wallpaper)), 10008);
    }
  }

  /**
   * The 50 ms delay lets the view be attached and focusable before focus is requested and the
   * keyboard is forced open. The Handler posts to the looper of the calling thread.
   */
  public static void setKeyboardFocus(final EditText editText) 
  {
    (new Handler()).postDelayed(new Runnable() 
    {
      public void run() 
      {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }, 50);
  }

  /**
   * Registers the file as a fresh MediaStore audio row flagged for every sound use, and makes it
   * the default alarm. Notification and ringtone defaults are pointed at the new row only if they
   * already played a file of this name.
   */
  @SuppressWarnings("unused")
  private void setMusicAlarmFromFiles(File oFile) 
  {
    if (oFile != null)
    {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      String mimeType = mime.getMimeTypeFromExtension(fileExt(oFile.getAbsolutePath()).substring(1));
	  ContentValues values = new ContentValues();
	  values.put(MediaStore.MediaColumns.DATA, oFile.getAbsolutePath());
	  values.put(MediaStore.MediaColumns.TITLE, oFile.getName());
	  values.put(MediaStore.MediaColumns.SIZE, oFile.length());
	  values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
	  values.put(MediaStore.Audio.Media.ARTIST, appData.appRes.getString(R.string.music));
	  values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	  values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	  values.put(MediaStore.Audio.Media.IS_ALARM, true);
	  values.put(MediaStore.Audio.Media.IS_MUSIC, true);   
	  // getContentUriForPath picks the internal or external audio table from the file's path.
	  Uri uri = MediaStore.Audio.Media.getContentUriForPath(oFile.getAbsolutePath()); 
	  
	  //Before Removing the Selected Ringtone see if we have it on any other Positions to Replace
	  Ringtone defaultAlarmFile = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
	  Ringtone defaultNotificationFile = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	  Ringtone defaultRingtoneFile = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
	  String defaultAlarmFileName = "";
	  String defaultNotificationFileName = "";
	  String defaultRingtoneFileName = "";
	  if (defaultAlarmFile != null)
	  {
	    defaultAlarmFileName = defaultAlarmFile.getTitle(mActivity);
	    // A ringtone title in the form "Name (file.mp3)" is cut to the text between the first "("
	    // and the last ")", giving "file.mp3", so it can be compared with the file name. A title
	    // without both brackets is compared as it is.
	    if (defaultAlarmFileName.indexOf("(") != -1 && defaultAlarmFileName.lastIndexOf(")") != -1)
	      defaultAlarmFileName = defaultAlarmFileName.substring(defaultAlarmFileName.indexOf("(") + 1, defaultAlarmFileName.lastIndexOf(")"));
	  }
	  if (defaultNotificationFile != null)
	  {
	    defaultNotificationFileName = defaultNotificationFile.getTitle(mActivity);
	    if (defaultNotificationFileName.indexOf("(") != -1 && defaultNotificationFileName.lastIndexOf(")") != -1)
	      defaultNotificationFileName = defaultNotificationFileName.substring(defaultNotificationFileName.indexOf("(") + 1, defaultNotificationFileName.lastIndexOf(")"));
	  }
	  if (defaultRingtoneFile != null)
	  {
	    defaultRingtoneFileName = defaultRingtoneFile.getTitle(mActivity);
	    if (defaultRingtoneFileName.indexOf("(") != -1 && defaultRingtoneFileName.lastIndexOf(")") != -1)
	      defaultRingtoneFileName = defaultRingtoneFileName.substring(defaultRingtoneFileName.indexOf("(") + 1, defaultRingtoneFileName.lastIndexOf(")"));
	  }
	  boolean isDefaultAlarmFile = false;
	  boolean isDefaultNotificationFile = false;
	  boolean isDefaultRingtoneFile = false;
	  if (defaultAlarmFileName.equals(oFile.getName()))
	    isDefaultAlarmFile = true;
	  if (defaultNotificationFileName.equals(oFile.getName()))
	    isDefaultNotificationFile = true;
	  if (defaultRingtoneFileName.equals(oFile.getName()))
	    isDefaultRingtoneFile = true;
	  
	  // Remove the existing MediaStore entry of this file before inserting it again
      mActivity.getContentResolver().delete(uri, MediaStore.Audio.Media.DATA + "=?", new String[] { oFile.getAbsolutePath() });

	  uri = mActivity.getContentResolver().insert(uri, values); // value holds all info about mp3/ogg/ or which ever song
	  // The alarm default is set to the new row on every call.
	  RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_ALARM, uri);
	  if (isDefaultNotificationFile)
	    RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_NOTIFICATION, uri);
	  if (isDefaultRingtoneFile)
	    RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_RINGTONE, uri);
	  
      Toast.makeText(mActivity, appData.appRes.getString(R.string.alarm_ringtone_set_to), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Same steps as setMusicAlarmFromFiles, but the notification default is always set, while alarm
   * and ringtone follow the file only if they already used it.
   */
  @SuppressLint("NewApi")
  private void setMusicNotificationFromFiles(File oFile) 
  {
    if (oFile != null)
    {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      String mimeType = mime.getMimeTypeFromExtension(fileExt(oFile.getAbsolutePath()).substring(1));
	  ContentValues values = new ContentValues();
	  values.put(MediaStore.MediaColumns.DATA, oFile.getAbsolutePath());
	  values.put(MediaStore.MediaColumns.TITLE, oFile.getName());
	  values.put(MediaStore.MediaColumns.SIZE, oFile.length());
	  values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
	  values.put(MediaStore.Audio.Media.ARTIST, appData.appRes.getString(R.string.music));
	  values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	  values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	  values.put(MediaStore.Audio.Media.IS_ALARM, true);
	  values.put(MediaStore.Audio.Media.IS_MUSIC, true);   
	  Uri uri = MediaStore.Audio.Media.getContentUriForPath(oFile.getAbsolutePath()); 
	  
	  //Before Removing the Selected Ringtone see if we have it on any other Positions to Replace
	  Ringtone defaultAlarmFile = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
	  Ringtone defaultNotificationFile = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	  Ringtone defaultRingtoneFile = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
	  String defaultAlarmFileName = "";
	  String defaultNotificationFileName = "";
	  String defaultRingtoneFileName = "";
	  if (defaultAlarmFile != null)
	  {
	    defaultAlarmFileName = defaultAlarmFile.getTitle(mActivity);
	    if (defaultAlarmFileName.indexOf("(") != -1 && defaultAlarmFileName.lastIndexOf(")") != -1)
	      defaultAlarmFileName = defaultAlarmFileName.substring(defaultAlarmFileName.indexOf("(") + 1, defaultAlarmFileName.lastIndexOf(")"));
	  }
	  if (defaultNotificationFile != null)
	  {
	    defaultNotificationFileName = defaultNotificationFile.getTitle(mActivity);
	    if (defaultNotificationFileName.indexOf("(") != -1 && defaultNotificationFileName.lastIndexOf(")") != -1)
	      defaultNotificationFileName = defaultNotificationFileName.substring(defaultNotificationFileName.indexOf("(") + 1, defaultNotificationFileName.lastIndexOf(")"));
	  }
	  if (defaultRingtoneFile != null)
	  {
	    defaultRingtoneFileName = defaultRingtoneFile.getTitle(mActivity);
	    if (defaultRingtoneFileName.indexOf("(") != -1 && defaultRingtoneFileName.lastIndexOf(")") != -1)
	      defaultRingtoneFileName = defaultRingtoneFileName.substring(defaultRingtoneFileName.indexOf("(") + 1, defaultRingtoneFileName.lastIndexOf(")"));
	  }
	  boolean isDefaultAlarmFile = false;
	  boolean isDefaultNotificationFile = false;
	  boolean isDefaultRingtoneFile = false;
	  if (defaultAlarmFileName.equals(oFile.getName()))
	    isDefaultAlarmFile = true;
	  if (defaultNotificationFileName.equals(oFile.getName()))
	    isDefaultNotificationFile = true;
	  if (defaultRingtoneFileName.equals(oFile.getName()))
	    isDefaultRingtoneFile = true;
	  
	  // Remove the existing MediaStore entry of this file before inserting it again
      mActivity.getContentResolver().delete(uri, MediaStore.Audio.Media.DATA + "=?", new String[] { oFile.getAbsolutePath() });

	  uri = mActivity.getContentResolver().insert(uri, values); // value holds all info about mp3/ogg/ or which ever song
	  if (isDefaultAlarmFile)
        RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_ALARM, uri);
	  // Set on every call; this is the sound this action is for.
	  RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_NOTIFICATION, uri);
	  if (isDefaultRingtoneFile)
	    RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_RINGTONE, uri);
	  
      Toast.makeText(mActivity, appData.appRes.getString(R.string.notification_ringtone_set_to), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Same steps as setMusicAlarmFromFiles, but the ringtone default is always set, while alarm and
   * notification follow the file only if they already used it.
   */
  @SuppressLint("NewApi")
  private void setMusicRingtoneFromFiles(File oFile) 
  {
    if (oFile != null)
    {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      String mimeType = mime.getMimeTypeFromExtension(fileExt(oFile.getAbsolutePath()).substring(1));
	  ContentValues values = new ContentValues();
	  values.put(MediaStore.MediaColumns.DATA, oFile.getAbsolutePath());
	  values.put(MediaStore.MediaColumns.TITLE, oFile.getName());
	  values.put(MediaStore.MediaColumns.SIZE, oFile.length());
	  values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
	  values.put(MediaStore.Audio.Media.ARTIST, appData.appRes.getString(R.string.music));
	  values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	  values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	  values.put(MediaStore.Audio.Media.IS_ALARM, true);
	  values.put(MediaStore.Audio.Media.IS_MUSIC, true);   
	  Uri uri = MediaStore.Audio.Media.getContentUriForPath(oFile.getAbsolutePath()); 
	  
	  //Before Removing the Selected Ringtone see if we have it on any other Positions to Replace
	  Ringtone defaultAlarmFile = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
	  Ringtone defaultNotificationFile = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	  Ringtone defaultRingtoneFile = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
	  String defaultAlarmFileName = "";
	  String defaultNotificationFileName = "";
	  String defaultRingtoneFileName = "";
	  if (defaultAlarmFile != null)
	  {
	    defaultAlarmFileName = defaultAlarmFile.getTitle(mActivity);
	    if (defaultAlarmFileName.indexOf("(") != -1 && defaultAlarmFileName.lastIndexOf(")") != -1)
	      defaultAlarmFileName = defaultAlarmFileName.substring(defaultAlarmFileName.indexOf("(") + 1, defaultAlarmFileName.lastIndexOf(")"));
	  }
	  if (defaultNotificationFile != null)
	  {
	    defaultNotificationFileName = defaultNotificationFile.getTitle(mActivity);
	    if (defaultNotificationFileName.indexOf("(") != -1 && defaultNotificationFileName.lastIndexOf(")") != -1)
	      defaultNotificationFileName = defaultNotificationFileName.substring(defaultNotificationFileName.indexOf("(") + 1, defaultNotificationFileName.lastIndexOf(")"));
	  }
	  if (defaultRingtoneFile != null)
	  {
	    defaultRingtoneFileName = defaultRingtoneFile.getTitle(mActivity);
	    if (defaultRingtoneFileName.indexOf("(") != -1 && defaultRingtoneFileName.lastIndexOf(")") != -1)
	      defaultRingtoneFileName = defaultRingtoneFileName.substring(defaultRingtoneFileName.indexOf("(") + 1, defaultRingtoneFileName.lastIndexOf(")"));
	  }
	  boolean isDefaultAlarmFile = false;
	  boolean isDefaultNotificationFile = false;
	  boolean isDefaultRingtoneFile = false;
	  if (defaultAlarmFileName.equals(oFile.getName()))
	    isDefaultAlarmFile = true;
	  if (defaultNotificationFileName.equals(oFile.getName()))
	    isDefaultNotificationFile = true;
	  if (defaultRingtoneFileName.equals(oFile.getName()))
	    isDefaultRingtoneFile = true;
	  
	  // Remove the existing MediaStore entry of this file before inserting it again
      mActivity.getContentResolver().delete(uri, MediaStore.Audio.Media.DATA + "=?", new String[] { oFile.getAbsolutePath() });

	  uri = mActivity.getContentResolver().insert(uri, values); // value holds all info about mp3/ogg/ or which ever song
	  if (isDefaultAlarmFile)
        RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_ALARM, uri);
	  if (isDefaultNotificationFile)
	    RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_NOTIFICATION, uri);
	  // Set on every call; this is the sound this action is for.
	  RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_RINGTONE, uri);
	  
      Toast.makeText(mActivity, appData.appRes.getString(R.string.ringtone_set_to), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shares one file with ACTION_SEND, or several with ACTION_SEND_MULTIPLE. Each shared file is
   * given as a file Uri, and its name goes into the text and subject extras.
   */
  private void shareFileFromFiles() 
  {
    if (selectedFileIndexes.size() == 1)
    {
      try
      {
        File oFile = (File) currentFiles.get(fIndex(0));
        String detailsBody = oFile.getName();
        String title = appData.appRes.getString(R.string.share_description) + " " + oFile.getName();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(oFile));
        intent.putExtra(Intent.EXTRA_TEXT, detailsBody);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimetype = "file/*";
        if (mime != null && fileExt(oFile.getName()) != null)
          mimetype = mime.getMimeTypeFromExtension(fileExt(oFile.getName()).substring(1));
        intent.setType(mimetype);
        mActivity.startActivityForResult(intent, 10009);
      }
      catch (Exception e)
      {
        Toast.makeText(mActivity, appData.appRes.getString(R.string.please_install_an_application), Toast.LENGTH_SHORT).show();
      }
    }
    else if (selectedFileIndexes.size() > 1)
    {
      // For several files, the text lists one name per line and the subject joins names with "|".
      // For example, a.jpg and b.jpg give "a.jpg|b.jpg|".
      final Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND_MULTIPLE);

      ArrayList<Uri> listOfFiles = new ArrayList<Uri>();
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      String mimetype = "text/plain";
      String detailsBody = "";
      String title = "";
      for (int i = 0; i < selectedFileIndexes.size(); i++)
      {
        File oFile = (File) currentFiles.get(fIndex(i));
        listOfFiles.add(Uri.fromFile(oFile));
        detailsBody = detailsBody + oFile.getName() + "\n";
        title = title + oFile.getName() + "|";
        String mimetypeSelected = mime.getMimeTypeFromExtension(fileExt(oFile.getName()).substring(1));
        if (mimetypeSelected == null)
          mimetypeSelected = "file/*";
        if (!mimetype.equals("text/plain") && !mimetype.equals(mimetypeSelected))
          mimetype = "file/*";
        else
          mimetype = mimetypeSelected;
      }
      intent.putExtra(Intent.EXTRA_STREAM, listOfFiles);
      intent.putExtra(Intent.EXTRA_TEXT, detailsBody);
      intent.putExtra(Intent.EXTRA_SUBJECT, appData.appRes.getString(R.string.share_description) + title);
      intent.setType(mimetype);
      mActivity.startActivityForResult(intent, 10009);
    }
  }
  
  /**
   * Runs the unzip on the thread-pool executor from Honeycomb on, for the same reason as
   * packFilesZip.
   */
  @SuppressLint("NewApi") 
  private void unPackZipFile(File zipFile) 
  {
    ZipUnpacker zipUnpacker = new ZipUnpacker(mActivity);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
    {
      zipUnpacker.execute(zipFile.getAbsolutePath());
    } 
    else 
    {
      zipUnpacker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zipFile.getAbsolutePath());
    }    
  }

  /**
   * Video category, view state 3; otherwise the same as apksCategoryClicked.
   */
  final void videosCategoryClicked() 
  {
    fileManagerHomeLayout.setVisibility(View.GONE);
    fileManagerFilesLayout.setVisibility(View.VISIBLE);
    fList = appData.videoFiles;
    recentList = appData.recentVideoFiles;
    filesShowed = 0;
    fileManagerViewState = 3;
    filesRecentFilesText.setText("Recent Video Files");
    showFileList();
  }
  
  /**
   * Archive category, view state 7; otherwise the same as apksCategoryClicked.
   */
  final void zipsCategoryClicked()
  {
    fileManagerHomeLayout.setVisibility(View.GONE);
    fileManagerFilesLayout.setVisibility(View.VISIBLE);
    fList = appData.zipFiles;
    recentList = appData.recentZipFiles;
    filesShowed = 0;
    fileManagerViewState = 7;
    filesRecentFilesText.setText("Recent Archive Files");
    showFileList();
  }

  /**
   * Builds rows for currentFiles in folder-browsing mode, one page of up to 30 per call. Passing
   * true, or a folder different from folderShowed, starts over. The method ends by resetting the
   * selection and asking the activity to build thumbnails for the folder.
   */
  public void adaptFilesLayouts(boolean newFolderStarted)
  {
    // The path bar shows the parent folder's name and the current folder's name, as in "Download /
    // Music".
    filesFolderParentText.setText(currentFolder.getParentFile().getName());
    filesFolderCurrentText.setText(" / " + currentFolder.getName());
    folderPathTextArea.setVisibility(View.VISIBLE);
    LinearLayout dFilesLayout = (LinearLayout) rootView.findViewById(R.id.dfiles);
    TextView noFilesText = (TextView) rootView.findViewById(R.id.nofilesfound);
   	// Paging continues only when the caller passes false and the same folder is still shown. Any
   	// other call clears the rows, the page cursor and filesLayouts.
   	if (newFolderStarted || !folderShowed.equals(currentFolder.getAbsolutePath()))
   	{
     	folderShowed = currentFolder.getAbsolutePath();
       	filesShowed = 0;
        dFilesLayout.removeAllViews();
       	this.filesLayouts = new ArrayList();
   	}
   	// A page is built only when entries are left beyond filesShowed; otherwise nothing is added.
   	if (currentFiles.size() > 0 && currentFiles.size() > filesShowed)
	{
      noFilesText.setVisibility(View.GONE);
      // Show the next page of at most 30 items
      for (int i = filesShowed; i < currentFiles.size() && i < filesShowed + 30; i++) 
      {
        String fileName = ((File) currentFiles.get(i)).getName();

        FilesLayout thisLayout = new FilesLayout(mActivity);
        // The checkbox reads its position from the row's root view tag, which is the index i of
        // the file in currentFiles.
        thisLayout.checkBox.setOnClickListener(new android.view.View.OnClickListener() 
        {
          @Override public void onClick(View v) 
          {
            // Get file position of this layout then check the current files to the start of end param
            FilesLayout parentLayout = (FilesLayout) v.getParent();
            Boolean isChecked = ((CheckBox) v).isChecked();
            Integer position = (Integer) parentLayout.rootView.getTag();
            onFileItemCheckChanged(position, isChecked);
          }
        });
        thisLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        if (((File) currentFiles.get(i)).isDirectory())
        {
          // Folders and files get the same tags: the index into currentFiles on both the root view
          // and the checkbox.
          thisLayout.rootView.setTag(i);
          thisLayout.checkBox.setTag(i);
        }
        else
        {
          thisLayout.rootView.setTag(i);
          thisLayout.checkBox.setTag(i);
        }
        thisLayout.rootView.setOnClickListener(new android.view.View.OnClickListener() 
        {
          @Override public void onClick(View v) 
          {
            // Check if it is a folder and fill it in the layout
            FilesLayout parentLayout = (FilesLayout) v.getParent();
            Integer position = (Integer) parentLayout.rootView.getTag();
            // The row's index is looked up in currentFiles at click time, so it must still match
            // the list the rows were built from.
            if (((File) currentFiles.get(position)).isDirectory())
            {
              onFilesDirectoryClicked((File) currentFiles.get(position));
              filesShowed = 0;
            }
            else
            {
              openFileIntent(((File) currentFiles.get(position)).getAbsolutePath());
            }
          }
        });
          
        fileName.toLowerCase(Locale.getDefault());
        if (((File) currentFiles.get(i)).isDirectory())
        {
          String[] children = ((File) currentFiles.get(i)).list();
          thisLayout.SetParameters(fileName, ((File) currentFiles.get(i)).length(), FileTypes.folder, ((File) currentFiles.get(i)).isDirectory(), ((File) currentFiles.get(i)).getAbsolutePath(), children != null ? children.length : 0, appData.folderPathImageThumbs);
        }
        else
        {
          MimeTypeMap mime = MimeTypeMap.getSingleton();
          String minetype = "none/none";
          if (mime != null && fileExt(fileName) != null)
            minetype = mime.getMimeTypeFromExtension(fileExt(fileName).substring(1));
          minetype = minetype != null ? minetype.substring(0, minetype.indexOf("/")) : "none";
          // Picks the row icon type in this order: audio MIME gives music, then video MIME or
          // ".ts" gives video, then image MIME gives image, then ".apk" gives apk and ".zip" gives
          // zip, and everything else is other. For example, "song.mp3" with "audio/mpeg" gives
          // music.
          FileTypes fileType = minetype.equalsIgnoreCase("audio") ? FileTypes.music : ((minetype.equalsIgnoreCase("video") || (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".ts"))) ? FileTypes.video : (minetype.equalsIgnoreCase("image") ? FileTypes.image : (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".apk") ? FileTypes.apk : (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".zip") ? FileTypes.zip : FileTypes.other))));
          thisLayout.SetParameters(fileName, ((File) currentFiles.get(i)).length(), fileType, ((File) currentFiles.get(i)).isDirectory(), ((File) currentFiles.get(i)).getAbsolutePath(), 0, appData.folderPathImageThumbs);
        }
        filesLayouts.add(thisLayout);
        dFilesLayout.addView(thisLayout);          
      }
      // The cursor moves a full page and is then capped. For example, with 75 entries it goes 30,
      // 60, 90, and 90 is capped to 75, after which the scroll listener stops paging.
      filesShowed = filesShowed + 30;
      if (filesShowed > currentFiles.size())
        filesShowed = currentFiles.size();
	} 
    else
    {
      // The empty-folder text shows only when the first page finds nothing, not when later pages
      // run out.
      if (filesShowed == 0)
        noFilesText.setVisibility(View.VISIBLE);
    }
   	// A rebuilt list starts with no selection. With the toggle off, this clears
   	// selectedFileIndexes and ends any action mode.
   	filesSelectedAll = false;
    onFileItemSelectAllCheckedChange();
   			
    if (myCallback == null)
      myCallback = (MainActivity) getActivity();
    if (myCallback != null)
    {
      // The activity is told the folder path so it can start making thumbnails. Finished
      // thumbnails come back through update as fileThumbImageUpdate.
      myCallback.sendToActivity(currentFolder.getAbsolutePath(), "startFileThumbCreation");
    }
  }
  
  /**
   * Moves each selected existing file to the top of appData.playlist, adding new entries as
   * needed, and points playListPos at the top. For example, with [X, Y] and selection A then Y, A
   * gives [A, X, Y], then Y moves to give [Y, A, X], and the position becomes 0.
   */
  public void addFilesToPlaylist() 
  {
    ArrayList<File> listOfFiles = new ArrayList<File>();
    
    for (int index = 0; index < selectedFileIndexes.size(); index++) 
    {
      File oFile = (File) currentFiles.get(fIndex(index));
      if (oFile != null && oFile.exists())
        listOfFiles.add(oFile);
    }
    
    // -1 means no file was processed, and playListPos then stays as it was.
    int position = -1;
    for (int index = 0; index < listOfFiles.size(); index++) 
    {
      File oFile = listOfFiles.get(index);
      
      boolean found = false;
      if (appData.playlist != null && oFile != null)
      {
        for (int i = 0; i < appData.playlist.size(); i++)
        {
          // When a path appears more than once, position ends at its last match, and that entry is
          // the one moved.
          if (appData.playlist.get(i) != null && appData.playlist.get(i).filePath.equals(oFile.getAbsolutePath()))
          {
            found = true;
            position = i;
          }
        }
      }
      // If the item is not already in the playlist add it to the top
      if (!found)
      {
        PlaylistItem oItem = new PlaylistItem();
        oItem.filePath = oFile.getAbsolutePath();
        appData.playlist.add(0, oItem);
      }
      // If it already exists move it to the top
      else
      {
        PlaylistItem oItem = appData.playlist.get(position);
        appData.playlist.remove(position);
        appData.playlist.add(0, oItem);
      }
      // After any file is placed, the newest top entry is at index 0.
      position = 0;
    }
    // Update now the current playing item in the player
    if (position != -1)
      appData.playListPos = position;
    appData.writePrefs();

    if (myCallback == null)
      myCallback = (MainActivity) getActivity();
    if (myCallback != null)
    {
      // The activity is told that the playlist changed.
      myCallback.sendToActivity(null, "addFilesToPlaylist");
    }
  }
  
  /**
   * This fragment takes no messages from the activity through this path and always returns null.
   */
  @Override
  public Object sendToFragment(Object object, String string) 
  {
    return null;
  }

  /**
   * Fills actModeItemList with the menu ids for the given selection type, then starts the support
   * action mode. Its title shows the count, such as "2/15" for two of fifteen entries.
   */
  public void startActionModeType(ActionModTypes actionType) 
  {
  	// If a mode is already showing, starting a new one finishes it, and its destroy callback runs
  	// then. This flag keeps that callback from clearing the selection being shown.
  	dontDestroy = true;
    actModeItemList = new ArrayList();
  	if (actionType == ActionModTypes.fileFolderMenu)      	      
      {
      actModeItemList.add(403);//Select All
      actModeItemList.add(419);//Delete
      actModeItemList.add(420);//Rename
      actModeItemList.add(421);//Zip
      actModeItemList.add(422);//Set as Root Folder
      }
  	else if (actionType == ActionModTypes.fileApkMenu)      	      
      {
        // In single-item menus, Select All is offered only when the list has more than one entry.
        if (currentFiles.size() > 1)
          actModeItemList.add(403);//Select All
      actModeItemList.add(404);//Open As
      actModeItemList.add(417);//Delete
      actModeItemList.add(416);//Rename
      actModeItemList.add(409);//Share
      actModeItemList.add(414);//Zip
      }
  	else if (actionType == ActionModTypes.fileMusicMenu)      	      
      {
        if (currentFiles.size() > 1)
          actModeItemList.add(403);//Select All
      actModeItemList.add(405);//Play
	  actModeItemList.add(417);//Delete
      actModeItemList.add(416);//Rename
      actModeItemList.add(409);//Share
      actModeItemList.add(418);//Add to Playlist
      actModeItemList.add(410);//Set Ringtone
      actModeItemList.add(412);//Set Alarm
      actModeItemList.add(411);//Set Notification
      actModeItemList.add(414);//Zip
      }
  	else if (actionType == ActionModTypes.fileVideoMenu)      	      
      {
        if (currentFiles.size() > 1)
          actModeItemList.add(403);//Select All
      actModeItemList.add(406);//Play fullscreen
	  actModeItemList.add(417);//Delete
      actModeItemList.add(416);//Rename
      actModeItemList.add(409);//Share
      actModeItemList.add(414);//Zip
      }
  	else if (actionType == ActionModTypes.fileImageMenu)      	      
      {
        if (currentFiles.size() > 1)
          actModeItemList.add(403);//Select All
      actModeItemList.add(407);//Open As 
	  actModeItemList.add(417);//Delete
      actModeItemList.add(416);//Rename
      actModeItemList.add(409);//Share
      actModeItemList.add(413);//Set as Wallpaper
      actModeItemList.add(414);//Zip
      }
  	else if (actionType == ActionModTypes.fileZipMenu)      	      
      {
        if (currentFiles.size() > 1)
          actModeItemList.add(403);//Select All
      actModeItemList.add(415);//Unzip 
	  actModeItemList.add(417);//Delete
      actModeItemList.add(416);//Rename
      actModeItemList.add(409);//Share
      }
  	else if (actionType == ActionModTypes.fileOtherMenu)      	      
      {
        if (currentFiles.size() > 1)
          actModeItemList.add(403);//Select All
      actModeItemList.add(408);//Open As 
	  actModeItemList.add(417);//Delete
      actModeItemList.add(416);//Rename
      actModeItemList.add(409);//Share
      actModeItemList.add(414);//Zip
      }
  	else if (actionType == ActionModTypes.fileMultiMenu)      	      
      {
      actModeItemList.add(403);//Select All
      actModeItemList.add(409);//Share
	  actModeItemList.add(417);//Delete
      actModeItemList.add(414);//Zip
      }
  	else if (actionType == ActionModTypes.fileMultiMusicMenu)      	      
      {
      actModeItemList.add(403);//Select All
      actModeItemList.add(418);//Add to Playlist
	  actModeItemList.add(417);//Delete
      actModeItemList.add(414);//Zip
      }
  	else if (actionType == ActionModTypes.fileMultiFolderMenu)      	      
      {
      actModeItemList.add(403);//Select All
	  actModeItemList.add(417);//Delete
	  actModeItemList.add(421);//Zip
      }
  	else if (actionType == ActionModTypes.fileMultiMixedMenu)      	      
      {
      actModeItemList.add(403);//Select All
	  actModeItemList.add(417);//Delete
      }
    
    // The callback builds the menu from actModeItemList through onMyFragmentCreateActionMode.
    myActMode = mActivity.startSupportActionMode(myFragmentActionModeCallback);
    myActMode.setTitle(selectedFileIndexes.size() + "/" + currentFiles.size());
    dontDestroy = false;
  }
  
  /**
   * Adds one menu entry per id in actModeItemList, in list order. Ids 404 to 408, 415 and 419
   * always show as icons, 403 and 418 show if there is room, and the rest go to the overflow menu.
   */
  @Override
  public boolean onMyFragmentCreateActionMode(ActionMode mode, Menu menu) 
  {      	      
    for (int i = 0; i < actModeItemList.size(); i++)
    {
      switch ((Integer) actModeItemList.get(i))
      {
      case 403:
        MenuItem item = menu.add(400, 403, 403, R.string.select_all);
        item.setIcon(R.drawable.ic_action_select_all);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);    
        break;
      case 404:
        MenuItem installItem = menu.add(400, 404, 404, R.string.install);
        installItem.setIcon(R.drawable.ic_menu_install);
        MenuItemCompat.setShowAsAction(installItem, MenuItem.SHOW_AS_ACTION_ALWAYS);    
        break;
      case 405:
        MenuItem playItem = menu.add(400, 405, 405, R.string.play);
        playItem.setIcon(R.drawable.ic_action_play);
        MenuItemCompat.setShowAsAction(playItem, MenuItem.SHOW_AS_ACTION_ALWAYS);    
        break;
      case 406:
        MenuItem playFullscreenItem = menu.add(400, 406, 406, R.string.play_fs);
        playFullscreenItem.setIcon(R.drawable.ic_action_view_as_grid);
        MenuItemCompat.setShowAsAction(playFullscreenItem, MenuItem.SHOW_AS_ACTION_ALWAYS);    
        break;
      case 407:
        MenuItem viewImageItem = menu.add(400, 407, 407, R.string.view_image);
        viewImageItem.setIcon(R.drawable.ic_action_image);
        MenuItemCompat.setShowAsAction(viewImageItem, MenuItem.SHOW_AS_ACTION_ALWAYS);    
        break;
      case 408:
        MenuItem openAsOtherItem = menu.add(400, 408, 408, R.string.open_as_other);
        openAsOtherItem.setIcon(R.drawable.ic_action_view_as_list);
        MenuItemCompat.setShowAsAction(openAsOtherItem, MenuItem.SHOW_AS_ACTION_ALWAYS);    
        break;
      case 409:
        MenuItemCompat.setShowAsAction(menu.add(400, 409, 409, R.string.share), MenuItem.SHOW_AS_ACTION_NEVER);    
        break;
      case 410:
        MenuItemCompat.setShowAsAction(menu.add(400, 410, 410, R.string.set_as_ringtone), MenuItem.SHOW_AS_ACTION_NEVER);    
        break;
      case 411:
        MenuItemCompat.setShowAsAction(menu.add(400, 411, 411, R.string.set_as_notification), MenuItem.SHOW_AS_ACTION_NEVER);    
        break;
      case 412:
        MenuItemCompat.setShowAsAction(menu.add(400, 412, 412, R.string.set_as_alarm), MenuItem.SHOW_AS_ACTION_NEVER);    
        break;
      case 413:
        MenuItemCompat.setShowAsAction(menu.add(400, 413, 413, R.string.set_as_wallpaper), MenuItem.SHOW_AS_ACTION_NEVER);    
        break;
      case 414:
        MenuItemCompat.setShowAsAction(menu.add(400, 414, 414, R.string.pack_to_zip), MenuItem.SHOW_AS_ACTION_NEVER);    
        break;
      case 415:
        MenuItem unzipItem = menu.add(400, 415, 415, R.string.unzip_folder);
        unzipItem.setIcon(R.drawable.ic_action_package);
        MenuItemCompat.setShowAsAction(unzipItem, MenuItem.SHOW_AS_ACTION_ALWAYS);    
        break;
      case 416:
        MenuItemCompat.setShowAsAction(menu.add(400, 416, 416, R.string.rename), MenuItem.SHOW_AS_ACTION_NEVER);    
        break;
      case 417:
        MenuItemCompat.setShowAsAction(menu.add(400, 417, 417, R.string.delete), MenuItem.SHOW_AS_ACTION_NEVER);    
        break;
      case 418:
        MenuItem addToPlaylistItem = menu.add(400, 418, 418, R.string.add_to_playlist);
        addToPlaylistItem.setIcon(R.drawable.ic_menu_add_playlist);
        MenuItemCompat.setShowAsAction(addToPlaylistItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);    
        break;
      case 419:
        // Two delete ids exist. 419, from the folder menu, deletes only the first selected item
        // through deleteFromLongPressedFolder, while 417 deletes every selected entry.
        MenuItem deleteItem = menu.add(400, 419, 419, R.string.delete);
        deleteItem.setIcon(R.drawable.ic_action_action_delete);
        MenuItemCompat.setShowAsAction(deleteItem, MenuItem.SHOW_AS_ACTION_ALWAYS);    
        break;
      case 420:
        MenuItemCompat.setShowAsAction(menu.add(400, 420, 420, R.string.rename), MenuItem.SHOW_AS_ACTION_NEVER);    
        break;
      case 421:
        MenuItemCompat.setShowAsAction(menu.add(400, 421, 421, R.string.pack_to_zip), MenuItem.SHOW_AS_ACTION_NEVER);    
        break;
      case 422:
        MenuItemCompat.setShowAsAction(menu.add(400, 422, 422, R.string.set_as_default), MenuItem.SHOW_AS_ACTION_NEVER);    
        break;
      }
    }
    return true;
  }
  
  /**
   * Runs the chosen action mode item on the current selection. Single-item actions use fIndex(0),
   * the first item checked. Cases that return false skip the superclass handler; cases that break
   * pass the item on to it.
   */
  @Override
  public boolean onMyFragmentActionItemClicked(ActionMode mode, MenuItem item) 
  {
    switch (item.getItemId()) 
    {
      // Toggles select-all. Turning it off leaves no selection, so the mode is finished.
      case 403:
        filesSelectedAll = !filesSelectedAll;
        onFileItemSelectAllCheckedChange();
        if (!filesSelectedAll)
          mode.finish();
        return false;
      case 404:
        openFileIntent(((File) currentFiles.get(fIndex(0))).getAbsolutePath());
        break;
      case 405:
        openFileIntent(((File) currentFiles.get(fIndex(0))).getAbsolutePath());
        break;
      // Videos go to the activity's fullscreen player instead of an external app.
      case 406:
        File videoFile = (File) currentFiles.get(fIndex(0));
        if (myCallback == null)
          myCallback = (MainActivity) getActivity();
        if (myCallback != null)
        {
          myCallback.sendToActivity(videoFile.getAbsolutePath(), "startVideoAtFullscreenPlayer");
        }
        break;
      case 407:
        openFileIntent(((File) currentFiles.get(fIndex(0))).getAbsolutePath());
        break;
      case 408:
        openFileIntent(((File) currentFiles.get(fIndex(0))).getAbsolutePath());
        break;
      case 409:
        shareFileFromFiles();
        break;
      case 410:
        setMusicRingtoneFromFiles((File) currentFiles.get(fIndex(0)));
        break;
      case 411:
        setMusicNotificationFromFiles((File) currentFiles.get(fIndex(0)));
        break;
      case 412:
        setMusicAlarmFromFiles((File) currentFiles.get(fIndex(0)));
        break;
      case 413:
        setImageWallpaper(((File) currentFiles.get(fIndex(0))).getAbsolutePath());
        break;
      case 414:
        packFilesZip();
        break;
      case 415:
        unPackZipFile((File) currentFiles.get(fIndex(0)));
        break;
      case 416:
      {
        // Rename file dialog
        File selectedFile = (File) currentFiles.get(fIndex(0));
        String fileName = selectedFile.getName();
        appData.writePrefs();
        // Long names are shortened for the title. For example, a 40-character name becomes its
        // first 30 characters plus "...".
        if (fileName.length() > 35)
          fileName = fileName.substring(0, 30) + "...";

        // A dialog shown while the activity finishes would have no window to attach to, so it is
        // skipped then.
        if (!getActivity().isFinishing()) // Dialog to avoid GUI Crash on back button
        {
          AlertDialog propertiesDlg = new AlertDialog.Builder(getActivity()).create();
          propertiesDlg.setTitle(fileName);
          propertiesDlg.setMessage(appData.appRes.getString(R.string.rename_to_dialog));
          final EditText input = new EditText(mActivity);
          input.setText(selectedFile.getName());
      	  input.setTag(selectedFile);
          propertiesDlg.setView(input);
          propertiesDlg.setButton(DialogInterface.BUTTON_POSITIVE, appData.appRes.getString(R.string.ok), new DialogInterface.OnClickListener() 
          {
            public void onClick(DialogInterface dialog, int which) 
            {
              String newFileName = input.getText().toString();
              if (newFileName.length() > 0)
              {
                File oFile;
                oFile = (File) input.getTag();
                renameFile(oFile, newFileName);
              }
              dialog.dismiss();
            }
          });
          propertiesDlg.setButton(DialogInterface.BUTTON_NEGATIVE, appData.appRes.getString(R.string.cancel), new DialogInterface.OnClickListener() 
          {
            public void onClick(DialogInterface dialog, int which) 
            {
              dialog.dismiss();
            }
          });
          // The dialog's window asks for the keyboard as soon as it is shown.
          propertiesDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
          propertiesDlg.show();
         	// Only the name part before the last dot is selected so typing keeps the extension.
         	// For example, "song.mp3" selects "song". A name whose only dot is first, such as
         	// ".nomedia", is selected in full.
         	int subStringPosition = input.getText().toString().lastIndexOf(".");
        	if (subStringPosition > 0)
        	  input.setSelection(0, subStringPosition);
        	else
        	  input.selectAll();
        }
        return false;
      }
      case 417:
      {
        if (!getActivity().isFinishing()) // Dialog to avoid GUI Crash on rotating the screen
        {
          String fileName = ((File) currentFiles.get(fIndex(0))).getName();
          // With several entries selected, the title shows a count such as "3 files" instead of a
          // name.
          if (selectedFileIndexes.size() > 1)
            fileName = selectedFileIndexes.size() + " " + appData.appRes.getString(R.string.pp2_files);
          appData.writePrefs();
          if (fileName.length() > 35)
      	    fileName = fileName.substring(0, 30) + "...";

          AlertDialog propertiesDlg = new AlertDialog.Builder(getActivity()).create();
          propertiesDlg.setTitle(appData.appRes.getString(R.string.delete_confirm_title) + fileName);
          propertiesDlg.setMessage(appData.appRes.getString(R.string.delete_confirm_text));
          propertiesDlg.setButton(DialogInterface.BUTTON_POSITIVE, appData.appRes.getString(R.string.ok), new DialogInterface.OnClickListener() 
          {
            public void onClick(DialogInterface dialog, int which) 
            {
              // Delete the selected files
              deleteFromFiles();
              dialog.dismiss();
            }
          });
          propertiesDlg.setButton(DialogInterface.BUTTON_NEGATIVE, appData.appRes.getString(R.string.no), new DialogInterface.OnClickListener() 
          {
            public void onClick(DialogInterface dialog, int which) 
            {
              dialog.dismiss();
            }
          });
          propertiesDlg.show();
        }
        return false;
      }
      case 418:
        addFilesToPlaylist();    
        onFileItemSelectAllCheckedChange(false);
        mode.finish();
        break;
      // The folder delete confirm dialog. Its OK button deletes only the first selected entry,
      // with its content.
      case 419:
      {
        // Delete folder dialog
        String folderName = ((File) currentFiles.get(fIndex(0))).getName();
        appData.writePrefs();
        if (folderName.length() > 35)
          folderName = folderName.substring(0, 30) + "...";

        if (!getActivity().isFinishing()) // Dialog to avoid GUI Crash on back button
        {
          AlertDialog propertiesDlg = new AlertDialog.Builder(getActivity()).create();
          propertiesDlg.setTitle(appData.appRes.getString(R.string.delete_confirm_title) + folderName);
          propertiesDlg.setMessage(appData.appRes.getString(R.string.delete_confirm_text));
          propertiesDlg.setButton(DialogInterface.BUTTON_POSITIVE, appData.appRes.getString(R.string.ok), new DialogInterface.OnClickListener() 
          {
            public void onClick(DialogInterface dialog, int which) 
            {
              // Delete the folder with its content
              deleteFromLongPressedFolder();
              dialog.dismiss();
            }
          });
          propertiesDlg.setButton(DialogInterface.BUTTON_NEGATIVE, appData.appRes.getString(R.string.no), new DialogInterface.OnClickListener() 
          {
            public void onClick(DialogInterface dialog, int which) 
            {
              dialog.dismiss();
            }
          });
          propertiesDlg.show();
        }
        return false;
      }
      // Folder rename dialog. It works like item 416 but calls renameFolder, which does not
      // rebuild the rows a second time.
      case 420:
      {
        // Rename folder dialog
        final File selectedFolder = (File) currentFiles.get(fIndex(0));
        String folderName = selectedFolder.getName();
        appData.writePrefs();
        if (folderName.length() > 35)
          folderName = folderName.substring(0, 30) + "...";

        if (!getActivity().isFinishing()) // Dialog to avoid GUI Crash on back button
        {
          AlertDialog propertiesDlg = new AlertDialog.Builder(getActivity()).create();
          propertiesDlg.setTitle(folderName);
          propertiesDlg.setMessage(appData.appRes.getString(R.string.rename_to_dialog));
          final EditText input = new EditText(mActivity);
      	  input.setText(selectedFolder.getName());
      	  input.setTag(selectedFolder);
          propertiesDlg.setView(input);
          propertiesDlg.setButton(DialogInterface.BUTTON_POSITIVE, appData.appRes.getString(R.string.ok), new DialogInterface.OnClickListener() 
          {
            public void onClick(DialogInterface dialog, int which) 
            {
              String newFileName = input.getText().toString();
              if (newFileName.length() > 0)
              {
                File oFile;
                oFile = (File) input.getTag();
                renameFolder(oFile, newFileName);
              }
              dialog.dismiss();
            }
          });
          propertiesDlg.setButton(DialogInterface.BUTTON_NEGATIVE, appData.appRes.getString(R.string.cancel), new DialogInterface.OnClickListener() 
          {
            public void onClick(DialogInterface dialog, int which) 
            {
              dialog.dismiss();
            }
          });
          propertiesDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
          propertiesDlg.show();
         	int subStringPosition = input.getText().toString().lastIndexOf(".");
        	if (subStringPosition > 0)
        	  input.setSelection(0, subStringPosition);
        	else
        	  input.selectAll();
        }
        return false;
      }
      // Zips the folder together with everything below it, as opposed to 414, which zips only the
      // selected paths.
      case 421:
        packFolderZip();
        break;
      case 422:
        setDownloadMainFolder((File) currentFiles.get(fIndex(0)));
        break;
      default:
        break;
    }

    return super.onMyFragmentActionItemClicked(mode, item);
  }

  /**
   * Clears the selection and unchecks rows when the mode closes, unless a new mode is being
   * started. decide is false so that closing does not open a new mode.
   */
  @Override
  public void onMyFragmentDestroyActionMode(ActionMode mode) 
  {
    if (!dontDestroy)
    {
      filesSelectedAll = false;
      onFileItemSelectAllCheckedChange(false);
    }
  }

  /**
   * Handles the home (401), up (402) and search (423) items here and returns true. Every other id
   * goes to the superclass; 502 first asks the activity to pause music.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) 
  {
    // Handle item selection
    if (item.getItemId() == 401)
    {
      // filesHomeClick lists the root folder into currentFiles and rows. It does not change
      // fileManagerViewState.
      filesHomeClick();
      mActivity.supportInvalidateOptionsMenu();
    }
    else if (item.getItemId() == 402)
    {
      // The up move is skipped when the parent is the filesystem root "/".
      if (currentFolder.getParentFile() != null &&
    	  currentFolder.getParentFile().getName() != null &&
          !currentFolder.getParentFile().getAbsolutePath().equals("/"))
        filesUpClick();
      mActivity.supportInvalidateOptionsMenu();
    }
    else if (item.getItemId() == 423)
    {
      // Gives the search field focus and opens the keyboard after a short delay.
      setKeyboardFocus(searchFileText);
    }
    else
    {
      if (item.getItemId() == 502)
      {
        if (myCallback == null)
          myCallback = (MainActivity) getActivity();
        if (myCallback != null)
        {
          myCallback.sendToActivity(null, "musicPlayerRemoteMediaPause");
        }
      }
      return super.onOptionsItemSelected(item);
    }
    return true;
  }  

  /**
   * Appends one result row for a file that recursiveFileSearch has just added to currentFiles. It
   * must run on the UI thread right after that add, so the row's position tag matches the file's
   * index.
   */
  public void addSearchResult(File searchedFile) 
  {
    LinearLayout oLayout = (LinearLayout) rootView.findViewById(R.id.dfiles);
    TextView noFilesText = (TextView) rootView.findViewById(R.id.nofilesfound);
    noFilesText.setVisibility(View.GONE);
    String fileName = searchedFile.getName();

    FilesLayout thisLayout = new FilesLayout(mActivity);
    thisLayout.checkBox.setOnClickListener(new android.view.View.OnClickListener() 
    {
      @Override public void onClick(View v) 
      {
        // Get file position of this layout then check the current files to the start of end param
        FilesLayout parentLayout = (FilesLayout) v.getParent();
        Boolean isChecked = ((CheckBox) v).isChecked();
        Integer position = (Integer) parentLayout.rootView.getTag();
        onFileItemCheckChanged(position, isChecked);
      }
    });
    thisLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    
    // The child count before adding is the new row's index. Rows and currentFiles were both
    // emptied before the search and grow together, so it equals the file's index in currentFiles.
    thisLayout.rootView.setTag(oLayout.getChildCount());
    thisLayout.checkBox.setTag(oLayout.getChildCount());
    
    thisLayout.rootView.setOnClickListener(new android.view.View.OnClickListener() 
    {
      @Override public void onClick(View v) 
      {
        // Check if it is a folder and fill it in the layout
        FilesLayout parentLayout = (FilesLayout) v.getParent();
        Integer position = (Integer) parentLayout.rootView.getTag();
        if (((File) currentFiles.get(position)).isDirectory())
        {
          onFilesDirectoryClicked((File) currentFiles.get(position));
          filesShowed = 0;
        }
        else
          openFileIntent(((File) currentFiles.get(position)).getAbsolutePath());
      }
    });
          
    if (searchedFile.isDirectory())
    {
      String[] children = (searchedFile != null)? searchedFile.list() : null;
      thisLayout.SetParameters(fileName, (searchedFile != null)? searchedFile.length() : 0, FileTypes.folder, (searchedFile != null)? searchedFile.isDirectory() : false, (searchedFile != null)? searchedFile.getAbsolutePath() : "", (children != null)? children.length : 0, appData.folderPathImageThumbs);
    }
    else
    {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      String mimetype = "none/none";
      if (mime != null && fileExt(fileName) != null)
        mimetype = mime.getMimeTypeFromExtension(fileExt(fileName).substring(1));
      mimetype = mimetype != null ? mimetype.substring(0, mimetype.indexOf("/")) : "none";
      FileTypes fileType = mimetype.equalsIgnoreCase("audio") ? FileTypes.music : ((mimetype.equalsIgnoreCase("video") || (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".ts"))) ? FileTypes.video : (mimetype.equalsIgnoreCase("image") ? FileTypes.image : (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".apk") ? FileTypes.apk : (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".zip") ? FileTypes.zip : FileTypes.other))));
      thisLayout.SetParameters(fileName, searchedFile.length(), fileType, searchedFile.isDirectory(), searchedFile.getAbsolutePath(), 0, appData.folderPathImageThumbs);
    }
    filesLayouts.add(thisLayout);
    oLayout.addView(thisLayout);          
  }

  /**
   * Picks the action mode menu from the selection. With more than one item it looks at the mix of
   * folders and audio; with one item it looks at that file's MIME type or extension.
   */
  public void decideActionMode()
  {
    if (selectedFileIndexes.size() > 1)
    {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      boolean hasFolder = false;
      boolean allFolders = true;
      boolean allMusic = true;
      for (int i = 0; i < selectedFileIndexes.size(); i++)
      {
        File oFile = (File) currentFiles.get(fIndex(i));
        if (oFile != null)
        {
          if (oFile.isDirectory())
            hasFolder = true;
          else
          {
            String mimetype = "none/none";
            if (fileExt(oFile.getAbsolutePath()) != null)
              mimetype = mime.getMimeTypeFromExtension(fileExt(oFile.getAbsolutePath()).substring(1));
            mimetype = mimetype != null ? mimetype.substring(0, mimetype.indexOf("/")) : "none";
            allFolders = false;
            if (!mimetype.equalsIgnoreCase("audio"))
              allMusic = false;
          }
        }
      }
      // allMusic stays true when every selected item is a folder, so the folder test comes first.
      // For example, two .mp3 files give the multi-music menu, and two .mp3 files plus a folder
      // give the mixed menu.
      if (allMusic && !hasFolder)
        startActionModeType(ActionModTypes.fileMultiMusicMenu);
      else if (!hasFolder)
        startActionModeType(ActionModTypes.fileMultiMenu);
      else if (allFolders)
        startActionModeType(ActionModTypes.fileMultiFolderMenu);
      else
        startActionModeType(ActionModTypes.fileMultiMixedMenu);
    }
    else if (currentFiles != null && currentFiles.size() > 0)
    {
      // With one selected item, fIndex(0) is that item.
      File oFile = (File) currentFiles.get(fIndex(0));
      if (oFile != null)
      {
        if (oFile.isDirectory())
          startActionModeType(ActionModTypes.fileFolderMenu);
        else
        {
          String path = oFile.getAbsolutePath();
          MimeTypeMap mime = MimeTypeMap.getSingleton();
          String mimetype = "none/none";
          if (fileExt(path) != null)
            mimetype = mime.getMimeTypeFromExtension(fileExt(path).substring(1));
          mimetype = mimetype != null ? mimetype.substring(0, mimetype.indexOf("/")) : "none";
          // The tests run in the same order as the row type chain in adaptFilesLayouts. A .ts file
          // counts as video even if its MIME type is not video.
          if (mimetype.equalsIgnoreCase("audio"))
            startActionModeType(ActionModTypes.fileMusicMenu);
          else if (mimetype.equalsIgnoreCase("video") || (fileExt(path) != null && fileExt(path).equalsIgnoreCase(".ts")))
            startActionModeType(ActionModTypes.fileVideoMenu);
          else if (mimetype.equalsIgnoreCase("image"))
            startActionModeType(ActionModTypes.fileImageMenu);
          else if (fileExt(path) != null && fileExt(path).equalsIgnoreCase(".apk"))
            startActionModeType(ActionModTypes.fileApkMenu);
          else if (fileExt(path) != null && fileExt(path).equalsIgnoreCase(".zip"))
            startActionModeType(ActionModTypes.fileZipMenu);
          else
            startActionModeType(ActionModTypes.fileOtherMenu);
        }
      }
    }
  }

  /**
   * Deletes depth-first, children before their folder, so each folder is empty when its own delete
   * runs. It lists without MyFileNameFilter, so entries that the filter hides from the listings
   * are deleted too.
   */
  void deleteRecursive(File file)
  {
    if (file.isDirectory())
    {
      File[] files = file.listFiles();
      if (files != null)
        for (File child : files)
          deleteRecursive(child);
    }
    // Each path is removed from appData's lists before it is deleted from disk.
    deleteFromLists(file);
    file.delete();
  }
  
  /**
   * Lists the stored root folder into a new currentFiles and builds its first page of rows. If the
   * folder cannot be listed, currentFiles stays empty and no rows are built.
   */
  public void fileListAdapterInit()
  {
    // currentFiles is replaced with a new list here; the category views later swap in copies of
    // the appData lists.
    currentFiles = new ArrayList();
    
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
      rootFolderPath = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
    else
      rootFolderPath = appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
          
    currentFolder = new File(rootFolderPath);
    File[] files = currentFolder.listFiles(new MyFileNameFilter());
    if (files != null && files.length > 1)
    {
      //sort array of files alphabetically with directories first
      Arrays.sort(files, new Comparator<File>()
      {
        @Override
        public int compare(File object1, File object2) 
        {
          if (object1.isDirectory() && !object2.isDirectory())
            return -100;
          else if (!object1.isDirectory() && object2.isDirectory())
            return 100;
          return object1.getName().toLowerCase(Locale.getDefault()).compareToIgnoreCase(object2.getName().toLowerCase(Locale.getDefault()));
        }
      });
    }
    currentFiles.clear();
    if (files != null)
    {
      String[] itemSizes = new String[files.length];          
      // Collect file sizes
      for (int i = 0; i < files.length; i++) 
      {
        if (files[i].isDirectory())
        	itemSizes[i] = "...";
        else
          itemSizes[i] = getFileSize(files[i]);
        currentFiles.add(files[i]);
      }
      adaptFilesLayouts(true);
    }    
  }
  
  /**
   * Reads the root path from preferences and creates the folder, including missing parents, if it
   * does not exist yet.
   */
  public void downloadDirectoriesInit()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
      rootFolderPath = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
    else
      rootFolderPath = appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
    File rootDirectoryFolder = new File(rootFolderPath);
    if (!rootDirectoryFolder.exists())
      rootDirectoryFolder.mkdirs();
  }

  /**
   * Ensures the root exists, then lists it, sorted with folders first, into currentFiles and
   * rebuilds the rows.
   */
  public void filesHomeClick()
  {
    downloadDirectoriesInit();
    currentFolder = new File(rootFolderPath);
    File[] files = currentFolder.listFiles(new MyFileNameFilter());
    if (files != null && files.length > 1)
    {
      //sort array of files alphabetically with directories first
      Arrays.sort(files, new Comparator<File>()
      {
        @Override
        public int compare(File object1, File object2) 
        {
          if (object1.isDirectory() && !object2.isDirectory())
            return -100;
          else if (!object1.isDirectory() && object2.isDirectory())
            return 100;
          return object1.getName().toLowerCase(Locale.getDefault()).compareToIgnoreCase(object2.getName().toLowerCase(Locale.getDefault()));
        }
      });
    }
    currentFiles.clear();
    if (files != null)
    {
      String[] itemSizes = new String[files.length];          
      // Collect file sizes
      for (int i = 0; i < files.length; i++) 
      {
        if (files[i].isDirectory())
        	itemSizes[i] = "...";
        else
          itemSizes[i] = getFileSize(files[i]);
        currentFiles.add(files[i]);
      }
      adaptFilesLayouts(true);
    }    
  }

  public void filesSearchCall() 
  {
    // From the home page the search first shows the device storage list that it fills. The list is
    // cleared on the UI thread before the worker starts, so results from an earlier search are not
    // mixed in.
    if (fileManagerViewState == 0)
      deviceStorageClicked();
    currentFiles.clear();
    startSearchResults();
    
    // The walk runs off the UI thread so that large trees do not block the screen. Matches and the
    // final progress update are posted back with runOnUiThread.
    Thread thread = new Thread(new Runnable(){
      public void run(){
        recursiveFileSearch(currentFolder);
        
        // Posted after every match runnable, so on the UI thread it runs after all results have
        // been added.
        finishSearchResults();
      }
    });
    thread.start();       
  }

  /**
   * Moves to the parent folder and lists it into currentFiles and the rows. currentFolder is
   * assigned the parent before the listing is checked.
   */
  public void filesUpClick()
  {
    if (currentFolder != null)
    {
      currentFolder = currentFolder.getParentFile();
      if (currentFolder != null)
      {
        File[] files = currentFolder.listFiles(new MyFileNameFilter());
        if (files != null && files.length > 1)
        {
          //sort array of files alphabetically with directories first
          Arrays.sort(files, new Comparator<File>()
          {
            @Override
            public int compare(File object1, File object2) 
            {
              if (object1.isDirectory() && !object2.isDirectory())
                return -100;
              else if (!object1.isDirectory() && object2.isDirectory())
                return 100;
              return object1.getName().toLowerCase(Locale.getDefault()).compareToIgnoreCase(object2.getName().toLowerCase(Locale.getDefault()));
            }
          });
        }
        if (files != null)
        {
          currentFiles.clear();
          String[] itemSizes = new String[files.length];          
          // Collect file sizes
          for (int i = 0; i < files.length; i++) 
          {
            if (files[i].isDirectory())
            	itemSizes[i] = "...";
            else
              itemSizes[i] = getFileSize(files[i]);
            currentFiles.add(files[i]);
          }
          adaptFilesLayouts(true);
        }    
      }
    }
  }

  /**
   * Refreshes whatever the view state shows: a folder listing is read again and rebuilt, the home
   * page is filled, or a category list restarts at page one. Before onCreateView sets rootView it
   * does nothing.
   */
  public void filesUpdateCall()
  {
    if (this.rootView != null)
    {
      if (fileManagerViewState == 1)
      {
        currentFiles = filesUpdateCalled();
        adaptFilesLayouts(true);
      }
	  else if (fileManagerViewState == 0) // file manager home page
	    fileManagerHomeUpdate();
	  else // category file lists
	  {
	    filesShowed = 0;
		showFileList();
	  }
	}
  }

  /**
   * Returns a new sorted listing of currentFolder, with folders first, and changes no field. The
   * result is empty when the folder cannot be listed.
   */
  public ArrayList filesUpdateCalled()
  {
    File[] files = currentFolder.listFiles(new MyFileNameFilter());
    if (files != null && files.length > 1)
    {
      //sort array of files alphabetically with directories first
      Arrays.sort(files, new Comparator<File>()
      {
        @Override
        public int compare(File object1, File object2) 
        {
          if (object1.isDirectory() && !object2.isDirectory())
            return -100;
          else if (!object1.isDirectory() && object2.isDirectory())
            return 100;
          return object1.getName().toLowerCase(Locale.getDefault()).compareToIgnoreCase(object2.getName().toLowerCase(Locale.getDefault()));
        }
      });
    }
    ArrayList returnList = new ArrayList();
    if (files != null)
    {
      String[] itemSizes = new String[files.length];          
      // Collect file sizes
      for (int i = 0; i < files.length; i++) 
      {
        if (files[i].isDirectory())
        	itemSizes[i] = "...";
        else
          itemSizes[i] = getFileSize(files[i]);
        returnList.add(files[i]);
      }
    }    
    return returnList;
  }
  
  /**
   * Hides the progress bar started by startSearchResults. The "no files" text is hidden only when
   * matches were found.
   */
  public void finishSearchResults()
  {
	mActivity.runOnUiThread(new Runnable() 
	{
      @Override
      public void run() 
      {
        ((ProgressBar) rootView.findViewById(R.id.progressBarLoaderId)).setVisibility(View.GONE);
        if (currentFiles.size() > 0)
          ((TextView) rootView.findViewById(R.id.nofilesfound)).setVisibility(View.GONE);
      }
	});
  }

  /**
   * Ends any open action mode when the fragment is hidden, so a selection menu does not stay on
   * another screen.
   */
  @Override
  public void hideCalled()
  {
    super.hideCalled();
    if (myActMode != null)
      myActMode.finish();
  }

  /**
   * Back on a visible folder or category view goes to the home page and consumes the event. On the
   * home page, or when hidden, it returns false so the activity handles back.
   */
  @Override
  public boolean onBackPressed() 
  {
    if (isVisible())
    {
      if (fileManagerViewState > 0)
      {
        homeButtonClicked();
        return true;
      }
    }
    return false;
  }
  
  /**
   * Adds or removes one checked position, expands or collapses its row, and opens, updates or
   * closes the action mode to match. position indexes both currentFiles and filesLayouts.
   */
  public void onFileItemCheckChanged(Integer position, Boolean isChecked) 
  {
    filesSelectedAll = false;
    
    if (isChecked) // then auto show action mode here
    {
      selectedFileIndexes.add(position);
      ((FilesLayout) filesLayouts.get(position)).SetExpanded();
    }
    else
    {
      // position is an Integer, so remove(Object) runs and deletes that value, not the element at
      // that index. For example, unchecking 2 in [5, 2] leaves [5].
      selectedFileIndexes.remove(position);
      ((FilesLayout) filesLayouts.get(position)).SetCollapsed();
    }
    
    // Checking every entry by hand also sets the select-all flag, so the next Select All tap
    // clears all.
    if (selectedFileIndexes.size() == currentFiles.size())
    	filesSelectedAll = true;
    
    if (selectedFileIndexes.size() >= 1)
      decideActionMode();
    else if (myActMode != null)
      myActMode.finish();
  }

  /**
   * Same as the overload with decide true: the action mode is re-decided after the change.
   */
  public void onFileItemSelectAllCheckedChange() 
  {
    onFileItemSelectAllCheckedChange(true);
  }
  
  /**
   * Sets every built row's checkbox to filesSelectedAll, and when it is true, selects every index
   * in currentFiles, including entries whose rows are not yet paged in. For example, with 75
   * entries and 30 rows built, 30 boxes are checked and 75 indexes are selected.
   */
  public void onFileItemSelectAllCheckedChange(boolean decide) 
  {
    Boolean isChecked = filesSelectedAll;
    
    selectedFileIndexes.clear();
    if (filesLayouts != null)
    {
      for (int i = 0; i < filesLayouts.size(); i++) 
      {
        ((FilesLayout) filesLayouts.get(i)).checkBox.setChecked(isChecked);
        if (isChecked)
          ((FilesLayout) filesLayouts.get(i)).SetExpanded();
        else
          ((FilesLayout) filesLayouts.get(i)).SetCollapsed();
      }
      if (isChecked)
        for (int i = 0; i < currentFiles.size(); i++)
          selectedFileIndexes.add(i);
    }
    
    if (decide)
    {
      if (selectedFileIndexes.size() >= 1)
        decideActionMode();
      else if (myActMode != null)
        myActMode.finish();
    }
  }
  
  /**
   * Makes the clicked folder current and lists it into currentFiles and the rows. The menu is
   * refreshed whether or not the listing worked.
   */
  public void onFilesDirectoryClicked(File oFile)
  {
    currentFolder = oFile;
    File[] files = currentFolder.listFiles(new MyFileNameFilter());
    if (files != null && files.length > 1)
    {
      //sort array of files alphabetically with directories first
      Arrays.sort(files, new Comparator<File>()
      {
        @Override
        public int compare(File object1, File object2) 
        {
          if (object1.isDirectory() && !object2.isDirectory())
            return -100;
          else if (!object1.isDirectory() && object2.isDirectory())
            return 100;
          return object1.getName().toLowerCase(Locale.getDefault()).compareToIgnoreCase(object2.getName().toLowerCase(Locale.getDefault()));
        }
      });
    }
    currentFiles.clear();
    if (files != null)
    {
      String[] itemSizes = new String[files.length];          
      // Collect file sizes
      for (int i = 0; i < files.length; i++) 
      {
        if (files[i].isDirectory())
        	itemSizes[i] = "...";
        else
          itemSizes[i] = getFileSize(files[i]);
        currentFiles.add(files[i]);
      }
      adaptFilesLayouts(true);
    }    
    mActivity.supportInvalidateOptionsMenu();    
  }

  /**
   * While the inherited initialized flag is false, each resume tells the activity that the files
   * fragment has loaded.
   */
  @Override
  public void onResume()
  {
	
	if (!initialized) // First opening of this fragment
	{
	  // Notify the activity that this fragment has been loaded
      if (myCallback == null)
        myCallback = (MainActivity) getActivity();
      if (myCallback != null)
      {
        myCallback.sendToActivity(null, "fragmentLoadedFiles");
      }
	}

	super.onResume();	
  }
  
  /**
   * Pre-order walk: a folder is added before its children, so the selected folder comes first.
   */
  void selectRecursive(File file) 
  {
    folderZipSelectedList.add(file);
    if (file.isDirectory()) 
    {
      File[] files = file.listFiles(new MyFileNameFilter());
      if (files != null)
        for (File child : files)
          selectRecursive(child);
    }
  }
  
  /**
   * Refreshes the current view before the superclass finishes showing the fragment.
   */
  @Override
  public void showCalled()
  {
	filesUpdateCall();    
	super.showCalled();
  }

  /**
   * Builds the next page of up to 30 rows from fList. At page one it clears the rows and the
   * selection, and for category views it rebuilds the recent strip. Paging, capping and the empty
   * text work as in adaptFilesLayouts.
   */
  public void showFileList() 
  {
    // From here currentFiles is a copy of fList. In category views fList is the appData category
    // list itself, which a search or a folder listing in currentFiles must leave as it is.
    currentFiles = new ArrayList(fList);
    appData.mActivity.invalidateOptionsMenu();

    LinearLayout dFilesLayout = (LinearLayout) rootView.findViewById(R.id.dfiles);
    TextView noFilesText = (TextView) rootView.findViewById(R.id.nofilesfound);
    // Category views hide the path bar, home shows it, and folder browsing (state 1) leaves it as
    // deviceStorageClicked set it.
    if (fileManagerViewState > 1)
      folderPathTextArea.setVisibility(View.GONE);
    else if (fileManagerViewState == 0)
      folderPathTextArea.setVisibility(View.VISIBLE);

    // Only a fresh start clears existing rows, the selection and filesLayouts; later pages append.
    if (filesShowed == 0)
    {
        selectedFileIndexes.clear();
        dFilesLayout.removeAllViews();
        filesLayouts = new ArrayList();
      // The recent strip follows recentList only for the category views. Tapping a tile opens that
      // file.
      if (fileManagerViewState > 1)
      {
        fileManagerHomeRecentsLayout.removeAllViews();
        for (int i = 0; i < recentList.size(); i++)
        {
          HomePageRecentFileLayout layout = new HomePageRecentFileLayout(appData.appContext);
          layout.SetParameters((File) recentList.get(i));
          layout.rootView.setOnClickListener(new android.view.View.OnClickListener() 
          {
            @Override
            public void onClick(View v) 
            {
              // Open the clicked recent file
              openFileIntent(((HomePageRecentFileLayout) v.getParent()).fileObj.toString());
            }
          });
          layout.rootView.setClickable(true);
          LinearLayout.LayoutParams oParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, appData.appRes.getDisplayMetrics()));
          oParams.setMargins(0, 0, 0, 0);
          layout.setLayoutParams(oParams);
          fileManagerHomeRecentsLayout.addView(layout);
        }    
      }
    }
    if (fList.size() > 0 && fList.size() > filesShowed)
	{
      noFilesText.setVisibility(View.GONE);
      // Show the next page of at most 30 items
      for (int i = filesShowed; i < fList.size() && i < filesShowed + 30; i++) 
      {
        String fileName = ((File) fList.get(i)).getName();

        FilesLayout thisLayout = new FilesLayout(mActivity);
        thisLayout.checkBox.setOnClickListener(new android.view.View.OnClickListener() 
        {
          @Override public void onClick(View v) 
          {
            // The checkbox tag holds the position of the file in the list
            Boolean isChecked = ((CheckBox) v).isChecked();
            Integer position = (Integer) v.getTag();
            onFileItemCheckChanged(position, isChecked);
          }
        });
        thisLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // Here the root view tag holds the File itself, not an index. The checkbox tag keeps the
        // index, which is why this checkbox listener reads its own tag.
        if (((File) fList.get(i)).isDirectory())
        {
          thisLayout.rootView.setTag(fList.get(i));
          thisLayout.checkBox.setTag(i);
        }
        else
        {
          thisLayout.rootView.setTag(fList.get(i));
          thisLayout.checkBox.setTag(i);
        }
        thisLayout.rootView.setOnClickListener(new android.view.View.OnClickListener() 
        {
          @Override public void onClick(View v) 
          {
            // Clicks use the path and the directory flag stored in the row by SetParameters rather
            // than a list index.
            if (((FilesLayout) v.getParent()).isDirectory)
            {
              onFilesDirectoryClicked(new File(((FilesLayout) v.getParent()).absolutePath));
              filesShowed = 0;
            }
            else
            openFileIntent(((FilesLayout) v.getParent()).absolutePath);
          }
        });
          
        fileName.toLowerCase(Locale.getDefault());
        if (((File) fList.get(i)).isDirectory())
        {
          String[] children = ((File) fList.get(i)).list();
          thisLayout.SetParameters(fileName, ((File) fList.get(i)).length(), FileTypes.folder, ((File) fList.get(i)).isDirectory(), ((File) fList.get(i)).getAbsolutePath(), children != null ? children.length : 0, appData.folderPathImageThumbs);
        }
        else
        {
          MimeTypeMap mime = MimeTypeMap.getSingleton();
          String minetype = "none/none";
          if (mime != null && fileExt(fileName) != null)
            minetype = mime.getMimeTypeFromExtension(fileExt(fileName).substring(1));
          minetype = minetype != null ? minetype.substring(0, minetype.indexOf("/")) : "none";
          FileTypes fileType = minetype.equalsIgnoreCase("audio") ? FileTypes.music : ((minetype.equalsIgnoreCase("video") || (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".ts"))) ? FileTypes.video : (minetype.equalsIgnoreCase("image") ? FileTypes.image : (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".apk") ? FileTypes.apk : (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".zip") ? FileTypes.zip : FileTypes.other))));
          thisLayout.SetParameters(fileName, ((File) fList.get(i)).length(), fileType, ((File) fList.get(i)).isDirectory(), ((File) fList.get(i)).getAbsolutePath(), 0, appData.folderPathImageThumbs);
        }
        filesLayouts.add(thisLayout);
        dFilesLayout.addView(thisLayout);          
      }
      // The cursor moves by 30 and is capped at fList's size, as in adaptFilesLayouts.
      filesShowed = filesShowed + 30;
      if (filesShowed > fList.size())
        filesShowed = fList.size();
	} 
    else
    {
      if (filesShowed == 0)
        noFilesText.setVisibility(View.VISIBLE);
    }
   	filesSelectedAll = false;
    onFileItemSelectAllCheckedChange();
  }  

  /**
   * Prepares the screen for a new search. It shows the progress bar, sets the path bar to
   * currentFolder, empties the rows and filesLayouts, and shows the empty text until the first
   * match arrives.
   */
  public void startSearchResults()
  {
    ((ProgressBar) rootView.findViewById(R.id.progressBarLoaderId)).setVisibility(View.VISIBLE);
    
    filesFolderParentText.setText(currentFolder.getParentFile().getName());
    filesFolderCurrentText.setText(" / " + currentFolder.getName());

    filesLayouts = new ArrayList();
    LinearLayout dFilesLayout = (LinearLayout) rootView.findViewById(R.id.dfiles);
    TextView noFilesText = (TextView) rootView.findViewById(R.id.nofilesfound);
    dFilesLayout.removeAllViews();
    noFilesText.setVisibility(View.VISIBLE);
    filesSelectedAll = false;
    onFileItemSelectAllCheckedChange();
  }

  /**
   * Observer callback for model updates. It reacts only to fileManager state data.
   */
  @Override
  public void update(Observable observable, Object data) 
  {
    ObserverData thisData = (ObserverData) data;
    if (thisData.mState == ModelStates.fileManager)
    {  
      if (thisData.mAction == LauncherModelActions.fileThumbImageUpdate)
      {
    	for (int i = 0; i < filesLayouts.size(); i++)
    	{
    	  // A finished thumbnail is matched to rows by absolute path, ignoring case, and each
    	  // matching row reloads its image.
    	  if (((FilesLayout) filesLayouts.get(i)).absolutePath.equalsIgnoreCase(thisData.mString))
    		((FilesLayout) filesLayouts.get(i)).updateThumbImage();
    	}
      }
      else if (thisData.mAction == LauncherModelActions.fileManagerHomePageDataUpdate)
      {
        // Home data changes redraw home through homeButtonClicked or reload a category list.
        // Folder browsing, state 1, is left unchanged.
        if (fileManagerViewState == 0) // file manager home page
        {
          homeButtonClicked();
        }
        else if (fileManagerViewState > 1) // category file lists
        {
          showFileList();
        }
      }
    }
  }

}
