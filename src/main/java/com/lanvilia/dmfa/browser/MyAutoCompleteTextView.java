/*
 * An AutoCompleteTextView that keeps its own filter threshold, allowing 0 where the framework
 * would use at least 1. It also hands the back key to an optional callback before the input method
 * sees it.
 */
package com.lanvilia.dmfa.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

@SuppressWarnings("rawtypes")
public class MyAutoCompleteTextView extends AutoCompleteTextView {

	private int myThreshold;
	public IMySimpleCallBack callBack;
	
	public MyAutoCompleteTextView(Context context) {
		super(context);
	}

	public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// a threshold of 0 lets suggestions show for empty text
	@Override
	public boolean enoughToFilter() {
		return getText().length() >= myThreshold;
	}

	@Override
	public int getThreshold() {
		return myThreshold;
	}

	@Override
	public void setThreshold(int threshold) {
		// Negative values are stored as 0, so -3 gives 0.
		myThreshold = threshold < 0 ? 0 : threshold;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		// Only the release of back, with a callback set, is taken here. The callback gets null,
		// and returning true consumes the event. The key press and all other keys go to the
		// default handling.
		if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK) && (callBack != null)) {
			callBack.callBack(null);

		} else {
			return super.onKeyPreIme(keyCode, event);
		}

		return true;
	}

}
