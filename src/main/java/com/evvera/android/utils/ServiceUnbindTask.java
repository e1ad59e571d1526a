/*
 * Queries a bound service's status on a background thread, then on the main thread maps it to a
 * success or failure callback and unbinds the connection. A RemoteException while reading the
 * status becomes the fallback status 32. A RemoteException while reading the reference statuses
 * calls onSuccess.
 */
package com.evvera.android.utils;

import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.evvera.android.utils.ServiceContract.ServiceProxy;

import java.util.logging.Logger;

public class ServiceUnbindTask extends AsyncTask<Void, Void, Integer> {

   private static final Logger LOG = Logger.getLogger(ServiceUnbindTask.class.getName());

    ResultCallback callback;
    ServiceProxy service;
    ServiceConnection connection;

    public ServiceUnbindTask(ServiceConnection connection, ServiceProxy service, ResultCallback callback) {
        this.connection = connection;
        this.service = service;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return queryServiceStatus(params);
    }

    protected Integer queryServiceStatus(Void... params) {
        int result;
        try {
            result = service.getStatus();
        } catch (RemoteException e) {
            BaseApplication.logException(e);
            // status used when the service could not be queried
            result = 32;
        }

        return result;
    }

    @Override
    public void onPostExecute(Integer status) {
        handleResult(status);
    }

    public void handleResult(Integer status) {
        try {
            // Checks run in order: success status, failure status, threshold, then the fallback
            // 32. Because the threshold comes first, a threshold of 20 turns the fallback 32 into
            // onFailure, while a threshold of 40 gives onSuccess.
            int threshold = service.getStatusThreshold();
            if (status == service.getSuccessStatus()) {
                callback.onSuccess();
            } else if (status == service.getFailureStatus()) {
                callback.onFailure(0);
            } else if (status >= threshold) {
                callback.onFailure(0);
            } else if (status == 32) {
                callback.onSuccess();
            } else {
                callback.onFailure(0);
            }
        } catch (RemoteException e) {
            callback.onSuccess();
            BaseApplication.logException(e);
        }
        // Unbinding runs after either branch, including when the reference statuses could not be
        // read.
        BaseApplication.getInstance().unbindService(connection);
    }
}
