/*
 * Lets a client drive a printer object in another process: close, read its status, set an item to
 * a value, print through a callback, print by path and start printing. Every call returns one int.
 * A client gets a Proxy or the local Stub from asInterface. Each Proxy method writes the token and
 * its arguments in a fixed order and sends them under its own code. Stub.onTransact reads them
 * back in the same order, runs the method and replies with the no-exception marker followed by the
 * int. printData carries a PrintData binder, so the printer side can report a job's return code
 * back to the requester.
 */
package app.pos.adapter.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The printer (device type 2) behind PrinterAdapter.
 */
public interface PrinterService extends IInterface {

    abstract class Stub extends Binder implements PrinterService {
        /**
         * Token that every request starts with. enforceInterface rejects any request whose token
         * is not this string.
         */
        private static final String DESCRIPTOR = "app.pos.adapter.device.aidl.PrinterService";
        /**
         * The six codes are FIRST_CALL_TRANSACTION plus 0 to 5. Proxy and onTransact share them,
         * so inserting or reordering one shifts every later call.
         */
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setParam = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_printData = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_printFile = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_startPrint = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static PrinterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Finds a same-process Stub registered with DESCRIPTOR, so local calls skip parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PrinterService) {
                return (PrinterService) local;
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
                    // Replies with the interface name. No token check is done for this code.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_close: {
                    // Each case checks the token first, so a request meant for another interface
                    // fails with SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int result = close();
                    // The marker is written before the result, which is the order the Proxy reads
                    // them in.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getStatus();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setParam: {
                    data.enforceInterface(DESCRIPTOR);
                    // item is read first and value second, the same order in which Proxy.setParam
                    // writes them. For example, setParam(3, 1) arrives as item 3 and value 1.
                    int item = data.readInt();
                    int value = data.readInt();
                    int result = setParam(item, value);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_printData: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder written by the Proxy comes back as null, and asInterface then
                    // returns null, so printData can receive a null callback. A binder from
                    // another process is wrapped in a PrintData Proxy, and its onNotify calls
                    // travel back across the process boundary.
                    PrintData callback = PrintData.Stub.asInterface(data.readStrongBinder());
                    int result = printData(callback);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_printFile: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null array written by the Proxy arrives as null, and an empty array
                    // arrives as an empty array.
                    byte[] path = data.createByteArray();
                    int result = printFile(path);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_startPrint: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = startPrint();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Codes beyond the six defined here are left to Binder.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PrinterService {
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
                    // Flag 0 blocks the client until the printer side has replied.
                    remote.transact(TRANSACTION_close, data, reply, 0);
                    // Rethrows an exception that the printer side reported, before the result is
                    // read.
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    // Recycling in finally returns both parcels even when the call fails.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setParam(int item, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // item is written before value, and onTransact reads them back in that same
                    // order.
                    data.writeInt(item);
                    data.writeInt(value);
                    remote.transact(TRANSACTION_setParam, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int printData(PrintData callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of failing. The printer
                    // side then sees null and cannot report back.
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(TRANSACTION_printData, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int printFile(byte[] path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the raw bytes of path are sent. How they are turned into a file
                    // location is up to the printer side.
                    data.writeByteArray(path);
                    remote.transact(TRANSACTION_printFile, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int startPrint() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends no arguments, only the token.
                    remote.transact(TRANSACTION_startPrint, data, reply, 0);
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

    int getStatus() throws RemoteException;

    int setParam(int item, int value) throws RemoteException;

    /**
     * The callback travels as a binder, so the printer side can call back into the requester's
     * process through PrintData.onNotify.
     */
    int printData(PrintData callback) throws RemoteException;

    /**
     * path is passed as a byte array, not a String.
     */
    int printFile(byte[] path) throws RemoteException;

    int startPrint() throws RemoteException;
}
