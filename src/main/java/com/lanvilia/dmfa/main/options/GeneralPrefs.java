/*
 * Builds the Options screen in code, with a Downloads and a Browser category whose preferences
 * write straight to the default prefs under the pref_* keys. The search-site choice is stored by
 * hand as an int. The two clear commands only collect their names in commands. finish returns
 * those names to the caller with RESULT_OK.
 */
package com.lanvilia.dmfa.main.options;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;

import java.util.ArrayList;

/**
 * Options screen (MainActivity starts it for request 10010). It edits the pref_* settings in the
 * types the app reads them with, and always returns RESULT_OK with the String[] extra "commands"
 * (OptionsCommander values) chosen here.
 */
@SuppressWarnings("deprecation")
public class GeneralPrefs extends PreferenceActivity
{
	/**
	 * Holds the command names clicked during this visit, in click order and without duplicates.
	 * finish turns them into the "commands" extra.
	 */
	ArrayList<String> commands=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The instance is only read here: searchSite needs searchSites and appPrefs, and the
		// download-folder default comes from the instance.
		AD appData=AD.getInstance(getApplicationContext());
		PreferenceScreen screen=getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(screen);

		PreferenceCategory downloads=category(screen, "Downloads");
		downloads.addPreference(editText(this, "pref_download_root_download_folder", "Download folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO));
		ListPreference partCount=new ListPreference(this);
		// ListPreference stores the chosen value as a String, so readers of this key get "4"
		// rather than 4.
		partCount.setEntries(new String[]{"1", "2", "4", "8"}); partCount.setEntryValues(new String[]{"1", "2", "4", "8"});
		partCount.setDialogTitle("Parts per download");
		downloads.addPreference(keyed(partCount, "pref_download_parallel_download_part_count", "Parts per download", ADDef.DEFLT_DOWNLOAD_PARALLEL_DOWNLOAD_PART_COUNT));
		downloads.addPreference(keyed(new CheckBoxPreference(this), "pref_download_dialog_auto_open", "Open files when finished", ADDef.DEFLT_DOWNLOAD_DIALOG_AUTO_OPEN));
		downloads.addPreference(keyed(new CheckBoxPreference(this), "pref_download_is_completed_sound_enabled", "Sound when finished", ADDef.DEFLT_DOWNLOAD_IS_COMPLETED_SOUND_ENABLED));

		PreferenceCategory browser=category(screen, "Browser");
		browser.addPreference(keyed(new CheckBoxPreference(this), "pref_browser_is_javascript_enabled", "JavaScript", ADDef.DEFLT_BROWSER_IS_JAVASCRIPT_ENABLED));
		browser.addPreference(editText(this, "pref_browser_user_agent", "User agent", ADDef.DEFLT_BROWSER_USER_AGENT));
		browser.addPreference(keyed(new CheckBoxPreference(this), "pref_browser_is_incognitio_mode_enabled", "Incognito mode", ADDef.DEFLT_BROWSER_IS_INCOGNITIO_MODE_ENABLED));
		browser.addPreference(searchSite(appData));
		browser.addPreference(command(this, OptionsCommander.clearBrowserHistory, "Clear browsing history"));
		browser.addPreference(command(this, OptionsCommander.clearBrowserCookies, "Clear cookies"));
	}

	@Override
	public void finish()
	{
		// finish also runs when the back key closes the screen, so the caller always gets
		// RESULT_OK. When nothing was clicked, the extra is an empty array.
		setResult(RESULT_OK, new Intent().putExtra("commands", commands.toArray(new String[commands.size()])));
		super.finish();
	}

	//////////////////////////////////////////////////////////////////////
	private PreferenceCategory category(PreferenceScreen screen, String title)
	{
		PreferenceCategory category=new PreferenceCategory(this);
		category.setTitle(title);
		screen.addPreference(category);
		return category;
	}

	private static Preference keyed(Preference pref, String key, String title, Object defaultValue)
	{
		// The default is written only when the preference attaches to the screen and its key has
		// no stored value yet.
		pref.setKey(key); pref.setTitle(title); pref.setDefaultValue(defaultValue);
		return pref;
	}

	private static Preference editText(Context context, String key, String title, String defaultValue)
	{
		EditTextPreference pref=new EditTextPreference(context);
		pref.setDialogTitle(title);
		return keyed(pref, key, title, defaultValue);
	}

	// the readers take this setting with getInt: n picks entry n-1 of AD.searchSites
	private Preference searchSite(final AD appData)
	{
		ListPreference pref=new ListPreference(this);
		// Values are 1-based positions turned into strings. With the four default sites, Google
		// gets "1" and DuckDuckGo gets "4".
		String names[]=new String[appData.searchSites.size()]; String values[]=new String[names.length];
		for(int i=0; i<names.length; i++) {names[i]=appData.searchSites.get(i).name; values[i]=String.valueOf(i+1);}
		pref.setEntries(names); pref.setEntryValues(values);
		// Persisting is off because the framework would store a String under a key the readers
		// take with getInt. The listener below writes an int instead.
		pref.setDialogTitle("Search site"); pref.setPersistent(false);
		// The default 0 matches no entry value, which starts at "1", so the list shows nothing
		// selected until a site is picked.
		pref.setValue(String.valueOf(appData.appPrefs.getInt("pref_browser_selected_search_site_index", ADDef.DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX)));
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// Integer.parseInt cannot fail here, since newValue is always one of the values
				// set above. commit writes synchronously on the UI thread.
				appData.appPrefs.edit().putInt("pref_browser_selected_search_site_index", Integer.parseInt((String)newValue)).commit();
				return true;
			}
		});
		// With persistence off, the null default writes nothing; the key only names the
		// preference.
		return keyed(pref, "pref_browser_selected_search_site_index", "Search site", null);
	}

	private Preference command(Context context, final String command, String title)
	{
		Preference pref=new Preference(context);
		// The key is the command name itself. With persistence off, a click is recorded only in
		// the commands list.
		pref.setKey(command); pref.setTitle(title); pref.setPersistent(false);
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				// A second click keeps a single copy. The summary tells the user that the work
				// waits until the screen is left.
				if(!commands.contains(command)) commands.add(command);
				preference.setSummary("Done when you leave Options");
				return true;
			}
		});
		return pref;
	}
}
