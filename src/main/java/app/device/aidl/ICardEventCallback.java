/*
 * Binder callback interface that the contactless reader uses to report a detected card as an int
 * type plus a byte array. A Stub implementation is passed to
 * IContactlessCardService.startDetection, whose stub wraps the received binder with asInterface.
 * The service then calls onCardEvent on the proxy, which marshals the type and then the bytes, and
 * waits for the int result. Writes and reads must stay in the same order on both sides.
 */
package app.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Card detection events of the contactless reader: the card type and its info bytes.
 */
public interface ICardEventCallback extends IInterface {

    abstract class Stub extends Binder implements ICardEventCallback {
        private static final String DESCRIPTOR = "app.device.aidl.ICardEventCallback";
        /**
         * The only transaction code; Proxy sends it and Stub dispatches on it.
         */
        static final int TRANSACTION_onCardEvent = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static ICardEventCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICardEventCallback) {
                return (ICardEventCallback) local;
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
                case TRANSACTION_onCardEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    // createByteArray returns null when the sender wrote a null array, so
                    // onCardEvent can receive null eventData.
                    byte[] eventData = data.createByteArray();
                    int result = onCardEvent(type, eventData);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICardEventCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int onCardEvent(int type, byte[] eventData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    // Written after type to match the read order in onTransact; a null array is
                    // sent as a null marker, not as an empty array.
                    data.writeByteArray(eventData);
                    // Flags 0 makes the call synchronous, so the caller blocks until the callback
                    // returns.
                    remote.transact(TRANSACTION_onCardEvent, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    int onCardEvent(int type, byte[] eventData) throws RemoteException;
}
