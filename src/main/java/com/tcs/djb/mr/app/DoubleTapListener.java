/*
 * Maps GestureDetector callbacks onto two abstract hooks. A confirmed single tap calls
 * onSingleClick and a double tap calls onDoubleClick, so a double tap never also reports a single
 * tap.
 */
package com.tcs.djb.mr.app;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tcs.djb.mr.util.Logger;

public abstract class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {


	public abstract void onDoubleClick();

	public abstract void onSingleClick();

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Logger.debug("In onDoubleTap");
		onDoubleClick();
		// Returning false reports the event as not consumed.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Logger.debug("In onSingleTapConfirmed");
		onSingleClick();
		return false;
	}
}
