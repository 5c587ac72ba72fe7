package com.lanvilia.dmfa.downloadmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.filemanager.FolderPickDialog;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.PublishingNetworks;

import java.io.File;
import java.util.Locale;

public class DownloadFileDialog extends Activity{
	
	/**
	 * Set by controlUrl from the fromApp extra; every action uses it to choose between returning a
	 * result intent and starting MainActivity.
	 */
	private boolean calledFromApp = false;
	/**
	 * True when the startNewDownload extra is "true"; then the intent's URL is ignored and
	 * controlUrl shows an empty URL form.
	 */
	private boolean		startNewDownload = false; 

	ImageView	imgFileType;
	
	Button		btnDownload;
	Button		btnSearch;
	Button		btnBrowse;
	Button		btnWatch;

	CheckBox	cbAutoOpen;
	
	LinearLayout 	lytFileName;
	EditText		edtxFileName;
	EditText		edtxUrl;
	LinearLayout	lytMore;
	LinearLayout	lytFolderPick;
	LinearLayout 	lytAutoOpen;
	LinearLayout 	lytPartCount;
	/**
	 * These three rows are swapped with lytAuthFields by the credential methods, so the credential
	 * form replaces the main form rather than sitting beside it.
	 */
	LinearLayout 	lytButtonsField;
	LinearLayout	lytOptions;

	LinearLayout 	lytAuthFields;

	
	Button  	btnAuthCancel;
	Button  	btnAuthOK;
	
	LinearLayout 	lytAuthPrefs;
	
	/**
	 * Header values taken from the intent extras by controlUrl and sent by downloadFile; a missing
	 * extra leaves the field null. auth is overwritten with "username:password" by the credential
	 * form.
	 */
	private String		auth = "";
	private String		cookie = "";
	private String		userAgent = "";
	private String		referer = "";
    
    /**
     * The value shown in txtPart; onCreate, refreshInterfaceElements and PartCountListener read or
     * write it through the pref_download_parallel_download_part_count string preference.
     */
    Integer 	partCount = 4;
    TextView	txtPart;
    TextView	txtFolder;
    
    
    /**
     * Holds the preferences, cookie store and download list; onCreate sets it first because the
     * theme comes from it.
     */
    AD			appData;
    
    
    
    /**
     * Leaves auth as it was; only the visibility of the four rows changes.
     */
    final void authorizationCredentialsCancel(){
    	lytAuthFields.setVisibility(View.GONE);
		lytMore.setVisibility(View.VISIBLE);
		lytOptions.setVisibility(View.VISIBLE);
		lytButtonsField.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the same rows as a cancel, then sets auth only when both fields are non-empty; for
     * example user "bob" with an empty password keeps the earlier auth value.
     */
    final void authorizationCredentialsOK(){
			lytAuthFields.setVisibility(View.GONE);
			lytMore.setVisibility(View.VISIBLE);
			lytOptions.setVisibility(View.VISIBLE);
			lytButtonsField.setVisibility(View.VISIBLE);
		String username = ((TextView) findViewById(R.id.controller_username)).getText().toString();
		String password = ((TextView) findViewById(R.id.controller_password)).getText().toString();
		if((username != null) && ((password != null) & (!username.equals("")) & (!password.equals("")))){
			auth = username + ":" + password;
		}

    }

	/**
	 * Counterpart of the OK and cancel methods: shows the credential fields and hides the rows
	 * they restore.
	 */
	final void authorizationCredentialsChangeClicked(){
		lytAuthFields.setVisibility(View.VISIBLE);
		lytMore.setVisibility(View.GONE);
		lytOptions.setVisibility(View.GONE);
		lytButtonsField.setVisibility(View.GONE);
	}

	/**
	 * The request code must match the one onActivityResult checks, or the folder label is not
	 * reloaded after the picker closes.
	 */
	final void startFolderPickIntent(){
		Intent i = new Intent(this, FolderPickDialog.class);
		startActivityForResult(i,10006); 
	}

	/**
	 * Fires on every change, including the setChecked calls in autoOpenPrefsChanged and
	 * refreshInterfaceElements, so the stored preference follows the box.
	 */
	private class AutoOpenListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged( CompoundButton buttonView, boolean isChecked)
        {
        	writeAutoOpenPrefsFromCheckbox();
        }
    }

	/**
	 * Clicking anywhere on the row toggles the box; setChecked already triggers AutoOpenListener,
	 * so the write here stores the same value a second time.
	 */
	final void autoOpenPrefsChanged(){
		cbAutoOpen.setChecked(!cbAutoOpen.isChecked());
		writeAutoOpenPrefsFromCheckbox();
	}

	final void writeAutoOpenPrefsFromCheckbox(){
	    // Uses the same key that onCreate and refreshInterfaceElements read back.
	    AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_download_dialog_auto_open", cbAutoOpen.isChecked()));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data ) {
        // Any result code reloads, including a cancelled picker; the folder comes from the stored
        // preference, not from the returned intent.
        if (requestCode == 10006) {
        	refreshInterfaceElements();
        }
        super.onActivityResult(requestCode, resultCode, data);
	}

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

		// appData must exist before setTheme, and setTheme must run before super.onCreate and
		// setContentView for the dialog theme to take effect.
		if (appData ==null) appData = AD.getInstance(getBaseContext());
		
		setTheme(appData.getSelectedApplicationTheme_Dialog());

		super.onCreate(savedInstanceState);

		

		setContentView(R.layout.activity_download_file_dialog);

		// The stored preference must be a decimal integer string, since parseInt throws otherwise;
		// "2" is used when nothing is stored.
		partCount = Integer.parseInt(appData.appPrefs.getString("pref_download_parallel_download_part_count", "2")); //Automatically read from application shared prefs.
	    txtPart = (TextView)findViewById(R.id.controller_part);
	    txtPart.setText(String.valueOf(partCount));
		
	    // Before Froyo a different default folder constant is used; a stored preference wins on
	    // every version.
	    String		folderText = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO) : appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
		txtFolder = (TextView)findViewById(R.id.lbl_controller_folder_path);
		txtFolder.setText(folderText);
		
		imgFileType = (ImageView)findViewById(R.id.img_download_file_type);

		
		cbAutoOpen = (CheckBox)findViewById(R.id.controller_prop_auto_open_after_download);
		cbAutoOpen.setChecked(appData.appPrefs.getBoolean("pref_download_dialog_auto_open",ADDef.DEFLT_DOWNLOAD_DIALOG_AUTO_OPEN));
		// The listener is attached after the initial setChecked, so loading the preference doesn't
		// write it back.
		cbAutoOpen.setOnCheckedChangeListener(new AutoOpenListener());		

		btnWatch = (Button)findViewById(R.id.controller_watch);
		btnWatch.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	watchVideo();
		        }
		    });
		
		btnDownload = (Button)findViewById(R.id.controller_download);
		btnDownload.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	downloadFile();
		        }
		    });
		
		btnBrowse	= (Button)findViewById(R.id.controller_browse);
		btnBrowse.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				browseUrl();
			}
		});
		
		btnSearch = (Button)findViewById(R.id.controller_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	searchYoutubeVideo();
		        }
		    });

		lytButtonsField = (LinearLayout)findViewById(R.id.row_buttons_container_field);
		
		((LinearLayout)findViewById(R.id.row_file_type_image)).setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {
        	}
        });
		
		((LinearLayout)findViewById(R.id.row_file_type_label)).setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {
        	}
        });
		
		lytOptions = (LinearLayout)findViewById(R.id.row_button_controller_options);
		// Options start hidden; the more row below toggles them.
		lytOptions.setVisibility(View.GONE);

		lytMore = (LinearLayout)findViewById(R.id.controller_more);
		lytMore.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {
				if (lytOptions.getVisibility() == View.GONE){
					lytOptions.setVisibility(View.VISIBLE);
				}
				else{
					lytOptions.setVisibility(View.GONE);
				}
        	}
        });
        
		edtxFileName = (EditText)findViewById(R.id.txt_download_file_name);
		edtxUrl = (EditText)findViewById(R.id.txt_download_url);

		lytAutoOpen = (LinearLayout)findViewById(R.id.row_controller_prop_auto_open_after_download);
		lytAutoOpen.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {
				autoOpenPrefsChanged();
        	}
        });
     
		lytAuthFields = (LinearLayout)findViewById(R.id.row_authorization_fields);
 
		// The helper listener classes call back into the package-private final methods of this
		// activity.
		btnAuthCancel = (Button)findViewById(R.id.controller_authentication_cancel);
		btnAuthCancel.setOnClickListener(new AuthCancelListener(this));

		btnAuthOK  = (Button)findViewById(R.id.controller_authentication_ok);
		btnAuthOK.setOnClickListener(new AuthOkListener(this));
		
		lytAuthPrefs  = (LinearLayout)findViewById(R.id.row_authorization_prefs);
		lytAuthPrefs.setOnClickListener(new AuthChangeListener(this));

		lytFolderPick = (LinearLayout)findViewById(R.id.row_pick_folder);
		lytFolderPick.setOnClickListener(new FolderPickListener(this));

		lytFileName = (LinearLayout)findViewById(R.id.row_download_file_name);
		
		lytPartCount = (LinearLayout)findViewById(R.id.row_part_picker);
		lytPartCount.setOnClickListener(new PartCountListener(this));

	
		// controlUrl sets text and visibility on the views found above, so it must run after all
		// of them are assigned.
		controlUrl();
		// Preselects the name up to its last dot so typing replaces only the base: "clip.mp4"
		// selects "clip"; a name without a dot or with only a leading dot, such as ".bashrc", is
		// selected whole.
		String filename = edtxFileName.getText().toString();
		int dotpos = filename.lastIndexOf(".");
		if (dotpos>0){
			edtxFileName.setSelection(0,dotpos); 
		}
		else{
			edtxFileName.selectAll();
		}
		
    }
        
	/**
	 * Hands the URL over as the videoPath extra and as intent data with type watch_video, either
	 * as this activity's result or in a new MainActivity.
	 */
	final void watchVideo(){
		if(calledFromApp){
			Intent i = new Intent();
			String url = edtxUrl.getText().toString().replaceFirst("vd://", "http://").replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("cb://", "http://");
			i.putExtra("videoPath", url);
	        i.setData(Uri.parse(url));
			i.putExtra("type", "watch_video");
			setResult(RESULT_OK,i); 
			finish(); 
		}
		else{
			Intent i = new Intent(getBaseContext(),MainActivity.class);
			String url = edtxUrl.getText().toString().replaceFirst("vd://", "http://").replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("cb://", "http://");
			i.putExtra("videoPath", url);
	        i.setData(Uri.parse(url));
			i.putExtra("type", "watch_video");
			startActivity(i);
			// No data is returned here; MainActivity receives the request through its own intent.
			setResult(RESULT_OK); 
			finish(); 
		}
	}

	/**
	 * Only the result path validates the URL and fills header defaults; the MainActivity path
	 * sends just the URL, file name and type.
	 */
	final void downloadFile(){
		if(calledFromApp){

			if (	(edtxUrl.getText() != null) && (edtxUrl.getText().toString() != null) &&  (edtxUrl.getText().toString() != "") && (edtxUrl.getText().length() > 8)	) {
				Intent i = new Intent();
				String url = edtxUrl.getText().toString().replaceFirst("vd://", "http://").replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("cb://", "http://");
				i.putExtra("url", url);

				
				// The placeholder name set for the start-new-download form is replaced here with a
				// free name derived from the typed URL.
				if (edtxFileName.getText().toString().equals("startNewDownload")){
					edtxFileName.setText(getFileName(MainActivity.getFileNameFromUrl(url)));
				}
				
				// Missing values fall back to defaults: the stored cookie for the URL (only when
				// this app asked for the result, so no other app is handed stored cookies), the
				// app user agent, and the URL itself as referer. Auth stays "." when no
				// credentials were given.
				if (((cookie == null) || cookie.equals("") || cookie.equals(".")) && getPackageName().equals(getCallingPackage())){
					cookie = appData.getCookie(url);
				}
				
				if ((userAgent == null) || userAgent.equals("") || userAgent.equals(".")){
					userAgent = appData.getUserAgent();
				}
				
				if ((auth == null) || auth.equals("") || auth.equals(".")){
					auth = ".";
				}
				
				if ((referer == null) || referer.equals("") || referer.equals(".")){
					referer = url;
				}


				
				// auth and referer are never null at this point; cookie and userAgent depend on
				// the intent and on what AD returns.
				i.putExtra("fileName", edtxFileName.getText().toString());
				i.putExtra("auth", auth);
				i.putExtra("referer", referer);
				i.putExtra("cookie", cookie);
				i.putExtra("userAgent", userAgent);
				i.putExtra("type", "download");
				setResult(RESULT_OK,i); 
				finish(); 
			}
			else{
				// With animations off, a refused URL gives no feedback and the dialog stays open.
				if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED){
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					edtxUrl.startAnimation(shake);
				}
			}
		}
		else{
			// The URL is also set as intent data here, which the result path does not do.
			Intent i = new Intent(getBaseContext(),MainActivity.class);
			String url = edtxUrl.getText().toString().replaceFirst("vd://", "http://").replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("cb://", "http://");
			i.putExtra("url", url);
	        i.setData(Uri.parse(url));
			if (edtxFileName.getText().toString().equals("startNewDownload")){
				edtxFileName.setText(getFileName(MainActivity.getFileNameFromUrl(url)));
			}
			i.putExtra("fileName", edtxFileName.getText().toString());
			i.putExtra("type", "download");
			startActivity(i);
			setResult(RESULT_OK); 
			finish(); 
		}
	}
	

	/**
	 * Sends the rewritten URL with type browse; controlUrl also calls this directly to skip the
	 * form for some URLs when not called from the app.
	 */
	final void browseUrl(){

			if(calledFromApp){
				Intent i = new Intent();
				String url = edtxUrl.getText().toString().replaceFirst("vd://", "http://").replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("cb://", "http://");
				i.putExtra("url", url);
		        i.setData(Uri.parse(url));
				i.putExtra("type", "browse");
				setResult(RESULT_OK,i); 
				finish(); 
			}
			else{
				Intent i = new Intent(getBaseContext(),MainActivity.class);
				String url = edtxUrl.getText().toString().replaceFirst("vd://", "http://").replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("cb://", "http://");
				i.putExtra("url", url);
		        i.setData(Uri.parse(url));
				i.putExtra("type", "browse");
				startActivity(i);
				setResult(RESULT_OK); 
				finish(); 
			}
	
	}
	
	
	private String fileExt(String url) {
		String tempExt = "none";
		
		if (url != null){
    		if (url.indexOf("?")>0) {url = url.substring(0, url.indexOf("?"));}
    		if (url.lastIndexOf(".") == -1) {
    			tempExt = "none";
    		} else {
    			String ext = url.substring(url.lastIndexOf("."));
    			if (ext.indexOf("%")>-1) {ext = ext.substring(0, ext.indexOf("%"));}
    			if (ext.indexOf("/")>-1) {ext = ext.substring(0, ext.indexOf("/"));}
    			tempExt = ext.toLowerCase(Locale.getDefault());
    		}
		}
		
		return tempExt;

	}

	/**
	 * Keeps only the text after the last slash, so a fileName extra of "dir/a.txt" becomes
	 * "a.txt"; "." and ".." become empty, which callers treat as no name, and null stays null.
	 */
	private String baseName(String name) {
		if (name == null) return null;
		String base = name.substring(name.lastIndexOf('/') + 1);
		if (base.equals(".") || base.equals("..")) return "";
		return base;
	}

	private String fileName(String url) {
			if (url.indexOf("?")>-1) {url = url.substring(0, url.indexOf("?"));}
			String lastSegment = url.substring(url.lastIndexOf("/") + 1);
			return lastSegment.toLowerCase(Locale.getDefault());
	}
	
	/**
	 * Drops the leading dot of the extension, looks it up in the platform MIME table and keeps the
	 * part before the slash: ".mp3" gives "audio/mpeg" and so "audio". An unknown extension gives
	 * "other".
	 */
	private String getCategory(String url){
		String result = "other";
    	if (	(url != null)&(url != "")	){

    		MimeTypeMap mmtm = MimeTypeMap.getSingleton();    		
    		String mimeType = null; 
    		String mimeExt = fileExt(url);
    		if (mimeExt != null)		mimeType = mmtm.getMimeTypeFromExtension(mimeExt.substring(1));
    		if (mimeType != null){
    			result = mimeType.substring(0, mimeType.indexOf("/"));
    		} else result = "other";
    	}
    	
		return result;
	}	


	// Appends a growing number to the name until it is free on disk and in the download list.
	private String getFileName(String filenamePassed){
		// Splits at the last dot so the counter goes before the extension: "a.tar.gz" becomes
		// "a.tar1.gz", and a name without a dot gets the counter at its end.
		String fileName = filenamePassed;
		String name=filenamePassed;
		String ext="";
		if (filenamePassed.contains(".")){
			name = filenamePassed.substring(0, filenamePassed.lastIndexOf('.'));
			ext = filenamePassed.substring(filenamePassed.lastIndexOf('.'));
		}

		String folder;
		// Same folder choice as the folder label, so the existence check looks where the label
		// points.
		if ((appData != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)){
			folder = appData.appPrefs.getString("pref_download_root_download_folder",appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
		}
		else{
			folder = appData.appPrefs.getString("pref_download_root_download_folder",ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
		}

		// The download list is consulted only once the name is already taken on disk; a name free
		// on disk is returned as is.
		if ( (new File(folder + "/" + fileName)).exists()) {

		    int fileNameSuffix = 0;
		    
		    boolean keepSearching = true;
		    while(keepSearching){
		    	// Tries 1, 2, 3 and so on: with "a.mp4" on disk, "a1.mp4" is tried first and
		    	// skipped if it exists or a list item has that name in the same folder.
		    	fileNameSuffix = fileNameSuffix + 1;
				fileName = name + fileNameSuffix + ext;
				File file = new File(folder + "/" + fileName);
				keepSearching = file.exists();
		    	if (!file.exists() && (appData != null)&&(appData.dItems != null)){
		    		for (int i = 0; i < appData.dItems.size(); i++){
		    			if ( fileName.equals(appData.dItems.get(i).fileName) && folder.equals(appData.dItems.get(i).parentFolder) ){
		    				keepSearching = true;
		    			}
		    		}
		    	}
		    }
		    
		}
		
		return fileName;
	}

	/**
	 * Rereads part count, folder and auto-open into the views; the setChecked call also fires
	 * AutoOpenListener, which writes the same value back.
	 */
	private void refreshInterfaceElements(){
		partCount = Integer.parseInt(appData.appPrefs.getString("pref_download_parallel_download_part_count", "2")); //Automatically read from application shared prefs.
	    txtPart.setText(String.valueOf(partCount));
		txtFolder.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO) : appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_));
		
		cbAutoOpen.setChecked(appData.appPrefs.getBoolean("pref_download_dialog_auto_open",ADDef.DEFLT_DOWNLOAD_DIALOG_AUTO_OPEN));
	}
	
	/**
	 * Sends URL and file name with type youtube_search; only the MainActivity path also puts the
	 * URL in the data and in a referrer extra.
	 */
	final void searchYoutubeVideo(){
		if(calledFromApp){
			Intent i = new Intent();
			i.putExtra("url",edtxUrl.getText().toString().replaceFirst("vd://", "http://").replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("cb://", "http://"));
			i.putExtra("fileName",edtxFileName.getText().toString());
			i.putExtra("type", "youtube_search");
			setResult(RESULT_OK,i); 
			finish(); 
		}
		else{
			Intent i = new Intent(getBaseContext(),MainActivity.class);
			String url = edtxUrl.getText().toString().replaceFirst("vd://", "http://").replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("cb://", "http://");
			i.putExtra("url", url);
	        i.setData(Uri.parse(url));
			i.putExtra("fileName", edtxFileName.getText().toString());
			i.putExtra("referrer", url);
			i.putExtra("type", "youtube_search");
			startActivity(i);
			setResult(RESULT_OK); 
			finish(); 
		}
	}

	

    /**
     * Handles three launch forms: intent data, which gives the URL, fromApp and header extras; no
     * data with startNewDownload "true", which gives fromApp and header extras but no URL; and no
     * data otherwise, which takes the URL from EXTRA_TEXT and treats the launch as not from the
     * app. With startNewDownload "true" the data URL is ignored as well.
     */
    private void controlUrl(){
    	Intent intent  = this.getIntent();
    	String url = null;

    	if(  intent != null  ){
    		if ( intent.getData() != null){
		       	Uri      webUrl      = intent.getData();
		    			
		    	String openFromApp = intent.getStringExtra("fromApp");
		    	if (openFromApp != null && openFromApp.equals("true")){
		    		calledFromApp = true; 
		    	}
		    	else
		    		calledFromApp = false;

		    	String startNewDownloadExtra = intent.getStringExtra("startNewDownload");
		    	if (startNewDownloadExtra != null && startNewDownloadExtra.equals("true")){
		    		startNewDownload = true; 
		    		url = null; 
		    	}
		    	else{
			    	startNewDownload = false; 
			    	url = webUrl.toString();
		    	}
		    			
			    // Each missing extra turns the field's initial empty string into null;
			    // downloadFile later treats null, "" and "." alike.
			    referer  = intent.getStringExtra("referrer");
			    auth    = intent.getStringExtra("auth");
			    cookie  = intent.getStringExtra("cookie");
			    userAgent  = intent.getStringExtra("userAgent");  
		    }
		    else{

		    	String startNewDownloadExtra = intent.getStringExtra("startNewDownload");
		    	if (startNewDownloadExtra != null && startNewDownloadExtra.equals("true")){
		    		startNewDownload = true; 

		    		String openFromApp = intent.getStringExtra("fromApp");
		    		if (openFromApp != null && openFromApp.equals("true"))
		    			calledFromApp = true; 
		    		else
		    			calledFromApp = false;
		    				
				    referer  = intent.getStringExtra("referrer");
				    auth    = intent.getStringExtra("auth");
				    cookie  = intent.getStringExtra("cookie");
				    userAgent  = intent.getStringExtra("userAgent");
				    url = null; 
		    	}
		    	else{
		        	startNewDownload = false; 
			        // Shared text is used whole as the URL; no header extras are read, so they
			        // keep their empty initial values.
			        url = intent.getStringExtra(Intent.EXTRA_TEXT);
			        calledFromApp = false;
		    	}
		    }
    	}



    	// When there is no URL and no start-new-download request, such as a launch with neither
    	// data nor text, the views stay as inflated.
    	if( url != null )	
        {
    		url = url.replaceFirst("vd://", "http://").replaceFirst("fddm://", "http://").replaceFirst("dmfa://", "http://").replaceFirst("cb://", "http://");

			MimeTypeMap mmtm = MimeTypeMap.getSingleton();    		
			String mimeType = null; 
			String mimeExt = fileExt(url);
			if (mimeExt != null) { mimeType = mmtm.getMimeTypeFromExtension(mimeExt.substring(1));	}
	
		    String	category = getCategory(url);
		        
		    // Default visibility for a URL: download and the more row shown, everything else
		    // hidden; the checks below override it.
		    btnDownload.setVisibility(View.VISIBLE);
		    lytMore.setVisibility(View.VISIBLE);
        	lytOptions.setVisibility(View.GONE);
        	btnSearch.setVisibility(View.GONE);
			btnBrowse.setVisibility(View.GONE);
        	btnWatch.setVisibility(View.GONE);
        		
			// rtsp and blob: URLs lose the download button; a video may still get the watch button
			// further down.
			if(url.startsWith("rtsp://") || url.startsWith("blob:")){
		    	btnDownload.setVisibility(View.GONE);
			}
		    	
		    // For URLs containing youtube while the publishing-network preference equals
		    // PublishingNetworks.google, download is removed: from the app, search and watch are
		    // offered; otherwise browseUrl runs at once, which finishes the activity while the
		    // rest of this method still fills the views.
		    if(url.toLowerCase(Locale.getDefault()).contains("youtube") && appData.appPrefs.getString("pref_app_publishing_network",ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)){
		    	if(calledFromApp){
			    	btnDownload.setVisibility(View.GONE);
			    	btnSearch.setVisibility(View.VISIBLE);
			        lytMore.setVisibility(View.GONE);
		        	lytOptions.setVisibility(View.GONE);
		        	btnBrowse.setVisibility(View.GONE);
		        	btnWatch.setVisibility(View.VISIBLE);
		    	}
		    	else{
			    	btnDownload.setVisibility(View.GONE);
			    	btnSearch.setVisibility(View.GONE);
			        lytMore.setVisibility(View.GONE);
		        	lytOptions.setVisibility(View.GONE);
					btnBrowse.setVisibility(View.VISIBLE);
		        	btnWatch.setVisibility(View.GONE);
			    	if(	!calledFromApp) 		    		browseUrl(); 
		    	}
		    }    		
		    	
			// Known downloadable types (not text or xml pages) and videos get the download form, anything else is browsed.
			if ( ((mimeExt != null) && mmtm.hasMimeType(mimeType) && !category.equalsIgnoreCase("text") && !mimeType.equals("application/xhtml+xml") && !mimeType.equals("application/xml") && !mimeType.equals("application/xhtml")) || ((category != null) && category.equalsIgnoreCase("video")) ) {
			    
			    DownloadItem dItem = new DownloadItem(null);
					
				dItem.url = url;
				dItem.fileName = MainActivity.getFileNameFromUrl(url);
				String	folderText = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO) : appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
			    txtFolder.setText(folderText);
					
				// Type order: audio, video and image by MIME category, then .apk and .zip by
				// extension, otherwise other.
				if (category.equalsIgnoreCase("audio")){
					dItem.fileType = FileTypes.music;
				}else{
					if (category.equalsIgnoreCase("video")  || ((category != null) && (category.equalsIgnoreCase("video")))) {
						dItem.fileType = FileTypes.video;
					}
					else{
						if (category.equalsIgnoreCase("image")){
							dItem.fileType = FileTypes.image;
						}else{
							if (fileExt(url) != null && fileExt(url).equalsIgnoreCase(".apk")){
								dItem.fileType = FileTypes.apk;
							}else{
								if (fileExt(url) != null && fileExt(url).equalsIgnoreCase(".zip")){
									dItem.fileType = FileTypes.zip;
								}else{
									dItem.fileType = FileTypes.other;
								}
							}
						}
					}
				}
				dItem.setStatus(DownloadStatus.initialized);
				dItem.userAgent = userAgent;
				dItem.cookie    = cookie;
				dItem.auth   = auth;
				dItem.referer   = referer;
					
			    // A fileName extra wins over the name derived from the URL; both pass through
			    // getFileName so the suggestion doesn't clash with a file in the download folder.
			    String extraFileName = baseName(intent.getStringExtra("fileName"));
			    if ((extraFileName != null) && (!extraFileName.equals(""))){
			    	edtxFileName.setText(getFileName(extraFileName));
			    }
			    else{
					edtxFileName.setText(getFileName(dItem.fileName));
			    }
				

				if (dItem.fileType == FileTypes.video){
					imgFileType.setImageResource(R.drawable.misc_video);
					// Watch shows for every video unless the URL both contains youtube and is rtsp
					// or blob:, so it can reappear after the youtube branch above hid it.
					if(!(url.toLowerCase(Locale.getDefault()).contains("youtube") & (url.startsWith("rtsp://") || url.startsWith("blob:")) )  ){
						btnWatch.setVisibility(View.VISIBLE);
					}
					imgFileType.setBackgroundResource(R.drawable.form_square_blueish_rounded___1___gradient_lg);
				} else if (dItem.fileType == FileTypes.apk){
					imgFileType.setImageResource(R.drawable.misc_apk);
					imgFileType.setBackgroundResource(R.drawable.form_square_greenish_rounded___4___gradient_sm);
				}  else if (dItem.fileType == FileTypes.music){
					imgFileType.setImageResource(R.drawable.misc_music);
					imgFileType.setBackgroundResource(R.drawable.form_square_blueish_rounded___1___gradient_sm);
				}  else if (dItem.fileType == FileTypes.image){
					imgFileType.setImageResource(R.drawable.misc_image);
					imgFileType.setBackgroundResource(R.drawable.form_square_blueish_rounded___1___gradient_xsm);
				}  else if (dItem.fileType == FileTypes.zip){
					imgFileType.setImageResource(R.drawable.misc_zip);
					imgFileType.setBackgroundResource(R.drawable.form_square_blueish_rounded___4___gradient_xsm);
				}  else if (dItem.fileType == FileTypes.other){
					imgFileType.setImageResource(R.drawable.misc_file);
					imgFileType.setBackgroundResource(R.drawable.form_square_blueish_rounded___4___gradient_xsm);
				}
			    edtxUrl.setText(dItem.url);
			    	
			} else {

			    // Pages and unrecognised types also get browse, then the same youtube rule as
			    // above.
			    btnDownload.setVisibility(View.VISIBLE);
			    lytMore.setVisibility(View.VISIBLE);
			    lytOptions.setVisibility(View.GONE);
			    btnSearch.setVisibility(View.GONE);
				btnBrowse.setVisibility(View.VISIBLE);

			    if(url.toLowerCase(Locale.getDefault()).contains("youtube") && appData.appPrefs.getString("pref_app_publishing_network",ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)){
			    	if(calledFromApp){
				    	btnDownload.setVisibility(View.GONE);
				    	btnSearch.setVisibility(View.VISIBLE);
				        lytMore.setVisibility(View.GONE);
			        	lytOptions.setVisibility(View.GONE);
			        	btnBrowse.setVisibility(View.GONE);
			        	btnWatch.setVisibility(View.VISIBLE);
			    	}
			    	else{
				    	btnDownload.setVisibility(View.GONE);
				    	btnSearch.setVisibility(View.GONE);
				        lytMore.setVisibility(View.GONE);
			        	lytOptions.setVisibility(View.GONE);
						btnBrowse.setVisibility(View.VISIBLE);
			        	btnWatch.setVisibility(View.GONE);
					}
			    }    		

			    DownloadItem dItem = new DownloadItem(null);
					
				dItem.url = url;
				dItem.fileName = MainActivity.getFileNameFromUrl(url);
				String	folderText = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO) : appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
			    txtFolder.setText(folderText);
				dItem.setStatus(DownloadStatus.initialized);
				dItem.userAgent = userAgent;
				dItem.cookie    = cookie;
				dItem.auth   = auth;
				dItem.referer   = referer;

				// Non-media URLs always get the generic type and icon.
				dItem.fileType = FileTypes.other;
					        
			    String extraFileName = baseName(intent.getStringExtra("fileName"));
			    if ((extraFileName != null) && (!extraFileName.equals(""))){
			    	edtxFileName.setText(getFileName(extraFileName));
			    }
			    else{
					edtxFileName.setText(getFileName(dItem.fileName));
			    }
						
				imgFileType.setImageResource(R.drawable.misc_file);
				imgFileType.setBackgroundResource(R.drawable.form_square_blueish_rounded___4___gradient_md);

			    edtxUrl.setText(dItem.url);

		    	// Outside the app the URL is handed to browseUrl, so the activity finishes right
		    	// after the form is filled.
		    	if(	!calledFromApp) 		    		browseUrl(); 
			}
	    }else if (startNewDownload){

    		// Start-new-download form: URL field, options and download button only; the hidden
    		// name field holds a placeholder that downloadFile replaces with a name from the typed
    		// URL.
    		lytFileName.setVisibility(View.GONE);
    		btnDownload.setVisibility(View.VISIBLE);
    		lytMore.setVisibility(View.GONE);
    		lytOptions.setVisibility(View.VISIBLE);
    		btnSearch.setVisibility(View.GONE);
			btnBrowse.setVisibility(View.GONE);
			btnWatch.setVisibility(View.GONE);
    			

    		String	folderText = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO) : appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
		    txtFolder.setText(folderText);
	    		
	        edtxFileName.setText("startNewDownload");
			edtxFileName.setVisibility(View.GONE);

			imgFileType.setImageResource(R.drawable.misc_file);
			imgFileType.setBackgroundResource(R.drawable.form_square_blueish_rounded___4___gradient_md);
		    edtxUrl.setText("");
	    }
		
	}

	// LG devices up to Jelly Bean: the menu key is handled on key up.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning true on key down stops the default menu handling; onKeyUp then opens the
		// options menu itself.
		if( (keyCode == KeyEvent.KEYCODE_MENU)&&(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)&&(android.os.Build.MANUFACTURER.compareTo("LGE")==0)) return true;
		else
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// Uses the same condition as onKeyDown, so every press swallowed there is answered here.
		if( (keyCode == KeyEvent.KEYCODE_MENU)&&(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)&&(android.os.Build.MANUFACTURER.compareTo("LGE")==0)){
    		this.openOptionsMenu(); 
    		return true;
		}
		else
		return super.onKeyUp(keyCode, event);
	}

}
