/*
 * Lets the user pick a folder: it lists only the subfolders of a current folder, starting from the
 * download-root preference, and moves down on a row tap or up through the header or menu. Ticking
 * a row's checkbox stores that folder's absolute path under the same preference key, returns
 * RESULT_OK and finishes. currentFolder is the shared state; each move sets it and calls
 * adaptFilesLayouts to rebuild the rows and the menu. Rows carry their index into the filtered
 * listing, and click handlers list the folder again and index into that new array.
 */
package com.lanvilia.dmfa.filemanager;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.common.MyFileNameFilter;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;

import java.io.File;
import java.util.ArrayList;

public class FolderPickDialog extends ActionBarActivity {

    AD appData;
    /**
     * Set in initFolderPickActivity during onCreate before anything else reads it;
     * onCreateOptionsMenu and every handler dereference it.
     */
    File currentFolder;
    private ActionBar myActBar;
    private String mainFolder = "";

    /**
     * Shows the scanning layout, wires the header to go up, loads the start folder from
     * preferences, renders it and switches back to the list layout, all synchronously on the
     * calling thread.
     */
    private void initFolderPickActivity(){
        findViewById(R.id.files_main_layout).setVisibility(View.GONE);
        findViewById(R.id.files_scanning_progress_layout).setVisibility(View.VISIBLE);
        // This refreshes the menu of the activity held in appData, when MainActivity has run in this
        // process (a link shared from another app opens the dialog without it). This activity's own
        // menu is refreshed at the end.
        if(appData.mActivity!=null) appData.mActivity.invalidateOptionsMenu();

        findViewById(R.id.my_files_parents).setVisibility(View.VISIBLE);
        findViewById(R.id.no_files_layout).setVisibility(View.GONE);

        ((LinearLayout)findViewById(R.id.my_files_parents)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going up stops below the filesystem root: a folder whose parent is "/" stays
                // put, so "/sdcard" never moves to "/".
                if(currentFolder.getParentFile() != null && currentFolder.getParentFile().getName() != null && !currentFolder.getParentFile().getAbsolutePath().equals("/")){
                    if(currentFolder != null){
                        currentFolder = currentFolder.getParentFile();
                        adaptFilesLayouts();
                    }
                }
            }
        });


        // Same lookup as the reset item in onOptionsItemSelected; the default depends on whether
        // the device is at least Froyo.
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String downloadPath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            downloadPath = myPreferences.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
        else
            downloadPath = myPreferences.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);

        currentFolder = new File(downloadPath);
        adaptFilesLayouts();
        findViewById(R.id.files_scanning_progress_layout).setVisibility(View.GONE);
        findViewById(R.id.files_main_layout).setVisibility(View.VISIBLE);

        supportInvalidateOptionsMenu();
    }

    /**
     * Clears the old rows, lists currentFolder through MyFileNameFilter and adds one FilesLayout
     * per subfolder, skipping plain files. An empty folder, or a null result from listFiles, shows
     * the no-files label instead.
     */
    public void adaptFilesLayouts(){
        String headerName = "", headerPath = "";
        TextView headerNames, headerPaths;

        headerNames = (TextView)findViewById(R.id.my_files_parents_names);
        headerPaths = (TextView)findViewById(R.id.my_files_parents_path);

        // The header shows the parent's name, then " / " and the current name, e.g. "sdcard" and "
        // / Download" for "/sdcard/Download".
        headerName = currentFolder.getParentFile().getName();
        headerPath = " / " + currentFolder.getName();

        headerNames.setText(headerName);
        headerPaths.setText(headerPath);

        LinearLayout filesLay = (LinearLayout)findViewById(R.id.files_scroll_view_layout);

        // Old rows are dropped each time, so their listeners and index tags never mix with the new
        // listing.
        filesLay.removeAllViews();

        File[] derivedFiles = null;

        derivedFiles = currentFolder.listFiles(new MyFileNameFilter());

        ArrayList<File> tempList = new ArrayList<File>();

        TextView noFoundLab = (TextView)findViewById(R.id.no_files_label);
        if(derivedFiles != null && derivedFiles.length > 0){
            noFoundLab.setVisibility(View.GONE);

            String[] filenames = new String[derivedFiles.length];
            for(int i=0; i<derivedFiles.length; i++){
                filenames[i] = "...";
                tempList.add(derivedFiles[i]);
            }


            for(int i=0; i<tempList.size(); i++){
                // The loop index counts files too, so a folder's tag is its position among all
                // filtered entries, not among folders; the click handlers rely on that when they
                // index listFiles again.
                if(tempList.get(i).isDirectory()){

                    final java.io.File file = tempList.get(i);
                    String filename = file.getName();

                    final FilesLayout folderRow = new FilesLayout(FolderPickDialog.this);
                    folderRow.checkBox.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            // The checkbox tag is the same index as the row tag, set below before
                            // any click can arrive.
                            onFileItemCheckChanged((Integer)(v).getTag(), ((CheckBox) v).isChecked());
                        }
                    });

                    folderRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    folderRow.rootView.setTag(Integer.valueOf(i));
                    folderRow.checkBox.setTag(Integer.valueOf(i));
                    folderRow.rootView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                                // The tapped view is rootView, whose parent is the FilesLayout
                                // that holds the directory flag.
                                if(((FilesLayout)v.getParent()).isDirectory){
                                    // Lists the folder again and checks the tag is still in range
                                    // before moving into that entry.
                                    if(currentFolder.listFiles(new MyFileNameFilter()).length > ((Integer)v.getTag()).intValue()){
                                        currentFolder = currentFolder.listFiles(new MyFileNameFilter())[((Integer)v.getTag()).intValue()];
                                        adaptFilesLayouts();
                                    }
                                }
                        }
                    });

                    File childFile = tempList.get(i);

                    int childCount=0;
                    String[] subDirItems;
                    boolean foundItems = false;
                    float folderSize = 0;

                    String filePath = "";

                    // Only directories reach here, so foundItems is true. The child count comes
                    // from an unfiltered list(), and an unreadable folder leaves it at 0. folderSize is
                    // passed but not displayed for directories.
                    if (childFile != null){
                        folderSize = childFile.length();
                        foundItems = childFile.isDirectory();
                        filePath = childFile.getAbsolutePath();
                        subDirItems = childFile.list();
                        if(subDirItems != null)
                            childCount = subDirItems.length;

                    }
                    // FileTypes.folder selects the folder icon; the thumbnail folder comes from
                    // the shared app data.
                    folderRow.SetParameters(filename, folderSize, FileTypes.folder, foundItems, filePath, childCount, appData.folderPathImageThumbs);
                    filesLay.addView(folderRow);
                }
            }

        }else{
            noFoundLab.setVisibility(View.VISIBLE);
        }

        // Refreshes the menu so the go-up item reflects the new currentFolder.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The shared app data must exist before the theme is chosen from it.
        if(appData == null)
            appData = AD.getInstance(getBaseContext());

        // Applied before super.onCreate and setContentView so the inflated views use this theme.
        setTheme(appData.getSelectedApplicationTheme());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.folder_pick_main);

        // Runs after setContentView because it looks up views, and before the first menu build
        // because onCreateOptionsMenu reads currentFolder.
        initFolderPickActivity();
        // The info panel stays hidden once dismissed; the dismissal is stored under this key only
        // after its close button is tapped.
        boolean filesInfoDismissed = appData.appPrefs.getBoolean("pref_files_is_files_info_dismissed", ADDef.DEFLT_FILES_IS_FILES_INFO_DISMISSED);
        if(filesInfoDismissed){
            findViewById(R.id.settings_last_download_layout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.settings_last_download_layout).findViewById(R.id.menu_details_close_settings_last_download).setOnClickListener(new View.OnClickListener() {
                View currentView = null;

                @Override
                public void onClick(View v) {
                    currentView = findViewById(R.id.settings_last_download_layout);

                    if(ADDef.DEFLT_APP_ANIMATIONS_ENABLED){

                        // Slides the panel right by its own width over 300 ms; fill-after keeps it
                        // off-screen until it is set to GONE at the end.
                        final TranslateAnimation slideOutForward = new TranslateAnimation(0, currentView.getWidth(), 0, 0);
                        slideOutForward.setDuration(300);
                        slideOutForward.setFillAfter(true);
                        slideOutForward.setFillEnabled(true);

                        slideOutForward.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                currentView.setVisibility(View.GONE);
                                // The flag is written only when the animation ends, so leaving
                                // mid-animation lets the panel show again next time.
                                AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_files_is_files_info_dismissed", true));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        });
                        currentView.startAnimation(slideOutForward);

                    }else{
                        currentView.setVisibility(View.GONE);
                        AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_files_is_files_info_dismissed", true));
                    }
                }
            });

            findViewById(R.id.settings_last_download_layout).setVisibility(View.VISIBLE);
        }



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar here, so the action bar calls below act on it.
        setSupportActionBar(toolbar);
        myActBar = getSupportActionBar();
        myActBar.setTitle(R.string.folder_pick_title);
        myActBar.setBackgroundDrawable(new ColorDrawable(appData.appRes.getColor(R.color.main_dark_green)));
        myActBar.setSubtitle(null);

        // Status-bar colouring needs Lollipop; the system-bar flag must be set and the translucent
        // flag cleared for the colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.bk_splash_icon_shaddow));
        }


        myActBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Clearing first keeps items from stacking when the menu is rebuilt after each folder
        // change.
        menu.clear();
        // Item 401 resets to the preference folder and 402 goes up; onOptionsItemSelected matches
        // these ids.
        MenuItem item=menu.add(400, 401, 401, R.string.menu_context_files_folder_reset_folder);
        item.setIcon(R.drawable.file_ico_dot);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM );

        // The go-up item shows whenever a parent exists, including "/", but its handler ignores a
        // move to "/".
        if(currentFolder.getParentFile() != null){
            item=menu.add(400, 402, 402, R.string.menu_context_files_folder_go_up);
            item.setIcon(R.drawable.file_ico_goup);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS );
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only a tick counts; unticking does nothing. The position indexes a fresh filtered listing of
     * currentFolder, so it names the same folder only while the listing's order and content are
     * unchanged.
     */
    public void onFileItemCheckChanged(Integer position, Boolean isChecked){
        if(isChecked){
            AD.applyPrefs(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("pref_download_root_download_folder", currentFolder.listFiles(new MyFileNameFilter())[position.intValue()].getAbsolutePath()));
            // The caller learns of the pick through RESULT_OK alone; the chosen path lives in
            // preferences, not in a result intent.
            setResult(RESULT_OK);
            finish();
        }
    }

    // LG devices up to Jelly Bean handle the hardware menu key themselves
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing the menu key on down and opening the menu on key up makes each press open it
        // once.
        boolean retBool = false;
        if((keyCode == KeyEvent.KEYCODE_MENU)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
                && (Build.MANUFACTURER.compareTo("LGE") == 0))
            retBool = true;
        else
            retBool = super.onKeyDown(keyCode, event);

        return retBool;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean retBool = false;
        if((keyCode == KeyEvent.KEYCODE_MENU)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
                && (Build.MANUFACTURER.compareTo("LGE") == 0)){
            openOptionsMenu();
            retBool = true;
        } else
            retBool = super.onKeyUp(keyCode, event);

        return retBool;
    }

    @SuppressWarnings("static-access")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // Reset returns to the folder stored in preferences, dropping any navigation made in this
        // dialog.
        if(id== 401)
        {
            SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(appData.appContext);
    		String downloadPath = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        		downloadPath = myPreferences.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
        	else
        		downloadPath = myPreferences.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
            
            currentFolder = new File(downloadPath);
            adaptFilesLayouts();
        }else if(id== 402)
        {
            // Same limit as the header click: no move up to "/".
            if(currentFolder != null && currentFolder.getParentFile() != null && currentFolder.getParentFile().getName() != null && !currentFolder.getParentFile().getAbsolutePath().equals("/")){
                if(currentFolder != null){
                    currentFolder = currentFolder.getParentFile();
                    adaptFilesLayouts();	        			
                }
            }
        }else if(id == android.R.id.home)
        {
            // Up in the action bar acts as Back and returns true so the item is not handled
            // further.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
