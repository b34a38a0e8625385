/*
 * Part of the STAND-IN for the POS terminal's device service (DeviceService and its devices), for Robolectric runs
 * only: the base of its binders. Each binder is handed to the device library in the same process and answers every
 * interface the library asks of it (both copies of the library ask for their own interface of one binder).
 */
package device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

abstract class LocalBinder extends Binder implements IInterface {

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return this;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
