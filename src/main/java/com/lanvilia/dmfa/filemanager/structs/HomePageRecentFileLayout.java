/*
 * Inflates the tile layout into itself and fills it from one File: SetParameters stores the file,
 * shows its name and picks the icon by the file's type, with folders checked first and any
 * unmatched type keeping the default icon.
 */
package com.lanvilia.dmfa.filemanager.structs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.main.MainActivity;

import java.io.File;

/**
 * Tile of the recent-files strip: a type icon and the name. rootView is a direct child, so a
 * click handler on it reaches this tile through getParent().
 */
public class HomePageRecentFileLayout extends LinearLayout {

	/**
	 * Found by id right after inflate, so it is set for the tile's whole life.
	 */
	public View rootView;
	/**
	 * Null until SetParameters is called.
	 */
	public File fileObj;

	public HomePageRecentFileLayout(Context context) {
		super(context);
		inflate(context, R.layout.home_page_recent_file_layout, this);
		rootView = findViewById(R.id.recent_file_root);
	}

	public void SetParameters(File file) {
		fileObj = file;
		((TextView) rootView.findViewById(R.id.recent_file_name)).setText(file.getName());
		// Directories are tested before the name, so a folder named "backup.zip" gets the folder
		// icon, not the zip icon.
		FileTypes fType = file.isDirectory() ? FileTypes.folder : MainActivity.getFileTypeFromUrl(file.getName());
		// Default icon for webpage, other and any type the chain below does not match.
		int icon = R.drawable.file_ico_default;
		if (fType == FileTypes.folder)
			icon = R.drawable.file_ico_folder;
		else if (fType == FileTypes.apk)
			icon = R.drawable.file_ico4;
		else if (fType == FileTypes.music)
			icon = R.drawable.file_ico_music;
		else if (fType == FileTypes.video)
			icon = R.drawable.file_ico_video;
		else if (fType == FileTypes.image)
			icon = R.drawable.file_ico_imagme;
		else if (fType == FileTypes.zip)
			icon = R.drawable.file_ico1;
		((ImageView) rootView.findViewById(R.id.recent_file_image)).setImageResource(icon);
	}
}
