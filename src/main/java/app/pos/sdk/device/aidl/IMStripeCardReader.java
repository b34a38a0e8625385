/*
 * Declares a four-call magnetic-card-reader binder interface, close, read, readAsync and open,
 * with its Stub and Proxy. Each Proxy call marshals the token and arguments into a pooled Parcel,
 * makes a synchronous transaction, and unmarshals the exception header plus any result. The Stub's
 * onTransact mirrors that order and calls the implementation. read passes a buffer by length and
 * copies the filled bytes back. readAsync passes an IMReaderListener binder, and open passes an
 * IMStripeCardNotify binder for callbacks. The layout matches ICardReader except for the callback
 * type open takes.
 */
package app.pos.sdk.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The magnetic stripe reader (device type 1) behind MagCardReader. read fills buffer with the
 * given track and returns its length.
 */
public interface IMStripeCardReader extends IInterface {

    abstract class Stub extends Binder implements IMStripeCardReader {
        private static final String DESCRIPTOR = "app.pos.sdk.device.aidl.IMStripeCardReader";
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_read = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_readAsync = IBinder.FIRST_CALL_TRANSACTION + 2;
        /**
         * open is offset 3, after readAsync; Stub and Proxy must keep the same offsets.
         */
        static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static IMStripeCardReader asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMStripeCardReader) {
                return (IMStripeCardReader) local;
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
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = close();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_read: {
                    data.enforceInterface(DESCRIPTOR);
                    int track = data.readInt();
                    int bufferLength = data.readInt();
                    // A negative length means the caller had no buffer, so the implementation gets
                    // null. Otherwise it gets a fresh zeroed array of that length; for example, a
                    // length of 64 gives 64 zero bytes to fill.
                    byte[] buffer = bufferLength < 0 ? null : new byte[bufferLength];
                    int result = read(track, buffer);
                    reply.writeNoException();
                    // The implementation's int result and the array it filled go back together,
                    // result first.
                    reply.writeInt(result);
                    // Always writes the array, even when it is unfilled or null, because the Proxy
                    // always reads one after the result.
                    reply.writeByteArray(buffer);
                    return true;
                }
                case TRANSACTION_readAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    int timeout = data.readInt();
                    // A remote listener becomes a Proxy here, so the implementation's onRead calls
                    // cross back to the caller's process.
                    IMReaderListener listener = IMReaderListener.Stub.asInterface(data.readStrongBinder());
                    readAsync(timeout, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_open: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same rebuilding for the open callback: null stays null, and an in-process
                    // notify object is used as it is.
                    IMStripeCardNotify notify = IMStripeCardNotify.Stub.asInterface(data.readStrongBinder());
                    int result = open(notify);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMStripeCardReader {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_close, data, reply, 0);
                    // Any exception the remote side wrote is rethrown here, before the int is
                    // read.
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int read(int track, byte[] buffer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(track);
                    // Only the length crosses, not the caller's bytes, and the whole buffer is
                    // overwritten on return. Example: null sends -1, and a 100-byte buffer sends
                    // 100.
                    data.writeInt(buffer == null ? -1 : buffer.length);
                    remote.transact(TRANSACTION_read, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (buffer != null) {
                        // Copies the returned array over the caller's buffer; Parcel throws if the
                        // returned length differs.
                        reply.readByteArray(buffer);
                    } else {
                        // With no caller buffer, the returned array is read and discarded.
                        reply.createByteArray();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void readAsync(int timeout, IMReaderListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(timeout);
                    data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    // A two-way call: it returns once the remote readAsync returns, carrying back
                    // only the exception header.
                    remote.transact(TRANSACTION_readAsync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int open(IMStripeCardNotify notify) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder is sent. A null notify sends a null binder, which
                    // the Stub turns back into null.
                    data.writeStrongBinder(notify == null ? null : notify.asBinder());
                    remote.transact(TRANSACTION_open, data, reply, 0);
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

    int close() throws RemoteException;

    int read(int track, byte[] buffer) throws RemoteException;

    void readAsync(int timeout, IMReaderListener listener) throws RemoteException;

    int open(IMStripeCardNotify notify) throws RemoteException;
}
