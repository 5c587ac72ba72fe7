/*
 * Handles long presses on the browser's WebView. When the press lands on a link, an image or a
 * linked image, it opens the fragment's long-press action mode, saves the hit URL on the fragment,
 * puts it in the action bar title and shows it briefly in a toast. On every long press, whatever
 * was hit, it then runs a media-catching script in the page now shown; the script comes from a
 * stored preference, with the built-in script passed as the fallback. The listener keeps no state
 * of its own: results go into the shared BrowserFragment, and media the script finds goes back to
 * the app through a page-side bridge object.
 */
package com.lanvilia.dmfa.browser;

import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanvilia.dmfa.main.structs.ActionModTypes;

/**
 * Each report from the injected script goes to whichever page global is found first, Android or
 * DmfaJavascriptCatcher, through interceptBrowse or interceptPlay; if neither exists, the script
 * navigates the page itself. URLs without :// are first made absolute against the page's
 * directory: on a page whose URL ends in /dir/page.html, a src of clip.mp4 becomes that URL cut
 * after /dir/ with clip.mp4 added. When the scan finds nothing, it reports the word nothing, which
 * dmfaRelative leaves as it is and which never triggers navigation.
 */
class BrowserLongClickListener implements View.OnLongClickListener {
    /**
     * The fragment whose mwv3 WebView, action mode, action bar, appData and longClickHtrResult
     * field this listener reads and writes. The hit test always uses that WebView and never the
     * view passed to onLongClick, so the listener must be built with the fragment that owns the
     * view it is attached to.
     */
    final BrowserFragment fragment;

    BrowserLongClickListener(BrowserFragment browserFragment) {
        fragment = browserFragment;
    }


    /**
     * Besides the menu step, every call loads the media script as a javascript: URL, which runs it
     * in the current page rather than navigating away. The script only schedules its scan 3000 ms
     * later and records the time; a repeated press inside that window schedules nothing. Trace: a
     * press at time 0 schedules a scan for 3000; a press at 1000 sees 0 + 3000 > 1000 and is
     * skipped; a press at 4000 fails that test, schedules a new scan and records 4000. Because the
     * scan runs from the page's timer, results arrive after this method has returned.
     */
    @Override
    public boolean onLongClick(View v) {
        // The hit test describes the last touch on the WebView. getType gives the kind of element,
        // and getExtra carries its URL for the three types accepted below; other types, such as
        // plain text, skip straight to the script load.
        WebView.HitTestResult result = fragment.mwv3.getHitTestResult();
        // Only links, images and image links open the menu; a long press anywhere else still
        // injects the media script below.
        if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                || result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            // Switches the fragment into its long-press action mode, chosen from the shared
            // ActionModTypes values, before the URL is saved and displayed.
            fragment.startActionModeType(ActionModTypes.browLongPressMenu);
            // Kept on the fragment rather than in this listener, so the URL stays available after
            // this call returns.
            fragment.longClickHtrResult = result.getExtra();
            // The title gets the full URL; only the toast text below is shortened.
            fragment.getActionBar().setTitle(fragment.longClickHtrResult);
            String toastText;
            // Worked cases: a 150-character URL gives a toast of its first 99 characters, while a
            // URL of exactly 100 characters fails the greater-than test and is shown whole.
            if (fragment.longClickHtrResult.length() > 100) {
                toastText = fragment.longClickHtrResult.substring(0, 99);
            } else {
                toastText = fragment.longClickHtrResult;
            }
            // Shown with the application context held in appData, for the short toast duration.
            Toast.makeText(fragment.appData.appContext, toastText, Toast.LENGTH_SHORT).show();
        }
        // Injects a page script that scans objects, embeds, videos and known iframes for media
        // and reports what it finds through the JavaScript interface.
        fragment.mwv3.loadUrl(fragment.appData.appPrefs.getString("pref_browser_video_catcher_javascript",
                "javascript: " +
                        "if(typeof dmfaTimeoutId !== \"undefined\" && dmfaTimeoutId !== null) { " +
                        "  var dmfaDateNow = new Date(); " +
                        "  if(typeof dmfaDateLastCall !== \"undefined\" && dmfaDateLastCall + 3000 > dmfaDateNow.getTime()) { " +
                        "  } else { var dmfaTimeoutId = setTimeout(dmfaCheckPage, 3000); var dmfaDateStartTime = new Date(); var dmfaDateLastCall = dmfaDateStartTime.getTime(); } " +
                        "} else { var dmfaTimeoutId = setTimeout(dmfaCheckPage, 3000); var dmfaDateFirstTime = new Date(); var dmfaDateLastCall = dmfaDateFirstTime.getTime(); } " +
                        "function dmfaCheckPage() {" +
                        "    var dmfaCatched = 0; " +
                        "    if (document.getElementsByTagName(\"object\")[0] !== null) { " +
                        "        var dmfaObjects = document.getElementsByTagName(\"object\"); " +
                        "        if (typeof dmfaObjects !== \"undefined\" && dmfaObjects.length !== 0) { " +
                        "            for (var dmfaObjectsIndex = 0; dmfaObjectsIndex < dmfaObjects.length; dmfaObjectsIndex++) { " +
                        "                if (dmfaObjects[dmfaObjectsIndex].data !== null && dmfaObjects[dmfaObjectsIndex].data !== \"\") { " +
                        "                    var dmfaObjectData = dmfaObjects[dmfaObjectsIndex].data; " +
                        "                    if (dmfaObjectData !== document.location.href && dmfaObjectData !== null && dmfaObjectData !== \"\") { " +
                        "                        dmfaCatched = 1; " +
                        "                        dmfaCheckBrowsePlay(dmfaObjectData); " +
                        "                    } " +
                        "                } " +
                        "                else { " +
                        "                    if (typeof dmfaObjects[dmfaObjectsIndex] !== undefined && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\") !== \"undefined\" && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\").length !== 0 && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\")[0] !== null) { " +
                        "                        var dmfaObjectParams = dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\"); " +
                        "                        if (typeof dmfaObjectParams !== \"undefined\" && dmfaObjectParams.length !== 0) { " +
                        "                            for (var dmfaObjectParamsIndex = 0; dmfaObjectParamsIndex < dmfaObjectParams.length; dmfaObjectParamsIndex++) { " +
                        "                                if (dmfaObjectParams[dmfaObjectParamsIndex].name !== null && dmfaObjectParams[dmfaObjectParamsIndex].name !== \"\" && dmfaObjectParams[dmfaObjectParamsIndex].name === \"src\" && dmfaObjectParams[dmfaObjectParamsIndex].value !== null && dmfaObjectParams[dmfaObjectParamsIndex].value !== \"\") { " +
                        "                                    var dmfaObjectParamValue = dmfaObjectParams[dmfaObjectParamsIndex].value; " +
                        "                                    if (dmfaObjectParamValue !== document.location.href && dmfaObjectParamValue !== null && dmfaObjectParamValue !== \"\") { " +
                        "                                        dmfaCatched = 2; " +
                        "                                        dmfaCheckBrowsePlay(dmfaObjectParamValue); " +
                        "                                    } " +
                        "                                } " +
                        "                            } " +
                        "                        } " +
                        "                    } " +
                        "                } " +
                        "            } " +
                        "        } " +
                        "    } " +
                        "    if (document.getElementsByTagName(\"embed\")[0] !== null) { " +
                        "        var dmfaEmbeds = document.getElementsByTagName(\"embed\"); " +
                        "        if (typeof dmfaEmbeds !== \"undefined\" && dmfaEmbeds.length !== 0) { " +
                        "            for (var dmfaEmbedsIndex = 0; dmfaEmbedsIndex < dmfaEmbeds.length; dmfaEmbedsIndex++) { " +
                        "                if (dmfaEmbeds[dmfaEmbedsIndex].type !== null && dmfaEmbeds[dmfaEmbedsIndex].type !== \"\") { " +
                        "                    var dmfaEmbedSrc = dmfaEmbeds[dmfaEmbedsIndex].src; " +
                        "                    if (dmfaEmbedSrc !== document.location.href && dmfaEmbedSrc !== null && dmfaEmbedSrc !== \"\") { " +
                        "                        dmfaCatched = 3; " +
                        "                        dmfaCheckBrowsePlay(dmfaEmbedSrc); " +
                        "                    } " +
                        "                } " +
                        "            } " +
                        "        } " +
                        "    } " +
                        "    if (document.getElementsByTagName(\"video\")[0] !== null) { " +
                        "        var dmfaVideos = document.getElementsByTagName(\"video\"); " +
                        "        if (typeof dmfaVideos !== \"undefined\" && dmfaVideos.length !== 0) { " +
                        "            for (var dmfaVideosIndex = 0; dmfaVideosIndex < dmfaVideos.length; dmfaVideosIndex++) { " +
                        "                if (dmfaVideos[dmfaVideosIndex].src !== null && dmfaVideos[dmfaVideosIndex].src !== \"\") { " +
                        "                    var dmfaVideoSrc = dmfaVideos[dmfaVideosIndex].src; " +
                        "                    if (dmfaVideoSrc !== document.location.href && dmfaVideoSrc !== null && dmfaVideoSrc !== \"\") { " +
                        "                        dmfaCatched = 4; " +
                        "                        dmfaCheckBrowsePlay(dmfaVideoSrc); " +
                        "                    } " +
                        "                } " +
                        "                else { " +
                        "                    if (typeof dmfaVideos[dmfaVideosIndex] !== undefined && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\") !== \"undefined\" && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\").length !== 0 && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0] !== null && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0].src !== null) { " +
                        "                        var dmfaVideoSourceSrc = dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0].src; " +
                        "                        if (dmfaVideoSourceSrc !== document.location.href && dmfaVideoSourceSrc !== null && dmfaVideoSourceSrc !== \"\") { " +
                        "                            dmfaCatched = 5; " +
                        "                            dmfaCheckBrowsePlay(dmfaVideoSourceSrc); " +
                        "                        } " +
                        "                    } " +
                        "                } " +
                        "            } " +
                        "        } " +
                        "    } " +
                        "    if (typeof document.getElementsByTagName(\"iframe\") !== \"undefined\" && document.getElementsByTagName(\"iframe\").length !== 0) { " +
                        "       var dmfaIframes = document.getElementsByTagName(\"iframe\"); " +
                        "       for (var dmfaIframesIndex = 0; dmfaIframesIndex < dmfaIframes.length; dmfaIframesIndex++) { " +
                        "           if ( dmfaIframes[dmfaIframesIndex].src.match(\"veterok.tv/v\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"videoraj.ch/embed\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"cloudy.ec/embed\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"video.meta.ua/iframe\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"embed.myvideo.az/\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"kuvetboya.com/mayk.php\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"dizibox.org/player/\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"dailymotion.com/embed/video/\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"sozcu.web.tv/embed/\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"blip.tv/players/\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"phanfare.com/embed/\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"webteizle.org/player/\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"vk.com/video\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"mail.ru/videos\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"player/ifr/\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"dizicuk.com/video\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"filmionlineizle.net/goo\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"jokerdns.com/video\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"uheac.net/rigoplay/\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"uheac.net//rigoplay/\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"filmesonlines.net/video_ext\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"vidigvideo.com/embed\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"vidzi.tv/embed\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"video.tt/embed\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"vidto.me/embed\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"video.pw/e\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"allmyvideos.net/embed\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"megafilmeshd.to/player\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"vkontakte.ru/video_ext\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"dropvideo.com/embed\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"megafilmeshd.net/player\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"cloudzilla.to/embed\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"video_ext\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"idup.in/embed\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"filmifullizle.com/video.php\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"fullhdonlinefilmizle.net/ply/video.php\") || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"odnoklassniki.ru/videoembed\") !== null || " +
                        "                dmfaIframes[dmfaIframesIndex].src.match(\"ok.ru/videoembed\" ) !== null) { " +
                        "               try { " +
                        "                   if (dmfaIframes[dmfaIframesIndex].contentWindow.document.getElementsByTagName(\"video\")[0] !== null) { " +
                        "                       var dmfaIframeVideos = dmfaIframes[dmfaIframesIndex].contentWindow.document.getElementsByTagName(\"video\"); " +
                        "                       if (typeof dmfaIframeVideos !== \"undefined\" && dmfaIframeVideos.length !== 0) { " +
                        "                           for (var dmfaIframeVideoIndex = 0; dmfaIframeVideoIndex < dmfaIframeVideos.length; dmfaIframeVideoIndex++) { " +
                        "                               if (dmfaIframeVideos[dmfaIframeVideoIndex].src !== null && dmfaIframeVideos[dmfaIframeVideoIndex].src !== \"\") { " +
                        "                                   var dmfaIframeVideoSrc = dmfaIframeVideos[dmfaIframeVideoIndex].src; " +
                        "                                   if (dmfaIframeVideoSrc !== dmfaIframes[dmfaIframesIndex].contentWindow.document.location.href && dmfaIframeVideoSrc !== null && dmfaIframeVideoSrc !== \"\") { " +
                        "                                       dmfaCatched = 6; " +
                        "                                       dmfaCheckBrowsePlay(dmfaIframeVideoSrc); "+
                        "                                   } " +
                        "                               } " +
                        "                               else { " +
                        "                                   if (typeof dmfaIframeVideos[dmfaIframeVideoIndex] !== undefined && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\") !== \"undefined\" && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\").length !== 0 && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0] !== null && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0].src !== null) { " +
                        "                                       var dmfaIframeVideoSourceSrc = dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0].src; " +
                        "                                       if (dmfaIframeVideoSourceSrc !== dmfaIframes[dmfaIframesIndex].contentWindow.document.location.href && dmfaIframeVideoSourceSrc !== null && dmfaIframeVideoSourceSrc !== \"\") { " +
                        "                                           dmfaCatched = 7; " +
                        "                                           dmfaCheckBrowsePlay(dmfaIframeVideoSourceSrc); " +
                        "                                       } " +
                        "                                   } " +
                        "                               } " +
                        "                           } " +
                        "                       } " +
                        "                   } " +
                        "               } " +
                        "               catch(e) { " +
                        "                   dmfaCatched = 8; dmfaBrowse(dmfaIframes[dmfaIframesIndex].src); break; " +
                        "               } " +
                        "               if (dmfaCatched == 0) { " +
                        "                   dmfaCatched = 9; dmfaBrowse(dmfaIframes[dmfaIframesIndex].src); break; " +
                        "               } " +
                        "           } " +
                        "       } " +
                        "    } " +
                        "    if (dmfaCatched == 0) {dmfaBrowse(\"nothing\");} " +
                        "} " +
                        "function dmfaRelative(dmfaRelativeSrc) { if (dmfaRelativeSrc.indexOf(\"://\") == -1 && dmfaRelativeSrc != \"nothing\") { dmfaRelativeSrc = document.URL.substr(0,document.URL.lastIndexOf(\'/\'))+\"/\"+dmfaRelativeSrc; } return dmfaRelativeSrc; } " +
                        "function dmfaBrowse(dmfaBrowseSrc) { if (typeof Android !== \"undefined\" && Android !== null) { Android.interceptBrowse(dmfaRelative(dmfaBrowseSrc)); } else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) { DmfaJavascriptCatcher.interceptBrowse(dmfaRelative(dmfaBrowseSrc)); } else { if (dmfaBrowseSrc != \"nothing\") { window.location = dmfaRelative(dmfaBrowseSrc); } } } " +
                        "function dmfaPlay(dmfaBrowseSrc) { if (typeof Android !== \"undefined\" && Android !== null) { Android.interceptPlay(dmfaRelative(dmfaBrowseSrc)); } else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) { DmfaJavascriptCatcher.interceptPlay(dmfaRelative(dmfaBrowseSrc)); } else { window.location = dmfaRelative(dmfaBrowseSrc); } } " +
                        "function dmfaLog(dmfaLogSrc) { if (typeof Android !== \"undefined\" && Android !== null) { Android.interceptLog(dmfaRelative(dmfaLogSrc)); } else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) { DmfaJavascriptCatcher.interceptLog(dmfaRelative(dmfaLogSrc)); } else { dmfaRelative(dmfaLogSrc); } } " +
                        "function dmfaCheckBrowsePlay(dmfaCheckSrc) {" +
                        "    if (dmfaCheckSrc.match(\"media-lookup.example\")) {" +
                        "        dmfaBrowse(dmfaCheckSrc);" +
                        "    } " +
                        "    else if (!(dmfaCheckSrc.match(\"youtube.com\")) && !(dmfaCheckSrc.match(\"swf\"))) {" +
                        "        dmfaPlay(dmfaCheckSrc);" +
                        "    }" +
                        "} "
        ));


        // Returning false leaves the long click unconsumed, so the view's other long-press
        // handling can still run. The injected scan checks object data (or else each param named
        // src), the src of embeds that have a type, and video src (or else the first source
        // child's src). It then runs the same video checks inside iframes whose src matches a
        // fixed host list. It skips URLs equal to the page's own. dmfaCheckBrowsePlay browses URLs
        // on the script's lookup host, plays the rest and drops those naming one video site or
        // swf. A listed iframe that throws on access is browsed, as is one found when nothing was
        // caught earlier; either case ends the iframe loop.
        return false;
    }
}
