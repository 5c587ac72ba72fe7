/*
 * Edits a browser address, with suggestions drawn from visited sites, and returns the result to
 * the calling activity in the "url" extra. Picking a suggestion or pressing Go sets RESULT_OK.
 * Back sets RESULT_CANCELED but still carries the current text. Losing focus finishes with no
 * result set, so the caller gets RESULT_CANCELED without data. The shared AD instance supplies the
 * context, visited sites, preferences and search sites that the code reads.
 */
package com.lanvilia.dmfa.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.dwidm.vmateidm.view.R;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;

public class AddressBarActivity extends Activity {

	AD appData;
	MyAutoCompleteTextView addressBarText;

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations closes the screen with no transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("url", addressBarText.getText().toString());
		setResult(RESULT_CANCELED, returnIntent);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The adapter and the search-site lookup below both read this shared instance, so it must
		// be set before them.
		if (appData == null)
			appData = AD.getInstance(getBaseContext());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.addressbar_activity);

		addressBarText = (MyAutoCompleteTextView) findViewById(R.id.aba_ACTV_addresText);
		// Zero works here only because MyAutoCompleteTextView keeps its own threshold, so the
		// dropdown can open before anything is typed.
		addressBarText.setThreshold(0);
		addressBarText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Leaving the field closes the screen without setting a result.
					finish();
				}
			}
		});

		ImageView clearButton = (ImageView) findViewById(R.id.aba_IV_clearAddressText);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addressBarText.setText("");

			}
		});
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Prefills the field with the text the caller passed as "currentText".
			addressBarText.setText(extras.getString("currentText"));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(this.getResources().getColor(R.color.status_bar_color));
		}

		// Suggestions come straight from appData.visitedSites.
		@SuppressWarnings("unchecked")
		SuggestArrAdapter adapter = new SuggestArrAdapter(appData.appContext, R.layout.actv_dropdown_item,
				appData.visitedSites);
		addressBarText.setAdapter(adapter);

		addressBarText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView adapterView, View view, final int position, long id) {

				// the first suggestion is the typed text, sent to the selected search site if any
				if (position == 0) {
					String url = adapterView.getItemAtPosition(0).toString();
					int selectedSearchSiteindex = appData.appPrefs.getInt("pref_browser_selected_search_site_index",
							ADDef.DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX);
					// The preference is 1-based, with 0 meaning no search site. A stored 2 selects
					// searchSites.get(1), and the result is that site's url followed by the typed
					// text.
					if (selectedSearchSiteindex > 0) {
						selectedSearchSiteindex -= 1;
						addressBarText.setText(appData.searchSites.get(selectedSearchSiteindex).url + url);
						Intent returnIntent = new Intent();
						returnIntent.putExtra("url", addressBarText.getText().toString());
						setResult(RESULT_OK, returnIntent);
						finish();
					} else {
						addressBarText.setText(url);
						Intent returnIntent = new Intent();
						returnIntent.putExtra("url", addressBarText.getText().toString());
						setResult(RESULT_OK, returnIntent);
						finish();

					}
				} else {

					// Other positions are visited sites and are returned unchanged.
					String url = adapterView.getItemAtPosition(position).toString();
					addressBarText.setText(url);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("url", addressBarText.getText().toString());
					setResult(RESULT_OK, returnIntent);
					finish();

				}

			}
		});
		addressBarText.setImeOptions(EditorInfo.IME_ACTION_GO);
		addressBarText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		// Selecting all on focus lets new typing replace the old address at once.
		addressBarText.setSelectAllOnFocus(true);
		addressBarText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// YouTube addresses are not opened
				if (addressBarText.getText().toString().contains("youtube")){
				
				}else{
					Intent returnIntent = new Intent();
					returnIntent.putExtra("url", addressBarText.getText().toString());
					setResult(RESULT_OK, returnIntent);
					finish();
				}
				// Returning true consumes the action in both branches, so an address containing
				// "youtube" leaves the screen open and returns nothing.
				return true;
			}
		});

	}

}
