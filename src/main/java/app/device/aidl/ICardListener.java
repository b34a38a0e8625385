/*
 * Binder listener for contactless reader events carrying two ints, event and status. A Stub
 * implementation is registered with IContactlessCardService.setListener, whose stub rebuilds it
 * through asInterface. The service then calls onEvent through the Proxy, which sends event and
 * then status and blocks for the int reply. Stub reads the values back in the same order, so the
 * two sides must change together.
 */
package app.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Card events of the contactless reader, given to IContactlessCardService.setListener.
 */
public interface ICardListener extends IInterface {

    abstract class Stub extends Binder implements ICardListener {
        private static final String DESCRIPTOR = "app.device.aidl.ICardListener";
        /**
         * Shared by Proxy and Stub; changing it on one side only breaks dispatch.
         */
        static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static ICardListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICardListener) {
                // Returns the local Stub when the listener and the caller share a process, so
                // onEvent runs as a direct call with no parceling.
                return (ICardListener) local;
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
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int event = data.readInt();
                    // Read second, after event, mirroring the proxy's write order.
                    int status = data.readInt();
                    int result = onEvent(event, status);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICardListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int onEvent(int event, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(event);
                    data.writeInt(status);
                    remote.transact(TRANSACTION_onEvent, data, reply, 0);
                    // Rethrows an exception raised in the listener before the result is read.
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    // Both parcels come from a pool, so they are returned in finally even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    int onEvent(int event, int status) throws RemoteException;
}
