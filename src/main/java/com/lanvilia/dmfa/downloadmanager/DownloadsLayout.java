/*
 * Builds and refreshes one download row. The constructor inflates the row and collapses it; the
 * owner then calls SetParameters for an unfinished download or SetParametersFinished for a
 * finished one. Both set the type icon through typeIcon, and the finished path then lets
 * updateThumbImage replace it with a thumbnail. Both end by choosing the background from the
 * checkbox, so a checked row stays highlighted across refreshes.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.filemanager.FilesLayout;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;

import java.io.File;

/**
 * Row view for one download in the Downloads screen: type icon, name, progress text and one bar
 * per part. A finished row shows the size and, once made, the thumbnail. The checkbox is a direct
 * child of this view.
 */
public class DownloadsLayout extends LinearLayout {

	/**
	 * Set only by SetParametersFinished. updateThumbImage needs it and thumbsFolder, so call it
	 * after that method.
	 */
	public String absolutePath;
	public CheckBox checkBox;
	public View rootView;

	private ImageView typeImage;
	private TextView nameLabel;
	private TextView progressLabel;
	private LinearLayout partsBar;
	private FileTypes fType;
	private String thumbsFolder;

	public DownloadsLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.download_item_layout, this);
		checkBox = (CheckBox) findViewById(R.id.dload_item_checkbox);
		typeImage = (ImageView) findViewById(R.id.dload_item_icon);
		nameLabel = (TextView) findViewById(R.id.dload_item_name);
		progressLabel = (TextView) findViewById(R.id.dload_item_progress);
		partsBar = (LinearLayout) findViewById(R.id.dload_item_parts);
		rootView = this;
		SetCollapsed();
	}

	public void SetCollapsed() {
		rootView.setBackgroundResource(R.color.dload_row_normal);
	}

	public void SetExpanded() {
		rootView.setBackgroundResource(R.color.dload_row_selected);
	}

	/**
	 * A running, paused or failed download. Each part gets a bar whose filled share is its bytes
	 * over an equal share of fileSize.
	 */
	public void SetParameters(String fileName, FileTypes type, String progress, int percent, long[] parts, long fileSize, int index, DownloadStatus status) {
		fType = type;
		nameLabel.setText(fileName);
		setTypeImage();
		// Any status other than downloading or error is shown with the paused text.
		int statusTextId = status == DownloadStatus.downloading ? R.string.download_running : (status == DownloadStatus.error ? R.string.download_status_error : R.string.download_status_paused);
		progressLabel.setText(progress + "  " + percent + "%  " + getResources().getString(statusTextId));
		partsBar.setVisibility(VISIBLE);
		partsBar.removeAllViews();
		int count = parts == null ? 0 : parts.length;
		for (int i = 0; i < count; i++) {
			// Each part's bar is measured against fileSize split evenly. Example: fileSize 1000
			// and 4 parts give a 250-byte share, so a part with 100 bytes fills 0.4 and leaves
			// 0.6. A part past its share is capped at 1, and an unknown size shows every bar
			// empty.
			float done = fileSize > 0 ? Math.min(1f, parts[i] / (fileSize / (float) count)) : 0f;
			LinearLayout part = new LinearLayout(getContext());
			// Width 0 with weight 1 gives every part the same width. Inside a part, the done and
			// left views divide it by the weights done and 1 - done.
			part.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
			part.setPadding(1, 0, 1, 0);
			View doneView = new View(getContext());
			doneView.setBackgroundResource(R.color.dload_part_done);
			doneView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, done));
			View leftView = new View(getContext());
			leftView.setBackgroundResource(R.color.dload_part_left);
			leftView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f - done));
			part.addView(doneView);
			part.addView(leftView);
			partsBar.addView(part);
		}
		if (checkBox.isChecked()) SetExpanded(); else SetCollapsed();
	}

	public void SetParametersFinished(String fileName, FileTypes type, String progress, String sdCardPath, String thumbsFolder, Context ctx) {
		fType = type;
		absolutePath = sdCardPath;
		this.thumbsFolder = thumbsFolder;
		nameLabel.setText(fileName);
		progressLabel.setText(progress);
		partsBar.setVisibility(GONE);
		setTypeImage();
		updateThumbImage();
		if (checkBox.isChecked()) SetExpanded(); else SetCollapsed();
	}

	/**
	 * Shows the file's thumbnail (named by FilesLayout.getPathHash) when it exists in the thumbs
	 * folder.
	 */
	public void updateThumbImage() {
		// When no thumbnail file exists, the icon set by setTypeImage stays.
		File thumb = new File(thumbsFolder, FilesLayout.getPathHash(absolutePath, fType) + ".png");
		if (thumb.exists()) {
			typeImage.setImageBitmap(BitmapFactory.decodeFile(thumb.getAbsolutePath()));
		}
	}

	private void setTypeImage() {
		typeImage.setImageResource(typeIcon(fType));
	}

	/**
	 * Types without their own icon, and null, fall back to the generic file icon.
	 */
	static int typeIcon(FileTypes type) {
		if (type == FileTypes.video) return R.drawable.misc_video;
		if (type == FileTypes.music) return R.drawable.misc_music;
		if (type == FileTypes.image) return R.drawable.misc_image;
		if (type == FileTypes.apk) return R.drawable.misc_apk;
		if (type == FileTypes.zip) return R.drawable.misc_zip;
		return R.drawable.misc_file;
	}
}
