/*
 * Handles long presses on the browser's WebView in two independent steps. When the press lands on
 * a link, an image link or an image, the address under the finger is saved on the owning
 * BrowserFragment, the fragment enters its long-press action mode, and the address is shown as the
 * action bar title and as a short toast. Then, whatever was pressed, a JavaScript snippet taken
 * from preferences (with a built-in default) is loaded into the page. After a delay the snippet
 * scans the page for media addresses and reports them back. The listener's only return statement
 * gives false.
 */
package com.lanvilia.dmfa.browser;

import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanvilia.dmfa.main.structs.ActionModTypes;

/**
 * Keeps no per-press state of its own: every value it produces is written to the fragment's fields
 * or action bar, and every long press repeats the same two steps.
 */
class BrowserFragmentLongClickListener implements View.OnLongClickListener {
    /**
     * The fragment supplies the app data and the action bar; the WebView is the long-pressed view.
     */
    final BrowserFragment fragment;

    /**
     * The fragment's appData (its context and preferences) and its action bar are read on every
     * long press with no null check, so they must be ready before the first press arrives.
     */
    BrowserFragmentLongClickListener(BrowserFragment fragment){
        this.fragment = fragment;
    }

    /**
     * The address branch runs only for three hit types, while the script load after it runs for
     * every press. In the default script, a scanned address containing one resolver host goes to
     * the browse callback. Any other address goes to the play callback, unless it contains either
     * of two further substrings, in which case it is dropped. A listed iframe whose inner document
     * throws when read, or that yields nothing while nothing else was found, is sent to browse and
     * ends the frame scan. If nothing is found at all, browse receives the literal "nothing",
     * which is neither resolved nor navigated to.
     */
    @Override
    public boolean onLongClick(View view) {
        // The hit test result describes what lay under the latest touch. The cast means this
        // listener may only be attached to a WebView; any other view makes the press throw
        // ClassCastException.
        WebView.HitTestResult htrResult = ((WebView) view).getHitTestResult();

        // Example: pressing plain text or empty page space yields another type and skips straight
        // to the script load below. Pressing an image wrapped in a link yields
        // SRC_IMAGE_ANCHOR_TYPE and enters this branch.
        if (htrResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || htrResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || htrResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            // For these three hit types getExtra holds the URL of the link or image. The fragment
            // stores it so the long-press menu (titled with it) can act on it later.
            fragment.longClickHtrResult = htrResult.getExtra();
            // The address is stored before this call and the title is set only after it, so any
            // title the mode start sets is replaced by the address.
            fragment.startActionModeType(ActionModTypes.browLongPressMenu);

            // The action bar gets the full address; only the toast text below is shortened.
            fragment.getActionBar().setTitle(fragment.longClickHtrResult);

            // The cap is counted in UTF-16 chars, as String.length and substring count them.
            int maxToastLength = 100;

            // The empty starting value never reaches the toast, because both branches below
            // overwrite it.
            String messageTemp = "";
            // Example: a 250-character address is cut to its first 100 characters (indices 0 to
            // 99). One of exactly 100 characters is not longer than the cap and goes to the else
            // branch.
            if (fragment.longClickHtrResult.length() > maxToastLength) {
                messageTemp = fragment.longClickHtrResult.substring(0,maxToastLength);

            } else {
                // Addresses of 100 characters or fewer are shown unchanged.
                messageTemp = fragment.longClickHtrResult;
            }

            // The toast is built with the application context held in appData rather than with the
            // fragment.
            Toast.makeText(fragment.appData.appContext, messageTemp, Toast.LENGTH_SHORT).show();
        }


        // Video catcher script, overridable by preference; injected into the page on every long click
        String javascriptCatchVideoObjectsTemp = fragment.appData.appPrefs.getString("pref_browser_video_catcher_javascript", "javascript: "
                + "if(typeof dmfaTimeoutId !== \"undefined\" && dmfaTimeoutId !== null) { "
                + "var dmfaDateNow = new Date(); "
                + "if(typeof dmfaDateLastCall !== \"undefined\" && dmfaDateLastCall + 3000 > dmfaDateNow.getTime()) { } "
                + "else { "
                + "var dmfaTimeoutId = setTimeout(dmfaCheckPage, 3000); "
                + "var dmfaDateStartTime = new Date(); "
                + "var dmfaDateLastCall = dmfaDateStartTime.getTime(); "
                + "} } else { "
                + "var dmfaTimeoutId = setTimeout(dmfaCheckPage, 3000); "
                + "var dmfaDateFirstTime = new Date(); "
                + "var dmfaDateLastCall = dmfaDateFirstTime.getTime(); "
                + "} "


                + "function dmfaCheckPage() { "

                + "var dmfaCatched = 0; "

                + "if (document.getElementsByTagName(\"object\")[0] !== null) { "
                + "var dmfaObjects = document.getElementsByTagName(\"object\"); "
                + "if (typeof dmfaObjects !== \"undefined\" && dmfaObjects.length !== 0) { "
                + "for (var dmfaObjectsIndex = 0; dmfaObjectsIndex < dmfaObjects.length; dmfaObjectsIndex++) { "
                + "if (dmfaObjects[dmfaObjectsIndex].data !== null && dmfaObjects[dmfaObjectsIndex].data !== \"\") { "
                + "var dmfaObjectData = dmfaObjects[dmfaObjectsIndex].data; "
                + "if (dmfaObjectData !== document.location.href && dmfaObjectData !== null && dmfaObjectData !== \"\") { "
                + "dmfaCatched = 1; "
                + "dmfaCheckBrowsePlay(dmfaObjectData); "
                + "} "

                + "} else { "
                + "if (typeof dmfaObjects[dmfaObjectsIndex] !== undefined && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\") !== \"undefined\" && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\").length !== 0 && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\")[0] !== null) { "
                + "var dmfaObjectParams = dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\"); "
                + "if (typeof dmfaObjectParams !== \"undefined\" && dmfaObjectParams.length !== 0) { "
                + "for (var dmfaObjectParamsIndex = 0; dmfaObjectParamsIndex < dmfaObjectParams.length; dmfaObjectParamsIndex++) { "
                + "if (dmfaObjectParams[dmfaObjectParamsIndex].name !== null && dmfaObjectParams[dmfaObjectParamsIndex].name !== \"\" && dmfaObjectParams[dmfaObjectParamsIndex].name === \"src\" && dmfaObjectParams[dmfaObjectParamsIndex].value !== null && dmfaObjectParams[dmfaObjectParamsIndex].value !== \"\") { "
                + "var dmfaObjectParamValue = dmfaObjectParams[dmfaObjectParamsIndex].value; "
                + "if (dmfaObjectParamValue !== document.location.href && dmfaObjectParamValue !== null && dmfaObjectParamValue !== \"\") { "
                + "dmfaCatched = 2; "
                + "dmfaCheckBrowsePlay(dmfaObjectParamValue); "
                + "} "
                + "} "
                + "} "
                + "} "
                + "} "

                + "} "
                + "} "
                + "} "
                + "} "

                + "if (document.getElementsByTagName(\"embed\")[0] !== null) { "
                + "var dmfaEmbeds = document.getElementsByTagName(\"embed\"); "
                + "if (typeof dmfaEmbeds !== \"undefined\" && dmfaEmbeds.length !== 0) { "
                + "for (var dmfaEmbedsIndex = 0; dmfaEmbedsIndex < dmfaEmbeds.length; dmfaEmbedsIndex++) { "
                + "if (dmfaEmbeds[dmfaEmbedsIndex].src !== null && dmfaEmbeds[dmfaEmbedsIndex].src !== \"\") { "
                + "var dmfaEmbedSrc = dmfaEmbeds[dmfaEmbedsIndex].src; "
                + "if (dmfaEmbedSrc !== document.location.href && dmfaEmbedSrc !== null && dmfaEmbedSrc !== \"\") { "
                + "dmfaCatched = 3; "
                + "dmfaCheckBrowsePlay(dmfaEmbedSrc); "
                + "} "
                + "} "
                + "} "
                + "} "
                + "} "

                + "if (document.getElementsByTagName(\"video\")[0] !== null) { "
                + "var dmfaVideos = document.getElementsByTagName(\"video\"); "
                + "if (typeof dmfaVideos !== \"undefined\" && dmfaVideos.length !== 0) { "
                + "for (var dmfaVideosIndex = 0; dmfaVideosIndex < dmfaVideos.length; dmfaVideosIndex++) { "
                + "if (dmfaVideos[dmfaVideosIndex].src !== null && dmfaVideos[dmfaVideosIndex].src !== \"\") { "
                + "var dmfaVideoSrc = dmfaVideos[dmfaVideosIndex].src; "
                + "if (dmfaVideoSrc !== document.location.href && dmfaVideoSrc !== null && dmfaVideoSrc !== \"\") { "
                + "dmfaCatched = 4; "
                + "dmfaCheckBrowsePlay(dmfaVideoSrc); "
                + "} "
                + "} else { "
                + "if (typeof dmfaVideos[dmfaVideosIndex] !== undefined && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\") !== \"undefined\" && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\").length !== 0 && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0] !== null && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0].src !== null) { "
                + "var dmfaVideoSourceSrc = dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0].src; "
                + "if (dmfaVideoSourceSrc !== document.location.href && dmfaVideoSourceSrc !== null && dmfaVideoSourceSrc !== \"\") { "
                + "dmfaCatched = 5; "
                + "dmfaCheckBrowsePlay(dmfaVideoSourceSrc); "
                + "} "
                + "} "
                + "} "
                + "} "
                + "} "
                + "} "

                + "if (typeof document.getElementsByTagName(\"iframe\") !== \"undefined\" && document.getElementsByTagName(\"iframe\").length !== 0) { "
                + "var dmfaIframes = document.getElementsByTagName(\"iframe\"); "
                + "for (var dmfaIframesIndex = 0; dmfaIframesIndex < dmfaIframes.length; dmfaIframesIndex++) { "
                + "if (dmfaIframes[dmfaIframesIndex].src.match(\"veterok.tv/v\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"videoraj.ch/embed\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"cloudy.ec/embed\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"video.meta.ua/iframe\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"embed.myvideo.az/\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"kuvetboya.com/mayk.php\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"dizibox.org/player/\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"dailymotion.com/embed/video/\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"sozcu.web.tv/embed/\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"blip.tv/players/\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"phanfare.com/embed/\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"webteizle.org/player/\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"vk.com/video\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"mail.ru/videos\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"player/ifr/\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"dizicuk.com/video\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"filmionlineizle.net/goo\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"jokerdns.com/video\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"uheac.net/rigoplay/\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"uheac.net//rigoplay/\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"filmesonlines.net/video_ext\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"vidigvideo.com/embed\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"vidzi.tv/embed\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"video.tt/embed\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"vidto.me/embed\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"video.pw/e\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"allmyvideos.net/embed\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"megafilmeshd.to/player\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"vkontakte.ru/video_ext\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"dropvideo.com/embed\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"megafilmeshd.net/player\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"cloudzilla.to/embed\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"video_ext\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"idup.in/embed\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"filmifullizle.com/video.php\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"fullhdonlinefilmizle.net/ply/video.php\") "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"odnoklassniki.ru/videoembed\") !== null "
                + "|| dmfaIframes[dmfaIframesIndex].src.match(\"ok.ru/videoembed\" ) !== null) { "
                + "try { "
                + "if (dmfaIframes[dmfaIframesIndex].contentWindow.document.getElementsByTagName(\"video\")[0] !== null) { "
                + "var dmfaIframeVideos = dmfaIframes[dmfaIframesIndex].contentWindow.document.getElementsByTagName(\"video\"); "
                + "if (typeof dmfaIframeVideos !== \"undefined\" && dmfaIframeVideos.length !== 0) { "
                + "for (var dmfaIframeVideoIndex = 0; dmfaIframeVideoIndex < dmfaIframeVideos.length; dmfaIframeVideoIndex++) { "
                + "if (dmfaIframeVideos[dmfaIframeVideoIndex].src !== null && dmfaIframeVideos[dmfaIframeVideoIndex].src !== \"\") { "
                + "var dmfaIframeVideoSrc = dmfaIframeVideos[dmfaIframeVideoIndex].src; "
                + "if (dmfaIframeVideoSrc !== dmfaIframes[dmfaIframesIndex].contentWindow.document.location.href && dmfaIframeVideoSrc !== null && dmfaIframeVideoSrc !== \"\") { "
                + "dmfaCatched = 6; "
                + "dmfaCheckBrowsePlay(dmfaIframeVideoSrc); "
                + "} "
                + "} else { "
                + "if (typeof dmfaIframeVideos[dmfaIframeVideoIndex] !== undefined && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\") !== \"undefined\" && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\").length !== 0 && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0] !== null && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0].src !== null) { "
                + "var dmfaIframeVideoSourceSrc = dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0].src; "
                + "if (dmfaIframeVideoSourceSrc !== dmfaIframes[dmfaIframesIndex].contentWindow.document.location.href && dmfaIframeVideoSourceSrc !== null && dmfaIframeVideoSourceSrc !== \"\") { "
                + "dmfaCatched = 7; "
                + "dmfaCheckBrowsePlay(dmfaIframeVideoSourceSrc); "
                + "} "
                + "} "
                + "} "
                + "} "
                + "} "
                + "} "
                + "} catch (e) { "
                + "dmfaCatched = 8; "
                + "dmfaBrowse(dmfaIframes[dmfaIframesIndex].src); "
                + "break; "
                + "} "
                + "if (dmfaCatched === 0) { "
                + "dmfaCatched = 9; "
                + "dmfaBrowse(dmfaIframes[dmfaIframesIndex].src); "
                + "break; "
                + "} "
                + "} "
                + "} "
                + "} "
                + "if (dmfaCatched === 0) { "
                + "dmfaBrowse(\"nothing\"); "
                + "} "
                + "} "



                + "function dmfaRelative(dmfaRelativeSrc) { "
                + "if (dmfaRelativeSrc.indexOf(\"://\") === -1 && dmfaRelativeSrc !== \"nothing\") { "
                + "var dmfaRelativeLink = document.createElement(\"a\"); dmfaRelativeLink.href = dmfaRelativeSrc; dmfaRelativeSrc = dmfaRelativeLink.href; "
                + "} "
                + "return dmfaRelativeSrc; "
                + "} "

                + "function dmfaBrowse(dmfaBrowseSrc) { "
                + "if (typeof Android !== \"undefined\" && Android !== null) { "
                + "Android.interceptBrowse(dmfaRelative(dmfaBrowseSrc)); "
                + "} else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) { "
                + "DmfaJavascriptCatcher.interceptBrowse(dmfaRelative(dmfaBrowseSrc)); "
                + "} else if(dmfaBrowseSrc !== \"nothing\") { "
                + "window.location = dmfaRelative(dmfaBrowseSrc); "
                + "} "
                + "} "

                + "function dmfaPlay(dmfaBrowseSrc) { "
                + "if (typeof Android !== \"undefined\" && Android !== null) { "
                + "Android.interceptPlay(dmfaRelative(dmfaBrowseSrc)); "
                + "} else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) { "
                + "DmfaJavascriptCatcher.interceptPlay(dmfaRelative(dmfaBrowseSrc)); "
                + "} else { "
                + "window.location = dmfaRelative(dmfaBrowseSrc); "
                + "} "
                + "} "

                + "function dmfaLog(dmfaLogSrc) { "
                + "if (typeof Android !== \"undefined\" && Android !== null) { "
                + "Android.interceptLog(dmfaRelative(dmfaLogSrc)); "
                + "} else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) { "
                + "DmfaJavascriptCatcher.interceptLog(dmfaRelative(dmfaLogSrc)); "
                + "} else { "
                + "dmfaRelative(dmfaLogSrc); "
                + "} "
                + "} "

                + "function dmfaCheckBrowsePlay(dmfaCheckSrc) { "

                + "if (dmfaCheckSrc.match(\"resolver.atgibi.info\")) { "
                + "dmfaBrowse(dmfaCheckSrc); "
                + "} else if (!dmfaCheckSrc.match(\"youtube.com\") && !dmfaCheckSrc.match(\"swf\")) { "
                + "dmfaPlay(dmfaCheckSrc); "
                + "} "
                + "}"
        );

        ((WebView) view).loadUrl(javascriptCatchVideoObjectsTemp);

        // Loading the script as a javascript: URL runs it inside the current page, so its globals
        // persist between presses on that page. The default schedules a scan 3 seconds out unless
        // one was scheduled less than 3 seconds earlier. For example, presses at 0 ms and 1500 ms
        // schedule one scan, since 0 + 3000 > 1500, while a press at 4000 ms schedules another.
        // Relative addresses are resolved against the page through an anchor element. They are
        // then handed to an Android or DmfaJavascriptCatcher script object if either exists, or
        // else used to navigate. Returning false leaves the press unconsumed, so the WebView's own
        // long-press handling still runs.
        return false;
    }
}
