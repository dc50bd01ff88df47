/*
 * Defines a two-method binder interface through which the sign-in side reports a cancel or a
 * result Bundle back to the caller. A hand-written Stub serves the receiving side and a Proxy
 * serves the sending side. asInterface chooses between the local stub and a Proxy. The Proxy packs
 * each call into a Parcel under a fixed descriptor and transaction code, and onTransact unpacks it
 * and calls the stub's method. The packing in Proxy.transact and the unpacking in onTransact must
 * stay in step.
 */
package palm.auth.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPalmAuthCallback extends IInterface {

    void onCancel() throws RemoteException;

    void onResult(Bundle result) throws RemoteException;

    /**
     * Both ends must agree on the descriptor string and on codes 1 and 2, as for
     * IPalmAuthService.
     */
    abstract class Stub extends Binder implements IPalmAuthCallback {
        /**
         * Codes start at 1, which is IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onCancel = 1;
        static final int TRANSACTION_onResult = 2;

        public Stub() {
            // attachInterface lets queryLocalInterface find this stub within the same process, so
            // asInterface returns it directly instead of wrapping it in a Proxy.
            this.attachInterface(this, "com.transsion.palmsdk.auth.IPalmAuthCallback");
        }

        /**
         * A null binder yields null, a same-process binder the stub itself, any other a proxy.
         */
        public static IPalmAuthCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.transsion.palmsdk.auth.IPalmAuthCallback");
            return localInterface instanceof IPalmAuthCallback ? (IPalmAuthCallback) localInterface : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * onResult's layout: interface token, an int flag (0 means a null Bundle), then the
         * Bundle. onCancel carries the token alone.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.transsion.palmsdk.auth.IPalmAuthCallback";
            switch (code) {
                case TRANSACTION_onCancel:
                    // enforceInterface rejects a parcel whose interface token does not match the
                    // descriptor, by throwing SecurityException.
                    data.enforceInterface(descriptor);
                    onCancel();
                    // writeNoException marks the reply as clean, which is what the Proxy's
                    // readException expects.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(descriptor);
                    onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                // A descriptor query is answered without reading an interface token.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    // Other codes go to Binder, which handles the system codes and returns false
                    // for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IPalmAuthCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onCancel() throws RemoteException {
                // onCancel sends only the interface token.
                transact(null, TRANSACTION_onCancel);
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                transact(result, TRANSACTION_onResult);
            }

            /**
             * The call is synchronous: flags 0 waits for the other side to finish, and
             * readException rethrows any exception that side wrote into the reply.
             */
            private void transact(Bundle result, int code) throws RemoteException {
                // Parcels come from a pool and are returned in the finally block, even if transact
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.transsion.palmsdk.auth.IPalmAuthCallback");
                    // Example: onResult(null) writes the token and then 0, which onTransact reads
                    // back as a null Bundle.
                    if (code == TRANSACTION_onResult) {
                        if (result != null) {
                            data.writeInt(1);
                            result.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    }
                    this.remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
