/*
 * Carries one int return code from the side that runs a print job back to the side that requested
 * it, across processes. The requester extends Stub and passes it to PrinterService.printData. The
 * printer side receives it as a binder, wraps it with asInterface and calls onNotify.
 * Proxy.onNotify writes the token and the code into a Parcel and waits for the reply. On the
 * requester's side, onTransact reads them back and calls the requester's onNotify.
 */
package app.pos.adapter.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of a print job: PrinterService.printData calls it with the job's return code
 * (negative on a fault).
 */
public interface PrintData extends IInterface {

    abstract class Stub extends Binder implements PrintData {
        private static final String DESCRIPTOR = "app.pos.adapter.device.aidl.PrintData";
        /**
         * Call code for onNotify. It must match on both sides, because onTransact dispatches on it
         * alone.
         */
        static final int TRANSACTION_onNotify = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static PrintData asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PrintData) {
                return (PrintData) local;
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
                case TRANSACTION_onNotify: {
                    // A request carrying any token other than DESCRIPTOR is refused here, before
                    // the code is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read in the position where Proxy.onNotify wrote it, right after
                    // the token.
                    int retCode = data.readInt();
                    onNotify(retCode);
                    // onNotify returns nothing, so only the no-exception marker goes back, and the
                    // Proxy reads nothing after it.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PrintData {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onNotify(int retCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(retCode);
                    // Flag 0 makes the notifier block until the requester's onNotify has returned,
                    // so a slow handler holds up the caller.
                    remote.transact(TRANSACTION_onNotify, data, reply, 0);
                    // Rethrows an exception that the requester's side reported in the reply.
                    reply.readException();
                } finally {
                    // The parcels are recycled on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onNotify(int retCode) throws RemoteException;
}
