package com.tcs.djb.mr.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Shows the given view at once in a dialog without a title.
 */
public class PopupUtil {
	private final Dialog builder;

	public PopupUtil(Context context, View content) {
		builder = new Dialog(context);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(content);
		builder.show();
	}

	public void setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
	}

	public Dialog getBuilder() {
		return builder;
	}

	public void dismiss() {
		builder.dismiss();
	}
}
