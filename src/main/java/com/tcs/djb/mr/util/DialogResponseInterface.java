package com.tcs.djb.mr.util;

import android.content.DialogInterface;

/**
 * The answer to a dialog shown by CommonUtil.showAlertDialog.
 */
public interface DialogResponseInterface {

	void onPositiveClick(DialogInterface dialog);

	void onNegativeClick(DialogInterface dialog);
}
