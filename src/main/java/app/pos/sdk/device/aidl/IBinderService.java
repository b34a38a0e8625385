/*
 * Declares a binder interface with no methods of its own. The Stub answers only the
 * interface-descriptor query, and the Proxy only wraps the remote binder. asInterface still
 * returns the in-process object when one is registered under DESCRIPTOR, and a Proxy otherwise.
 */
package app.pos.sdk.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The serial port (device type 10) behind SerialImpl.
 */
public interface IBinderService extends IInterface {

    abstract class Stub extends Binder implements IBinderService {
        /**
         * Returned for INTERFACE_TRANSACTION and used for queryLocalInterface lookups, so both
         * processes must use the same string.
         */
        private static final String DESCRIPTOR = "app.pos.sdk.device.aidl.IBinderService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static IBinderService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBinderService) {
                return (IBinderService) local;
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
                // Every other code goes to Binder's own handling, because this interface defines
                // no calls.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBinderService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
