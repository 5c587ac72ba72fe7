package com.lanvilia.dmfa.main.structs;

/**
 * Values of pref_app_selected_theme_id; AD maps them to styles.
 */
public class ThemeTypes {
	public static final int dmfa_apptheme_lightwithdarkactionbar = 1;
}
