/*
 * Handles the positive button of the alert built in AboutDialogCallback.onFailure: it reaches the
 * activity through that callback's outer chain and opens the about info dialog.
 */
package com.evvera.android.airbubble;

import android.content.DialogInterface;

class AboutDialogOkListener implements android.content.DialogInterface.OnClickListener {
    final AboutDialogCallback parent;
    AboutDialogOkListener(AboutDialogCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AboutActivity.showInfoDialog(parent.outer.activity);
    }
}
