package com.lanvilia.dmfa.main.common;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the screens MainActivity shows. It gets its activity and callback when attached; the
 * screens talk to the activity with myCallback.sendToActivity(obj, "action") and hear the model
 * through update().
 */
public class MyFragment extends Fragment implements Observer {

	public interface MyFragmentCallback {
		public Object sendToActivity(Object obj, String sendAction);
	}

	public AD appData;
	public MainActivity mActivity;
	public MyFragmentCallback myCallback;
	/**
	 * Set once the fragment has told the activity it loaded ("fragmentLoaded..." in onResume).
	 */
	public boolean initialized;

	/**
	 * Hands the action mode's events to the fragment's onMyFragment... methods.
	 */
	protected ActionMode.Callback myFragmentActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return onMyFragmentCreateActionMode(mode, menu);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return onMyFragmentActionItemClicked(mode, item);
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			onMyFragmentDestroyActionMode(mode);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MainActivity) {
			mActivity = (MainActivity) activity;
			myCallback = mActivity;
			if (appData == null && mActivity.appModel != null) appData = mActivity.appModel.appData;
		}
		if (appData == null) appData = AD.getInstance(activity);
	}

	public ActionBar getActionBar() {
		return mActivity != null ? mActivity.getSupportActionBar() : null;
	}

	public void showCalled() {
	}

	public void hideCalled() {
	}

	/**
	 * True when the fragment used the back key itself.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public Object sendToFragment(Object obj, String action) {
		return null;
	}

	public boolean onMyFragmentCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	public boolean onMyFragmentActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	public void onMyFragmentDestroyActionMode(ActionMode mode) {
	}

	@Override
	public void update(Observable observable, Object data) {
	}
}
