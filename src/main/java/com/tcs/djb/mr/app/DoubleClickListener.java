/*
 * Reports each click as single or double, based on the time since the previous click: under 300 ms
 * counts as double. lastClickTime is static and shared by every instance, so quick clicks on two
 * different views also count as a double. The first click of a pair is still reported as single.
 */
package com.tcs.djb.mr.app;

import android.view.View;

import com.tcs.djb.mr.util.Logger;

public abstract class DoubleClickListener implements View.OnClickListener {

	private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

	static long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long clickTime = System.currentTimeMillis();
		Logger.debug("lastClickTime>>" + lastClickTime + ">>clickTime>>" + clickTime + ">>" + (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA));
		if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
			Logger.debug("Call onDoubleClick");
			onDoubleClick(v);
		} else {
			Logger.debug("Call onSingleClick");
			onSingleClick(v);
		}
		// Updated after every click, so a quick third click is reported as another double.
		lastClickTime = clickTime;
	}

	public abstract void onSingleClick(View view);

	public abstract void onDoubleClick(View view);
}
