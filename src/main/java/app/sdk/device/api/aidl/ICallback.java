/*
 * Binder plumbing for a callback with one call and no arguments. Proxy.onStateChanged writes the
 * interface token and sends code FIRST_CALL_TRANSACTION, while Stub.onTransact checks that token,
 * runs the subclass's onStateChanged and writes an empty success reply. When the binder lives in
 * this process, asInterface returns the local object, so the call skips parceling entirely. Flags
 * are 0, so the call is synchronous and the caller waits until the receiver's onStateChanged
 * returns.
 */
package app.sdk.device.api.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Registered with the device service by DeviceServiceManager; the service calls it on a change.
 */
public interface ICallback extends IInterface {

    abstract class Stub extends Binder implements ICallback {
        private static final String DESCRIPTOR = "app.sdk.device.api.aidl.ICallback";
        /**
         * Proxy and Stub must agree on this code; a new call would take the next offset.
         */
        static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static ICallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICallback) {
                return (ICallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStateChanged: {
                    // This throws SecurityException when the token Proxy wrote does not match
                    // DESCRIPTOR, so a parcel meant for another interface is refused.
                    data.enforceInterface(DESCRIPTOR);
                    onStateChanged();
                    // This writes the success marker that the proxy's readException consumes; an
                    // exception written here instead would be rethrown on the caller's side.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStateChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onStateChanged, data, reply, 0);
                    // Rethrows any exception the receiving side wrote into the reply, and returns
                    // normally when the marker says success.
                    reply.readException();
                } finally {
                    // Parcels come from a shared pool, so both are recycled in finally even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onStateChanged() throws RemoteException;
}
