/*
 * Runs an IntegrityCheckTask on the AndroidUtils executor; the task reports to the service's
 * failListener and uses the app's shared helper.
 */
package com.evvera.android.airbubble;

import com.evvera.android.utils.AndroidUtils;
import com.evvera.android.utils.IntegrityCheckTask;

class ConnectTask implements Runnable {
    final MainService service;
    ConnectTask(MainService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AndroidUtils.executeTask(new IntegrityCheckTask(service.failListener, App.getSharedHelper()), new Void[0]);
    }
}
