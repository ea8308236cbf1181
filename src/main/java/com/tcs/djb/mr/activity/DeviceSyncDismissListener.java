/*
 * Click listener used by the sync screen's success dialogs; it only dismisses the dialog and never
 * touches the stored activity.
 */
package com.tcs.djb.mr.activity;

import android.content.DialogInterface;

class DeviceSyncDismissListener implements android.content.DialogInterface.OnClickListener {
    final DeviceSyncActivity activity;

    DeviceSyncDismissListener(DeviceSyncActivity deviceSync) {
        activity = deviceSync;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
