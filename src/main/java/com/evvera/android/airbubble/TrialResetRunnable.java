/*
 * Posted by TrialToastCallback 100 ms after its toast; it calls markActivity with null on the
 * application instance.
 */
package com.evvera.android.airbubble;

import com.evvera.android.utils.BaseApplication;

class TrialResetRunnable implements Runnable {
    final TrialToastCallback parent;
    TrialResetRunnable(TrialToastCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        BaseApplication.getInstance().markActivity(null);
    }
}
