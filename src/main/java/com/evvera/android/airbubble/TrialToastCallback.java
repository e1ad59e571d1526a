/*
 * Failure callback for MainService. It shows a short toast formatted from encoded bytes with the
 * app name, then after 100 ms posts TrialResetRunnable. As in ServiceToastCallback, the Handler
 * binds to the Looper of the calling thread.
 */
package com.evvera.android.airbubble;

import android.os.Handler;
import android.widget.Toast;

import com.evvera.android.utils.AndroidUtils;
import com.evvera.android.utils.ResultCallback;

class TrialToastCallback extends ResultCallback {
    final MainService service;
    TrialToastCallback(MainService service) {
        this.service = service;
    }

    @Override
    public void onFailure(int errorCode) {
        byte b[] = new byte[]{};

        Toast.makeText(service, String.format(AndroidUtils.encode(b), service.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new TrialResetRunnable(this), 100);
    }

}
