/*
 * Binder contract for four int queries to a licence service. Stub dispatches incoming transactions
 * to its abstract methods, and its Proxy sends the same calls across processes. asInterface
 * chooses between the two, so a caller always works through ServiceProxy. Both sides must agree on
 * the descriptor string and the transaction codes.
 */
package com.evvera.android.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The unlocker app's licence service interface, as the aidl tool makes it. */
public final class ServiceContract {

	public interface ServiceProxy extends IInterface {

		int getStatus() throws RemoteException;

		int getStatusThreshold() throws RemoteException;

		int getSuccessStatus() throws RemoteException;

		int getFailureStatus() throws RemoteException;

		abstract class Stub extends Binder implements ServiceProxy {
			/**
			 * Written as the interface token of every call and checked on receipt, so it must
			 * match the other app's copy exactly.
			 */
			private static final String DESCRIPTOR = "com.evvera.android.utils.ServiceContract.ServiceProxy";
			/**
			 * Codes count up from FIRST_CALL_TRANSACTION in declaration order. Reordering them on
			 * one side only would route calls to the wrong method.
			 */
			static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION;
			static final int TRANSACTION_getStatusThreshold = IBinder.FIRST_CALL_TRANSACTION + 1;
			static final int TRANSACTION_getSuccessStatus = IBinder.FIRST_CALL_TRANSACTION + 2;
			static final int TRANSACTION_getFailureStatus = IBinder.FIRST_CALL_TRANSACTION + 3;

			public Stub() {
				// Registers this object under the descriptor so that queryLocalInterface can find
				// it from the same process.
				attachInterface(this, DESCRIPTOR);
			}

			public static ServiceProxy asInterface(IBinder obj) {
				if (obj == null)
					return null;
				IInterface local = obj.queryLocalInterface(DESCRIPTOR);
				// In the same process the Stub itself is returned, and calls are plain method
				// calls with no parceling.
				if (local instanceof ServiceProxy)
					return (ServiceProxy) local;
				return new Proxy(obj);
			}

			@Override
			public IBinder asBinder() {
				return this;
			}

			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				int result;
				switch (code) {
					// Answers a descriptor query without checking a token.
					case INTERFACE_TRANSACTION:
						reply.writeString(DESCRIPTOR);
						return true;
					case TRANSACTION_getStatus:
						// enforceInterface throws SecurityException when the caller's token
						// differs from the descriptor.
						data.enforceInterface(DESCRIPTOR);
						result = getStatus();
						break;
					case TRANSACTION_getStatusThreshold:
						data.enforceInterface(DESCRIPTOR);
						result = getStatusThreshold();
						break;
					case TRANSACTION_getSuccessStatus:
						data.enforceInterface(DESCRIPTOR);
						result = getSuccessStatus();
						break;
					case TRANSACTION_getFailureStatus:
						data.enforceInterface(DESCRIPTOR);
						result = getFailureStatus();
						break;
					default:
						// Unknown codes go to Binder, which returns false for them.
						return super.onTransact(code, data, reply, flags);
				}
				// Writes the no-exception header that readException in Proxy.call expects to find
				// before the int.
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}

			private static class Proxy implements ServiceProxy {
				private final IBinder remote;

				Proxy(IBinder remote) {
					this.remote = remote;
				}

				@Override
				public IBinder asBinder() {
					return remote;
				}

				private int call(int code) throws RemoteException {
					Parcel data = Parcel.obtain();
					Parcel reply = Parcel.obtain();
					try {
						data.writeInterfaceToken(DESCRIPTOR);
						// Flags 0 makes the call synchronous: transact waits until the reply is
						// filled.
						remote.transact(code, data, reply, 0);
						// Rethrows any exception the remote side wrote into the reply.
						reply.readException();
						return reply.readInt();
					} finally {
						// Both parcels go back to the pool even when the call throws.
						reply.recycle();
						data.recycle();
					}
				}

				@Override
				public int getStatus() throws RemoteException {
					return call(TRANSACTION_getStatus);
				}

				@Override
				public int getStatusThreshold() throws RemoteException {
					return call(TRANSACTION_getStatusThreshold);
				}

				@Override
				public int getSuccessStatus() throws RemoteException {
					return call(TRANSACTION_getSuccessStatus);
				}

				@Override
				public int getFailureStatus() throws RemoteException {
					return call(TRANSACTION_getFailureStatus);
				}
			}
		}
	}
}
