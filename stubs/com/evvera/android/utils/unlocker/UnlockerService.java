// Stand-in for the licence service of the separate, paid unlocker app (not part of this project).
package com.evvera.android.utils.unlocker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evvera.android.utils.ServiceContract;

/**
 * Answers the unpaid status. Only a test's own call to setPaid makes it answer success.
 */
public class UnlockerService extends Service {
    static final int SUCCESS = 256;
    static final int FAILURE = 257;
    static final int THRESHOLD = 512;

    private static volatile boolean paid = false;

    public static void setPaid(boolean value) {
        paid = value;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceContract.ServiceProxy.Stub() {
            @Override
            public int getStatus() {
                return paid ? SUCCESS : FAILURE;
            }

            @Override
            public int getStatusThreshold() {
                return THRESHOLD;
            }

            @Override
            public int getSuccessStatus() {
                return SUCCESS;
            }

            @Override
            public int getFailureStatus() {
                return FAILURE;
            }
        };
    }
}
