/*
 * Binder plumbing for the manager interface's three calls, numbered from FIRST_CALL_TRANSACTION as
 * getVersion, registerCallback and getDeviceService. Each Proxy method writes the interface token
 * and its arguments, sends the call synchronously, then reads an exception marker followed by the
 * result. Stub.onTransact reads the arguments in the same order, calls the subclass's method and
 * writes the marker and result back. registerCallback sends an ICallback as a binder so the
 * service can call back into the client, and getDeviceService returns a raw IBinder that the
 * caller wraps with the matching interface's asInterface.
 */
package app.sdk.device.api.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The terminal's device service as app.sdk.device.impl.DeviceServiceManager binds it: its version,
 * the callback registration and one binder per device type.
 */
public interface IDeviceManagerService extends IInterface {

    abstract class Stub extends Binder implements IDeviceManagerService {
        private static final String DESCRIPTOR = "app.sdk.device.api.aidl.IDeviceManagerService";
        /**
         * These three codes are consecutive offsets; reordering them would make Stub dispatch a
         * call to the wrong method for any peer that numbers them differently.
         */
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getDeviceService = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that calls it.
         */
        public static IDeviceManagerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceManagerService) {
                return (IDeviceManagerService) local;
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
                case TRANSACTION_getVersion: {
                    // Every case checks the token first, so a parcel meant for another interface
                    // never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getVersion();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is wrapped here. A null binder gives a
                    // null callback, and a binder from another process becomes an ICallback.Stub
                    // proxy whose calls go back over IPC.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    // The package name is read after the binder because Proxy wrote it after the
                    // binder.
                    String packageName = data.readString();
                    registerCallback(callback, packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDeviceService: {
                    data.enforceInterface(DESCRIPTOR);
                    // The device type is the only argument; what each number selects is decided by
                    // the implementation.
                    int deviceType = data.readInt();
                    IBinder result = getDeviceService(deviceType);
                    reply.writeNoException();
                    // The device binder goes back as a strong binder, and a null result is written
                    // as null, which the client then reads as null.
                    reply.writeStrongBinder(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDeviceManagerService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVersion, data, reply, 0);
                    // readException throws any error the service reported, so readString runs only
                    // on success.
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(ICallback callback, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of failing on asBinder, and
                    // the receiving Stub then hands registerCallback a null.
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    // The package name is written after the binder, matching the order in which
                    // onTransact reads them.
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getDeviceService(int deviceType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, where onTransact's readInt expects it.
                    data.writeInt(deviceType);
                    remote.transact(TRANSACTION_getDeviceService, data, reply, 0);
                    reply.readException();
                    // This is null when the service returned no binder for the type, and wrapping
                    // it with a generated asInterface then also gives null.
                    IBinder result = reply.readStrongBinder();
                    return result;
                } finally {
                    // Both parcels go back to the pool in finally, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    String getVersion() throws RemoteException;

    void registerCallback(ICallback callback, String packageName) throws RemoteException;

    IBinder getDeviceService(int deviceType) throws RemoteException;
}
