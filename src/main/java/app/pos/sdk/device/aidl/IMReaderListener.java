/*
 * Declares a one-call callback interface, onRead(int), with the Stub a listener extends and the
 * Proxy the calling side uses. The Proxy sends the int in a synchronous transaction and reads back
 * only the exception header, since onRead returns nothing. The Stub reads the int and hands it to
 * the implementation.
 */
package app.pos.sdk.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of a card read started with readAsync: 0 when the tracks can be read.
 */
public interface IMReaderListener extends IInterface {

    abstract class Stub extends Binder implements IMReaderListener {
        private static final String DESCRIPTOR = "app.pos.sdk.device.aidl.IMReaderListener";
        /**
         * The only call code of this interface, shared by Proxy and Stub.
         */
        static final int TRANSACTION_onRead = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static IMReaderListener asInterface(IBinder binder) {
            // A null binder gives a null listener, which the card-reader Stubs pass on to
            // readAsync unchanged.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMReaderListener) {
                return (IMReaderListener) local;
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
                case TRANSACTION_onRead: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read right after the token, in the order the Proxy wrote it.
                    int ret = data.readInt();
                    onRead(ret);
                    // Written after onRead returns, so the Proxy's caller stays blocked for as
                    // long as the listener runs.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMReaderListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onRead(int ret) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(ret);
                    // Flag 0 keeps the call two-way, so this thread waits until the listener's
                    // onRead has returned.
                    remote.transact(TRANSACTION_onRead, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onRead(int ret) throws RemoteException;
}
