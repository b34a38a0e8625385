/*
 * Connects an app to a separately installed device service and hands out Device proxies for
 * numbered device types. init checks that the service package is installed, starts a handler
 * thread and binds; ServiceConnectionImpl then stores the remote manager, checks version
 * compatibility and posts a state message that DeviceHandler turns into callback registration, a
 * listener call, and, on failure or disconnection, a device cleanup and rebind. getDevices checks
 * range, the supported list and permissions, then, under the object's lock, creates one Device per
 * type on first use and caches it. Each Device constructor calls back into getDeviceBinder for its
 * remote binder.
 */
package app.sdk.device.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.sdk.common.log.Logger;
import app.sdk.device.api.Device;
import app.sdk.device.api.DeviceManagerBase;
import app.sdk.device.api.aidl.ICallback;
import app.sdk.device.api.aidl.IDeviceManagerService;
import app.device.util.DeviceUtil;

/**
 * Binds to the device manager service and hands out the device
 * objects of the requested types.
 */
public class DeviceServiceManager extends DeviceManagerBase {
    private static final String TAG = "DevSvc" + DeviceServiceManager.class.getSimpleName();
    /**
     * Set in onServiceConnected and cleared on disconnect or unbind; volatile so that reads
     * outside synchronized blocks, as in getDeviceBinder, see the latest value.
     */
    private volatile IDeviceManagerService service = null;
    /**
     * whether the service package is installed
     */
    private boolean serverAvailable;
    /**
     * Devices already handed out by getDevices, keyed by device type; a type's set gains its first
     * member the first time that type is requested, and closeAllDevices empties the whole map.
     */
    private HashMap<Integer, HashSet<Device>> accessedDevices = null;
    /**
     * Per-type sets that getDevices merges into accessedDevices on later calls; closeAllDevices
     * closes their devices and clears the map.
     */
    private HashMap<Integer, HashSet<Device>> pluggedDevices = null;
    /**
     * Stored by init only while not yet connected; DeviceHandler reports each state code to it on
     * the handler thread.
     */
    private InitListener listener = null;
    private Context context;
    /**
     * Device types that pass checkPermission without asking PackageManager; when null, only the
     * per-type permission decides.
     */
    private List<Integer> permittedDevices;
    /**
     * Created once by initHandler; the thread runs DeviceHandler, so state changes are handled
     * away from the thread that delivers ServiceConnection callbacks.
     */
    private HandlerThread handlerThread = null;
    private DeviceHandler handler;

    private DeviceUtil serviceInfo;

    /**
     * service connection used with <code>Context</code> to
     * connect the target service
     */
    private ServiceConnection serviceConnection = null;

    /**
     * Registered with the remote manager under this app's package name after each compatible
     * connection.
     */
    private CallbackStub callback;

    /**
     * Only allocates the maps and the callback; nothing is bound until init is called.
     */
    public DeviceServiceManager(Context context) {
        super();
        this.context = context;
        accessedDevices = new HashMap<Integer, HashSet<Device>>();
        pluggedDevices = new HashMap<Integer, HashSet<Device>>();
        callback = new CallbackStub();
    }

    /**
     * Calls android.os.SystemProperties.get through reflection, and any failure, such as a missing
     * class or method, returns defaultValue. The class object passed to invoke is ignored because
     * get is static.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Compares the dot-separated numeric parts index by index and fails if a service part is
     * larger than the sdk part at the same index. For example, 1.2 against 1.3 passes, and 1.4
     * against 1.3 fails. Parts are checked one at a time, so 1.5 against 2.0 also fails. A service
     * version with more parts than the sdk version, or any non-numeric part, throws inside the try
     * and returns false. Extra sdk parts are never read.
     */
    private boolean isSdkCompatible(String serviceVersion, String sdkVersion) {
        try {
            String[] serviceParts = serviceVersion.split("\\.");
            String[] sdkParts = sdkVersion.split("\\.");
            for (int i = 0; i < serviceParts.length; i++) {
                int servicePart = Integer.parseInt(serviceParts[i]);
                int sdkPart = Integer.parseInt(sdkParts[i]);
                if (servicePart > sdkPart) {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "isSDKCompatable failed:" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * A linear search of getSupportedDevices; a parse failure there is not caught here and reaches
     * the caller.
     */
    public boolean isDeviceSupported(int deviceType) {
        int[] devices = getSupportedDevices();
        if (devices == null) return false;
        boolean exist = false;
        for (int i = 0; i < devices.length; i++) {
            if (devices[i] == deviceType) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * get the binder of the remote device service of the given type
     *
     * @param deviceType device type, see <code>Device.DEVICE_NAMES</code>
     * @return raw binder for client-side<br>
     * <b>null</b> if the remote call fails
     */
    public IBinder getDeviceBinder(int deviceType) {

        // Only RemoteException is caught, so a null service makes this throw NullPointerException.
        // getDevices avoids that by checking service under the lock before createDevice runs the
        // constructors that call here.
        try {
            Logger.debug(TAG, "deviceType:" + deviceType);
            return service.getDeviceService(deviceType);
        } catch (RemoteException e) {
            Logger.error(TAG, "getCposImpl error for device: " + Device.DEVICE_NAMES[deviceType] + " " + e.getMessage());

            e.printStackTrace();
        }

        return null;
    }

    /**
     * get supported devices from the system property, or a default list
     *
     * @return an int-array holding all supported device types
     */
    public int[] getSupportedDevices() {
        // A missing or blank property falls back to the built-in list; the model is only logged.
        String prop = getSystemProperty("cpos.supported.devices", null);
        if (prop == null || "".equals(prop.trim())) {
            String model = Build.MODEL;
            Logger.info(TAG, "model=" + model);
            prop = "0,1,2,3,5,8,9,18,17,10,16,12,13,11,19,14,20,21,22,23,24";
        }
        // A property made only of commas splits into an empty array, because trailing empty
        // strings are dropped, so null is returned. Entries are parsed as they stand: a value such
        // as "0, 1" makes parseInt throw NumberFormatException out of this method.
        String[] splits = prop.split(",");
        if (splits.length == 0) {
            return null;
        }
        int[] values = new int[splits.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(splits[i]);
        }
        return values;
    }

    /**
     * Posts what 0 with the state in arg1. handler must already exist, and init ensures this by
     * calling initHandler before bindService.
     */
    private void sendState(int state) {
        // message type 0 carries a service state
        Message msg = handler.obtainMessage(0, state, 0);
        handler.sendMessage(msg);
    }

    /**
     * These Sync wrappers take the manager's lock, so DeviceHandler, on its own thread, cannot run
     * them at the same time as onServiceConnected, getDevices or init.
     */
    private boolean registerSelf() {
        synchronized (this) {
            return registerMySelf();
        }
    }

    /**
     * Any exception, including a null service after a disconnect, is logged and returned as false,
     * and DeviceHandler then treats the connection as lost.
     */
    private boolean registerMySelf() {
        try {
            service.registerCallback(callback, context.getPackageName());
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "registerMySelf failed:" + e.getMessage() + context.getPackageName());
            e.printStackTrace();
            return false;
        }
    }

    private void clearDevices() {
        synchronized (this) {
            closeAllDevices();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void unbindServiceSync() {
        synchronized (this) {
            unbindService();
        }
    }

    /**
     * Both fields are cleared even when unbindService throws. The next bindService then builds a
     * new ServiceConnectionImpl, and getDevices returns null until a new connection arrives.
     */
    private void unbindService() {
        try {
            context.unbindService(serviceConnection);
        } catch (Exception ex) {
            Logger.error(TAG, "unbindServiceLocked " + ex.getMessage());
            ex.printStackTrace();
        }
        serviceConnection = null;
        service = null;
    }

    /**
     * True means only that the bind request was sent without an exception; the proxy arrives later
     * through onServiceConnected. An existing ServiceConnectionImpl is reused.
     */
    private boolean bindService() {
        try {
            if (serviceConnection == null) {
                serviceConnection = new ServiceConnectionImpl();
            }
            ComponentName cn = new ComponentName("com.szzt.sdk.device.server",
                    "com.szzt.sdk.device.server.DeviceManagerService");
            Intent intent = new Intent();
            intent.setComponent(cn);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            return true;
        } catch (Exception ex) {
            Logger.error(TAG, "bindServiceLocked " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    private boolean bindServiceSync() {
        synchronized (this) {
            return bindService();
        }
    }

    /**
     * A type listed in permittedDevices is granted at once; otherwise PackageManager is asked for
     * that type's permission. Types 18 and 24 share one permission, and types 5 and 23 pass if any
     * one of five pin permissions is granted. A type without a case, such as 21, returns false
     * even though it is in the default supported list, so getDevices throws SecurityException for
     * it unless permittedDevices names it.
     */
    private boolean checkPermission(int type) {
        String pkg = context.getPackageName();

        try {
            if (permittedDevices != null) {
                if (permittedDevices.contains(type)) {
                    return true;
                }
            }
            PackageManager pm = context.getPackageManager();
            int res;
            switch (type) {
                case 18:
                case 24:
                    res = pm.checkPermission("android.permission.CLOUDPOS_BARCODE", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 1:
                    res = pm.checkPermission("android.permission.CLOUDPOS_MSR", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 2:
                    res = pm.checkPermission("android.permission.CLOUDPOS_PRINTER", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 3:
                    res = pm.checkPermission("android.permission.CLOUDPOS_SMARTCARD", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 8:
                    res = pm.checkPermission("android.permission.CLOUDPOS_IDCARD", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 9:
                    res = pm.checkPermission("android.permission.CLOUDPOS_LED", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 0:
                    res = pm.checkPermission("android.permission.CLOUDPOS_CONTACTLESS_CARD", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 14:
                    res = pm.checkPermission("android.permission.CLOUDPOS_EXTERNALCARD", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 5:
                case 23:
                    res = pm.checkPermission("android.permission.CLOUDPOS_PIN_GET_PIN_BLOCK", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    res = pm.checkPermission("android.permission.CLOUDPOS_PIN_MAC", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    res = pm.checkPermission("android.permission.CLOUDPOS_PIN_ENCRYPT_DATA", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    res = pm.checkPermission("android.permission.CLOUDPOS_PIN_UPDATE_USER_KEY", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    res = pm.checkPermission("android.permission.CLOUDPOS_PIN_UPDATE_MASTER_KEY", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 22:
                    res = pm.checkPermission("android.permission.CLOUDPOS_BEEP", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 20:
                    res = pm.checkPermission("android.permission.CLOUDPOS_DISPLAY", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 12:
                    res = pm.checkPermission("android.permission.CLOUDPOS_FILESYSTEM", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 10:
                    res = pm.checkPermission("android.permission.CLOUDPOS_SERIAL", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 13:
                    res = pm.checkPermission("android.permission.CLOUDPOS_PASSBOOKPRINTER", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 11:
                    res = pm.checkPermission("android.permission.CLOUDPOS_NET", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 16:
                    res = pm.checkPermission("android.permission.CLOUDPOS_CASH", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 19:
                    res = pm.checkPermission("android.permission.CLOUDPOS_CASH_BASE", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
                case 17:
                    res = pm.checkPermission("android.permission.CLOUDPOS_FINGERPRINT", pkg);
                    if (PackageManager.PERMISSION_GRANTED == res) {
                        return true;
                    }
                    break;
            }
        } catch (Exception e) {
            // Errors are logged and fall through to false, so a failed lookup denies access.
            Logger.error(TAG, "checkPermissions failed: " + pkg + ":" + Device.DEVICE_NAMES[type] + " " + e.getMessage());
        }
        return false;
    }

    /**
     * getDevices returns null while serverAvailable is false, so no device can be fetched until
     * init has found the package.
     */
    private boolean checkServerInstalled() {
        serverAvailable = true;

        try {
            context.getPackageManager().getPackageInfo(
                    "com.szzt.sdk.device.server",
                    PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "checkServerPkgExist-->" + e.getMessage());
            serverAvailable = false;
        }

        return serverAvailable;
    }

    /**
     * Closes every accessed device, then every plugged device, and empties both maps. A close that
     * throws is logged, and the loop goes on with the next device.
     */
    private void closeAllDevices() {
        for (HashSet<Device> set : accessedDevices.values()) {
            if (set != null && set.size() != 0) {
                Iterator<Device> devices = set.iterator();
                while (devices.hasNext()) {
                    Device device = devices.next();
                    try {
                        device.close();
                    } catch (Exception e) {
                        Logger.error(TAG, "clear Accessed Device :" + device + " " + e.getMessage());
                        e.printStackTrace();
                    }
                    pluggedDevices.remove(device);
                }
            }
        }
        accessedDevices.clear();
        for (HashSet<Device> set : pluggedDevices.values()) {
            if (set != null && set.size() != 0) {
                Iterator<Device> devices = set.iterator();
                while (devices.hasNext()) {
                    Device device = devices.next();
                    try {
                        device.close();
                    } catch (Exception e) {
                        Logger.error(TAG, "clear plugged in Device :" + device + " " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }

        pluggedDevices.clear();
    }

    /**
     * Returns null for a type without a case. Each constructor fetches its binder right away, so
     * the service must already be connected. Types 1 and 14 share MagCardReader, and types 5 and
     * 23 share PinPadImpl, with the type passed along.
     */
    private Device createDevice(int type) {
        Device device = null;
        switch (type) {
            case 0:
                device = new ContactlessImpl(this);
                break;
            case 17:
                device = new FingerprintImpl(this);
                break;
            case 1:
                device = new MagCardReader(this, type);
                break;
            case 3:
                device = new SmartCardReader(this);
                break;
            case 5:
            case 23:
                device = new PinPadImpl(this, type);
                break;
            case 8:
                device = new IdCardImpl(this);
                break;
            case 9:
                device = new LedImpl(this);
                break;
            case 24:
                device = new BarcodeScannerImpl(this);
                break;
            case 18:
                device = new BarcodeImpl(this);
                break;
            case 10:
                device = new SerialImpl(this);
                break;
            case 16:
                device = new CashImpl(this);
                break;
            case 12:
                device = new FileSystemImpl(this);
                break;
            case 13:
                device = new PassbookPrinterImpl(this);
                break;
            case 11:
                device = new NetImpl(this);
                break;
            case 14:
                device = new MagCardReader(this, type);
                break;
            case 19:
                device = new CashBaseImpl(this);
                break;
            case 2:
                device = new PrinterImpl(this);
                break;
            case 20:
                device = new SecondaryDisplayImpl(this);
                break;
            case 22:
                device = new BeepImpl(this);
                break;

            default:
                break;
        }

        return device;
    }

    /**
     * Runs its body once per manager; later init calls reuse the same thread and handler.
     */
    private void initHandler() {
        if (handler == null) {
            handlerThread = new HandlerThread("impl-handler");
            handlerThread.start();
            handler = new DeviceHandler(handlerThread.getLooper());
        }
    }

    @Override
    public Device[] getDevices(int deviceType) {
        // serverAvailable is set only by checkServerInstalled in init, so calls made before init
        // return null.
        if (!serverAvailable) {
            return null;
        }

        // Types outside 0 to 24 return null before any lookup into DEVICE_NAMES.
        if (deviceType < 0 || deviceType >= 25) {

            Logger.error(TAG, "No device type :" + deviceType);
            return null;
        }

        Logger.debug(TAG, "getDeviceByType deviceType-->" + Device.DEVICE_NAMES[deviceType]);

        if (!isDeviceSupported(deviceType)) {
            Logger.error(TAG, "Device type not supported:" + deviceType);
            return null;
        }

        // Unlike the other checks, a denied permission throws SecurityException instead of
        // returning null.
        boolean granted = checkPermission(deviceType);
        if (!granted) {
            String info = String.format("Calling pkg:%s has no permission to access device:%s", context.getPackageName(), Device.DEVICE_NAMES[deviceType]);
            Logger.error(TAG, info);
            throw new SecurityException(info);
        }
        synchronized (this) {
            if (service == null) {
                Logger.error(TAG, "Service is not connected");
                return null;
            }

            Integer key = new Integer(deviceType);
            HashSet<Device> set = accessedDevices.get(key);
            if (set == null) {
                set = new HashSet<Device>();
                accessedDevices.put(key, set);
            }
            if (set.isEmpty()) {
                Logger.warn(TAG, "Not any " + Device.DEVICE_NAMES[deviceType] + "device is accessed before");
                // in this case, firstly create a new Device object to
                // represent the accessed device, then add it to the set
                // which contains all the accessed devices of this type
                Device device = createDevice(deviceType);
                // A null from createDevice can only come from a type granted through
                // permittedDevices that has no case there; it would give a one-element array
                // holding null.
                set.add(device);
            } else {
                // some device of this type is accessed, then add the plugged-in
                // ones to the set
                HashSet<Device> plugged_set = pluggedDevices.get(key);
                if (plugged_set != null) {
                    Iterator<Device> plugged = plugged_set.iterator();
                    while (plugged.hasNext()) {
                        Device dev = plugged.next();
                        // check whether any newly plugged in device
                        // exists in accessed set

                        if (!set.contains(dev)) {
                            Logger.warn(TAG, "add a newly pluggedin device:" + Device.DEVICE_NAMES[deviceType]);
                            set.add(dev);
                        }
                    }
                }
            }
            // Repeat calls return the same Device objects in HashSet order, not new ones: a second
            // request for type 2 returns the PrinterImpl made on the first.
            int amount = set.size();
            if (amount == 0) {
                Logger.warn(TAG, "not any " + Device.DEVICE_NAMES[deviceType] + " exists");
                return null;
            }
            Device[] devices = new Device[amount];
            int i = 0;
            Iterator<Device> iter = set.iterator();
            while (iter.hasNext()) {
                devices[i++] = iter.next();
            }

            return devices;
        }
    }

    /**
     * Initialize the <code>DeviceServiceManager</code> and bind the service.
     *
     * @param listener listener notified of the service state
     * @return 0  - already connected or bind started<br>
     * -1 - service package missing or bind failed
     */
    @Override
    public int init(InitListener listener) {
        synchronized (this) {
            boolean opened = service == null ? false : true;
            // When already connected, this returns 0 at once and the new listener is not stored.
            if (opened) {
                // we have opened this service before
                return 0;
            }
            boolean available = checkServerInstalled();
            if (!available) {
                showToast("Service APP is not exist!");
                return -1;
            }
            // Stored before binding, because the state message meant for the listener can follow
            // as soon as the connection arrives.
            this.listener = listener;
            initHandler();
            // A second init before the connection arrives binds again with the same
            // ServiceConnectionImpl.
            boolean bindSuc = bindService();
            if (!bindSuc) {
                showToast("Bind Service Error!");
            }
            return bindSuc ? 0 : -1;
        }
    }

    private class ServiceConnectionImpl implements ServiceConnection {
        /*
         * (non-Javadoc)
         *
         * @see
         * android.content.ServiceConnection#onServiceConnected(android.content
         * .ComponentName, android.os.IBinder)
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder raw) {
            // Holding the lock, stores the proxy and reads the service version; a failed version
            // read is reported like an incompatible service, as state 2.
            synchronized (DeviceServiceManager.this) {
                service = IDeviceManagerService.Stub.asInterface(raw);
                connected = true;
                try {
                    String servicever = service.getVersion();
                    String sdkver = getSdkVersion();
                    boolean compatable = isSdkCompatible(servicever, sdkver);
                    Logger.warn(TAG, "service version:" + servicever + " sdk version:" + sdkver + " compatable?" + compatable);
                    // 0: connected, 2: not compatible
                    sendState(compatable ? 0 : 2);
                } catch (RemoteException ex) {
                    Logger.error(TAG, "onServiceConnected " + ex.getMessage());
                    ex.printStackTrace();
                    sendState(2);
                }
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.content.ServiceConnection#onServiceDisconnected(android.content
         * .ComponentName)
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the proxy under the lock and posts state 1, which makes DeviceHandler close
            // all devices and bind again.
            synchronized (DeviceServiceManager.this) {
                service = null;
                /* notify the listener that the service is disconnected */
                sendState(1);
                connected = false;
                serviceInfo = null;
            }
        }

    }

    /**
     * Binder object that registerMySelf sends to the remote manager along with the package name.
     */
    private class CallbackStub extends ICallback.Stub {

        public CallbackStub() {
        }

        @Override
        public void onStateChanged() {
        }
    }

    private class DeviceHandler extends Handler {

        DeviceHandler(Looper looper) {
            super(looper);

        }

        @Override
        public void handleMessage(Message msg) {
            // State 2 unbinds and goes to the listener with no rebind. State 0 registers the
            // callback, and if that fails it unbinds and becomes state 1. State 1 goes to the
            // listener, then the devices are closed and a new bind starts. For example, a failed
            // registration gives the listener 1, followed by clearDevices and bindServiceSync.
            switch (msg.what) {
                case 0:
                    int state = msg.arg1;
                    boolean serviceDisconnected = false;
                    if (state == 2) {
                        // service version is not compatible
                        unbindServiceSync();
                    }
                    boolean register_ok = true;
                    if (state == 0) {
                        register_ok = registerSelf();
                        if (!register_ok) {
                            unbindServiceSync();
                            state = 1;
                        }
                    }

                    if (state == 1) {
                        serviceDisconnected = true;
                    }
                    // call the listener not in main thread
                    if (listener != null) {
                        // Runs on the handler thread without the manager's lock, and before any
                        // devices are cleared.
                        listener.onResult(state);
                    }
                    if (serviceDisconnected) {
                        clearDevices();
                        Logger.error(TAG, "Service is disconnected, try to reconnect it...");
                        bindServiceSync();
                    }
                    break;
                // Quits the handler thread's looper, after which no further state messages are
                // handled.
                case 2:
                    if (handlerThread != null) {
                        handlerThread.getLooper().quit();
                    }
                    break;
            }
        }

    }
}
