package com.lanvilia.dmfa.filemanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll to a listener. getDeltaScroll()[0] is positive when the
 * user scrolls back up (old y minus new y).
 */
public class MyScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollPositionChanged(View currentView);
	}

	private OnScrollChangedListener scrollListener;
	private float[] deltaScroll = new float[] {0, 0};

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScroolChangedListener(OnScrollChangedListener listener) {
		scrollListener = listener;
	}

	public float[] getDeltaScroll() {
		return deltaScroll;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		deltaScroll[0] = oldt - t;
		deltaScroll[1] = oldl - l;
		if (scrollListener != null)
			scrollListener.onScrollPositionChanged(this);
	}
}
