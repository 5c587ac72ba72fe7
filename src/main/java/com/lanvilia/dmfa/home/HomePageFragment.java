/*
 * Builds and keeps current a browser home screen: a dismissible info card, a row of bookmark
 * tiles, a two-column grid of up to ten visited sites, an optional native ad block, and a staged
 * "enjoy / rate / feedback" card. onCreateView inflates the layout and runs initHomePage, which
 * sets up the info card, prepares the ad container, builds the lists through refreshItems and
 * binds the rate-us views. refreshItems rebuilds both lists from appData's bookmarkSites,
 * visitedSites and removedSpeedDialSites. It runs again on showCalled, on tile removal, on ad
 * removal and on observer notifications, which are posted to the UI thread. Most user actions are
 * passed to the activity as string commands through sendToActivity, and shown-once state is kept
 * in shared preferences.
 */
package com.lanvilia.dmfa.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.home.structs.DomainDetails;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.ads.INativeAdLoader;
import com.lanvilia.dmfa.main.ads.NativeAdLoaderFactory;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkNativeTypes;
import com.lanvilia.dmfa.main.common.BitmapOperations;
import com.lanvilia.dmfa.main.common.MyFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;
import com.lanvilia.dmfa.main.structs.ModelStates;
import com.lanvilia.dmfa.main.structs.ObserverData;
import com.lanvilia.dmfa.main.structs.PublishingNetworks;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Observable;

public class HomePageFragment extends MyFragment {

	/**
	 * Created in onCreateOptionsMenu, so it stays null until the menu is built;
	 * addressBarSuggestInit only persists preferences once it exists.
	 */
	private TextView addressBarText;
	View rootView;
	private LinearLayout itemsListLayout;
	private LinearLayout bookmarksListLayout;

	/**
	 * The loader is created once and reused. adNativeView is set to null whenever no ad is to be
	 * shown, and refreshItems then leaves it out. adNativeNetwork is chosen on the first
	 * initNativeAds call and kept afterwards.
	 */
	private INativeAdLoader adLoaderNative;
	private LinearLayout adNativeView;
	private String adNativeNetwork;

	/**
	 * rateUsLyt and the views below are bound by initRateUsViews. The card methods check only
	 * rootView, so initRateUsViews must run before any of them.
	 */
	ViewGroup rateUsLyt;
	View enjoyText;
	View rateText;
	View feedbackText;
	View enjoyNo;
	View enjoyYes;
	View rateNo;
	View rateYes;
	View feedbackNo;
	View feedbackYes;
	View rate_us_logo_1;
	View rate_us_logo_2;
	View rate_us_logo_3;
	View rate_us_logo_4;
	View rate_us_logo_5;
	View rate_us_logo_6;

	// =============================================================================
	// Privates
	// =============================================================================

	private void addressBarSuggestInit(){

		// Orders visits by visitCount, highest first; Collections.sort is stable, so equal counts
		// keep their order. Counts 3, 7, 5 become 7, 5, 3. refreshItems takes sites in this order,
		// so the most-visited domains fill the ten speed-dial slots first.
		if(appData != null && appData.visitedSites != null && appData.visitedSites.size() > 1)
			Collections.sort(appData.visitedSites, new Comparator<VisitedSites>() {
				@Override
				public int compare(VisitedSites lhs, VisitedSites rhs) {
					// Comparing with < and > instead of subtracting gives the right sign for any
					// pair of int counts.
					return lhs.visitCount > rhs.visitCount ? -1 : (lhs.visitCount < rhs.visitCount ) ? 1 : 0;
				}
			});

		// Saves the sorted list only after the address bar view exists, which happens in
		// onCreateOptionsMenu.
		if(addressBarText != null && appData != null && appData.visitedSites != null)
			appData.writePrefs();

	}

	/**
	 * Pops the six logos in with staggered delays: offset +0, +50, +200, +250, +100 and +150 ms,
	 * each lasting 300 ms. With offset 500 they start at 500, 550, 700, 750, 600 and 650 ms. Logo
	 * 6 ends at 950 ms, and its listener opens the next card while logos 3 and 4 are still moving.
	 * "enjoy" leads to showEnjoyCard, "feedback" to showFeedbackCard, and any other value to
	 * showRateUsCard. With animations disabled, that card is shown at once.
	 */
	private void animateRateUsBackLogos(final int offset, final String parameter){
		if(rootView != null) {
			// Clears any close animation left on the layout; closeRateUsCard fills after at alpha
			// 0, so without this the layout could stay invisible.
			rateUsLyt.clearAnimation();
			rateUsLyt.setVisibility(View.VISIBLE);

			if(ADDef.DEFLT_APP_ANIMATIONS_ENABLED){

				AnimationSet animSet1;
				{
					// Each set slides in from 40% of the view's own size up-left, grows from zero
					// about its centre, rotates and fades in. Because the set shares the overshoot
					// interpolator, the growth overshoots slightly before it settles.
					Animation animSlide = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
					ScaleAnimation animScale = new ScaleAnimation(
							0, 1.0f,
							0, 1.0f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					RotateAnimation animRotate = new RotateAnimation(355.0f, 300.0f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					AlphaAnimation animAlpha = new AlphaAnimation(
							0f, 1.0f);

					animSet1 = new AnimationSet(true);
					animSet1.addAnimation(animScale);
					animSet1.addAnimation(animRotate);
					animSet1.addAnimation(animAlpha);
					animSet1.addAnimation(animSlide);
					animSet1.setStartOffset(offset + 0);
					animSet1.setDuration(300);
					animSet1.setInterpolator(new OvershootInterpolator());
					animSet1.setFillAfter(true);
				}
				AnimationSet animSet2;
				{
					Animation animSlide = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
					ScaleAnimation animScale = new ScaleAnimation(
							0, 1.0f,
							0, 1.0f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					RotateAnimation animRotate = new RotateAnimation(-60.0f, -10.0f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					AlphaAnimation animAlpha = new AlphaAnimation(
							0f, 1.0f);

					animSet2 = new AnimationSet(true);
					animSet2.addAnimation(animScale);
					animSet2.addAnimation(animRotate);
					animSet2.addAnimation(animAlpha);
					animSet2.addAnimation(animSlide);
					animSet2.setStartOffset(offset + 50);
					animSet2.setDuration(300);
					animSet2.setInterpolator(new OvershootInterpolator());
					animSet2.setFillAfter(true);
				}
				AnimationSet animSet3;
				{
					Animation animSlide = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
					ScaleAnimation animScale = new ScaleAnimation(
							0, 1.0f,
							0, 1.0f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					RotateAnimation animRotate = new RotateAnimation(260.0f, 300.0f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					AlphaAnimation animAlpha = new AlphaAnimation(
							0f, 1.0f);

					animSet3 = new AnimationSet(true);
					animSet3.addAnimation(animScale);
					animSet3.addAnimation(animRotate);
					animSet3.addAnimation(animAlpha);
					animSet3.addAnimation(animSlide);
					animSet3.setStartOffset(offset + 200);
					animSet3.setDuration(300);
					animSet3.setInterpolator(new OvershootInterpolator());
					animSet3.setFillAfter(true);
				}
				AnimationSet animSet4;
				{
					Animation animSlide = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
					ScaleAnimation animScale = new ScaleAnimation(
							0, 1.0f,
							0, 1.0f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					RotateAnimation animRotate = new RotateAnimation(80.0f, -10.0f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					AlphaAnimation animAlpha = new AlphaAnimation(
							0f, 1.0f);

					animSet4 = new AnimationSet(true);
					animSet4.addAnimation(animScale);
					animSet4.addAnimation(animRotate);
					animSet4.addAnimation(animAlpha);
					animSet4.addAnimation(animSlide);
					animSet4.setStartOffset(offset + 250);
					animSet4.setDuration(300);
					animSet4.setInterpolator(new OvershootInterpolator());
					animSet4.setFillAfter(true);
				}
				AnimationSet animSet5;
				{
					Animation animSlide = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
					ScaleAnimation animScale = new ScaleAnimation(
							0, 1.0f,
							0, 1.0f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					RotateAnimation animRotate = new RotateAnimation(40.0f, -40.0f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					AlphaAnimation animAlpha = new AlphaAnimation(
							0f, 1.0f);

					animSet5 = new AnimationSet(true);
					animSet5.addAnimation(animScale);
					animSet5.addAnimation(animRotate);
					animSet5.addAnimation(animAlpha);
					animSet5.addAnimation(animSlide);
					animSet5.setStartOffset(offset + 100);
					animSet5.setDuration(300);
					animSet5.setInterpolator(new OvershootInterpolator());
					animSet5.setFillAfter(true);
				}
				AnimationSet animSet6;
				{
					Animation animSlide = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
					ScaleAnimation animScale = new ScaleAnimation(
							0, 1.0f,
							0, 1.0f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					RotateAnimation animRotate = new RotateAnimation(-80.0f, -20.0f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					AlphaAnimation animAlpha = new AlphaAnimation(
							0f, 1.0f);

					animSet6 = new AnimationSet(true);
					animSet6.addAnimation(animScale);
					animSet6.addAnimation(animRotate);
					animSet6.addAnimation(animAlpha);
					animSet6.addAnimation(animSlide);
					animSet6.setStartOffset(offset + 150);
					animSet6.setDuration(300);
					animSet6.setInterpolator(new OvershootInterpolator());
					animSet6.setFillAfter(true);
					// Only logo 6 gets a listener, so the chosen card appears once, not once per
					// logo.
					if(parameter.equals("enjoy"))
						animSet6.setAnimationListener(new Animation.AnimationListener() {
					        public void onAnimationStart(Animation animation) {
					        }
					        public void onAnimationRepeat(Animation animation) {
					        }
					        public void onAnimationEnd(Animation animation) {
					    		showEnjoyCard();
					        }
					    });
					else if(parameter.equals("feedback"))
						animSet6.setAnimationListener(new Animation.AnimationListener() {
					        public void onAnimationStart(Animation animation) {
					        }
					        public void onAnimationRepeat(Animation animation) {
					        }
					        public void onAnimationEnd(Animation animation) {
					    		showFeedbackCard();
					        }
					    });
					else
						animSet6.setAnimationListener(new Animation.AnimationListener() {
					        public void onAnimationStart(Animation animation) {
					        }
					        public void onAnimationRepeat(Animation animation) {
					        }
					        public void onAnimationEnd(Animation animation) {
					    		showRateUsCard();
					        }
					    });
				}

				// Made visible before the animations start, so the fill-after end state shows the
				// logos at full size.
				rate_us_logo_1.setVisibility(View.VISIBLE);
				rate_us_logo_2.setVisibility(View.VISIBLE);
				rate_us_logo_3.setVisibility(View.VISIBLE);
				rate_us_logo_4.setVisibility(View.VISIBLE);
				rate_us_logo_5.setVisibility(View.VISIBLE);
				rate_us_logo_6.setVisibility(View.VISIBLE);

				rate_us_logo_1.startAnimation(animSet1);
				rate_us_logo_2.startAnimation(animSet2);
				rate_us_logo_3.startAnimation(animSet3);
				rate_us_logo_4.startAnimation(animSet4);
				rate_us_logo_5.startAnimation(animSet5);
				rate_us_logo_6.startAnimation(animSet6);
			} else {
				if(parameter.equals("enjoy"))
					showEnjoyCard();
				else if(parameter.equals("feedback"))
					showFeedbackCard();
				else
					showRateUsCard();
			}
		}
	}

	/**
	 * Hands the URL to the activity with the "browserGoclick" command; this fragment does not
	 * navigate itself.
	 */
	private void browserGoClick(String url) {
		mActivity.sendToActivity(url, "browserGoclick");
	}

	/**
	 * Runs when the enjoy row's slide-out ends. Clearing the animations first drops the fill-after
	 * alpha 0, so the row draws normally the next time showEnjoyCard makes it visible.
	 */
	final void disableEnjoyText(){
		if(rootView != null) {
			enjoyText.clearAnimation();
			enjoyNo.clearAnimation();
			enjoyYes.clearAnimation();
			enjoyText.setVisibility(View.GONE);
			enjoyNo.setVisibility(View.GONE);
			enjoyYes.setVisibility(View.GONE);
		}
	}

	private String fileExt(String url) {
		if(url == null)
			return "none";

		// The check is > 0, so a '?' at index 0 is not treated as a query start.
		if(url.indexOf("?") > 0)
			url = url.substring(0, url.indexOf("?"));
		if (url.lastIndexOf(".") == -1)
			return "none";
		else if (url.lastIndexOf(".") != -1) {
			String ext = url.substring(url.lastIndexOf("."));
			if (ext.indexOf("%") > -1)
				ext = ext.substring(0, ext.indexOf("%"));
			if (ext.indexOf("/") > -1)
				ext = ext.substring(0, ext.indexOf("/"));
			return ext.toLowerCase(Locale.getDefault());
		}
		return "none";
	}

	//-------------------------------------------------------------------------------------

	public static String getDomain(String url){

		String retVal = "www";

		if(!url.equals("about:blank")) {
			try {
				URL uri = new URL(url);
				retVal = uri.getHost();
			} catch (Exception e) {
				e.printStackTrace();
				retVal = "www";
				Log.d("homepage", "catch:" + url);
			}

			if (retVal.equals("www")) {
				try {
					if (url != null) {
						int firstDot = url.indexOf('.');
						int secondDot = url.indexOf('.', firstDot + 1);

						if (secondDot > 0) {
							if (url.substring(firstDot + 1, secondDot) != null) {
								retVal = url.substring(firstDot + 1, secondDot);
							}
						} else {
							if (url.substring(firstDot + 1) != null) {
								retVal = url.substring(url.indexOf("://") + 3, firstDot);
							}
						}
					}
				} catch (Exception e) {
					Log.d("homepage", "catch:" + url);
					e.printStackTrace();
					retVal = "www";
				}

			} else {
				// With two or more dots the label between the first two is kept; with one dot, the
				// text before it. Any exception in these cuts falls back to "www".
				if (retVal != null) {
					try {
						int firstDot = retVal.indexOf('.');
						int secondDot = retVal.indexOf('.', firstDot + 1);

						if (secondDot > 0) {
							if (url.substring(firstDot + 1, secondDot) != null) {
								retVal = retVal.substring(firstDot + 1, secondDot);
							}
						} else {
							if (url.substring(firstDot + 1) != null) {
								retVal = retVal.substring(0, firstDot);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						retVal = "www";
					}
				}
			}

		}

		if(retVal == null || retVal.equals("") || retVal.length() < 2)
			return "www";

		return retVal;
	}

	/**
	 * Needs a view with focus in the activity, because the window token comes from
	 * getCurrentFocus.
	 */
	private void hideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) appData.appContext.getSystemService(appData.appContext.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Must run after rootView is inflated and appData is set. initNativeAds runs before
	 * refreshItems so that adNativeView is either filled or null before the grid takes it. The
	 * info card's hidden state survives restarts through the
	 * "pref_browser_is_browser_info_dismissed" flag.
	 */
	@SuppressLint("NewApi")
	private void initHomePage() {

		// Init Info Card
		if (appData.appPrefs.getBoolean("pref_browser_is_browser_info_dismissed", ADDef.DEFLT_BROWSER_IS_BROWSER_INFO_DISMISSED))
			rootView.findViewById(R.id.info_card_lyt).setVisibility(View.GONE);
		else {
			rootView.findViewById(R.id.info_card_lyt).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.info_card_lyt).findViewById(R.id.btn_dismiss).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final View card = rootView.findViewById(R.id.info_card_lyt);
					if(ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
						// Slides the card right by its own measured width in pixels. The flag is
						// stored only when the slide ends, so the card is still shown next time if
						// the slide never completes.
						TranslateAnimation slide = new TranslateAnimation(0,card.getWidth(),0,0);
						slide.setDuration(300);
						slide.setFillAfter(true);
						slide.setFillEnabled(true);
						slide.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								card.setVisibility(View.GONE);
								AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_browser_is_browser_info_dismissed", true));
							}
						});
						card.startAnimation(slide);
					} else {
						card.setVisibility(View.GONE);
						AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_browser_is_browser_info_dismissed", true));
					}
				}
			});
		}


		itemsListLayout = (LinearLayout) rootView.findViewById(R.id.layout_homepage_list);
		bookmarksListLayout = (LinearLayout) rootView.findViewById(R.id.layout_homepage_bookmarks);

		adNativeView = new LinearLayout(appData.appContext);
		adNativeView.setOrientation(LinearLayout.HORIZONTAL);
		adNativeView.setVisibility(View.GONE);

		initNativeAds();
		refreshItems();
		initRateUsViews();

	}

	/**
	 * Picks the network once: empty when ads were bought off, otherwise the network saved in
	 * preferences. The purchase is checked again before loading, since it may have changed. With
	 * no ad, the container is emptied and set to null, so refreshItems skips it. Otherwise the ad
	 * view is placed in the container but left GONE until showNativeAd. If the activity is
	 * finishing, nothing changes and the empty hidden container remains. Exceptions are printed
	 * and swallowed.
	 */
	private void initNativeAds() {
		String adSelected;

		if(adNativeNetwork == null || adNativeNetwork == ""){
			adNativeNetwork = AdNetworkNativeTypes.nativeEmpty;
			if(appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)){
				adNativeNetwork = AdNetworkNativeTypes.nativeEmpty;
			} else
				adNativeNetwork = appData.appPrefs.getString("pref_ads_native_selected_network", ADDef.DEFLT_ADS_NATIVE_SELECTED_NETWORK);
		}

		if(!mActivity.isFinishing())
			try {
				adSelected = adNativeNetwork;
				if(appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED))
					adSelected = AdNetworkNativeTypes.nativeEmpty;
				else
					adSelected = adNativeNetwork;

				if(adSelected.equals(AdNetworkNativeTypes.nativeEmpty)) {
					adNativeView.removeAllViews();
					adNativeView.setVisibility(View.GONE);
					adNativeView = null;
					// Reset using native ad
				} else {
					if (adLoaderNative == null) {
						adLoaderNative = NativeAdLoaderFactory.getNativeAdLoader(adSelected, appData);
					}
					adNativeView.removeAllViews();
					View vwAd = adLoaderNative.getNativeAdview();
					// A null ad view from the loader counts as a failed load and removes the
					// container just like the ad-free case.
					if (vwAd != null) {
						adNativeView.addView(vwAd);
						adNativeView.setVisibility(View.GONE);
					} else {
						// Failed to load an ad
						adNativeView.removeAllViews();
						adNativeView.setVisibility(View.GONE);
						adNativeView = null;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	/**
	 * All lookups are made inside rateUsLyt, so the ids must belong to that sub-layout.
	 */
	private void initRateUsViews(){
		rateUsLyt = (ViewGroup) rootView.findViewById(R.id.rate_us_logo_lyt);

		enjoyText = rateUsLyt.findViewById(R.id.txt_enjoy);
		rateText = rateUsLyt.findViewById(R.id.txt_rate);
		feedbackText = rateUsLyt.findViewById(R.id.txt_feedback);
		enjoyNo = rateUsLyt.findViewById(R.id.btn_no);
		enjoyYes = rateUsLyt.findViewById(R.id.btn_yes);
		rateNo = rateUsLyt.findViewById(R.id.btn_rate_no);
		rateYes = rateUsLyt.findViewById(R.id.btn_rate_yes);
		feedbackNo = rateUsLyt.findViewById(R.id.btn_feedback_no);
		feedbackYes = rateUsLyt.findViewById(R.id.btn_feedback_yes);
		rate_us_logo_1 = rateUsLyt.findViewById(R.id.rate_us_logo_1);
		rate_us_logo_2 = rateUsLyt.findViewById(R.id.rate_us_logo_2);
		rate_us_logo_3 = rateUsLyt.findViewById(R.id.rate_us_logo_3);
		rate_us_logo_4 = rateUsLyt.findViewById(R.id.rate_us_logo_4);
		rate_us_logo_5 = rateUsLyt.findViewById(R.id.rate_us_logo_5);
		rate_us_logo_6 = rateUsLyt.findViewById(R.id.rate_us_logo_6);
	}

	/* this is better at handling negative numbers */
	private int mod(int x, int y){
		int result = x % y;

		if(result < 0)
			result += y;

		return result;
	}

	/**
	 * Sends the feedback URL from preferences, or a built-in default, through myCallback. Nothing
	 * happens while myCallback is null.
	 */
	final void openFeedbackPage(){
		if(myCallback != null){
			myCallback.sendToActivity(appData.appPrefs.getString("pref_app_feedback_page_url", "http://app.example/mobile/feedback2.htm"), "openWebPageOnAvailableTab");
		}
	}

	/**
	 * Builds a VIEW intent whose MIME type is looked up from the path's extension with the leading
	 * dot removed, and starts it with request code 10003. When no app can handle the intent, a
	 * short toast is shown instead.
	 */
	private void openFileIntent(String uri){
		File file = new File(uri);
		if(file != null){
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				String type = mime.getMimeTypeFromExtension(fileExt(file.getAbsolutePath()).substring(1));
				intent.setDataAndType(Uri.fromFile(file), type);
				mActivity.startActivityForResult(intent, 10003);
			} catch (android.content.ActivityNotFoundException anfe) {
				anfe.printStackTrace();
				Toast.makeText(appData.appContext, appData.appRes.getString(R.string.could_not_open_the_file), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Tile click handlers call this with the tile's view tag, cast to String, so each tile's root
	 * view must carry its URL as its tag.
	 */
	final void openWebSite(String website){
		mActivity.sendToActivity(website, "openWebPageOnAvailableTab");
	}

	/**
	 * Rebuilds both lists from scratch on every call. Bookmarks become fixed 80x120 dp tiles,
	 * except URLs containing "youtube". The grid keeps child 0 of itemsListLayout, adds the ad
	 * container if there is one, then lays tiles two per horizontal row, up to ten. Tiles are
	 * merged by getDomain and skip URLs the user removed. With five qualifying sites the loop adds
	 * rows (1,2) and (3,4), and a filler completes the third row.
	 */
	final void refreshItems(){

		//================================================================================
		// Bookmarks
		//================================================================================

		if(bookmarksListLayout != null) {

			bookmarksListLayout.removeAllViews();

			for(int i = 0; i < appData.bookmarkSites.size(); i++) {

				// Skip youtube.com
				if(appData.bookmarkSites.get(i).url.contains("youtube"))
					continue;

				SpeedDialBookmarkLayout bookmarkLayout = new SpeedDialBookmarkLayout(appData.appContext);
				bookmarkLayout.appData = appData;
				bookmarkLayout.SetParameters(appData.bookmarkSites.get(i).url);
				bookmarkLayout.rootView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						openWebSite((String) view.getTag());
					}
				});
				bookmarkLayout.rootView.setClickable(true);

				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, appData.appRes.getDisplayMetrics());
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, appData.appRes.getDisplayMetrics());

				LayoutParams lp = new LayoutParams(width, height);
				lp.setMargins(0, 0, 0, 0);
				bookmarkLayout.setLayoutParams(lp);

				// Add
				bookmarksListLayout.addView(bookmarkLayout);
			}
		}

		//================================================================================
		// Speed Dial
		//================================================================================

		if(itemsListLayout != null) {

			// Removes everything after child 0, including the ad container and rows from the last
			// build, so re-adding the container below does not find it still attached.
			itemsListLayout.removeViewsInLayout(1, itemsListLayout.getChildCount() - 1);

			// The ad block is 150 dp high, full width, with 16 dp margins on every side, and sits
			// above the site rows.
			if (adNativeView != null) {
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, appData.appRes.getDisplayMetrics());

				LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
				lp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()));
				adNativeView.setLayoutParams(lp);
				itemsListLayout.addView(adNativeView);
			}

			LinearLayout ll = new LinearLayout(appData.mActivity);
			ll.setOrientation(LinearLayout.HORIZONTAL);

			ArrayList<String> itemsDomainList = new ArrayList<String>();
			boolean isFound;
			int itemCount = 0;

			// Skipped, duplicate and removed entries do not count toward the limit of ten, so
			// later sites can fill their slots.
			for (int i = 0; i < appData.visitedSites.size() && itemCount < 10; i++) {

				// Skip youtube.com
				if (appData.visitedSites.get(i).url.contains("youtube"))
					continue;

				isFound = false;
				for (int j = 0; j < itemsDomainList.size(); j++) {
					if (itemsDomainList.get(j).equals(getDomain(appData.visitedSites.get(i).url))) {
						isFound = true;
						break;
					}
				}

				// Check if is removed
				for (int j = 0; j < appData.removedSpeedDialSites.size(); j++) {
					if (appData.removedSpeedDialSites.get(j).equals(appData.visitedSites.get(i).url)) {
						isFound = true;
						break;
					}
				}

				if (!isFound) {

					itemsDomainList.add(getDomain(appData.visitedSites.get(i).url));

					SpeedDialLayout speedDialLayout = new SpeedDialLayout(appData.appContext);
					speedDialLayout.SetParameters(appData.visitedSites.get(i).title, appData.visitedSites.get(i).url);
					speedDialLayout.rootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							openWebSite((String) view.getTag());
						}
					});
					// Removing takes two taps. The first tap marks the tile and colours the button
					// as pressed. The second tap clears the mark and calls removeSpeedDial, which
					// rebuilds the whole grid. The button's tag must be its SpeedDialLayout.
					speedDialLayout.removeImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {

							if(!((SpeedDialLayout) view.getTag()).isRemoveClicked) {
								((SpeedDialLayout) view.getTag()).isRemoveClicked = true;
								view.setBackground(new ColorDrawable(appData.appRes.getColor(R.color.speeddial_close_background_color_pressed)));
							} else {
								((SpeedDialLayout) view.getTag()).isRemoveClicked = false;
								removeSpeedDial(((SpeedDialLayout) view.getTag()).url);
								view.setBackground(new ColorDrawable(appData.appRes.getColor(R.color.speeddial_close_background_color_normal)));
							}
						}
					});
					speedDialLayout.rootView.setClickable(true);

					int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, appData.appRes.getDisplayMetrics());

					// Zero width with weight 1 splits the row equally between its two tiles.
					LayoutParams lp = new LayoutParams(0, height);
					lp.width = 0;
					lp.weight = 1;
					lp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()));
					speedDialLayout.setLayoutParams(lp);

					// Add
					ll.addView(speedDialLayout);

					itemCount++;
					// A row is attached only once it holds two tiles; a fresh row is then started
					// for the next pair.
					if (itemCount % 2 == 0) {
						itemsListLayout.addView(ll);
						ll = new LinearLayout(appData.mActivity);
						ll.setOrientation(LinearLayout.HORIZONTAL);
					}

					// Web site thumb
					setThumbImage(speedDialLayout.thumbView, speedDialLayout.faviconView, appData.visitedSites.get(i).url);
				}
			}

			// With an odd count the last row holds one tile. An empty view with the same weight
			// and margins takes the second slot, keeping that tile at half width.
			if(itemCount % 2 == 1) {
				View v = new View(appData.appContext);

				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, appData.appRes.getDisplayMetrics());

				LayoutParams lp = new LayoutParams(0, height);
				lp.width = 0;
				lp.weight = 1;
				lp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()));
				v.setLayoutParams(lp);

				// Add
				ll.addView(v);
				itemsListLayout.addView(ll);
			}
		}
	}

	/**
	 * Records the URL in the shared removal list that refreshItems checks, then rebuilds the grid
	 * so the tile disappears at once.
	 */
	final void removeSpeedDial(String url){
		appData.removedSpeedDialSites.add(url);
		refreshItems();
	}

	private void setThumbImage(TextView tv, ImageView img, String url){

		String key = ApplicationModel.getDomain(url).replace('.', '_');

		// Check domain
		if(appData.domainDetails.containsKey(key)) {

			// The cache file is "<getPathHash(key, "favorites")>.png" in the thumbnails folder.
			File file = new File(appData.folderPathImageThumbs, getPathHash(key, "favorites") + ".png");
			if(!file.exists()) {
				// Set thumb image
				DomainDetails domainDetail = appData.domainDetails.get(key);
				tv.setBackgroundColor(Color.argb(domainDetail.bgColorAlpha, domainDetail.bgColorRed, domainDetail.bgColorGreen, domainDetail.bgColorBlue));
				tv.setVisibility(View.VISIBLE);
				tv.setText(getDomain(url).charAt(0) + "");
				img.setVisibility(View.GONE);
			} else {
				DomainDetails domainDetail = appData.domainDetails.get(key);
				tv.setBackgroundColor(Color.argb(domainDetail.bgColorAlpha, domainDetail.bgColorRed, domainDetail.bgColorGreen, domainDetail.bgColorBlue));
				tv.setVisibility(View.VISIBLE);
				Bitmap bitmap = BitmapOperations.decodeBitmapThumb(file.getAbsolutePath());
				img.setImageBitmap(bitmap);
				if(bitmap != null && !bitmap.isRecycled())
					bitmap = null;
				tv.setVisibility(View.VISIBLE);
				tv.setText("");
				img.setVisibility(View.VISIBLE);
			}

		} else {
			// Set thumb image
			tv.setBackgroundResource(getBackgroundResourceIdFromUrl(ApplicationModel.getDomain(url)));
			tv.setVisibility(View.VISIBLE);
			tv.setText(getDomain(url).charAt(0) + "");
			img.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows only the "enjoy" question. No leads to showFeedbackCard and Yes to showRateUsCard. The
	 * other rows' animations are cleared first, so fill-after states from an earlier round do not
	 * keep them moved or transparent.
	 */
	final void showEnjoyCard(){
		if(rootView != null) {
			enjoyText.clearAnimation();
			enjoyNo.clearAnimation();
			enjoyYes.clearAnimation();
			rateText.clearAnimation();
			rateNo.clearAnimation();
			rateYes.clearAnimation();
			feedbackText.clearAnimation();
			feedbackNo.clearAnimation();
			feedbackYes.clearAnimation();

			enjoyText.setVisibility(View.VISIBLE);
			enjoyNo.setVisibility(View.VISIBLE);
			enjoyYes.setVisibility(View.VISIBLE);
			rateText.setVisibility(View.GONE);
			rateNo.setVisibility(View.GONE);
			rateYes.setVisibility(View.GONE);
			feedbackText.setVisibility(View.GONE);
			feedbackNo.setVisibility(View.GONE);
			feedbackYes.setVisibility(View.GONE);

			enjoyNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showFeedbackCard();
				}
			});

			enjoyYes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRateUsCard();
				}
			});

			// One set is shared by the three views, so they drop in together from one height above
			// while fading in.
			if(ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {

				AnimationSet animSet1;
				{
					Animation animSlide = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, -1f,
							TranslateAnimation.RELATIVE_TO_SELF, 0f);

					AlphaAnimation animAlpha = new AlphaAnimation(0f, 1.0f);

					animSet1 = new AnimationSet(true);
					animSet1.addAnimation(animSlide);
					animSet1.addAnimation(animAlpha);
					animSet1.setDuration(300);
					animSet1.setInterpolator(new DecelerateInterpolator());
					animSet1.setFillAfter(true);
				}
				enjoyText.startAnimation(animSet1);
				enjoyNo.startAnimation(animSet1);
				enjoyYes.startAnimation(animSet1);
			}
		}
	}

	/**
	 * Keeps the enjoy row visible so it can slide down and fade out, while the feedback row slides
	 * in 100 ms later. disableEnjoyText hides the enjoy row when its slide ends, or at once
	 * without animation. Both buttons close the card; Yes also opens the feedback page.
	 */
	final void showFeedbackCard() {
		if (rootView != null) {
			enjoyText.clearAnimation();
			enjoyNo.clearAnimation();
			enjoyYes.clearAnimation();
			rateText.clearAnimation();
			rateNo.clearAnimation();
			rateYes.clearAnimation();
			feedbackText.clearAnimation();
			feedbackNo.clearAnimation();
			feedbackYes.clearAnimation();

			enjoyText.setVisibility(View.VISIBLE);
			enjoyNo.setVisibility(View.VISIBLE);
			enjoyYes.setVisibility(View.VISIBLE);
			rateText.setVisibility(View.GONE);
			rateNo.setVisibility(View.GONE);
			rateYes.setVisibility(View.GONE);
			feedbackText.setVisibility(View.VISIBLE);
			feedbackNo.setVisibility(View.VISIBLE);
			feedbackYes.setVisibility(View.VISIBLE);

			feedbackNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeRateUsCard();
				}
			});

			feedbackYes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeRateUsCard();
					openFeedbackPage();
				}
			});

			if(ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {

				// Feedback Card In
				AnimationSet animSet1;
				{
					Animation animSlide = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, -1f,
							TranslateAnimation.RELATIVE_TO_SELF, 0f);

					AlphaAnimation animAlpha = new AlphaAnimation(0f, 1.0f);

					animSet1 = new AnimationSet(true);
					animSet1.addAnimation(animSlide);
					animSet1.addAnimation(animAlpha);
					animSet1.setStartOffset(100);
					animSet1.setDuration(300);
					animSet1.setInterpolator(new DecelerateInterpolator());
					animSet1.setFillAfter(true);
				}

				// Enjoy Card Out
				AnimationSet animSet2;
				{
					Animation animSlide = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, 0f,
							TranslateAnimation.RELATIVE_TO_SELF, 1f);

					AlphaAnimation animAlpha = new AlphaAnimation(1f, 0.0f);

					animSet2 = new AnimationSet(true);
					animSet2.addAnimation(animSlide);
					animSet2.addAnimation(animAlpha);
					animSet2.setDuration(300);
					animSet2.setInterpolator(new AccelerateInterpolator());
					animSet2.setFillAfter(true);
					animSet2.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							disableEnjoyText();
						}
					});
				}

				feedbackText.startAnimation(animSet1);
				feedbackNo.startAnimation(animSet1);
				feedbackYes.startAnimation(animSet1);
				enjoyText.startAnimation(animSet2);
				enjoyNo.startAnimation(animSet2);
				enjoyYes.startAnimation(animSet2);
			} else
				disableEnjoyText();
		}
	}

	/**
	 * Works the same way as showFeedbackCard, but brings in the rate row. Yes closes the card,
	 * then opens the store URL from preferences with request code 10011 when the publishing
	 * network is google. For other networks it opens the feedback page instead.
	 */
	final void showRateUsCard() {
		if (rootView != null) {
			enjoyText.clearAnimation();
			enjoyNo.clearAnimation();
			enjoyYes.clearAnimation();
			rateText.clearAnimation();
			rateNo.clearAnimation();
			rateYes.clearAnimation();
			feedbackText.clearAnimation();
			feedbackNo.clearAnimation();
			feedbackYes.clearAnimation();

			enjoyText.setVisibility(View.VISIBLE);
			enjoyNo.setVisibility(View.VISIBLE);
			enjoyYes.setVisibility(View.VISIBLE);
			rateText.setVisibility(View.VISIBLE);
			rateNo.setVisibility(View.VISIBLE);
			rateYes.setVisibility(View.VISIBLE);
			feedbackText.setVisibility(View.GONE);
			feedbackNo.setVisibility(View.GONE);
			feedbackYes.setVisibility(View.GONE);

			rateNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeRateUsCard();
				}
			});

			rateYes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeRateUsCard();
					if(appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(appData.appPrefs.getString("pref_app_market_url", "market://details?id=com.example.app")));
							startActivityForResult(intent, 10011);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else
						openFeedbackPage();
				}
			});

			if(ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {

				// Rate Card In
				AnimationSet animSet1;
				{
					Animation animSlide = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, -1f,
							TranslateAnimation.RELATIVE_TO_SELF, 0f);

					AlphaAnimation animAlpha = new AlphaAnimation(0f, 1.0f);

					animSet1 = new AnimationSet(true);
					animSet1.addAnimation(animSlide);
					animSet1.addAnimation(animAlpha);
					animSet1.setStartOffset(100);
					animSet1.setDuration(300);
					animSet1.setInterpolator(new DecelerateInterpolator());
					animSet1.setFillAfter(true);
				}

				// Enjoy Card Out
				AnimationSet animSet2;
				{
					Animation animSlide = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, 0f,
							TranslateAnimation.RELATIVE_TO_SELF, 1f);

					AlphaAnimation animAlpha = new AlphaAnimation(1f, 0.0f);

					animSet2 = new AnimationSet(true);
					animSet2.addAnimation(animSlide);
					animSet2.addAnimation(animAlpha);
					animSet2.setDuration(300);
					animSet2.setInterpolator(new AccelerateInterpolator());
					animSet2.setFillAfter(true);
					animSet2.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							disableEnjoyText();
						}
					});
				}

				rateText.startAnimation(animSet1);
				rateNo.startAnimation(animSet1);
				rateYes.startAnimation(animSet1);
				enjoyText.startAnimation(animSet2);
				enjoyNo.startAnimation(animSet2);
				enjoyYes.startAnimation(animSet2);

			} else
				disableEnjoyText();
		}
	}

	/**
	 * The URL is not used; any thumbnail change rebuilds all tiles, so setThumbImage picks up
	 * newly cached images.
	 */
	final void webThumbUpdate(String url){
		refreshItems();
	}

	// =============================================================================
	// Public methods and overrides
	// =============================================================================

	public void closeRateUsCard() {

		if(ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
			AnimationSet animSet1;
			{
				Animation animSlide = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1f,
						TranslateAnimation.RELATIVE_TO_SELF, 0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0f);

				AlphaAnimation animAlpha = new AlphaAnimation(1f, 0.0f);

				animSet1 = new AnimationSet(true);
				animSet1.addAnimation(animSlide);
				animSet1.addAnimation(animAlpha);
				animSet1.setDuration(300);
				animSet1.setInterpolator(new AccelerateInterpolator());
				animSet1.setFillAfter(true);
				animSet1.setFillEnabled(true);
				animSet1.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						rateUsLyt.setVisibility(View.GONE);
					}
				});
			}
			rateUsLyt.startAnimation(animSet1);
		} else
			rateUsLyt.setVisibility(View.GONE);
	}

	/**
	 * Maps a string to one of six colours. Because String.hashCode is fixed for a given string, a
	 * domain always gets the same colour. A hashCode of -7 maps to mod 5, which gives
	 * speed_dial_color_6.
	 */
	public int getBackgroundResourceIdFromUrl(String url){
		int backgroundResId;
		final int hash = mod(url.hashCode(), 6);
		if(hash == 0)
			backgroundResId = R.color.speed_dial_color_1;
		else if(hash == 1)
			backgroundResId = R.color.speed_dial_color_2;
		else if(hash == 2)
			backgroundResId = R.color.speed_dial_color_3;
		else if(hash == 3)
			backgroundResId = R.color.speed_dial_color_4;
		else if(hash == 4)
			backgroundResId = R.color.speed_dial_color_5;
		else
			backgroundResId = R.color.speed_dial_color_6;
		return backgroundResId;
	}

	public String getPathHash(String url, String prefix){
		// The file name is the prefix, the decimal hashCode and the prefix again, e.g.
		// "favorites" + hash + "favorites". A negative hash puts a '-' in the name. Keys with
		// equal hashCode share one file. A null url gets a fixed digit string.
		String retVal = prefix + "123456789" + prefix;
		if(url != null)
			retVal = prefix + (url.hashCode()) + prefix;
		return retVal;
	}

	/**
	 * Rebuilt each time the menu is created. Settings (901) is always added. Exit (902) is added
	 * only for the google publishing network. Premium (909) is added only for that network when
	 * the minimum API level preference is not 7 and ads are not already removed. The action bar's
	 * custom view is replaced with a new address bar; tapping it sends "addressBarOpen". Pause
	 * (502) appears only while the player is playing.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		menu.clear();

		MenuItem mi;
		mi = menu.add(100, 901, 901, R.string.settings);
		MenuItemCompat.setShowAsAction(mi, MenuItemCompat.SHOW_AS_ACTION_NEVER);

		if(appData != null && appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)){
			mi = menu.add(100, 902, 902, R.string.exit_boot_application);
			MenuItemCompat.setShowAsAction(mi, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		}

		if(appData != null && appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)
				&& appData.appPrefs.getInt("pref_app_publishing_min_api_level", ADDef.DEFLT_APP_PUBLISHING_MIN_API_LEVEL) != 7
				&& !appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) {
			mi = menu.add(100, 909, 909, R.string.go_premium);
			MenuItemCompat.setShowAsAction(mi, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		}

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT);
		LayoutInflater li = (LayoutInflater) appData.appContext.getSystemService(appData.appContext.LAYOUT_INFLATER_SERVICE);
		addressBarText = (TextView) li.inflate(R.layout.address_bar_row, null);

		addressBarText.setText("");
		addressBarText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.sendToActivity("", "addressBarOpen");
			}
		});

		getActionBar().setCustomView(addressBarText, layout);
		getActionBar().setBackgroundDrawable(new ColorDrawable(appData.appRes.getColor(R.color.primary_color_dark)));
		getActionBar().setDisplayShowCustomEnabled(true);

		// Status bar colour can only be set from Lollipop on; system bar backgrounds must be
		// enabled and translucency cleared for setStatusBarColor to apply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = mActivity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.text_color));
		}

		// Runs after addressBarText is assigned, so the sorted visit list is also written to
		// preferences.
		addressBarSuggestInit();

		if(appData.playerMode == PlayModeTypes.player_playing){
			MenuItem item = menu.add(500, 502, 502, "Pause");
			item.setIcon(R.drawable.ic_action_pause);
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}


	/**
	 * appData must be set before initHomePage, which reads preferences and resources from it.
	 * setHasOptionsMenu makes the host call onCreateOptionsMenu for this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_home_page, container, false);

		if(appData == null)
			appData = AD.getInstance(getActivity().getBaseContext());

		initHomePage();

		setHasOptionsMenu(true);

		return rootView;
	}

	/**
	 * Only the pause item (502) is handled here. The activity is cast to MainActivity if no
	 * callback is set, and the "musicPlayerRemoteMediaPause" command is sent. All items, including
	 * 502, still go on to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Pause item of the music player
		if (item.getItemId() == 502){
			if (myCallback == null) {
				myCallback = (MainActivity) getActivity();
			}
			if(myCallback != null) {
				myCallback.sendToActivity(null, "musicPlayerRemoteMediaPause");
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * While the inherited initialized flag is false, each resume tells the activity
	 * "fragmentLoadedHomepage".
	 */
	@Override
	public void onResume() {
		if(!initialized){
			if (myCallback == null) {
				myCallback = (MainActivity) getActivity();
			}
			if (myCallback != null) {
				myCallback.sendToActivity(null, "fragmentLoadedHomepage");

			}
		}
		super.onResume();
	}

	/**
	 * Shows the card only if it was never shown and the saved downloaded item count is above zero.
	 * Every row starts hidden, and the logo animation opens the "enjoy" question after its delays.
	 * The visited flag is saved at once, so the card can appear only once even if the user never
	 * answers.
	 */
	public void openRateUsCard() {

		if(rootView != null) {

			if (!appData.appPrefs.getBoolean("pref_app_is_rate_us_page_visited", ADDef.DEFLT_APP_IS_RATE_US_PAGE_VISITED) && appData.appPrefs.getInt("pref_download_downloaded_item_count", ADDef.DEFLT_DOWNLOAD_DOWNLOADED_ITEM_COUNT) > 0) {

				rateUsLyt.setVisibility(View.VISIBLE);

				enjoyText.clearAnimation();
				enjoyNo.clearAnimation();
				enjoyYes.clearAnimation();
				rateText.clearAnimation();
				rateNo.clearAnimation();
				rateYes.clearAnimation();
				feedbackText.clearAnimation();
				feedbackNo.clearAnimation();
				feedbackYes.clearAnimation();

				enjoyText.setVisibility(View.GONE);
				enjoyNo.setVisibility(View.GONE);
				enjoyYes.setVisibility(View.GONE);
				rateText.setVisibility(View.GONE);
				rateNo.setVisibility(View.GONE);
				rateYes.setVisibility(View.GONE);
				feedbackText.setVisibility(View.GONE);
				feedbackNo.setVisibility(View.GONE);
				feedbackYes.setVisibility(View.GONE);

				animateRateUsBackLogos(500, "enjoy");

				AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_app_is_rate_us_page_visited", true));
			} else {
				rateUsLyt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Forcing the network to empty after a purchase keeps later initNativeAds calls from loading
	 * an ad. The container is detached from the list before it is nulled, and the rebuild then
	 * lays out the grid without it.
	 */
	public void removeAds(){
		if(appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)){
			adNativeNetwork = AdNetworkNativeTypes.nativeEmpty;
		}

		itemsListLayout.removeView(adNativeView);
		if(adNativeView != null) {
			adNativeView.removeAllViews();
			adNativeView.setVisibility(View.GONE);
			adNativeView = null;
		}
		// Reset using native ad
		refreshItems();

	}

	/**
	 * This fragment handles no commands from the activity; every call returns null.
	 */
	@Override
	public Object sendToFragment(Object param, String command) {
		return null;
	}

	/**
	 * Each time the fragment is shown, the lists are rebuilt from current data and the one-time
	 * rate-us card is offered.
	 */
	@Override
	public void showCalled() {
		super.showCalled();
		refreshItems();
		openRateUsCard();
	}

	/**
	 * Reveals the container that initNativeAds left GONE; does nothing when no ad is in use.
	 */
	public void showNativeAd() {
		if (adNativeView != null) {
			adNativeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * data must be an ObserverData. Only homepage-state notifications with a thumbnail or
	 * bookmark-image action are handled. Both rebuild the lists, posted with runOnUiThread so the
	 * views change on the main thread whatever thread sends the notification.
	 */
	@Override
	public void update(Observable observable, Object data) {

		final ObserverData localObserverData = (ObserverData) data;

		if (localObserverData.mState == ModelStates.homepage) {

			if (localObserverData.mAction == LauncherModelActions.webThumbImageUpdate) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webThumbUpdate(localObserverData.mString);
					}
				});
			} else if (localObserverData.mAction == LauncherModelActions.bookmarkImagesUpdate) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshItems();
					}
				});
			}
		}
	}
	//-------------------------------------------------------------------------------------
}
