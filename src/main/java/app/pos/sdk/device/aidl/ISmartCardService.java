/*
 * Defines a Binder interface with three calls, each returning an int: closeSlot with a slot
 * number, terminate with no argument, and init with an ISmartCardNotify callback. Stub is the
 * implementing side, and onTransact dispatches codes 0, 1 and 2 to those methods in that order.
 * Proxy is the calling side and writes the token and arguments in the order the stub reads them.
 * init is the only call that passes an object: the callback travels as a strong binder, and on the
 * receiving side ISmartCardNotify.Stub.asInterface turns it back into a callable interface. The
 * two interfaces must therefore stay in step.
 */
package app.pos.sdk.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The smart card reader (device type 3) behind SmartCardReader.
 */
public interface ISmartCardService extends IInterface {

    abstract class Stub extends Binder implements ISmartCardService {
        /**
         * Written before every call and checked by every case below; both sides must share it.
         */
        private static final String DESCRIPTOR = "app.pos.sdk.device.aidl.ISmartCardService";
        /**
         * Offsets 0, 1 and 2 fix which method each code reaches; changing them on one side only
         * would route calls to the wrong method.
         */
        static final int TRANSACTION_closeSlot = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_terminate = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Makes queryLocalInterface return this object for in-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static ISmartCardService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // For a binder from this process this is the Stub itself; for one from another process
            // it is null, and a Proxy is built instead.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISmartCardService) {
                return (ISmartCardService) local;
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
                case TRANSACTION_closeSlot: {
                    // Every case checks the token first, so a mismatched caller gets
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Read right after the token, where the proxy wrote it.
                    int slot = data.readInt();
                    int result = closeSlot(slot);
                    // Status first, so readException in the proxy can rethrow a failure before the
                    // result is read.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_terminate: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = terminate();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null notify because asInterface returns null for it.
                    // A binder from another process becomes an ISmartCardNotify Proxy, and one
                    // from this process is the caller's own Stub.
                    ISmartCardNotify notify = ISmartCardNotify.Stub.asInterface(data.readStrongBinder());
                    int result = init(notify);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Unknown codes fall to Binder, which answers system codes and returns false
                    // for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISmartCardService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int closeSlot(int slot) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The slot follows the token, matching the stub's read order.
                    data.writeInt(slot);
                    // Flags 0 make the call synchronous, so closeSlot returns only after the
                    // remote side has replied.
                    remote.transact(TRANSACTION_closeSlot, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int terminate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments are sent: the token alone identifies the caller's interface.
                    remote.transact(TRANSACTION_terminate, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int init(ISmartCardNotify notify) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of being dereferenced, and
                    // the stub then passes null to init.
                    data.writeStrongBinder(notify == null ? null : notify.asBinder());
                    // Blocks until the remote init has returned, like the other calls.
                    remote.transact(TRANSACTION_init, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    // Parcels are recycled on every path, including when the callback's binder
                    // fails to parcel or the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    int closeSlot(int slot) throws RemoteException;

    int terminate() throws RemoteException;

    int init(ISmartCardNotify notify) throws RemoteException;
}
