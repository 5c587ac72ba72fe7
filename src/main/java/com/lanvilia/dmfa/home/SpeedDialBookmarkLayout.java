/*
 * Builds one speed-dial bookmark tile from a url: getDomain reduces the url to a short label that
 * becomes both the caption and the one-letter badge, and setBackground styles the badge. A caller
 * must assign appData before SetParameters, because setBackground reads the per-domain colours and
 * the thumbnail folder from it. If appData holds details for the domain, the badge takes the
 * stored ARGB colour, and a thumbnail file, when present, is shown with it. Otherwise a colour
 * drawable is chosen from the url's hash, so the same url always gets the same colour.
 */
package com.lanvilia.dmfa.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.home.structs.DomainDetails;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.common.BitmapOperations;
import com.lanvilia.dmfa.main.structs.AD;

import java.io.File;
import java.net.URL;

public class SpeedDialBookmarkLayout extends LinearLayout{
	public View rootView;
	public TextView bookmarkText, bookmarkLink;
	public ImageView bookmarkImage;
	
	// Instance variables
	public AD appData;
	
	public SpeedDialBookmarkLayout(Context context) {
		this(context, null);
	}

	public SpeedDialBookmarkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root attaches the layout and returns this, so rootView is the
		// tile itself.
		rootView = inflate(context, R.layout.activity_main_speeddial_bookmark, this);
		
		bookmarkText = (TextView) rootView.findViewById(R.id.activityMainSpeedDialBookmarkText);
		bookmarkImage = (ImageView) rootView.findViewById(R.id.activityMainSpeedDialBookmarkImage);
		bookmarkLink = (TextView) rootView.findViewById(R.id.activityMainSpeedDialBookmarkLink);
	}
	
	/**
	 * Returns a short site label for a url, or "none" when none can be found; a null url ends as
	 * "none", and so does a url that fails to parse and has no dot, because its slice throws and
	 * is caught.
	 */
	public static String getDomain(String url){
		String domain = "none";
		
		try{
			URL urlobj = new URL(url);
			domain = urlobj.getHost();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Parsing failed, for example on a url with no scheme, so the raw string is sliced:
		// "aa.bb.cc" has dots at 2 and 5 and yields "bb", while "bb.cc" has no second dot and
		// yields the text before the first dot, "bb".
		if (domain.equals("none")){
			if (url != null){
				try{
					//get index of first dot
					int dot1Index = url.indexOf('.');

					//one more dot ?
					int dot2Index = url.indexOf('.', dot1Index+1);

					if(dot2Index > 0){

						if(url.substring(dot1Index+1, dot2Index) != null){
							//get domain name between the 2 dots
							domain = url.substring(dot1Index+1, dot2Index);
						}
					}else{
						if(url.substring( dot1Index+1) != null){
							//get domain name between the scheme (if any) and the first dot
							domain = url.substring(url.indexOf("://") < 0 ? 0 : url.indexOf("://") + 3, dot1Index);
						}
					}
				}catch (Exception e) {
					domain = "none";
					e.printStackTrace();
				}
			}
		}else{
			// The host was parsed: with two or more dots the second label is kept, so host
			// "aa.bb.cc" gives "bb"; with one dot the first label is kept, so host "bb.cc" gives
			// "bb"; a host without a dot is returned unchanged.
			if (domain != null){
				try{
					//get index of first dot
					int dot1Index = domain.indexOf('.');

					//one more dot ?
					int dot2Index = domain.indexOf('.', dot1Index+1);

					if(dot2Index > 0){

						if(url.substring(dot1Index+1, dot2Index) != null){
							//get domain name between the 2 dots
							domain = domain.substring(dot1Index+1, dot2Index);
						}
					}else{
						if(dot1Index > -1 && url.substring( dot1Index+1) != null){
							//get domain name before the first dot
							domain = domain.substring(0, dot1Index);
						}
					}
				}catch (Exception e) {
					domain = "none";
					e.printStackTrace();
				}
			}
		}
		return domain;
	}
	
	/**
	 * Remainder that is never negative, which is needed because String.hashCode can be negative:
	 * mod(-7, 6) gives -1 + 6 = 5.
	 */
	private int mod(int x, int y){
		 int result = x % y;
		 return result < 0? result + y : result;
	 }
	 
	/**
	 * Shows the label as the caption and its first character as the badge letter, styles the
	 * badge, and stores the url as the tile's tag so code holding the view can recover it.
	 */
	public void SetParameters(String url){
		String domain = getDomain(url);
		bookmarkLink.setText(domain);
		bookmarkText.setText(domain.charAt(0) + "");
		
		setBackground(url);
		rootView.setTag(url);
	}
	
	/**
	 * Maps the url's hash to one of six colour drawables, so a given url always gets the same
	 * colour: remainders 0 to 4 pick green, red, yellow, orange and purple, and 5 keeps blue.
	 */
	public int getBackgroundResourceIdFromUrl(String url){
		int backgrounNumber = mod(url.hashCode(), 6);
		int backgroundResId = R.drawable.speed_dial_text_blue;
		if (backgrounNumber == 0){
			backgroundResId = R.drawable.speed_dial_text_green;
		}else if (backgrounNumber == 1){
			backgroundResId = R.drawable.speed_dial_text_red;
		}else if (backgrounNumber == 2){
			backgroundResId = R.drawable.speed_dial_text_yellow;
		}else if (backgrounNumber == 3){
			backgroundResId = R.drawable.speed_dial_text_orange;
		}else if (backgrounNumber == 4){
			backgroundResId = R.drawable.speed_dial_text_purple;
		}
		
		return backgroundResId;
	}
	
	/**
	 * Builds a file-name stem by wrapping the string's hash code in the prefix, giving
	 * "favorites", then the hash, then "favorites"; a null string gets a fixed digit run in place
	 * of the hash.
	 */
	public String getPathHash(String url, String prefix){
		String retVal = prefix + "123456789" + prefix;
		
		if (url != null){
			retVal =  prefix + url.hashCode() + prefix;
		}
		
		return retVal;
	}
	
	/**
	 * Any exception here, including one from an unset appData, is caught and ignored, and the
	 * views keep whatever state they had reached when it was thrown.
	 */
	public void setBackground(String url){
		try{
			// Domain details are keyed with dots replaced by underscores, so a domain "a.b" is
			// looked up as "a_b", and the thumbnail name is derived from that same key.
			String urldomain = ApplicationModel.getDomain(url).replace('.', '_');
			if(appData.domainDetails.containsKey(urldomain)){
				File bitmapFile = new File(appData.folderPathImageThumbs, getPathHash(urldomain, "favorites") + ".png");
				
				if(!bitmapFile.exists()){
					DomainDetails dd = appData.domainDetails.get(urldomain);
					
					// mutate gives this view its own drawable state, so the tint does not spread
					// to other views that share the same background resource.
					GradientDrawable gradientDrawable = (GradientDrawable) (bookmarkText.getBackground().mutate());
					gradientDrawable.setColor(Color.argb(dd.bgColorAlpha, dd.bgColorRed, dd.bgColorGreen, dd.bgColorBlue));
					
					bookmarkText.setVisibility(View.VISIBLE);
					bookmarkImage.setVisibility(View.GONE);
				}else{
					// With a thumbnail present the image is shown, the badge is still tinted, and
					// the badge letter is cleared.
					Bitmap image = BitmapOperations.decodeBitmapThumb(bitmapFile.getAbsolutePath());
					bookmarkImage.setImageBitmap(image);
					if ((image != null) && (!image.isRecycled())){
					}
					
					DomainDetails dd = appData.domainDetails.get(urldomain);
					
					GradientDrawable gradientDrawable = (GradientDrawable) (bookmarkText.getBackground().mutate());
					gradientDrawable.setColor(Color.argb(dd.bgColorAlpha, dd.bgColorRed, dd.bgColorGreen, dd.bgColorBlue));
					
					bookmarkImage.setVisibility(View.VISIBLE);
					bookmarkText.setVisibility(View.VISIBLE);
					bookmarkText.setText("");
				}
			}else{
				// Unknown domain: a hash-chosen colour drawable replaces the badge background, and
				// the image is hidden.
				bookmarkText.setBackgroundResource(getBackgroundResourceIdFromUrl(url));
				
				bookmarkText.setVisibility(View.VISIBLE);
				bookmarkImage.setVisibility(View.GONE);
			}
		}catch (Exception e){
			
		}
	}
}
