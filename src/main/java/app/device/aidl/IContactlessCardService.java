/*
 * Binder interface for the contactless card reader: open and close, two APDU exchanges, a raw
 * command, a card-state query, listener registration and callback-driven detection. Proxy methods
 * marshal their arguments in declaration order after the interface token and block on transact.
 * Stub.onTransact reads them back in that same order, calls the implementation, and writes the
 * no-exception header, the int result and any out data. Byte arrays are in-out: the stub sends
 * them back after the call, and the proxy copies the reply into the caller's array, so changes the
 * service makes become visible to the caller.
 */
package app.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The contactless card reader (device type 0) behind ContactlessCardImpl.
 */
public interface IContactlessCardService extends IInterface {

    abstract class Stub extends Binder implements IContactlessCardService {
        private static final String DESCRIPTOR = "app.device.aidl.IContactlessCardService";
        /**
         * Codes are positional from FIRST_CALL_TRANSACTION, so inserting or reordering one shifts
         * every later code, and both sides must be rebuilt together.
         */
        static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_transmitApdu = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setListener = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_transmitRaw = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getCardState = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_startDetection = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static IContactlessCardService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Same-process callers get the Stub itself, so in-out arrays are then shared directly
            // rather than copied through parcels.
            if (local instanceof IContactlessCardService) {
                return (IContactlessCardService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case below checks the token, runs one call and writes the reply; a case must
            // read exactly what the matching proxy wrote.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_open: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = open();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = close();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_transmitApdu: {
                    data.enforceInterface(DESCRIPTOR);
                    int slot = data.readInt();
                    // The length is its own int ahead of the array and is passed through without
                    // being checked against apdu.length.
                    int apduLength = data.readInt();
                    // A fresh copy of the sender's bytes, or null if the proxy sent null; the
                    // implementation may overwrite it with the response.
                    byte[] apdu = data.createByteArray();
                    int result = transmitApdu(slot, apduLength, apdu);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // The same array goes back after the result, which is how a response written
                    // into apdu reaches the caller.
                    reply.writeByteArray(apdu);
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] command = data.createByteArray();
                    int result = sendCommand(command);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // sendCommand likewise returns its command buffer, with any changes, as the
                    // reply.
                    reply.writeByteArray(command);
                    return true;
                }
                case TRANSACTION_setListener: {
                    data.enforceInterface(DESCRIPTOR);
                    int slot = data.readInt();
                    int mode = data.readInt();
                    // Read in the proxy's write order: slot, mode, timeout, then the binder.
                    int timeout = data.readInt();
                    // The listener binder is rebuilt into an interface; a null binder from the
                    // proxy yields a null listener here.
                    ICardListener listener = ICardListener.Stub.asInterface(data.readStrongBinder());
                    setListener(slot, mode, timeout, listener);
                    // setListener is void, so the reply holds only the exception header, and the
                    // proxy reads nothing after readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_transmitRaw: {
                    data.enforceInterface(DESCRIPTOR);
                    int slot = data.readInt();
                    int apduLength = data.readInt();
                    byte[] apdu = data.createByteArray();
                    int result = transmitRaw(slot, apduLength, apdu);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // transmitRaw mirrors transmitApdu parcel for parcel and differs only in its
                    // transaction code.
                    reply.writeByteArray(apdu);
                    return true;
                }
                case TRANSACTION_getCardState: {
                    data.enforceInterface(DESCRIPTOR);
                    int eventLength = data.readInt();
                    // Only lengths cross the wire: the stub allocates zero-filled arrays of those
                    // sizes, or null for the negative length the proxy sends for a null argument,
                    // and the implementation fills them.
                    int[] event = eventLength < 0 ? null : new int[eventLength];
                    int cardTypeLength = data.readInt();
                    int[] cardType = cardTypeLength < 0 ? null : new int[cardTypeLength];
                    int result = getCardState(event, cardType);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // Out arrays go back in the order event then cardType, matching the proxy's
                    // reads.
                    reply.writeIntArray(event);
                    reply.writeIntArray(cardType);
                    return true;
                }
                case TRANSACTION_startDetection: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback binder is wrapped so the implementation can call onCardEvent
                    // across processes.
                    ICardEventCallback callback = ICardEventCallback.Stub.asInterface(data.readStrongBinder());
                    int result = startDetection(callback);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IContactlessCardService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int open() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // open takes no arguments, so the request carries only the token.
                    remote.transact(TRANSACTION_open, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_close, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int transmitApdu(int slot, int apduLength, byte[] apdu) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(slot);
                    data.writeInt(apduLength);
                    data.writeByteArray(apdu);
                    remote.transact(TRANSACTION_transmitApdu, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // readByteArray copies the reply into the caller's array and throws
                    // RuntimeException if the reply's length differs from apdu.length.
                    if (apdu != null) {
                        reply.readByteArray(apdu);
                    } else {
                        // The returned array is read and dropped, which keeps reads aligned with
                        // what the stub wrote.
                        reply.createByteArray();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int sendCommand(byte[] command) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(command);
                    remote.transact(TRANSACTION_sendCommand, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (command != null) {
                        // This is the same in-out copy as transmitApdu: the caller's command array
                        // ends up holding what the service left in it.
                        reply.readByteArray(command);
                    } else {
                        reply.createByteArray();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setListener(int slot, int mode, int timeout, ICardListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(slot);
                    data.writeInt(mode);
                    data.writeInt(timeout);
                    // Sends the listener's binder; when the listener is a local Stub, the service
                    // gets a binder that calls back into this process.
                    data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    remote.transact(TRANSACTION_setListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int transmitRaw(int slot, int apduLength, byte[] apdu) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(slot);
                    data.writeInt(apduLength);
                    data.writeByteArray(apdu);
                    remote.transact(TRANSACTION_transmitRaw, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (apdu != null) {
                        // Copies the service's buffer back into apdu, as transmitApdu does.
                        reply.readByteArray(apdu);
                    } else {
                        reply.createByteArray();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCardState(int[] event, int[] cardType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only each array's length, with -1 standing for null, so the service
                    // sees sizes but never the caller's contents; e.g. new int[1] sends 1 and the
                    // stub allocates new int[1].
                    data.writeInt(event == null ? -1 : event.length);
                    data.writeInt(cardType == null ? -1 : cardType.length);
                    remote.transact(TRANSACTION_getCardState, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (event != null) {
                        // The values the service filled in land in the caller's arrays; a length
                        // mismatch makes readIntArray throw.
                        reply.readIntArray(event);
                    } else {
                        // Consumes the array the stub wrote for a null argument, so the cardType
                        // read that follows starts at the right place.
                        reply.createIntArray();
                    }
                    if (cardType != null) {
                        reply.readIntArray(cardType);
                    } else {
                        reply.createIntArray();
                    }
                    // Returned only after both arrays are read, so the reply is fully consumed.
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int startDetection(ICardEventCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The callback's binder is written so the service can reach it through
                    // ICardEventCallback.Stub.asInterface.
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(TRANSACTION_startDetection, data, reply, 0);
                    reply.readException();
                    // No card data is in this reply; only the int result is read.
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    int open() throws RemoteException;

    int close() throws RemoteException;

    /**
     * apdu is in-out: when the call goes through a proxy, the array holds the service's copy of
     * the buffer on return.
     */
    int transmitApdu(int slot, int apduLength, byte[] apdu) throws RemoteException;

    int sendCommand(byte[] command) throws RemoteException;

    /**
     * void, so no result code comes back; only a remote exception signals failure.
     */
    void setListener(int slot, int mode, int timeout, ICardListener listener) throws RemoteException;

    int transmitRaw(int slot, int apduLength, byte[] apdu) throws RemoteException;

    /**
     * Both arrays are out-only: their contents are not sent, and through a proxy they are
     * overwritten with the service's values.
     */
    int getCardState(int[] event, int[] cardType) throws RemoteException;

    int startDetection(ICardEventCallback callback) throws RemoteException;
}
