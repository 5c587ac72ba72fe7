package com.lanvilia.dmfa.browser;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that injects a script into the browser page. About three seconds later the script
 * scans object, embed, video and listed iframe elements for media sources and hands each one to
 * the app, either to play it or to browse to it.
 */
class VideoCatcherTouchListener implements View.OnTouchListener {
    /**
     * Fields of the fragment are read at touch time, not at construction, so a web view or
     * preferences object replaced later is still picked up.
     */
    final BrowserFragment browserFragment;

    /**
     * The fragment must already have its web view and app data set up by the first touch, because
     * onTouch dereferences both without checks.
     */
    VideoCatcherTouchListener(BrowserFragment browserFragment) {
        this.browserFragment = browserFragment;
    }

    /**
     * Runs on every touch event, including each move during a scroll, so the script is injected
     * many times per gesture. The script throttles itself through page globals: a check is
     * scheduled 3000 ms after a call only if none was scheduled within the last 3000 ms. For
     * example, touches at 0, 1000 and 3500 ms schedule checks at 3000 and 6500 ms, and the touch
     * at 1000 ms does nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // inject the video catcher javascript into the webview page
        browserFragment.mwv4.loadUrl(browserFragment.appData.appPrefs.getString("pref_browser_video_catcher_javascript", "" +
                "javascript: if(typeof dmfaTimeoutId !== \"undefined\" && dmfaTimeoutId !== null) { " +
                "    var dmfaDateNow = new Date();" +
                "    if(typeof dmfaDateLastCall !== \"undefined\" && dmfaDateLastCall + 3000 > dmfaDateNow.getTime()) { " +
                "    } else {" +
                "        var dmfaTimeoutId = setTimeout(dmfaCheckPage, 3000);" +
                "        var dmfaDateStartTime = new Date();" +
                "        var dmfaDateLastCall = dmfaDateStartTime.getTime();" +
                "    }" +
                "} else {" +
                "    var dmfaTimeoutId = setTimeout(dmfaCheckPage, 3000);" +
                "    var dmfaDateFirstTime = new Date();" +
                "    var dmfaDateLastCall = dmfaDateFirstTime.getTime();" +
                "}" +
                "function dmfaCheckPage() {" +
                "   var dmfaCatched = 0;" +
                "   if (document.getElementsByTagName(\"object\")[0] !== null) {" +
                "       var dmfaObjects = document.getElementsByTagName(\"object\");" +
                "       if (typeof dmfaObjects !== \"undefined\" && dmfaObjects.length !== 0) { " +
                "           for (var dmfaObjectsIndex = 0; dmfaObjectsIndex < dmfaObjects.length; dmfaObjectsIndex++) { " +
                "               if (dmfaObjects[dmfaObjectsIndex].data !== null && dmfaObjects[dmfaObjectsIndex].data !== \"\") {" +
                "                   var dmfaObjectData = dmfaObjects[dmfaObjectsIndex].data;" +
                "                   if (dmfaObjectData !== document.location.href && dmfaObjectData !== null && dmfaObjectData !== \"\") {" +
                "                       dmfaCatched = 1;" +
                "                       dmfaCheckBrowsePlay(dmfaObjectData);" +
                "                   }" +
                "               } else {" +
                "                   if (typeof dmfaObjects[dmfaObjectsIndex] !== undefined && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\") !== \"undefined\" && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\").length !== 0 && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\")[0] !== null) {" +
                "                       var dmfaObjectParams = dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\");" +
                "                       if (typeof dmfaObjectParams !== \"undefined\" && dmfaObjectParams.length !== 0) { " +
                "                           for (var dmfaObjectParamsIndex = 0; dmfaObjectParamsIndex < dmfaObjectParams.length; dmfaObjectParamsIndex++) { " +
                "                               if (dmfaObjectParams[dmfaObjectParamsIndex].name !== null && dmfaObjectParams[dmfaObjectParamsIndex].name !== \"\" && dmfaObjectParams[dmfaObjectParamsIndex].name === \"src\" && dmfaObjectParams[dmfaObjectParamsIndex].value !== null && dmfaObjectParams[dmfaObjectParamsIndex].value !== \"\") {" +
                "                                   var dmfaObjectParamValue = dmfaObjectParams[dmfaObjectParamsIndex].value;" +
                "                                   if (dmfaObjectParamValue !== document.location.href && dmfaObjectParamValue !== null && dmfaObjectParamValue !== \"\") {" +
                "                                       dmfaCatched = 2;" +
                "                                       dmfaCheckBrowsePlay(dmfaObjectParamValue);" +
                "                                   }" +
                "                               }" +
                "                           }" +
                "                       }" +
                "                   }" +
                "               }" +
                "           }" +
                "       }" +
                "   }" +
                "   if (document.getElementsByTagName(\"embed\")[0] !== null) {" +
                "       var dmfaEmbeds = document.getElementsByTagName(\"embed\");" +
                "       if (typeof dmfaEmbeds !== \"undefined\" && dmfaEmbeds.length !== 0) {" +
                "           for (var dmfaEmbedsIndex = 0; dmfaEmbedsIndex < dmfaEmbeds.length; dmfaEmbedsIndex++) { " +
                "               if (dmfaEmbeds[dmfaEmbedsIndex].type !== null && dmfaEmbeds[dmfaEmbedsIndex].type !== \"\") {" +
                "                   var dmfaEmbedSrc = dmfaEmbeds[dmfaEmbedsIndex].src;" +
                "                   if (dmfaEmbedSrc !== document.location.href && dmfaEmbedSrc !== null && dmfaEmbedSrc !== \"\") {" +
                "                       dmfaCatched = 3;" +
                "                       dmfaCheckBrowsePlay(dmfaEmbedSrc);" +
                "                   }" +
                "               }" +
                "           }" +
                "       }" +
                "   }" +
                "   if (document.getElementsByTagName(\"video\")[0] !== null) {" +
                "       var dmfaVideos = document.getElementsByTagName(\"video\");" +
                "       if (typeof dmfaVideos !== \"undefined\" && dmfaVideos.length !== 0) {" +
                "           for (var dmfaVideosIndex = 0; dmfaVideosIndex < dmfaVideos.length; dmfaVideosIndex++) { " +
                "               if (dmfaVideos[dmfaVideosIndex].src !== null && dmfaVideos[dmfaVideosIndex].src !== \"\") {" +
                "                   var dmfaVideoSrc = dmfaVideos[dmfaVideosIndex].src;" +
                "                   if (dmfaVideoSrc !== document.location.href && dmfaVideoSrc !==null && dmfaVideoSrc !== \"\") {" +
                "                       dmfaCatched = 4;" +
                "                       dmfaCheckBrowsePlay(dmfaVideoSrc);" +
                "                   }" +
                "               } else {" +
                "                   if (typeof dmfaVideos[dmfaVideosIndex] !== undefined && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\") !== \"undefined\" && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\").length !== 0 && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0] !== null && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0].src !== null) {" +
                "                       var dmfaVideoSourceSrc = dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0].src;" +
                "                       if (dmfaVideoSourceSrc !== document.location.href && dmfaVideoSourceSrc !==null && dmfaVideoSourceSrc !== \"\") {" +
                "                           dmfaCatched = 5;" +
                "                           dmfaCheckBrowsePlay(dmfaVideoSourceSrc);" +
                "                       }" +
                "                   }" +
                "               }" +
                "           }" +
                "       }" +
                "   }" +
                "   if (typeof document.getElementsByTagName(\"iframe\") !== \"undefined\" && document.getElementsByTagName(\"iframe\").length !== 0) {" +

                // iframes from known video hosts are searched for video sources
                "       var dmfaIframes = document.getElementsByTagName(\"iframe\");" +
                "       for (var dmfaIframesIndex = 0; dmfaIframesIndex < dmfaIframes.length; dmfaIframesIndex++) { " +
                "           if (dmfaIframes[dmfaIframesIndex].src.match(\"veterok.tv/v\") !== null || " +
                "".concat("                dmfaIframes[dmfaIframesIndex].src.match(\"videoraj.ch/embed\") !== null || ") +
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

                // if the iframe content is not accessible or has no video, browse to the iframe itself
                "               try { " +
                "                   if (dmfaIframes[dmfaIframesIndex].contentWindow.document.getElementsByTagName(\"video\")[0] !== null) { " +
                "                       var dmfaIframeVideos = dmfaIframes[dmfaIframesIndex].contentWindow.document.getElementsByTagName(\"video\"); " +
                "                       if (typeof dmfaIframeVideos !== \"undefined\" && dmfaIframeVideos.length !== 0) { " +
                "                           for (var dmfaIframeVideoIndex = 0; dmfaIframeVideoIndex < dmfaIframeVideos.length; dmfaIframeVideoIndex++) { " +
                "                               if (dmfaIframeVideos[dmfaIframeVideoIndex].src !== null && dmfaIframeVideos[dmfaIframeVideoIndex].src !== \"\") { " +
                "                                   var dmfaIframeVideoSrc = dmfaIframeVideos[dmfaIframeVideoIndex].src; " +
                "                                   if (dmfaIframeVideoSrc !== dmfaIframes[dmfaIframesIndex].contentWindow.document.location.href && dmfaIframeVideoSrc !== null && dmfaIframeVideoSrc !== \"\") { " +
                "                                       dmfaCatched = 6; " +
                "                                       dmfaCheckBrowsePlay(dmfaIframeVideoSrc); " +
                "                                   } " +
                "                               } else { " +
                "                                   if (typeof dmfaIframeVideos[dmfaIframeVideoIndex] !== undefined && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\") !== \"undefined\" && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\").length !== 0 && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0] !== null && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0].src !== null) { " +
                "                                       var dmfaIframeVideoSourceSrc = dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0].src; " +
                "                                       if (dmfaIframeVideoSourceSrc !== dmfaIframes[dmfaIframesIndex].contentWindow.document.location.href && dmfaIframeVideoSourceSrc !== null && dmfaIframeVideoSourceSrc !== \"\") { " +
                "                                           dmfaCatched = 7;" +
                "                                           dmfaCheckBrowsePlay(dmfaIframeVideoSourceSrc); " +
                "                                       } " +
                "                                   } " +
                "                               } " +
                "                           } " +
                "                       } " +
                "                   } " +
                "               } catch (e) { " +
                "                   dmfaCatched = 8;" +
                "                   dmfaBrowse(dmfaIframes[dmfaIframesIndex].src);" +
                "                   break;" +
                "               } " +
                "               if (dmfaCatched === 0) {" +
                "                   dmfaCatched = 9;" +
                "                   dmfaBrowse(dmfaIframes[dmfaIframesIndex].src);" +
                "                   break;" +
                "               } " +
                "           } " +
                "       } " +
                "   } " +
                "   if (dmfaCatched === 0) {" +
                "       dmfaBrowse(\"nothing\");" +
                "   }" +
                "}" +
                "function dmfaRelative(dmfaRelativeSrc) { " +
                "    if(dmfaRelativeSrc.indexOf(\"://\") === -1 && dmfaRelativeSrc !== \"nothing\") { " +
                "       dmfaRelativeSrc = document.URL.substr(0,document.URL.lastIndexOf('/')) + \"/\" + dmfaRelativeSrc; " +
                "    } " +
                "    return dmfaRelativeSrc; " +
                "} " +
                "function dmfaBrowse(dmfaBrowseSrc) {" +
                "   if (typeof Android !== \"undefined\" && Android !== null) {" +
                "       Android.interceptBrowse(dmfaRelative(dmfaBrowseSrc));" +
                "   } else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) {" +
                "       DmfaJavascriptCatcher.interceptBrowse(dmfaRelative(dmfaBrowseSrc));" +
                "   } else if(dmfaBrowseSrc !== \"nothing\") {" +
                "       window.location = dmfaRelative(dmfaBrowseSrc);" +
                "   }" +
                "}" +
                "function dmfaPlay(dmfaBrowseSrc) {" +
                "   if (typeof Android !== \"undefined\" && Android !== null) {" +
                "       Android.interceptPlay(dmfaRelative(dmfaBrowseSrc)); " +
                "   } else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) {" +
                "       DmfaJavascriptCatcher.interceptPlay(dmfaRelative(dmfaBrowseSrc));" +
                "   } else {" +
                "       window.location = dmfaRelative(dmfaBrowseSrc); " +
                "   }" +
                "}" +
                "function dmfaLog(dmfaLogSrc) {" +
                "   if (typeof Android !== \"undefined\" && Android !== null) {" +
                "       Android.interceptLog(dmfaRelative(dmfaLogSrc));" +
                "   } else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) {" +
                "       DmfaJavascriptCatcher.interceptLog(dmfaRelative(dmfaLogSrc));" +
                "   } else {" +
                "       dmfaRelative(dmfaLogSrc);" +
                "   }" +
                "}" +
                "function dmfaCheckBrowsePlay(dmfaCheckSrc) {" +
                "   if (dmfaCheckSrc.match(\"resolver.atgibi.info\")) {" +
                "       dmfaBrowse(dmfaCheckSrc); " +
                "   } else if (!dmfaCheckSrc.match(\"youtube.com\") && !dmfaCheckSrc.match(\"swf\")) {" + // youtube and swf sources are skipped
                "       dmfaPlay(dmfaCheckSrc); " + // otherwise play it
                "   }" +
                "}" +
                ""));

        // Returning false leaves the event unconsumed, so the WebView still scrolls and handles
        // taps after the script is injected.
        return false;
    }
}
