/*
 * Supplies chrome callbacks for the fragment's five tab web views, each recognised by the
 * VisibleScreenTypes tag set on the view. Popup windows are turned into loads on a free tab.
 * Progress reports resize a bar that spans the root view, and title or icon arrivals refresh that
 * tab's favicon and title. For full-screen video, onShowCustomView first tries to read the video's
 * URI by reflection and hand it to an outside player or the download dialog. If it cannot, it
 * shows the view in a landscape dialog and sets the fragment's onCustom flag, which
 * onHideCustomView checks and clears. The file-chooser overloads all store the upload callback on
 * the fragment before starting an image picker.
 */
package com.lanvilia.dmfa.browser;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.main.structs.VisibleScreenTypes;

import java.lang.reflect.Field;

class BrowserWebChromeClient extends MyWebChromeClient {
	/**
	 * Every callback reads or writes state on this fragment: tabs, progress bar, full-screen
	 * dialog, flags and the upload callback.
	 */
	final BrowserFragment browserFragment;
	/**
	 * Replaced on every onShowCustomView call, even when the video is sent elsewhere, and stays
	 * null until the first call; onHideCustomView notifies it when full screen ends.
	 */
	WebChromeClient.CustomViewCallback cvCallBack = null;
	
	BrowserWebChromeClient(BrowserFragment browserFragment) {
		this.browserFragment = browserFragment;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
		WebViewClient wvCl;
		boolean returnValue = false;
		
		// Only real windows opened by a user gesture are accepted; dialogs and script-opened
		// windows return false, so no window is created.
		if (!dialog && userGesture) {
			// The popup WebView is never added to a layout; it exists only to catch the first URL
			// the new window starts loading.
			WebView newWV = new WebView(browserFragment.appData.mActivity);
			// The new window only forwards its URL to a free tab, stops loading itself and is destroyed
			wvCl = new WebViewClient() {
				@Override
				public void onPageStarted(final WebView view, String url, Bitmap favicon) {
					browserFragment.openWebPageOnAvailableTab(url);
					view.stopLoading();
					// Asks the activity, through the fragment's callback, to open the left
					// navigation drawer.
					browserFragment.myCallback.sendToActivity(null, "openLeftNavigationDrawer");
				    super.onPageStarted(view, url, favicon);
					// the popup has handed its address on and is not kept
					browserFragment.rootView.post(new Runnable() {
						@Override
						public void run() {
							// Posting defers destroy to a later pass of the main thread, so the
							// view is not destroyed inside its own onPageStarted call.
							view.destroy();
						}
					});
				}
			};
			newWV.setWebViewClient(wvCl);
			// The transport in resultMsg carries the new WebView back to the opener; sendToTarget
			// completes the hand-off, and returning true reports that a window was made.
			WebView.WebViewTransport wvt = (WebView.WebViewTransport)resultMsg.obj;
			wvt.setWebView(newWV);
			resultMsg.sendToTarget();
			returnValue = true;
		}
		return returnValue;
	}

	@Override
	public void onHideCustomView() {
		// After teardown clears onCustom, any further call returns at once until onShowCustomView
		// sets it again, including calls from the dialog's cancel and dismiss listeners.
		if (browserFragment.onCustom) {
			// Undoes the landscape orientation that onShowCustomView requests.
			browserFragment.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			browserFragment.webFullScreenVideoDialog.cancel();

			super.onHideCustomView();

			if(cvCallBack != null)
				cvCallBack.onCustomViewHidden();
			browserFragment.onCustom = false;
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		int windowWidth = 0;
		
		// Only the visible tab drives the single shared bar, so progress from background tabs is
		// ignored. The tag is an enum constant, so == compares identity.
		if (view.getTag() == browserFragment.visibleViewId) {
			// The bar shows only from 21 to 98. For example, a width of 1080 at 50 gives a
			// progressWidth of 540, a width of 540 and a right margin of 540. At 20 or below, and
			// at 99 or above, the bar is reset to full width and hidden.
			if (newProgress > 20 && newProgress < 99) {
				windowWidth = browserFragment.rootView.getMeasuredWidth();
				LinearLayout.LayoutParams progressbarParams = (LinearLayout.LayoutParams) browserFragment.progressbar.getLayoutParams();
				progressbarParams.leftMargin = 0;
				float progressWidth = (float) windowWidth * (((float) newProgress / (float) 100));
				progressbarParams.setMargins(0, 0, (int) (windowWidth - progressWidth), 0);
				progressbarParams.width = (int) progressWidth;
				browserFragment.progressbar.setLayoutParams(progressbarParams);
				browserFragment.progressbar.setVisibility(View.VISIBLE);
			} else {
				windowWidth = browserFragment.rootView.getMeasuredWidth();
				LinearLayout.LayoutParams progressbarParams = (LinearLayout.LayoutParams) browserFragment.progressbar.getLayoutParams();
				progressbarParams.leftMargin = 0;
				progressbarParams.setMargins(0, 0, 0, 0);
				progressbarParams.width = windowWidth;
				browserFragment.progressbar.setLayoutParams(progressbarParams);
				browserFragment.progressbar.setVisibility(View.GONE);
			}
		}
		
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		// Every branch passes the same constant as the tag, so this refreshes one tab's favicon
		// and title; any other tag does nothing, and the icon argument is not passed on.
		VisibleScreenTypes tab = (VisibleScreenTypes) view.getTag();

        if (tab == VisibleScreenTypes.webView1) {
            browserFragment.setFaviconAndTitleFromWebView(VisibleScreenTypes.webView1);
        }
        if (tab == VisibleScreenTypes.webView2) {
            browserFragment.setFaviconAndTitleFromWebView(VisibleScreenTypes.webView2);
        }
        if (tab == VisibleScreenTypes.webView3) {
            browserFragment.setFaviconAndTitleFromWebView(VisibleScreenTypes.webView3);
        }
        if (tab == VisibleScreenTypes.webView4) {
            browserFragment.setFaviconAndTitleFromWebView(VisibleScreenTypes.webView4);
        }
        if (tab == VisibleScreenTypes.webView5) {
            browserFragment.setFaviconAndTitleFromWebView(VisibleScreenTypes.webView5);
        }
		super.onReceivedIcon(view, icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// Same tag dispatch as onReceivedIcon, but as an else-if chain; the title argument is not
		// passed on.
		VisibleScreenTypes tab = (VisibleScreenTypes) view.getTag();

        if (tab == VisibleScreenTypes.webView1) {
            browserFragment.setFaviconAndTitleFromWebView(VisibleScreenTypes.webView1);
        } else if (tab == VisibleScreenTypes.webView2) {
            browserFragment.setFaviconAndTitleFromWebView(VisibleScreenTypes.webView2);
        } else if (tab == VisibleScreenTypes.webView3) {
            browserFragment.setFaviconAndTitleFromWebView(VisibleScreenTypes.webView3);
        } else if (tab == VisibleScreenTypes.webView4) {
            browserFragment.setFaviconAndTitleFromWebView(VisibleScreenTypes.webView4);
        } else if (tab == VisibleScreenTypes.webView5) {
            browserFragment.setFaviconAndTitleFromWebView(VisibleScreenTypes.webView5);
        }
		super.onReceivedTitle(view, title);
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

		cvCallBack = callback;
		// Only FrameLayout custom views are handled; for any other view, nothing is shown beyond
		// storing the callback.
		if (view instanceof FrameLayout)
		    {
		        FrameLayout frame = (FrameLayout) view;
		        if (frame.getFocusedChild() instanceof VideoView) {
		            VideoView player = (VideoView) frame.getFocusedChild();
		            
		            // Paused before the URI is read, because the video is meant to be handed to
		            // another app rather than played here.
		            player.pause();

		            // Reads the private video URI of the player by reflection
		            Class<?> videoViewClass = VideoView.class;
		    		Uri VideoURI = null;
		            try {
						Field mUri = videoViewClass.getDeclaredField("mUri");
						
						mUri.setAccessible(true);
						VideoURI = (Uri) mUri.get(player);
					} catch (Exception e) {
						e.printStackTrace();
					}
		            
					// If reflection fails, the URI stays null, and this VideoView branch shows
					// nothing at all.
					if (VideoURI != null) {
						browserFragment.openFileIntent(VideoURI.getPath());
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(VideoURI, "video/*");
						browserFragment.startActivity(intent);
					}
		        } else if (frame.getFocusedChild() instanceof SurfaceView) {
		        	// Reads the video URI from the outer full screen object of the surface, then of the texture view
		        	Uri VideoURI = null;
		        	// Set only when the surface-view lookup succeeds completely, and it decides
		        	// whether the texture-view lookup runs. A lookup that succeeds but yields a
		        	// null mUri still skips the second attempt.
		        	String typeOfSurface = null;
		        	try {
		        		Class<?> videoSurfaceViewClass = Class.forName( "android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
		        		// Reads the field in which the inner class holds its enclosing full-screen
		        		// object, which is the object that owns mUri.
		        		Field outerField = videoSurfaceViewClass.getDeclaredField("this$0");
		        		outerField.setAccessible(true);
		        		Object outerInstance = outerField.get(frame.getFocusedChild());
		        		// mUri is looked up on the superclass of the enclosing object's declared
		        		// type, not on the inner view class.
		        		Field mUri = outerField.getType().getSuperclass().getDeclaredField("mUri");
		        		mUri.setAccessible(true);
		        		VideoURI = (Uri) mUri.get(outerInstance);
		        		typeOfSurface = "android.webkit.HTML5VideoFullScreen$VideoSurfaceView";
		        	} catch (Exception e) {
		        	}
		        	if (typeOfSurface == null) {
		        		try {
			        		Class<?> videoTextureViewClass = Class.forName( "android.webkit.HTML5VideoFullScreen$VideoTextureView");
			        		Field outerField = videoTextureViewClass.getDeclaredField("this$0");
			        		outerField.setAccessible(true);
			        		Object outerInstance = outerField.get(frame.getFocusedChild());
			        		Field mUri = outerField.getType().getSuperclass().getDeclaredField("mUri");
			        		mUri.setAccessible(true);
			        		VideoURI = (Uri) mUri.get(outerInstance);
			        	} catch (Exception e) {
			        	}
		        	}

					// With a URI, the video is offered for download, and the custom view is never
					// shown.
					if (VideoURI != null) {
						String referer = VideoURI.toString();
						String filename = "";
						// Stays "." unless the tab has stored HTTP auth for the video's host and the
						// tab's realm, in which case it becomes "user:password".
						String auth = ".";

						// The default file name comes from the visible tab's page title.
						if (browserFragment.visibleViewId == VisibleScreenTypes.webView1) {
							filename = browserFragment.mwv1.getTitle();
						} else if (browserFragment.visibleViewId == VisibleScreenTypes.webView2) {
							filename = browserFragment.mwv2.getTitle();
						} else if (browserFragment.visibleViewId == VisibleScreenTypes.webView3) {
							filename = browserFragment.mwv3.getTitle();
						} else if (browserFragment.visibleViewId == VisibleScreenTypes.webView4) {
							filename = browserFragment.mwv4.getTitle();
						} else if (browserFragment.visibleViewId == VisibleScreenTypes.webView5) {
							filename = browserFragment.mwv5.getTitle();
						}

						// For example, the title "My Video - Site!" becomes "MyVideoSite.mp4", and
						// an empty title gives ".mp4". A null title falls back to the bare host,
						// with no extension.
						if (filename != null) {
							filename = filename.trim().replaceAll("[^A-Za-z0-9]+", "");
							filename += ".mp4";
						} else {
							filename = VideoURI.getHost();
						}

						// For the visible tab, this looks up stored HTTP auth for the video's host
						// in that tab's realm and swaps the referer for the tab's stored URL
						// string. If no tab matches, the referer stays as the video URI itself.
						if (browserFragment.visibleViewId == VisibleScreenTypes.webView1) {
							CookieSyncManager.createInstance(browserFragment.mwv1.getContext());

							String[] authcred = browserFragment.mwv1.getHttpAuthUsernamePassword(VideoURI.getHost(), browserFragment.realmwmv1);
							// Both a user name and a password are needed, joined as
							// "user:password".
							if (authcred != null && authcred.length >= 2)
								auth = authcred[0] + ":" + authcred[1];
							
							referer = browserFragment.mwv1UrlString; 
						} else if (browserFragment.visibleViewId == VisibleScreenTypes.webView2) {
							CookieSyncManager.createInstance(browserFragment.mwv2.getContext());

							String[] authcred = browserFragment.mwv2.getHttpAuthUsernamePassword(VideoURI.getHost(), browserFragment.realmwmv2);
							if (authcred != null && authcred.length >= 2)
								auth = authcred[0] + ":" + authcred[1];
							
							referer = browserFragment.mwv2UrlString; 
						} else if (browserFragment.visibleViewId == VisibleScreenTypes.webView3) {
							CookieSyncManager.createInstance(browserFragment.mwv3.getContext());

							String[] authcred = browserFragment.mwv3.getHttpAuthUsernamePassword(VideoURI.getHost(), browserFragment.realmwmv3);
							if (authcred != null && authcred.length >= 2)
								auth = authcred[0] + ":" + authcred[1];
							
							referer = browserFragment.mwv3UrlString; 
						} else if (browserFragment.visibleViewId == VisibleScreenTypes.webView4) {
							CookieSyncManager.createInstance(browserFragment.mwv4.getContext());

							String[] authcred = browserFragment.mwv4.getHttpAuthUsernamePassword(VideoURI.getHost(), browserFragment.realmwmv4);
							if (authcred != null && authcred.length >= 2)
								auth = authcred[0] + ":" + authcred[1];
							
							referer = browserFragment.mwv4UrlString; 
						} else if (browserFragment.visibleViewId == VisibleScreenTypes.webView5) {
							CookieSyncManager.createInstance(browserFragment.mwv5.getContext());

							String[] authcred = browserFragment.mwv5.getHttpAuthUsernamePassword(VideoURI.getHost(), browserFragment.realmwmv5);
							if (authcred != null && authcred.length >= 2)
								auth = authcred[0] + ":" + authcred[1];
							
							referer = browserFragment.mwv5UrlString; 
						}

						// The download dialog gets the video URL, the sanitised file name, the
						// referer and the auth string.
						browserFragment.showDownloadDialogWithParameters(VideoURI.toString(), filename, referer, auth);
					} else {
						// No URI could be read, so the view is shown in a full-screen dialog
						// instead, unless the activity is finishing.
						if (!browserFragment.getActivity().isFinishing()) {
							try {
								LayoutInflater inflater = (LayoutInflater) browserFragment.appData.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								// The layout is used only as a container; its children are removed
								// so that it holds just the page's custom view.
								FrameLayout videoWrapper = (FrameLayout) inflater.inflate(R.layout.media_video, null, false);
								videoWrapper.removeAllViews();
								FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
								videoWrapper.addView(view, frameParams);
								browserFragment.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								videoWrapper.setVisibility(View.VISIBLE);
								videoWrapper.bringToFront();
								view.setVisibility(View.VISIBLE);
								
								// Stored on the fragment so that onHideCustomView can cancel it
								// later.
								browserFragment.webFullScreenVideoDialog = new Dialog(browserFragment.appData.mActivity, browserFragment.appData.getSelectedApplicationTheme_Fullscreen());
								browserFragment.webFullScreenVideoDialog.setTitle(browserFragment.appData.appRes.getString(R.string.text_32));
								browserFragment.webFullScreenVideoDialog.setContentView(videoWrapper,frameParams);
								browserFragment.webFullScreenVideoDialog.show();
								// Both cancel and dismiss route to onHideCustomView; the onCustom
								// guard there keeps the teardown from repeating.
								browserFragment.webFullScreenVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										onHideCustomView();
									}
								});
								browserFragment.webFullScreenVideoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										onHideCustomView();
									}
								});
								
								// Set only after the dialog is showing; if an earlier step throws,
								// onCustom stays false and onHideCustomView will not act.
								browserFragment.onCustom = true;

								super.onShowCustomView(view, callback);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
		        } else if (!browserFragment.getActivity().isFinishing()){
                    try {
                        LayoutInflater inflater = (LayoutInflater) browserFragment.appData.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        FrameLayout videoWrapper = (FrameLayout) inflater.inflate(R.layout.media_video, null, false);
                        videoWrapper.removeAllViews();
                        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        videoWrapper.addView(view, frameParams);
                        browserFragment.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        videoWrapper.setVisibility(View.VISIBLE);
                        videoWrapper.bringToFront();
                        view.setVisibility(View.VISIBLE);

                        browserFragment.webFullScreenVideoDialog = new Dialog(browserFragment.appData.mActivity, browserFragment.appData.getSelectedApplicationTheme_Fullscreen());
                        browserFragment.webFullScreenVideoDialog.setTitle(browserFragment.appData.appRes.getString(R.string.text_32));
                        browserFragment.webFullScreenVideoDialog.setContentView(videoWrapper,frameParams);
                        browserFragment.webFullScreenVideoDialog.show();
                        browserFragment.webFullScreenVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onHideCustomView();
                            }
                        });
                        browserFragment.webFullScreenVideoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onHideCustomView();
                            }
                        });

                        browserFragment.onCustom = true;

                        super.onShowCustomView(view, callback);
                    } catch (Exception e) {e.printStackTrace();}
                }
		    }
	}
	
	/**
	 * The upload callback is kept on the fragment so the activity result for request code 10001
	 * can answer it. Only images are offered, whatever the page asked to accept.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		browserFragment.mUploadMessage = uploadMsg;

		Intent i = new Intent("android.intent.action.OPEN_DOCUMENT");
		i.addCategory("android.intent.category.OPENABLE");
		i.setType("image/*");
		browserFragment.mActivity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10001);
	}

	/**
	 * The acceptType argument is ignored, so the picker still asks for images.
	 */
	public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
		openFileChooser(uploadMsg);
	}
	
	@Override
	public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
		openFileChooser(uploadMsg);
	}
}
