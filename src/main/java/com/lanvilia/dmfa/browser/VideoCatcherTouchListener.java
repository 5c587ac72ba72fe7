/*
 * Turns touches on a browser view into runs of a page-side media finder: each touch makes the
 * stored WebView evaluate a javascript: URL from the app preferences, or the built-in script when
 * none is stored. The built-in script keeps its throttle state in page globals and waits three
 * seconds. It then walks object, embed and video elements, and iframes whose src matches a fixed
 * pattern list, in that order, skipping any source equal to the page's own URL. Relative sources
 * are made absolute by assigning them to a throwaway anchor's href and reading it back. Each find
 * goes to a bridge object named Android if present, else DmfaJavascriptCatcher, else the page
 * navigates to it.
 */
package com.lanvilia.dmfa.browser;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * Injects the video catcher script into the browser tab's WebView whenever the view it is attached
 * to is touched. About three seconds later the script scans object, embed, video and listed iframe
 * elements for media sources and hands each one to the app, either to play it or to browse to it.
 * Results come back only through the page-side bridge calls (DmfaJavascriptCatcher), never through
 * this method's return value. One instance is made per tab, for the WebView it is given.
 */
class VideoCatcherTouchListener implements View.OnTouchListener
{
    /**
     * The app preferences are read through this reference on each touch, not captured at
     * construction. A preference change made later is therefore picked up.
     */
    final BrowserFragment fragment;

    /**
     * The tab whose page gets the script.
     */
    final WebView webView;

    /**
     * The fragment must already have its app data set up by the first touch, because onTouch
     * dereferences it without checks.
     */
    VideoCatcherTouchListener(BrowserFragment fragment, WebView webView)
    {
        this.fragment = fragment;
        // The page script is loaded into this WebView, never into the view v passed to onTouch, so
        // the listener can be registered on a different view from the page it scans. A null
        // WebView is not caught here; it fails at the first touch, in loadUrl.
        this.webView = webView;
    }

    /**
     * Android calls this for every event of a gesture (down, each move and up), so a single swipe
     * can inject the script many times; the built-in script absorbs this with globals that persist
     * in the page between injections. Its function declarations are hoisted, which lets setTimeout
     * name dmfaCheckPage before the function's text appears. The first run finds dmfaTimeoutId
     * undefined, queues the scan for 3000 ms and stores the time in dmfaDateLastCall; later runs
     * do nothing while that time plus 3000 is still ahead. Touches at 0 and 1000 ms queue one
     * scan; a touch at 3500 ms queues a second one and moves the stored time to 3500.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // runs javascript on page to find video, if there is any. Because the fallback string starts
        // with "javascript: ", loadUrl evaluates it inside the current page instead of navigating.
        // A stored preference replaces the whole script, so it must be a complete javascript: URL
        // and carry any throttling of its own, or the WebView will leave the page.
        webView.loadUrl(fragment.appData.appPrefs.getString("pref_browser_video_catcher_javascript"
                , "javascript: " +
                "if(typeof dmfaTimeoutId !== \"undefined\" && dmfaTimeoutId !== null) {" +
                "var dmfaDateNow = new Date();" +
                "if(typeof dmfaDateLastCall !== \"undefined\" && dmfaDateLastCall + 3000 > dmfaDateNow.getTime()) { " +
                "} " +
                "else {" +
                "var dmfaTimeoutId = setTimeout(dmfaCheckPage, 3000);" +
                "var dmfaDateStartTime = new Date();" +
                "var dmfaDateLastCall = dmfaDateStartTime.getTime();" +
                "}" +
                "}" +
                "else {" +
                "var dmfaTimeoutId = setTimeout(dmfaCheckPage, 3000);" +
                "var dmfaDateFirstTime = new Date();" +
                "var dmfaDateLastCall = dmfaDateFirstTime.getTime();" +
                "}" +
                "function dmfaCheckPage() {" +
                "var dmfaCatched = 0;" +
                "if (document.getElementsByTagName(\"object\")[0] !== null) {" +
                "var dmfaObjects = document.getElementsByTagName(\"object\");" +
                "if (typeof dmfaObjects !== \"undefined\" && dmfaObjects.length !== 0){ " +
                "for(var dmfaObjectsIndex=0;dmfaObjectsIndex<dmfaObjects.length;dmfaObjectsIndex++) {" +
                "if (dmfaObjects[dmfaObjectsIndex].data !== null && dmfaObjects[dmfaObjectsIndex].data !== \"\"){" +
                "var dmfaObjectData = dmfaObjects[dmfaObjectsIndex].data;" +
                "if(dmfaObjectData !== document.location.href && dmfaObjectData !== null && dmfaObjectData !== \"\"){" +
                "dmfaCatched = 1;" +
                "dmfaCheckBrowsePlay(dmfaObjectData);" +
                "}" +
                "}" +
                "else {" +
                "if (typeof dmfaObjects[dmfaObjectsIndex] !== undefined && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\") !== \"undefined\" && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\").length !== 0){" +
                "if(dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\")[0] !== null) {" +
                "var dmfaObjectParams=dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\");" +
                "if (typeof dmfaObjectParams !== \"undefined\" && dmfaObjectParams.length !== 0){ " +
                "for(var dmfaObjectParamsIndex=0;dmfaObjectParamsIndex<dmfaObjectParams.length;dmfaObjectParamsIndex++) {" +
                "if (dmfaObjectParams[dmfaObjectParamsIndex].name !== null && dmfaObjectParams[dmfaObjectParamsIndex].name !== \"\"){" +
                "if (dmfaObjectParams[dmfaObjectParamsIndex].name === \"src\" && dmfaObjectParams[dmfaObjectParamsIndex].value !== null && dmfaObjectParams[dmfaObjectParamsIndex].value !== \"\") {" +
                "var dmfaObjectParamValue = dmfaObjectParams[dmfaObjectParamsIndex].value;" +
                "if(dmfaObjectParamValue !== document.location.href && dmfaObjectParamValue !== null && dmfaObjectParamValue !== \"\"){" +
                "dmfaCatched = 2;" +
                "dmfaCheckBrowsePlay(dmfaObjectParamValue);" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "if (document.getElementsByTagName(\"embed\")[0] !== null) {" +
                "var dmfaEmbeds = document.getElementsByTagName(\"embed\");" +
                "if (typeof dmfaEmbeds !== \"undefined\" && dmfaEmbeds.length !== 0){ " +
                "for(var dmfaEmbedsIndex=0;dmfaEmbedsIndex<dmfaEmbeds.length;dmfaEmbedsIndex++) {" +
                "if (dmfaEmbeds[dmfaEmbedsIndex].src !== null && dmfaEmbeds[dmfaEmbedsIndex].src !== \"\"){" +
                "var dmfaEmbedSrc = dmfaEmbeds[dmfaEmbedsIndex].src;" +
                "if(dmfaEmbedSrc !== document.location.href && dmfaEmbedSrc !== null && dmfaEmbedSrc !== \"\"){" +
                "dmfaCatched = 3;" +
                "dmfaCheckBrowsePlay(dmfaEmbedSrc);" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "if (document.getElementsByTagName(\"video\")[0] !== null) {" +
                "var dmfaVideos=document.getElementsByTagName(\"video\");" +
                "if (typeof dmfaVideos !== \"undefined\" && dmfaVideos.length !== 0){ " +
                "for(var dmfaVideosIndex=0;dmfaVideosIndex<dmfaVideos.length;dmfaVideosIndex++) {" +
                "if (dmfaVideos[dmfaVideosIndex].src !== null && dmfaVideos[dmfaVideosIndex].src !== \"\") {" +
                "var dmfaVideoSrc = dmfaVideos[dmfaVideosIndex].src;" +
                "if (dmfaVideoSrc !== document.location.href && dmfaVideoSrc !== null && dmfaVideoSrc !== \"\") {" +
                "dmfaCatched = 4;" +
                "dmfaCheckBrowsePlay(dmfaVideoSrc);" +
                "}" +
                "}" +
                "else{" +
                "if (typeof dmfaVideos[dmfaVideosIndex] !== undefined && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\") !== \"undefined\" && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\").length !== 0){" +
                "if(dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0] !== null) {" +
                "if (dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0].src !== null) {" +
                "var dmfaVideoSourceSrc = dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0].src;" +
                "if(dmfaVideoSourceSrc !== document.location.href && dmfaVideoSourceSrc !== null && dmfaVideoSourceSrc !== \"\") {" +
                "dmfaCatched = 5;" +
                "dmfaCheckBrowsePlay(dmfaVideoSourceSrc);" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "if (typeof document.getElementsByTagName(\"iframe\") !== \"undefined\" && document.getElementsByTagName(\"iframe\").length !== 0) {" +
                // iframes from known video hosts are searched for video sources
                "var dmfaIframes = document.getElementsByTagName(\"iframe\");" +
                "for(var dmfaIframesIndex=0;dmfaIframesIndex<dmfaIframes.length;dmfaIframesIndex++) {" +
                "if (" +
                "dmfaIframes[dmfaIframesIndex].src.match(\"veterok.tv/v\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"videoraj.ch/embed\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"cloudy.ec/embed\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"video.meta.ua/iframe\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"embed.myvideo.az/\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"kuvetboya.com/mayk.php\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"dizibox.org/player/\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"dailymotion.com/embed/video/\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"sozcu.web.tv/embed/\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"blip.tv/players/\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"phanfare.com/embed/\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"webteizle.org/player/\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"vk.com/video\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"mail.ru/videos\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"player/ifr/\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"dizicuk.com/video\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"filmionlineizle.net/goo\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"jokerdns.com/video\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"uheac.net/rigoplay/\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"uheac.net//rigoplay/\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"filmesonlines.net/video_ext\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"vidigvideo.com/embed\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"vidzi.tv/embed\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"video.tt/embed\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"vidto.me/embed\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"video.pw/e\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"allmyvideos.net/embed\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"megafilmeshd.to/player\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"vkontakte.ru/video_ext\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"dropvideo.com/embed\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"megafilmeshd.net/player\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"cloudzilla.to/embed\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"video_ext\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"idup.in/embed\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"filmifullizle.com/video.php\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"fullhdonlinefilmizle.net/ply/video.php\")" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"odnoklassniki.ru/videoembed\") !== null" +
                "|| dmfaIframes[dmfaIframesIndex].src.match(\"ok.ru/videoembed\" ) !== null" +
                ") {" +
                // if the iframe content is not accessible or has no video, browse to the iframe itself
                "try {" +
                "if (dmfaIframes[dmfaIframesIndex].contentWindow.document.getElementsByTagName(\"video\")[0] !== null) {" +
                "var dmfaIframeVideos = dmfaIframes[dmfaIframesIndex].contentWindow.document.getElementsByTagName(\"video\");" +
                "if (typeof dmfaIframeVideos !== \"undefined\" && dmfaIframeVideos.length !== 0) {" +
                "for(var dmfaIframeVideoIndex=0;dmfaIframeVideoIndex<dmfaIframeVideos.length;dmfaIframeVideoIndex++) {" +
                "if (dmfaIframeVideos[dmfaIframeVideoIndex].src !== null && dmfaIframeVideos[dmfaIframeVideoIndex].src !== \"\") {" +
                "var dmfaIframeVideoSrc = dmfaIframeVideos[dmfaIframeVideoIndex].src;" +
                "if(dmfaIframeVideoSrc !== dmfaIframes[dmfaIframesIndex].contentWindow.document.location.href && dmfaIframeVideoSrc !== null && dmfaIframeVideoSrc !== \"\") {" +
                "dmfaCatched = 6;" +
                "dmfaCheckBrowsePlay(dmfaIframeVideoSrc);" +
                "}" +
                "}" +
                "else{" +
                "if (typeof dmfaIframeVideos[dmfaIframeVideoIndex] !== undefined && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\") !== \"undefined\" && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\").length !== 0){" +
                "if(dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0] !== null) {" +
                "if (dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0].src !== null) {" +
                "var dmfaIframeVideoSourceSrc = dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0].src;" +
                "if(dmfaIframeVideoSourceSrc !== dmfaIframes[dmfaIframesIndex].contentWindow.document.location.href && dmfaIframeVideoSourceSrc !== null && dmfaIframeVideoSourceSrc !== \"\") {" +
                "dmfaCatched = 7;" +
                "dmfaCheckBrowsePlay(dmfaIframeVideoSourceSrc);" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "}" +
                "catch (e) {" +
                "dmfaCatched = 8;" +
                "dmfaBrowse(dmfaIframes[dmfaIframesIndex].src);" +
                "break;" +
                "}" +
                "if (dmfaCatched === 0) {" +
                "dmfaCatched = 9;" +
                "dmfaBrowse(dmfaIframes[dmfaIframesIndex].src);" +
                "break;" +
                "}" +
                "}" +
                "}" +
                "}" +
                "if (dmfaCatched === 0) {" +
                "dmfaBrowse(\"nothing\");" +
                "}" +
                "}" +
                "function dmfaRelative(dmfaRelativeSrc) {" +
                "if (dmfaRelativeSrc.indexOf(\"://\") === -1 && dmfaRelativeSrc !== \"nothing\") {" +
                "var dmfaRelativeLink = document.createElement(\"a\"); dmfaRelativeLink.href = dmfaRelativeSrc; dmfaRelativeSrc = dmfaRelativeLink.href;" +
                "}" +
                "return dmfaRelativeSrc;" +
                "}" +
                "function dmfaBrowse(dmfaBrowseSrc) {" +
                "if (typeof Android !== \"undefined\" && Android !== null) {" +
                "Android.interceptBrowse(dmfaRelative(dmfaBrowseSrc));" +
                "}" +
                "else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) {" +
                "DmfaJavascriptCatcher.interceptBrowse(dmfaRelative(dmfaBrowseSrc));" +
                "}" +
                "else if(dmfaBrowseSrc !== \"nothing\") {" +
                "window.location = dmfaRelative(dmfaBrowseSrc);" +
                "}" +
                "}" +
                "function dmfaPlay(dmfaBrowseSrc) {" +
                "if (typeof Android !== \"undefined\" && Android !== null) {" +
                "Android.interceptPlay(dmfaRelative(dmfaBrowseSrc));" +
                "}" +
                "else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) {" +
                "DmfaJavascriptCatcher.interceptPlay(dmfaRelative(dmfaBrowseSrc));" +
                "} else {" +
                "window.location = dmfaRelative(dmfaBrowseSrc);" +
                "}" +
                "}" +
                "function dmfaLog(dmfaLogSrc) {" +
                "if (typeof Android !== \"undefined\" && Android !== null) {" +
                "Android.interceptLog(dmfaRelative(dmfaLogSrc));" +
                "}" +
                "else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) {" +
                "DmfaJavascriptCatcher.interceptLog(dmfaRelative(dmfaLogSrc));" +
                "} else {" +
                "dmfaRelative(dmfaLogSrc);" +
                "}" +
                "}" +
                "function dmfaCheckBrowsePlay(dmfaCheckSrc) {" +
                "if (dmfaCheckSrc.match(\"resolver.atgibi.info\")) {" +
                "dmfaBrowse(dmfaCheckSrc);" +
                "}" +
                "else if (!dmfaCheckSrc.match(\"youtube.com\") && !dmfaCheckSrc.match(\"swf\")) {" +
                "dmfaPlay(dmfaCheckSrc);" +
                "}" +
                "}"
        ));

        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        // In the queued scan, dmfaCatched holds a code from 1 to 9 for the last kind of source
        // found, and only its checks against 0 use it. A listed iframe whose document throws on
        // access, as a cross-origin one does, is browsed to and ends the iframe loop; a readable
        // one without video is browsed to only if nothing was caught before it. A source is
        // counted before dmfaCheckBrowsePlay sees it, so one that it drops for containing swf or
        // the excluded domain still blocks the closing dmfaBrowse("nothing").
        return false;
    }
}
