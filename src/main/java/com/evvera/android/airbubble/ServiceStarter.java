/*
 * Runs a ServiceIntentTask on the AndroidUtils executor. The task gets an explicit MainService
 * intent, the service's failListener, the app's shared helper and the service handler.
 */
package com.evvera.android.airbubble;

import android.content.Intent;

import com.evvera.android.utils.AndroidUtils;
import com.evvera.android.utils.ServiceIntentTask;

class ServiceStarter implements Runnable {
    final MainService service;
    ServiceStarter(MainService service) {
        this.service = service;
    }


    @Override
    public void run() {
        AndroidUtils.executeTask(new ServiceIntentTask(service.failListener, new Intent(service, MainService.class), App.getSharedHelper(), service.handler), new Void[0]);
    }
}
