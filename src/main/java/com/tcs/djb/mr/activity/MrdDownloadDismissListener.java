/*
 * Click listener that only dismisses its dialog; it keeps the given activity reference without
 * reading it.
 */
package com.tcs.djb.mr.activity;

import android.content.DialogInterface;

/**
 * Dismisses the dialog it is attached to.
 */
class MrdDownloadDismissListener implements DialogInterface.OnClickListener {
	final MrdDownloadActivity activity;

	MrdDownloadDismissListener(MrdDownloadActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
