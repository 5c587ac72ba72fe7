/*
 * Holds the app's shared constants: sixteen separator tokens, fixed server addresses, and values
 * grouped under app, navigation drawer, browser, download, file, music, video and push message
 * headings. Two browser constants are serialized lists built from those tokens. Entries are joined
 * by VSLS or DDLS, and the fields of each entry by VSVS or DDVS, so a reader splits on the list
 * token first and the field token second. Two more are javascript: strings run inside a page; the
 * larger one scans the page for media addresses and passes them to a bridge object when the page
 * exposes one. Every member is public, static and final, and all are set when the class is first
 * initialized, including one value read from android.os.Environment.
 */
package com.lanvilia.dmfa.main.structs;

import android.os.Environment;

/**
 * Has only static constants and no instance state. The String constants built purely from literals
 * and other String constants are compile-time constants, so classes that read them get the value
 * copied in at compile time, and changing one here means recompiling those readers too.
 * Initializing the class also calls Environment.getExternalStorageDirectory() for the download
 * folder field. On a plain JVM without the Android runtime, that call can make class
 * initialization fail, and every constant in the class then becomes unavailable along with it.
 */
public class ADDefStatic {

    // separators
    public static final String VSLS = "#vsls#";
    /**
     * In DEFLT_BROWSER_VISITED_SITE_LIST, this token separates the fields of one entry, while VSLS
     * on the line above separates whole entries. Splitting the shown default on VSLS gives six
     * entries. Splitting any one of those on this token gives six fields: an address, the text
     * "null" (a four-letter string, not a Java null), a display name, and three fields that are
     * each the text "0".
     */
    public static final String VSVS = "#vsvs#";
    /**
     * DEFLT_BROWSER_DOMAIN_DETAILS joins its entries with this token. That string also ends with
     * this token, unlike the visited-site list, which ends after its last field.
     */
    public static final String DDLS = "#ddls#";
    /**
     * Separates the five fields of a DEFLT_BROWSER_DOMAIN_DETAILS entry: a key followed by four
     * numbers. For the first entry, splitting on this token gives the key and then the texts
     * "255", "60", "90" and "153", each of which parses with Integer.parseInt.
     */
    public static final String DDVS = "#ddvs#";
    /**
     * Each of the sixteen tokens in this group differs from all the others. So text joined with
     * one pair, such as DILS and DIVS, can sit inside a field of a list joined with a different
     * pair without being cut apart when that outer list is split.
     */
    public static final String DILS = "#dils#";
    public static final String DIVS = "#divs#";
    public static final String BSLS = "#bsls#";
    public static final String BSVS = "#bsvs#";
    public static final String UIVS = "#uivs#";
    public static final String PILS = "#pils#";
    public static final String PDVS = "#pdvs#";
    public static final String SSLS = "#ssls#";
    public static final String SSVS = "#ssvs#";
    public static final String DSDL = "#dsdl#";
    public static final String DSDV = "#dsdv#";
    public static final String BSIS = "#bsis#";

    // global parameters
    public static final String DEFLT_APP_INSTALLION_UNIQUE_ID  = "0123456789ABCDEF";
    public static final String DEFLT_APP_INSTALL_REFERRER_PATH = "";
    /**
     * Boxed Integer rather than int. It unboxes without a null check because it is final and set
     * here. Autoboxing goes through Integer.valueOf, which returns one shared cached object for 0,
     * so this is the same object as any other autoboxed zero.
     */
    public static final Integer DEFLT_APP_OPEN_COUNT = 0;
    /**
     * The L suffix makes the literal a long so that it boxes to Long; a plain 0 would box to
     * Integer and would not compile when assigned to a Long field.
     */
    public static final Long DEFLT_APP_LAST_OPEN_TIME = 0L;
    /**
     * Takes its value from ThemeTypes when this class is initialized. If that member is itself a
     * compile-time int constant, its value is copied into this class when it is compiled, so
     * changing it there means recompiling this class as well.
     */
    public static final Integer DEFLT_APP_SELECTED_THEME_ID = ThemeTypes.dmfa_apptheme_lightwithdarkactionbar;
    /**
     * Ends with a slash, so a file name can be appended directly to form a full address. A name
     * that begins with its own slash would produce a doubled slash.
     */
    public static final String DEFLT_APP_FAVORITES_IMAGE_FOLDER_PATH = "https://appserver.example/favicons/";
    /**
     * This address and the next three share one script path and differ only in the value of the
     * cmd query parameter. Any further parameter added to them must be joined with '&', because
     * '?' already opens the query.
     */
    public static final String DEFLT_APP_REMOTE_PREF_PAGE = "https://appserver.example/php/app.php?cmd=v2";
    public static final String DEFLT_APP_SEND_PUSH_MESSAGE_INFO_PAGE = "https://appserver.example/php/app.php?cmd=pmi";
    public static final String DEFLT_APP_PUSH_SERVICE_PAGE = "https://appserver.example/php/app.php?cmd=ps";
    public static final String DEFLT_APP_SEND_DOWNLOAD_INFO_PAGE = "https://appserver.example/php/app.php?cmd=di";

    // navigation drawer
    public static final Boolean DEFLT_NAVDRAWER_IS_USER_LEARNED_DRAWER_OPEN = false;
    /**
     * Both navigation drawer flags are false here. As boxed Boolean constants that are set in
     * place, they unbox without a null check.
     */
    public static final Boolean DEFLT_NAVDRAWER_IS_BROWSER_TABS_SPINNER_OPENED = false;

    // browser parameters
    public static final String DEFLT_BROWSER_VISITED_SITE_LIST = "http://www.dailymotion.com/" + VSVS + "null" + VSVS + "Dailymotion" + VSVS + "0" + VSVS + "0" + VSVS + "0" + VSLS +
                                                                 "https://mobile.twitter.com/" + VSVS + "null" + VSVS + "Twitter" + VSVS + "0" + VSVS + "0" + VSVS + "0" + VSLS +
                                                                 "https://m.facebook.com/" + VSVS + "null" + VSVS + "Facebook" + VSVS + "0" + VSVS + "0" + VSVS + "0" + VSLS +
                                                                 "http://www.google.com/" + VSVS + "null" + VSVS + "Google" + VSVS + "0" + VSVS + "0" + VSVS + "0" + VSLS +
                                                                 "http://www.wikipedia.org/" + VSVS + "null" + VSVS + "Wikipedia" + VSVS + "0" + VSVS + "0" + VSVS + "0" + VSLS +
                                                                 "https://www.gmail.com/" + VSVS + "null" + VSVS + "Gmail" + VSVS + "0" + VSVS + "0" + VSVS + "0";
    /**
     * One entry per key. Each entry is a key followed by four numbers from 0 to 255, its fields
     * joined with DDVS and the entries joined with DDLS. The keys read as host names with '_' in
     * place of each '.', while '-' is left as it is, so a host looked up in this table has to be
     * rewritten the same way before it can match.
     */
    public static final String DEFLT_BROWSER_DOMAIN_DETAILS = "m_facebook_com" + DDVS + "255" + DDVS + "60" + DDVS + "90" + DDVS + "153" + DDLS +
                                                              "www_xnxx_com" + DDVS + "255" + DDVS + "1" + DDVS + "1" + DDVS + "204" + DDLS +
                                                              "www_google_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "potopon_com" + DDVS + "255" + DDVS + "233" + DDVS + "233" + DDVS + "233" + DDLS +
                                                              "www_xvideos_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "m_youtube_com" + DDVS + "255" + DDVS + "230" + DDVS + "47" + DDVS + "39" + DDLS +
                                                              "redwap_pe" + DDVS + "255" + DDVS + "233" + DDVS + "233" + DDVS + "233" + DDLS +
                                                              "www_wikipedia_org" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_pinterest_com" + DDVS + "255" + DDVS + "215" + DDVS + "53" + DDVS + "50" + DDLS +
                                                              "www_tumblr_com" + DDVS + "255" + DDVS + "54" + DDVS + "70" + DDVS + "93" + DDLS +
                                                              "www_dailymotion_com" + DDVS + "255" + DDVS + "0" + DDVS + "100" + DDVS + "220" + DDLS +
                                                              "login_live_com" + DDVS + "255" + DDVS + "2" + DDVS + "110" + DDVS + "193" + DDLS +
                                                              "www_msn_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_bing_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_yahoo_com" + DDVS + "255" + DDVS + "69" + DDVS + "0" + DDVS + "152" + DDLS +
                                                              "www_linkedin_com" + DDVS + "255" + DDVS + "0" + DDVS + "123" + DDVS + "182" + DDLS +
                                                              "www_gmail_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "m_youjizz_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "google_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_iyottube_com" + DDVS + "255" + DDVS + "47" + DDVS + "45" + DDVS + "44" + DDLS +
                                                              "video28_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "de_m_xhamster_com" + DDVS + "255" + DDVS + "248" + DDVS + "248" + DDVS + "248" + DDLS +
                                                              "m_yallakora_com" + DDVS + "255" + DDVS + "52" + DDVS + "59" + DDVS + "69" + DDLS +
                                                              "m_dojki_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "wapdam_net" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_facebook_com" + DDVS + "255" + DDVS + "60" + DDVS + "90" + DDVS + "153" + DDLS +
                                                              "pornoz_mobi" + DDVS + "255" + DDVS + "26" + DDVS + "26" + DDVS + "26" + DDLS +
                                                              "waptrik_com" + DDVS + "255" + DDVS + "214" + DDVS + "214" + DDVS + "214" + DDLS +
                                                              "m_xhamster_com" + DDVS + "255" + DDVS + "248" + DDVS + "248" + DDVS + "248" + DDLS +
                                                              "borwap_net" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "redwap_com" + DDVS + "255" + DDVS + "233" + DDVS + "233" + DDVS + "233" + DDLS +
                                                              "herwap_net" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_google_co_in" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_porn_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "iyottube_com" + DDVS + "255" + DDVS + "47" + DDVS + "45" + DDVS + "44" + DDLS +
                                                              "play_google_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "3gpgirls_com" + DDVS + "255" + DDVS + "78" + DDVS + "126" + DDVS + "163" + DDLS +
                                                              "waptrick_com" + DDVS + "255" + DDVS + "214" + DDVS + "214" + DDVS + "214" + DDLS +
                                                              "indosex_biz" + DDVS + "255" + DDVS + "255" + DDVS + "43" + DDVS + "122" + DDLS +
                                                              "www_ixxx_com" + DDVS + "255" + DDVS + "40" + DDVS + "40" + DDVS + "40" + DDLS +
                                                              "android_dm" + DDVS + "255" + DDVS + "233" + DDVS + "233" + DDVS + "233" + DDLS +
                                                              "www_tube8_com" + DDVS + "255" + DDVS + "21" + DDVS + "24" + DDVS + "26" + DDLS +
                                                              "www_youtube_com" + DDVS + "255" + DDVS + "230" + DDVS + "47" + DDVS + "39" + DDLS +
                                                              "goo_gl" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "mobile_porn_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "tubidy_mobi" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "m_spankbang_com" + DDVS + "255" + DDVS + "192" + DDVS + "57" + DDVS + "43" + DDLS +
                                                              "www_3gpking_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_pornhub_com" + DDVS + "255" + DDVS + "27" + DDVS + "27" + DDVS + "27" + DDLS +
                                                              "ournewsbd_com" + DDVS + "255" + DDVS + "22" + DDVS + "20" + DDVS + "20" + DDLS +
                                                              "lm_facebook_com" + DDVS + "255" + DDVS + "60" + DDVS + "90" + DDVS + "153" + DDLS +
                                                              "mobile_twitter_com" + DDVS + "255" + DDVS + "0" + DDVS + "172" + DDVS + "237" + DDLS +
                                                              "facebook_com" + DDVS + "255" + DDVS + "60" + DDVS + "90" + DDVS + "153" + DDLS +
                                                              "app_appsflyer_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "borwap_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "hbox_jp" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "alwadifa-maroc_com" + DDVS + "255" + DDVS + "5" + DDVS + "80" + DDVS + "111" + DDLS +
                                                              "wapkid_com" + DDVS + "255" + DDVS + "233" + DDVS + "233" + DDVS + "233" + DDLS +
                                                              "joswap_com" + DDVS + "255" + DDVS + "233" + DDVS + "233" + DDVS + "233" + DDLS +
                                                              "itvmovie_eu" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "www_youporn_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "www_google_co_id" + DDVS + "255" + DDVS + "29" + DDVS + "113" + DDVS + "239" + DDLS +
                                                              "www_islamtoleran_com" + DDVS + "255" + DDVS + "0" + DDVS + "72" + DDVS + "144" + DDLS +
                                                              "my_mobfox_com" + DDVS + "255" + DDVS + "3" + DDVS + "81" + DDVS + "138" + DDLS +
                                                              "herwap_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "m_detik_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_aparat_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_milfmovs_com" + DDVS + "255" + DDVS + "198" + DDVS + "166" + DDVS + "217" + DDLS +
                                                              "a1cinemas_com" + DDVS + "255" + DDVS + "0" + DDVS + "128" + DDVS + "255" + DDLS +
                                                              "search_yahoo_com" + DDVS + "255" + DDVS + "69" + DDVS + "0" + DDVS + "152" + DDLS +
                                                              "twitter_com" + DDVS + "255" + DDVS + "0" + DDVS + "172" + DDVS + "237" + DDLS +
                                                              "www_3gpgirls_com" + DDVS + "255" + DDVS + "78" + DDVS + "126" + DDVS + "163" + DDLS +
                                                              "www_coo123_net" + DDVS + "255" + DDVS + "112" + DDVS + "48" + DDVS + "161" + DDLS +
                                                              "la-xxx_com" + DDVS + "255" + DDVS + "60" + DDVS + "60" + DDVS + "60" + DDLS +
                                                              "www_freelibraryonline_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_google_com_bd" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "bossip_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "www_google_com_ph" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "pop-music_ir" + DDVS + "255" + DDVS + "236" + DDVS + "90" + DDVS + "90" + DDLS +
                                                              "mypornwap_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_google_com_mx" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "line_me" + DDVS + "255" + DDVS + "33" + DDVS + "206" + DDVS + "38" + DDLS +
                                                              "www_google_com_br" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "justporno_es" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "h_facebook_com" + DDVS + "255" + DDVS + "60" + DDVS + "90" + DDVS + "153" + DDLS +
                                                              "milfs_mobi" + DDVS + "255" + DDVS + "55" + DDVS + "52" + DDVS + "55" + DDLS +
                                                              "www_dailymotion_com" + DDVS + "255" + DDVS + "0" + DDVS + "100" + DDVS + "220" + DDLS +
                                                              "elahlyelyom_net" + DDVS + "255" + DDVS + "201" + DDVS + "17" + DDVS + "17" + DDLS +
                                                              "plus_google_com" + DDVS + "255" + DDVS + "221" + DDVS + "80" + DDVS + "68" + DDLS +
                                                              "www_google_dz" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "thestir_cafemom_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "mobile_slutload_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_droitarabe_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "xxxsexanal_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "mobile_xshare_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "www_google_com_tr" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "waptrick_my" + DDVS + "255" + DDVS + "214" + DDVS + "214" + DDVS + "214" + DDLS +
                                                              "www_9game_com" + DDVS + "255" + DDVS + "255" + DDVS + "110" + DDVS + "29" + DDLS +
                                                              "cafebazaar_ir" + DDVS + "255" + DDVS + "160" + DDVS + "190" + DDVS + "70" + DDLS +
                                                              "theater_aebn_net" + DDVS + "255" + DDVS + "0" + DDVS + "124" + DDVS + "189" + DDLS +
                                                              "www_crabporn_com" + DDVS + "255" + DDVS + "243" + DDVS + "125" + DDVS + "105" + DDLS +
                                                              "vina24h_com" + DDVS + "255" + DDVS + "232" + DDVS + "232" + DDVS + "232" + DDLS +
                                                              "m_tubecup_com" + DDVS + "255" + DDVS + "232" + DDVS + "232" + DDVS + "232" + DDLS +
                                                              "m_amoory_com" + DDVS + "255" + DDVS + "255" + DDVS + "173" + DDVS + "220" + DDLS +
                                                              "m_noonpresse_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_noonpresse_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "m_tubemate_net" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "tubelombia_com" + DDVS + "255" + DDVS + "232" + DDVS + "232" + DDVS + "232" + DDLS +
                                                              "m_flirchi_com" + DDVS + "255" + DDVS + "254" + DDVS + "89" + DDVS + "215" + DDLS +
                                                              "promoswap_amob_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "bursamp3_wapka_mobi" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "m_alyaoum24_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "ri_search_yahoo_com" + DDVS + "255" + DDVS + "69" + DDVS + "0" + DDVS + "152" + DDLS +
                                                              "3gplive_com" + DDVS + "255" + DDVS + "78" + DDVS + "126" + DDVS + "163" + DDLS +
                                                              "gudanglagu_co" + DDVS + "255" + DDVS + "47" + DDVS + "53" + DDVS + "59" + DDLS +
                                                              "hollywoodlife_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "kickwap_com" + DDVS + "255" + DDVS + "45" + DDVS + "45" + DDVS + "45" + DDLS +
                                                              "www_alyaoum24_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_vidmate_mobi" + DDVS + "255" + DDVS + "227" + DDVS + "77" + DDVS + "54" + DDLS +
                                                              "movie_vidmate_mobi" + DDVS + "255" + DDVS + "227" + DDVS + "77" + DDVS + "54" + DDLS +
                                                              "mp3_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "www_kowalskypage_com" + DDVS + "255" + DDVS + "164" + DDVS + "6" + DDVS + "6" + DDLS +
                                                              "www_lanvilia_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "bigsex_tv" + DDVS + "255" + DDVS + "79" + DDVS + "79" + DDVS + "79" + DDLS +
                                                              "ipv4_google_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "koleksibokep3gp_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "l_facebook_com" + DDVS + "255" + DDVS + "60" + DDVS + "90" + DDVS + "153" + DDLS +
                                                              "pt_nametests_com" + DDVS + "255" + DDVS + "248" + DDVS + "248" + DDVS + "248" + DDLS +
                                                              "www_89_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "youtu_be" + DDVS + "255" + DDVS + "230" + DDVS + "47" + DDVS + "39" + DDLS +
                                                              "docs_google_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "en_discoroid_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "gallery_mobile9_com" + DDVS + "255" + DDVS + "238" + DDVS + "238" + DDVS + "238" + DDLS +
                                                              "irpopup_ir" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "www_google_com_af" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "hqtube_xxx" + DDVS + "255" + DDVS + "49" + DDVS + "57" + DDVS + "70" + DDLS +
                                                              "ilovemobi_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "setup_cd-r_king_com" + DDVS + "255" + DDVS + "255" + DDVS + "122" + DDVS + "0" + DDLS +
                                                              "www_21porno_com" + DDVS + "255" + DDVS + "185" + DDVS + "185" + DDVS + "200" + DDLS +
                                                              "ads_trafficjunky_net" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "bilgi_ttnet_com_tr" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "king_com" + DDVS + "255" + DDVS + "255" + DDVS + "122" + DDVS + "0" + DDLS +
                                                              "www_ahangestan_in" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_amazon_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_smusic_ir" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "fddm_mobi" + DDVS + "255" + DDVS + "25" + DDVS + "39" + DDVS + "53" + DDLS +
                                                              "market_android_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_aflamneek_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "www_google_com_np" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_mobango_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_ttt4_com" + DDVS + "255" + DDVS + "255" + DDVS + "178" + DDVS + "122" + DDLS +
                                                              "drive_google_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "m_tempo_co" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "m_yahoo_com" + DDVS + "255" + DDVS + "69" + DDVS + "0" + DDVS + "152" + DDLS +
                                                              "www_burmesevideo_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_google_ru" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_ibtimes_com" + DDVS + "255" + DDVS + "58" + DDVS + "58" + DDVS + "58" + DDLS +
                                                              "zootube_mx" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "beeg_com" + DDVS + "255" + DDVS + "182" + DDVS + "182" + DDVS + "182" + DDLS +
                                                              "noonpresse_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_godlife_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_jualo_com" + DDVS + "255" + DDVS + "255" + DDVS + "121" + DDVS + "0" + DDLS +
                                                              "125_21_241_25" + DDVS + "255" + DDVS + "239" + DDVS + "28" + DDVS + "35" + DDLS +
                                                              "18qt_com" + DDVS + "255" + DDVS + "232" + DDVS + "252" + DDVS + "167" + DDLS +
                                                              "atracking_appflood_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "joswap_ws" + DDVS + "255" + DDVS + "233" + DDVS + "233" + DDVS + "233" + DDLS +
                                                              "m_channelstv_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS +
                                                              "pardismusic_org" + DDVS + "255" + DDVS + "218" + DDVS + "218" + DDVS + "218" + DDLS +
                                                              "pebblebee_com" + DDVS + "255" + DDVS + "242" + DDVS + "233" + DDVS + "19" + DDLS +
                                                              "petardashd_com" + DDVS + "255" + DDVS + "240" + DDVS + "2" + DDVS + "2" + DDLS +
                                                              "31_210_87_3" + DDVS + "255" + DDVS + "214" + DDVS + "214" + DDVS + "214" + DDLS +
                                                              "www_whatsapp_com" + DDVS + "255" + DDVS + "69" + DDVS + "69" + DDVS + "69" + DDLS +
                                                              "46_45_135_6" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "wapdam_net" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "46_45_135_7" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "m_youtube_com" + DDVS + "255" + DDVS + "230" + DDVS + "47" + DDVS + "39" + DDLS +
                                                              "46_45_135_8" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "31_210_87_3" + DDVS + "255" + DDVS + "214" + DDVS + "214" + DDVS + "214" + DDLS +
                                                              "burmeseclassic_info_81" + DDVS + "255" + DDVS + "43" + DDVS + "57" + DDVS + "102" + DDLS +
                                                              "dl2_98ia_com" + DDVS + "255" + DDVS + "69" + DDVS + "147" + DDVS + "193" + DDLS +
                                                              "pornxs_com" + DDVS + "255" + DDVS + "51" + DDVS + "51" + DDVS + "51" + DDLS +
                                                              "dl_pop-music_ir" + DDVS + "255" + DDVS + "236" + DDVS + "90" + DDVS + "90" + DDLS +
                                                              "funny_com_mm" + DDVS + "255" + DDVS + "51" + DDVS + "51" + DDVS + "51" + DDLS +
                                                              "mobile_pornhub_com" + DDVS + "255" + DDVS + "27" + DDVS + "27" + DDVS + "27" + DDLS +
                                                              "mobile_tube8_com" + DDVS + "255" + DDVS + "21" + DDVS + "24" + DDVS + "26" + DDLS +
                                                              "www_cdmusic_ir" + DDVS + "255" + DDVS + "21" + DDVS + "30" + DDVS + "43" + DDLS +
                                                              "nicmusic_org" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_smusic_ir" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "nex1music_ir" + DDVS + "255" + DDVS + "0" + DDVS + "114" + DDVS + "89" + DDLS +
                                                              "cabinet_iq" + DDVS + "255" + DDVS + "67" + DDVS + "45" + DDVS + "47" + DDLS +
                                                              "www_subs4series_com" + DDVS + "255" + DDVS + "147" + DDVS + "139" + DDVS + "140" + DDLS +
                                                              "31_210_87_2" + DDVS + "255" + DDVS + "214" + DDVS + "214" + DDVS + "214" + DDLS +
                                                              "smv_to" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_daum_net" + DDVS + "255" + DDVS + "251" + DDVS + "251" + DDVS + "251" + DDLS +
                                                              "www_diarmusic_ir" + DDVS + "255" + DDVS + "75" + DDVS + "152" + DDVS + "200" + DDLS +
                                                              "www_keralapsc_gov_in" + DDVS + "255" + DDVS + "158" + DDVS + "1" + DDVS + "0" + DDLS +
                                                              "res_apk_vidmate_net" + DDVS + "255" + DDVS + "227" + DDVS + "77" + DDVS + "54" + DDLS +
                                                              "www_france24_com" + DDVS + "255" + DDVS + "0" + DDVS + "167" + DDVS + "227" + DDLS +
                                                              "romansara_com" + DDVS + "255" + DDVS + "22" + DDVS + "22" + DDVS + "22" + DDLS +
                                                              "getandroid_ir" + DDVS + "255" + DDVS + "35" + DDVS + "35" + DDVS + "35" + DDLS +
                                                              "indosex_bokep17_net" + DDVS + "255" + DDVS + "35" + DDVS + "35" + DDVS + "35" + DDLS +
                                                              "humas_unimed_ac_id" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_jansuraksha_gov_in" + DDVS + "255" + DDVS + "247" + DDVS + "188" + DDVS + "56" + DDLS +
                                                              "www_topinearth_com" + DDVS + "255" + DDVS + "240" + DDVS + "240" + DDVS + "240" + DDLS +
                                                              "www_google_com_mm" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "trashbox_ru" + DDVS + "255" + DDVS + "241" + DDVS + "241" + DDVS + "241" + DDLS +
                                                              "market_android_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "bayanbox_ir" + DDVS + "255" + DDVS + "240" + DDVS + "237" + DDVS + "227" + DDLS +
                                                              "www_getjar_com" + DDVS + "255" + DDVS + "63" + DDVS + "62" + DDVS + "78" + DDLS +
                                                              "indianhot_9ads_in" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_pajvak_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "tunemovie_is" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "www_dropbox_com" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDVS + "255" + DDLS +
                                                              "soundcloud_com" + DDVS + "255" + DDVS + "251" + DDVS + "83" + DDVS + "0" + DDLS +
                                                              "rdjavan_com" + DDVS + "255" + DDVS + "0" + DDVS + "0" + DDVS + "0" + DDLS;
    public static final String DEFLT_BROWSER_REMOVED_SPEEDDIAL_SITE_LIST = "";
    /**
     * These browser values are boxed Boolean and Integer constants, set in place, so unboxing them
     * into boolean or int fields is always possible.
     */
    public static final Boolean DEFLT_BROWSER_IS_BROWSER_INFO_DISMISSED = false;
    public static final Boolean DEFLT_BROWSER_IS_INCOGNITIO_MODE_ENABLED = false;
    /**
     * The only Boolean in this browser group set to true. A javascript: string such as the catcher
     * below has no effect in a page where JavaScript is turned off.
     */
    public static final Boolean DEFLT_BROWSER_IS_JAVASCRIPT_ENABLED = true;
    public static final Integer DEFLT_BROWSER_BROWSED_PAGE_COUNT = 0;
    /**
     * The javascript: prefix makes a browser run the rest of the string as script in the current
     * page when the string is loaded as an address. It runs in the page's global scope, so its var
     * variables and functions become globals of that page and persist between runs until the page
     * is replaced. The timing block at the top relies on this.
     */
    public static final String DEFLT_BROWSER_VIDEO_CATCHER_JAVASCRIPT = "javascript: " +
                                                                        "if(typeof dmfaTimeoutId !== \"undefined\" && dmfaTimeoutId !== null) {" +
                                                                        "  var dmfaDateNow = new Date();" +
                                                                        "  if(typeof dmfaDateLastCall !== \"undefined\" && dmfaDateLastCall + 3000 > dmfaDateNow.getTime()) {" +
                                                                        "  } else {" +
                                                                        "    var dmfaTimeoutId = setTimeout(dmfaCheckPage, 3000);" +
                                                                        "    var dmfaDateStartTime = new Date();" +
                                                                        "    var dmfaDateLastCall = dmfaDateStartTime.getTime();" +
                                                                        "  }" +
                                                                        "} else {" +
                                                                        "  var dmfaTimeoutId = setTimeout(dmfaCheckPage, 3000);" +
                                                                        "  var dmfaDateFirstTime = new Date();" +
                                                                        "  var dmfaDateLastCall = dmfaDateFirstTime.getTime();" +
                                                                        "}" +
                                                                        "function dmfaCheckPage() {" +
                                                                        "  var dmfaCatched = 0;" +
                                                                        "  if (document.getElementsByTagName(\"object\")[0] !== null) {" +
                                                                        "    var dmfaObjects = document.getElementsByTagName(\"object\");" +
                                                                        "    if (typeof dmfaObjects !== \"undefined\" && dmfaObjects.length !== 0) {" +
                                                                        "      for (var dmfaObjectsIndex = 0; dmfaObjectsIndex < dmfaObjects.length; dmfaObjectsIndex++) {" +
                                                                        "        if (dmfaObjects[dmfaObjectsIndex].data !== null && dmfaObjects[dmfaObjectsIndex].data !== \"\") {" +
                                                                        "          var dmfaObjectData = dmfaObjects[dmfaObjectsIndex].data;" +
                                                                        "          if (dmfaObjectData !== document.location.href && dmfaObjectData !== null && dmfaObjectData !== \"\") {" +
                                                                        "            dmfaCatched = 1;" +
                                                                        "            dmfaCheckBrowsePlay(dmfaObjectData);" +
                                                                        "          }" +
                                                                        "        } else {" +
                                                                        "          if (typeof dmfaObjects[dmfaObjectsIndex] !== undefined && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\") !== \"undefined\" && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\").length !== 0 && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\")[0] !== null) {" +
                                                                        "            var dmfaObjectParams = dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\");" +
                                                                        "            if (typeof dmfaObjectParams !== \"undefined\" && dmfaObjectParams.length !== 0) {" +
                                                                        "              for (var dmfaObjectParamsIndex = 0; dmfaObjectParamsIndex < dmfaObjectParams.length; dmfaObjectParamsIndex++) {" +
                                                                        "                if (dmfaObjectParams[dmfaObjectParamsIndex].name !== null && dmfaObjectParams[dmfaObjectParamsIndex].name !== \"\" && dmfaObjectParams[dmfaObjectParamsIndex].name === \"src\" && dmfaObjectParams[dmfaObjectParamsIndex].value !== null && dmfaObjectParams[dmfaObjectParamsIndex].value !== \"\") {" +
                                                                        "                  var dmfaObjectParamValue = dmfaObjectParams[dmfaObjectParamsIndex].value;" +
                                                                        "                  if (dmfaObjectParamValue !== document.location.href && dmfaObjectParamValue !== null && dmfaObjectParamValue !== \"\") {" +
                                                                        "                    dmfaCatched = 2;" +
                                                                        "                    dmfaCheckBrowsePlay(dmfaObjectParamValue);" +
                                                                        "                  }" +
                                                                        "                }" +
                                                                        "              }" +
                                                                        "            }" +
                                                                        "          }" +
                                                                        "        }" +
                                                                        "      }" +
                                                                        "    }" +
                                                                        "  }" +
                                                                        "  if (document.getElementsByTagName(\"embed\")[0] !== null) {" +
                                                                        "    var dmfaEmbeds = document.getElementsByTagName(\"embed\");" +
                                                                        "    if (typeof dmfaEmbeds !== \"undefined\" && dmfaEmbeds.length !== 0) {" +
                                                                        "      for (var dmfaEmbedsIndex = 0; dmfaEmbedsIndex < dmfaEmbeds.length; dmfaEmbedsIndex++) {" +
                                                                        "        if (dmfaEmbeds[dmfaEmbedsIndex].src !== null && dmfaEmbeds[dmfaEmbedsIndex].src !== \"\") {" +
                                                                        "          var dmfaEmbedSrc = dmfaEmbeds[dmfaEmbedsIndex].src;" +
                                                                        "          if (dmfaEmbedSrc !== document.location.href && dmfaEmbedSrc !== null && dmfaEmbedSrc !== \"\") {" +
                                                                        "            dmfaCatched = 3;" +
                                                                        "            dmfaCheckBrowsePlay(dmfaEmbedSrc);" +
                                                                        "          }" +
                                                                        "        }" +
                                                                        "      }" +
                                                                        "    }" +
                                                                        "  }" +
                                                                        "  if (document.getElementsByTagName(\"video\")[0] !== null) {" +
                                                                        "    var dmfaVideos = document.getElementsByTagName(\"video\");" +
                                                                        "    if (typeof dmfaVideos !== \"undefined\" && dmfaVideos.length !== 0) {" +
                                                                        "      for (var dmfaVideosIndex = 0; dmfaVideosIndex < dmfaVideos.length; dmfaVideosIndex++) {" +
                                                                        "        if (dmfaVideos[dmfaVideosIndex].src !== null && dmfaVideos[dmfaVideosIndex].src !== \"\") {" +
                                                                        "          var dmfaVideoSrc = dmfaVideos[dmfaVideosIndex].src;" +
                                                                        "          if (dmfaVideoSrc !== document.location.href && dmfaVideoSrc !== null && dmfaVideoSrc !== \"\") {" +
                                                                        "            dmfaCatched = 4;" +
                                                                        "            dmfaCheckBrowsePlay(dmfaVideoSrc);" +
                                                                        "          }" +
                                                                        "        } else {" +
                                                                        "          if (typeof dmfaVideos[dmfaVideosIndex] !== undefined && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\") !== \"undefined\" && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\").length !== 0 && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0] !== null && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0].src !== null) {" +
                                                                        "            var dmfaVideoSourceSrc = dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0].src;" +
                                                                        "            if (dmfaVideoSourceSrc !== document.location.href && dmfaVideoSourceSrc !== null && dmfaVideoSourceSrc !== \"\") {" +
                                                                        "              dmfaCatched = 5;" +
                                                                        "              dmfaCheckBrowsePlay(dmfaVideoSourceSrc);" +
                                                                        "            }" +
                                                                        "          }" +
                                                                        "        }" +
                                                                        "      }" +
                                                                        "    }" +
                                                                        "  }" +
                                                                        "  if (typeof document.getElementsByTagName(\"iframe\") !== \"undefined\" && document.getElementsByTagName(\"iframe\").length !== 0) {" +
                                                                        "    var dmfaIframes = document.getElementsByTagName(\"iframe\");" +
                                                                        "    for (var dmfaIframesIndex = 0; dmfaIframesIndex < dmfaIframes.length; dmfaIframesIndex++) {" +
                                                                        "      if (dmfaIframes[dmfaIframesIndex].src.match(\"veterok.tv/v\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"videoraj.ch/embed\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"cloudy.ec/embed\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"video.meta.ua/iframe\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"embed.myvideo.az/\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"kuvetboya.com/mayk.php\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"dizibox.org/player/\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"dailymotion.com/embed/video/\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"sozcu.web.tv/embed/\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"blip.tv/players/\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"phanfare.com/embed/\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"webteizle.org/player/\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"vk.com/video\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"mail.ru/videos\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"player/ifr/\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"dizicuk.com/video\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"filmionlineizle.net/goo\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"jokerdns.com/video\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"uheac.net/rigoplay/\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"uheac.net//rigoplay/\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"filmesonlines.net/video_ext\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"vidigvideo.com/embed\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"vidzi.tv/embed\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"video.tt/embed\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"vidto.me/embed\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"video.pw/e\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"allmyvideos.net/embed\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"megafilmeshd.to/player\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"vkontakte.ru/video_ext\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"dropvideo.com/embed\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"megafilmeshd.net/player\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"cloudzilla.to/embed\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"video_ext\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"idup.in/embed\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"filmifullizle.com/video.php\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"fullhdonlinefilmizle.net/ply/video.php\") || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"odnoklassniki.ru/videoembed\") !== null || " +
                                                                        "dmfaIframes[dmfaIframesIndex].src.match(\"ok.ru/videoembed\" ) !== null) {" +
                                                                        "        try {" +
                                                                        "          if (dmfaIframes[dmfaIframesIndex].contentWindow.document.getElementsByTagName(\"video\")[0] !== null) {" +
                                                                        "            var dmfaIframeVideos = dmfaIframes[dmfaIframesIndex].contentWindow.document.getElementsByTagName(\"video\");" +
                                                                        "            if (typeof dmfaIframeVideos !== \"undefined\" && dmfaIframeVideos.length !== 0) {" +
                                                                        "              for (var dmfaIframeVideoIndex = 0; dmfaIframeVideoIndex < dmfaIframeVideos.length; dmfaIframeVideoIndex++) {" +
                                                                        "                if (dmfaIframeVideos[dmfaIframeVideoIndex].src !== null && dmfaIframeVideos[dmfaIframeVideoIndex].src !== \"\") {" +
                                                                        "                  var dmfaIframeVideoSrc = dmfaIframeVideos[dmfaIframeVideoIndex].src;" +
                                                                        "                  if (dmfaIframeVideoSrc !== dmfaIframes[dmfaIframesIndex].contentWindow.document.location.href && dmfaIframeVideoSrc !== null && dmfaIframeVideoSrc !== \"\") {" +
                                                                        "                    dmfaCatched = 6;" +
                                                                        "                    dmfaCheckBrowsePlay(dmfaIframeVideoSrc);" +
                                                                        "                  }" +
                                                                        "                } else {" +
                                                                        "                  if (typeof dmfaIframeVideos[dmfaIframeVideoIndex] !== undefined && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\") !== \"undefined\" && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\").length !== 0 && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0] !== null && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0].src !== null) {" +
                                                                        "                    var dmfaIframeVideoSourceSrc = dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0].src;" +
                                                                        "                    if (dmfaIframeVideoSourceSrc !== dmfaIframes[dmfaIframesIndex].contentWindow.document.location.href && dmfaIframeVideoSourceSrc !== null && dmfaIframeVideoSourceSrc !== \"\") {" +
                                                                        "                      dmfaCatched = 7;" +
                                                                        "                      dmfaCheckBrowsePlay(dmfaIframeVideoSourceSrc);" +
                                                                        "                    }" +
                                                                        "                  }" +
                                                                        "                }" +
                                                                        "              }" +
                                                                        "            }" +
                                                                        "          }" +
                                                                        "        } catch (e) {" +
                                                                        "          dmfaCatched = 8;" +
                                                                        "          dmfaBrowse(dmfaIframes[dmfaIframesIndex].src);" +
                                                                        "          break;" +
                                                                        "        }" +
                                                                        "        if (dmfaCatched === 0) {" +
                                                                        "          dmfaCatched = 9;" +
                                                                        "          dmfaBrowse(dmfaIframes[dmfaIframesIndex].src);" +
                                                                        "          break;" +
                                                                        "        }" +
                                                                        "      }" +
                                                                        "    }" +
                                                                        "  }" +
                                                                        "  if (dmfaCatched === 0) {" +
                                                                        "    dmfaBrowse(\"nothing\");" +
                                                                        "  }" +
                                                                        "}" +
                                                                        "function dmfaRelative(dmfaRelativeSrc) {" +
                                                                        "  if (dmfaRelativeSrc.indexOf(\"://\") === -1 && dmfaRelativeSrc !== \"nothing\") {" +
                                                                        "    var dmfaRelativeLink = document.createElement(\"a\"); dmfaRelativeLink.href = dmfaRelativeSrc; dmfaRelativeSrc = dmfaRelativeLink.href;" +
                                                                        "  }" +
                                                                        "  return dmfaRelativeSrc;" +
                                                                        "}" +
                                                                        "function dmfaBrowse(dmfaBrowseSrc) {" +
                                                                        "  if (typeof Android !== \"undefined\" && Android !== null) {" +
                                                                        "    Android.interceptBrowse(dmfaRelative(dmfaBrowseSrc));" +
                                                                        "  } else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) {" +
                                                                        "    DmfaJavascriptCatcher.interceptBrowse(dmfaRelative(dmfaBrowseSrc));" +
                                                                        "  } else if(dmfaBrowseSrc !== \"nothing\") {" +
                                                                        "    window.location = dmfaRelative(dmfaBrowseSrc);" +
                                                                        "  }" +
                                                                        "}" +
                                                                        "function dmfaPlay(dmfaBrowseSrc) {" +
                                                                        "  if (typeof Android !== \"undefined\" && Android !== null) {" +
                                                                        "    Android.interceptPlay(dmfaRelative(dmfaBrowseSrc));" +
                                                                        "  } else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) {" +
                                                                        "    DmfaJavascriptCatcher.interceptPlay(dmfaRelative(dmfaBrowseSrc));" +
                                                                        "  } else {" +
                                                                        "    window.location = dmfaRelative(dmfaBrowseSrc);" +
                                                                        "  }" +
                                                                        "}" +
                                                                        "function dmfaLog(dmfaLogSrc) {" +
                                                                        "  if (typeof Android !== \"undefined\" && Android !== null) {" +
                                                                        "    Android.interceptLog(dmfaRelative(dmfaLogSrc));" +
                                                                        "  } else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) {" +
                                                                        "    DmfaJavascriptCatcher.interceptLog(dmfaRelative(dmfaLogSrc));" +
                                                                        "  } else {" +
                                                                        "    dmfaRelative(dmfaLogSrc);" +
                                                                        "  }" +
                                                                        "}" +
                                                                        "function dmfaCheckBrowsePlay(dmfaCheckSrc) {" +
                                                                        "  if (dmfaCheckSrc.match(\"resolver.atgibi.info\")) {" +
                                                                        "    dmfaBrowse(dmfaCheckSrc);" +
                                                                        "  } else if (!dmfaCheckSrc.match(\"youtube.com\") && !dmfaCheckSrc.match(\"swf\")) {" +
                                                                        "    dmfaPlay(dmfaCheckSrc);" +
                                                                        "  }" +
                                                                        "}";
    /**
     * Pauses only the first video element of the top-level document; videos inside iframes are not
     * reached. On a page with no video element, [0] is undefined, so calling pause on it throws a
     * TypeError in the page and nothing is paused. Like the catcher above, it takes effect only
     * when loaded as a javascript: address.
     */
    public static final String DEFLT_BROWSER_VIDEO_STOPPER_JAVASCRIPT = "javascript:document.getElementsByTagName('video')[0].pause();";
    public static final String DEFLT_BROWSER_USER_AGENT = "Default";

    // download parameters
    public static final String DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_ = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * The folder path on the line above comes from Environment.getExternalStorageDirectory() once,
     * when this class is initialized. It therefore reflects the storage path at that moment and
     * stays the same for the rest of the process, even if storage changes later.
     */
    public static final Integer DEFLT_DOWNLOAD_DOWNLOADED_ITEM_COUNT = 0;
    public static final Boolean DEFLT_DOWNLOAD_IS_DOWNLOAD_INFO_DISMISSED = false;
    public static final Boolean DEFLT_DOWNLOAD_IS_NOTIFICATION_ENABLED = true;
    public static final Boolean DEFLT_DOWNLOAD_IS_COMPLETED_SOUND_ENABLED = false;
    public static final Boolean DEFLT_DOWNLOAD_IS_MOBILE_NETWORK_ENABLED = true;
    /**
     * Kept as text, unlike the Integer counters, so a reader must parse it; Integer.parseInt("2")
     * gives 2. Anything other than a plain decimal integer here would make parseInt throw
     * NumberFormatException.
     */
    public static final String DEFLT_DOWNLOAD_PARALLEL_DOWNLOAD_PART_COUNT = "2";
    /**
     * Also stored as text: Integer.parseInt("1024") gives 1024. Keep it a plain decimal number for
     * the same reason as the part count above.
     */
    public static final String DEFLT_DOWNLOAD_DOWNLOAD_BUFFER_SIZE = "1024";
    public static final Boolean DEFLT_DOWNLOAD_IS_EXTERNAL_PREFS_READED = false;
    public static final String DEFLT_DOWNLOAD_START_DATA_CURRENT_ITEM_LIST = "";
    public static final String DEFLT_DOWNLOAD_START_DATA_HISTORY_ITEM_LIST = "";
    public static final String DEFLT_DOWNLOAD_ITEM_LIST = "";
    public static final Boolean DEFLT_DOWNLOAD_DIALOG_IS_SEND_BACKGROUND_ENABLED = false;
    public static final Boolean DEFLT_DOWNLOAD_DIALOG_AUTO_OPEN = false;

    // file parameters
    public static final Boolean DEFLT_FILES_IS_FILES_INFO_DISMISSED = false;

    // music parameters
    public static final Boolean DEFLT_MUSIC_IS_MUSIC_INFO_DISMISSED = false;
    public static final String DEFLT_MUSIC_PLAYLIST = "";
    public static final Integer DEFLT_MUSIC_SELECTED_PLAYLIST_ITEM_INDEX = 0;
    public static final Integer DEFLT_MUSIC_PLAYED_MUSIC_COUNT = 0;

    // video parameters
    public static final Integer DEFLT_VIDEO_PLAYED_VIDEO_COUNT = 0;

    // push message parameters
    public static final Boolean DEFLT_PUSH_MESSAGE_IS_ENABLED = true;
    public static final Integer DEFLT_PUSH_MESSAGE_LAST_ID = 0;
    public static final Integer DEFLT_PUSH_MESSAGE_DATABASE_ID = 0;
    /**
     * The value is the literal text pref_push_message_text, not an empty string, so code that uses
     * this constant as content gets that text verbatim. The URL and type constants on the next two
     * lines each hold their own pref_ text in the same way.
     */
    public static final String DEFLT_PUSH_MESSAGE_TEXT = "pref_push_message_text";
    public static final String DEFLT_PUSH_MESSAGE_URL = "pref_push_message_url";
    public static final String DEFLT_PUSH_MESSAGE_TYPE = "pref_push_message_type";
    public static final Integer DEFLT_PUSH_MESSAGE_NOTIFICATED_DATABASE_ID = 0;
    public static final Integer DEFLT_PUSH_MESSAGE_ID = 0;
    /**
     * Declared as Long with an L literal so that it boxes to Long. After unboxing, arithmetic on
     * it is done in 64-bit long, so scaling it does not overflow where int would. For example,
     * 7200 * 1000000 gives 7,200,000,000, beyond the int limit of 2,147,483,647 but well within
     * long.
     */
    public static final Long DEFLT_PUSH_MESSAGE_REFRESH_RATE = 7200L;

}
