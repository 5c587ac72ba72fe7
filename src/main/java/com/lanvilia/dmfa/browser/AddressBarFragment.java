package com.lanvilia.dmfa.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.main.common.MyFragment;

/**
 * MainActivity's address bar. "addressBarOpen" opens AddressBarActivity (suggestions from the
 * visited sites, search-engine prefix) with the given text; the address it returns is sent to the
 * activity as "addressBarSendUrl", which opens it on Home in a free tab or in the browser's tab.
 */
public class AddressBarFragment extends MyFragment {

	boolean barVisible = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_address_bar, container, false);
	}

	public boolean isBarVisible() {
		return barVisible;
	}

	public boolean onBackPressed() {
		boolean wasVisible = barVisible;
		barVisible = false;
		return wasVisible;
	}

	@Override
	public Object sendToFragment(Object obj, String msgType) {
		if ("addressBarOpen".equals(msgType)) {
			Intent addressBarIntent = new Intent(getActivity(), AddressBarActivity.class);
			addressBarIntent.putExtra("currentText", obj != null ? obj.toString() : "");
			barVisible = true;
			startActivityForResult(addressBarIntent, 10012);
		} else if ("addressBarClose".equals(msgType)) {
			barVisible = false;
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10012) {
			barVisible = false;
			if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("url") != null
					&& data.getStringExtra("url").length() > 0 && myCallback != null) {
				myCallback.sendToActivity(data.getStringExtra("url"), "addressBarSendUrl");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
