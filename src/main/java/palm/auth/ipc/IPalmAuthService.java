/*
 * Hand-written Binder interface for the auth service with two calls, authorize and refresh, that
 * share one wire format: the interface token, an int null-marker followed by an optional Bundle,
 * and the callback's binder. The stub decodes that format on the service side and dispatches by
 * transaction code. The proxy encodes it on the client side, and asInterface chooses between the
 * local object and a proxy.
 */
package palm.auth.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPalmAuthService extends IInterface {

    /**
     * Neither call returns data; results are expected through the callback.
     */
    void authorize(Bundle extras, IPalmAuthCallback callback) throws RemoteException;

    void refresh(Bundle extras, IPalmAuthCallback callback) throws RemoteException;

    /**
     * Both ends must agree on the descriptor string and on the TRANSACTION codes 1 and 2.
     */
    abstract class PalmAuthServiceStub extends Binder implements IPalmAuthService {
        static final int TRANSACTION_authorize = 1;
        static final int TRANSACTION_refresh = 2;

        public PalmAuthServiceStub() {
            // Registering the descriptor lets queryLocalInterface return this object within the
            // same process.
            this.attachInterface(this, "com.transsion.palmsdk.auth.IPalmAuthService");
        }

        public static IPalmAuthService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // In the same process the stub itself is returned and calls skip parceling;
                // otherwise every call goes through a proxy.
                IInterface localInterface = binder.queryLocalInterface("com.transsion.palmsdk.auth.IPalmAuthService");
                return localInterface instanceof IPalmAuthService
                        ? (IPalmAuthService) localInterface : new PalmAuthServiceProxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.transsion.palmsdk.auth.IPalmAuthService";
            Bundle extras;
            IPalmAuthCallback callback;
            switch (code) {
                case TRANSACTION_authorize:
                // Both codes read identical arguments, and only the final dispatch differs.
                case TRANSACTION_refresh: {
                    data.enforceInterface(descriptor);
                    // A nonzero int means a Bundle follows and 0 means null. This must mirror the
                    // writeInt(1) and writeInt(0) in transact.
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }

                    // The callback is read after the bundle, matching the proxy's write order.
                    callback = IPalmAuthCallback.Stub.asInterface(data.readStrongBinder());
                    if (code == TRANSACTION_authorize) {
                        authorize(extras, callback);
                    } else {
                        refresh(extras, callback);
                    }
                    // Marks a normal return, which the proxy's readException checks.
                    reply.writeNoException();
                    return true;
                }
                // Answers the standard descriptor query with the same string used everywhere else.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    // Unknown codes are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class PalmAuthServiceProxy implements IPalmAuthService {
            public IBinder remote;

            public PalmAuthServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void authorize(Bundle extras, IPalmAuthCallback callback) throws RemoteException {
                transact(extras, callback, TRANSACTION_authorize);
            }

            @Override
            public void refresh(Bundle extras, IPalmAuthCallback callback) throws RemoteException {
                transact(extras, callback, TRANSACTION_refresh);
            }

            private void transact(Bundle extras, IPalmAuthCallback callback, int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.transsion.palmsdk.auth.IPalmAuthService");
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }

                    data.writeStrongBinder(callbackBinder);
                    // Flags of 0 make this a synchronous call that blocks until the remote
                    // onTransact returns; readException then rethrows any exception reported in
                    // the reply.
                    this.remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
