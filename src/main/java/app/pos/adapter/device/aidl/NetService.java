/*
 * Lets a client call close on a device object in another process through Android Binder. The
 * serving side extends Stub, which registers itself under DESCRIPTOR; its onTransact unpacks each
 * incoming call code, runs the matching method and writes the int result back. A client gets its
 * handle from asInterface: the Stub itself when the binder lives in the same process, otherwise a
 * Proxy that packs each call into a Parcel and sends it with transact. Proxy and onTransact must
 * agree on the call code, the token and the order of values.
 */
package app.pos.adapter.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The network device (type 11) behind NetAdapter.
 */
public interface NetService extends IInterface {

    abstract class Stub extends Binder implements NetService {
        /**
         * Interface token. It is written first in every request and checked by enforceInterface,
         * so client and server must use the same string or every call is rejected.
         */
        private static final String DESCRIPTOR = "app.pos.adapter.device.aidl.NetService";
        /**
         * Call code for close. Proxy and onTransact both use it, so changing it on one side only
         * would send calls to the wrong method or to none.
         */
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object in the same
            // process, so asInterface can skip building a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static NetService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns non-null only for a binder created in this process whose attached interface
            // was registered with exactly DESCRIPTOR.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof NetService) {
                return (NetService) local;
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
                // Answers the framework's interface-name query with DESCRIPTOR. No token check is
                // done for this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_close: {
                    // Throws SecurityException when the request's token is not DESCRIPTOR, so
                    // close never runs for a mismatched caller.
                    data.enforceInterface(DESCRIPTOR);
                    int result = close();
                    // The no-exception marker has to come before the result, because Proxy.close
                    // calls readException first and only then calls readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Codes this interface does not define go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements NetService {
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
                    // Flag 0 makes this a two-way call that blocks until the server has written
                    // its reply.
                    remote.transact(TRANSACTION_close, data, reply, 0);
                    // Rethrows an exception that the server reported in the reply, before the
                    // result is read.
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    // Both parcels go back to the pool in finally, so a RemoteException or a
                    // failed read does not leak them.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    int close() throws RemoteException;
}
