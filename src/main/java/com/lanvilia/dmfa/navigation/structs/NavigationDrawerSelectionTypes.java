/*
 * Integer codes for left-drawer choices: main screens take 0 to 5, bottom entries 10 and 11,
 * browser tab rows 21 to 25 and their close buttons 31 to 35.
 */
package com.lanvilia.dmfa.navigation.structs;

/**
 * The left drawer's items, sent to MainActivity with "onLeftNavigationDrawerItemSelected".
 */
public class NavigationDrawerSelectionTypes {
	public static final int main_home_page = 0;
	public static final int main_browser = 1;
	public static final int main_downloads = 2;
	public static final int main_files = 3;
	public static final int main_music_player = 4;
	public static final int main_video_player = 5;
	public static final int bottom_options = 10;
	public static final int bottom_help = 11;
	public static final int sub_browser_tab_1 = 21;
	public static final int sub_browser_tab_2 = 22;
	public static final int sub_browser_tab_3 = 23;
	public static final int sub_browser_tab_4 = 24;
	public static final int sub_browser_tab_5 = 25;
	public static final int sub_browser_new_tab = 26;
	public static final int sub_browser_reset_all_data = 27;
	/**
	 * Each close code is its tab's code plus 10, so 21 pairs with 31 and 25 with 35; 26 and 27
	 * have no close code.
	 */
	public static final int sub_browser_tab_1_close = 31;
	public static final int sub_browser_tab_2_close = 32;
	public static final int sub_browser_tab_3_close = 33;
	public static final int sub_browser_tab_4_close = 34;
	public static final int sub_browser_tab_5_close = 35;
}
