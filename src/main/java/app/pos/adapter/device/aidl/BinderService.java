/*
 * Binder contract with no calls of its own. Stub answers only the framework's interface-name query
 * and passes every other code to Binder, while Proxy can do nothing but return the binder it
 * wraps. asInterface turns the serial port's binder into this typed handle: the local Stub in the
 * same process, or a Proxy across processes.
 */
package app.pos.adapter.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The serial port (device type 10) behind SerialAdapter.
 */
public interface BinderService extends IInterface {

    abstract class Stub extends Binder implements BinderService {
        private static final String DESCRIPTOR = "app.pos.adapter.device.aidl.BinderService";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface return this object to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static BinderService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BinderService) {
                return (BinderService) local;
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
                // With no call codes declared, every other transaction goes to Binder's default
                // handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements BinderService {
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
