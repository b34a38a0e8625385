/*
 * STAND-IN for one of the POS terminal's other devices (smart card, PIN, ID card, LED, serial, network, file
 * system, passbook printer, cash drawer, fingerprint, barcode, cash base, second display, beeper) inside the
 * device service stand-in (DeviceService), for Robolectric runs only; not the real device. The device library
 * only closes these: it counts the closes, whatever the call is named. The smart card reader (type 3) keeps the
 * notifier each copy of the library registers.
 */
package device;


public class PlainDevice extends LocalBinder implements
        app.device.aidl.IBarcodeService, app.device.aidl.ICashService, app.device.aidl.IFingerprintService,
        app.device.aidl.IBeepService, app.device.aidl.ICashBaseService, app.device.aidl.IFileSystemService,
        app.pos.adapter.device.aidl.SmartCardService, app.pos.adapter.device.aidl.NetService,
        app.pos.adapter.device.aidl.MagStripeService, app.pos.adapter.device.aidl.ReaderService,
        app.pos.adapter.device.aidl.DisplayService, app.pos.adapter.device.aidl.SlotService,
        app.pos.adapter.device.aidl.PinPadService, app.pos.adapter.device.aidl.BinderService,
        app.sdk.device.api.aidl.IBarcodeService, app.sdk.device.api.aidl.ICashService,
        app.sdk.device.api.aidl.IFingerprintService, app.sdk.device.api.aidl.IIdCardService,
        app.sdk.device.api.aidl.IBeepService, app.sdk.device.api.aidl.ICashBaseService,
        app.sdk.device.api.aidl.IFileSystemService, app.sdk.device.api.aidl.ILedService,
        app.pos.sdk.device.aidl.ISmartCardService, app.pos.sdk.device.aidl.ISamReader,
        app.pos.sdk.device.aidl.INetService, app.pos.sdk.device.aidl.ISecondaryDisplay,
        app.pos.sdk.device.aidl.IStatusService, app.pos.sdk.device.aidl.IBinderService {

    public final int type;
    public volatile int closeCalls;
    public volatile app.pos.sdk.device.aidl.ISmartCardNotify cardNotify;
    public volatile app.pos.adapter.device.aidl.SmartCardCallback cardCallback;

    public PlainDevice(int type) {
        this.type = type;
    }

    @Override
    public int close() {
        closeCalls++;
        return 0;
    }

    @Override
    public int netClose() {
        return close();
    }

    @Override
    public int release() {
        return close();
    }

    @Override
    public int closeSlot(int slot) {
        return 0;
    }

    @Override
    public int init(app.pos.sdk.device.aidl.ISmartCardNotify notify) {
        cardNotify = notify;
        return 0;
    }

    @Override
    public int init(app.pos.adapter.device.aidl.SmartCardCallback callback) {
        cardCallback = callback;
        return 0;
    }

    @Override
    public int terminate() {
        return close();
    }
}
