/*
 * Shows one speed-dial entry with its title and url, and keeps the url and a remove-click flag in
 * public fields on the view.
 */
package com.lanvilia.dmfa.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.R;

public class SpeedDialLayout extends LinearLayout{
	public View rootView;
	private TextView titleText;
	private TextView urlText;
	public TextView thumbView;
	public ImageView faviconView;
	public ImageView removeImageView;
	public boolean isRemoveClicked = false;
	public String url;
	
	public SpeedDialLayout(Context context) {
		this(context, null);
	}

	public SpeedDialLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		rootView = inflate(context, R.layout.activity_main_speeddial, this);
		
		titleText = (TextView) findViewById(R.id.activityMainSpeedDialTitle);
		urlText = (TextView) findViewById(R.id.activityMainSpeedDialURL);
		thumbView = (TextView) findViewById(R.id.activityMainSpeedDialThumb);
		faviconView = (ImageView) findViewById(R.id.activityMainSpeedDialIcon);
		removeImageView = (ImageView) findViewById(R.id.activityMainSpeedDialRemove);
	}
	 
	
	/**
	 * Uses the url as the title when the title is null, empty or "Untitled", and clears
	 * isRemoveClicked so a reused view starts unflagged.
	 */
	public void SetParameters(String title, String url){
		String titleDisplay = title;
		if (title == null || title.equals("") || title.equals("Untitled")){
			titleDisplay = url;
		}
		
		this.url = url;
		isRemoveClicked = false;
		titleText.setText(titleDisplay);
		urlText.setText(url);
		rootView.setTag(url);
		// The remove button's tag is this layout, so a listener given only the button can reach
		// the url and the flag.
		removeImageView.setTag(this);
	}
}
