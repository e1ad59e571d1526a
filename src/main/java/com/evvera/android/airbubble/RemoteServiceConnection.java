/*
 * Connection to a bound remote service. On connect it wraps the binder in the ServiceContract
 * proxy. It then runs a ServiceUnbindTask on the AndroidUtils executor with this connection, that
 * proxy and the stored callback. Disconnect does nothing.
 */
package com.evvera.android.airbubble;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvera.android.utils.AndroidUtils;
import com.evvera.android.utils.ResultCallback;
import com.evvera.android.utils.ServiceContract;
import com.evvera.android.utils.ServiceUnbindTask;

class RemoteServiceConnection implements ServiceConnection {
    final MainService service;
    private final ResultCallback callback;
    RemoteServiceConnection(MainService service, ResultCallback callback) {
        this.service = service;
        this.callback = callback;

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder ibinder) {
        ServiceContract.ServiceProxy serviceProxy = ServiceContract.ServiceProxy.Stub.asInterface(ibinder);
        AndroidUtils.executeTask(new ServiceUnbindTask(this, serviceProxy, callback), new Void[0]);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
