/*
 * Reacts to the result of a start-up check begun from the activity's start callback. On success it
 * cancels the service's scheduled start and marks the application licensed. On failure it shows an
 * alert the user cannot dismiss by cancelling, and its positive button leads through
 * AboutDialogOkListener to the about info dialog.
 */
package com.evvera.android.airbubble;

import android.app.AlertDialog;

import com.evvera.android.utils.AndroidUtils;
import com.evvera.android.utils.ResultCallback;

class AboutDialogCallback extends ResultCallback {
    final MainActivity.ActivityStartCallback outer;
    AboutDialogCallback(MainActivity.ActivityStartCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        // MainServiceConnection sets service to null on disconnect; returning here also skips
        // setting the licensed flag.
        if(outer.activity.service == null)
            return;

        outer.activity.service.cancelScheduledStart();

        App app = (App) App.getInstance();
        app.setLicensed(true);
    }

    @Override
    public void onFailure(int errorCode) {
        // Positive-button label bytes, passed to AndroidUtils.encode; index 0 stays zero.
        byte b[] = new byte[16];
        b[1] = 37;
        b[2] = -61;
        b[3] = 79;
        b[4] = 18;
        b[5] = 57;
        b[6] = -34;
        b[7] = 69;
        b[8] = -126;
        b[9] = 57;
        b[10] = 28;
        b[11] = 78;
        b[12] = 38;
        b[13] = 99;
        b[14] = -63;
        b[15] = 39;

        AlertDialog.Builder alert = AndroidUtils.createAlertDialogBuilder(
            outer.activity,
            android.R.drawable.ic_dialog_info,
            AndroidUtils.encode(new byte[]{}),
            AndroidUtils.encode(new byte[]{})
        );

        // The dialog is not cancelable, so the user must press a button; the negative button has
        // no listener and only closes the dialog.
        alert.setCancelable(false);
        alert.setPositiveButton(
            AndroidUtils.encode(b), new AboutDialogOkListener(this)
        );
        alert.setNegativeButton(android.R.string.ok, null);
        AndroidUtils.createDialog(alert);
    }
}
