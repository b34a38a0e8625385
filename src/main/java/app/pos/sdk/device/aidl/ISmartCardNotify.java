/*
 * Defines a Binder callback with a single call, onCardEvent, which carries a slot and a status and
 * returns an int. The side that receives events subclasses Stub, and its onTransact reads the two
 * ints in the order the Proxy wrote them before passing them on. The side that sends events holds
 * a Proxy that asInterface builds from a binder from another process, such as the notify binder
 * that ISmartCardService.init receives. Because the call is synchronous, the sender waits until
 * the receiver's onCardEvent returns.
 */
package app.pos.sdk.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Card insert (status 0) and remove (status 1) notifications of the smart card reader.
 */
public interface ISmartCardNotify extends IInterface {

    abstract class Stub extends Binder implements ISmartCardNotify {
        /**
         * Checked on every onCardEvent transaction, so sender and receiver must use this exact
         * string.
         */
        private static final String DESCRIPTOR = "app.pos.sdk.device.aidl.ISmartCardNotify";
        /**
         * Must match on both sides; it is the only thing that routes the transaction to
         * onCardEvent.
         */
        static final int TRANSACTION_onCardEvent = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Lets an in-process sender reach this callback directly through asInterface, without
            // parcels.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static ISmartCardNotify asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISmartCardNotify) {
                return (ISmartCardNotify) local;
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
                    // A wrong token throws SecurityException here, before either int is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Slot is read before status, mirroring the proxy's writes; both are plain
                    // ints, so reading them in the other order would silently swap them.
                    int slot = data.readInt();
                    int status = data.readInt();
                    int result = onCardEvent(slot, status);
                    // Status precedes the result so the sender's readException can surface a
                    // failure in onCardEvent.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISmartCardNotify {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int onCardEvent(int slot, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Slot is written first, and the stub reads it first.
                    data.writeInt(slot);
                    data.writeInt(status);
                    // Flags 0 make this a two-way call: the sender blocks until the receiver's
                    // onCardEvent has returned its int.
                    remote.transact(TRANSACTION_onCardEvent, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    // Both parcels are recycled even if the transaction fails.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    int onCardEvent(int slot, int status) throws RemoteException;
}
