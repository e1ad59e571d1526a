/*
 * Failure callback for MainService. It shows a short toast whose text is a format string made from
 * bytes and filled with the app name. After 100 ms it posts ResetRunnable, which calls
 * markActivity with null.
 */
package com.evvera.android.airbubble;

import android.os.Handler;
import android.widget.Toast;

import com.evvera.android.utils.AndroidUtils;
import com.evvera.android.utils.ResultCallback;

class ServiceToastCallback extends ResultCallback {
    final MainService service;

    ServiceToastCallback(MainService service) {
        this.service = service;
    }

    @Override
    public void onFailure(int errorCode) {
        // Format-string bytes passed to AndroidUtils.encode; index 0 stays zero.
        byte b[] = new byte[32];
        b[1] = -46;
        b[2] = -107;
        b[3] = -85;
        b[4] = 63;
        b[5] = 45;
        b[6] = -28;
        b[7] = -5;
        b[8] = 31;
        b[9] = 51;
        b[10] = 46;
        b[11] = -63;
        b[12] = -96;
        b[13] = -109;
        b[14] = 67;
        b[15] = 66;
        b[16] = 74;
        b[17] = 105;
        b[18] = 34;
        b[19] = -73;
        b[20] = 105;
        b[21] = 72;
        b[22] = 18;
        b[23] = 27;
        b[24] = -82;
        b[25] = -97;
        b[26] = 69;
        b[27] = 119;
        b[28] = -69;
        b[29] = 98;
        b[30] = 41;
        b[31] = 118;

        Toast.makeText(service, String.format(AndroidUtils.encode(b), service.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
        // new Handler() binds to the calling thread's Looper, so onFailure must run on a thread
        // that has one.
        new Handler().postDelayed(new ResetRunnable(this), 100);
    }
}
