/*
 * Per-process client for the remote device-manager service. connect binds to it, and a background
 * handler thread turns connection events into status codes. When the service connects, its version
 * is checked and the client registers itself; the status then reaches the caller's
 * ConnectionCallback. A disconnect or a failed registration closes every cached device and binds
 * again. getDeviceByType checks support and permission, then creates and caches one device per
 * type under the instance monitor; each device constructor calls back into getCposBinder. The
 * service reference, the device maps and the connection object are guarded by the instance
 * monitor.
 */
package app.device.impl;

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
import java.util.List;

import app.device.DeviceManagerBase;
import app.device.PosBase;
import app.device.aidl.IDeviceManagerService;
import app.device.aidl.IManagerCallback;
import app.device.base.AbstractDevice;
import app.log.LogUtil;

public class DeviceManager extends DeviceManagerBase {
	private static final String TAG = "Acme"
			+ DeviceManager.class
			.getSimpleName();
	/**
	 * Volatile because the connection callbacks and unbind write it while getCposBinder reads it
	 * without the lock.
	 */
	private volatile IDeviceManagerService service = null;
	/**
	 * Device objects already handed out, keyed by device type. getDeviceByType returns the same
	 * objects on later calls until clearDevices empties the map.
	 */
	private HashMap<Integer, HashSet<PosBase>> accessedDevices = null;
	/**
	 * Devices per type that getDeviceByType merges into the accessed set; they are closed and
	 * cleared together with it.
	 */
	private HashMap<Integer, HashSet<PosBase>> pluggedDevices = null;
	/**
	 * False until connect runs isServerInstalled, so getDeviceByType returns null before the first
	 * connect.
	 */
	private boolean serverAvailable;
	private ManagerHandler handler;
	/**
	 * Set by connect; it receives the status code on the handler thread, not on the caller's
	 * thread.
	 */
	private DeviceManagerBase.ConnectionCallback callback = null;
	private HandlerThread handlerThread = null;
	private ManagerCallback managerCallback;
	private ServiceConnection serviceConnection = null;
	private Context context;
	private AbstractDevice pendingDevice;
	/**
	 * When non-null, the types it lists skip the PackageManager check in checkPermission.
	 */
	private List<Integer> grantedTypes;

	/**
	 * The status goes in arg1 of a what-0 message, so the binder-thread connection callbacks hand
	 * the real work to the handler thread. The handler must already exist, which connect ensures
	 * before binding.
	 */
	private void sendStatus(int status) {
		Message msg = handler.obtainMessage(0, status, 0);
		handler.sendMessage(msg);
	}

	private static DeviceManager instance;

	/**
	 * One manager per process, bound with the application context.
	 */
	public static synchronized DeviceManager getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Public, so callers can bypass the singleton; unlike getInstance, it keeps whatever context
	 * it receives.
	 */
	public DeviceManager(Context context) {
		this.context = context;
		accessedDevices = new HashMap<Integer, HashSet<PosBase>>();
		pluggedDevices = new HashMap<Integer, HashSet<PosBase>>();
		managerCallback = new ManagerCallback();

	}

	/**
	 * Reports whether the server package is installed; only NameNotFoundException counts as
	 * absent, and the result is stored in serverAvailable.
	 */
	private boolean isServerInstalled() {
		serverAvailable = true;
		try {
			context.getPackageManager()
					.getPackageInfo("com.szzt.sdk.device.server",
							PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error(TAG, "checkServerPkgExist-->" + e.getMessage());
			serverAvailable = false;
		}
		return serverAvailable;
	}

	/**
	 * Binder connection callbacks; both run under the manager's monitor and report through
	 * sendStatus instead of calling the user callback directly.
	 */
	private class ServiceConnectionImpl implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (DeviceManager.this) {
				DeviceManager.this.service = IDeviceManagerService.Stub
						.asInterface(service);
				connected = true;
				try {
					// A remote failure while reading the version is reported as 2, the same as an
					// incompatible version. The handler then unbinds without binding again.
					String serviceVersion = DeviceManager.this.service.getVersion();
					String sdkVersion = getSdkVersion();
					boolean isCompatible = isSdkCompatible(serviceVersion, sdkVersion);
					LogUtil.debug(TAG, "service version:" + serviceVersion
							+ " sdk version:" + sdkVersion
							+ " compatable?" + isCompatible);
					sendStatus(isCompatible ? 0 : 2);
				} catch (RemoteException e) {
					LogUtil.error(TAG, "onServiceConnected " + e.getMessage());
					e.printStackTrace();
					sendStatus(2);
				}


			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (DeviceManager.this) {
				DeviceManager.this.service = null;
				// Status 1 makes the handler close every cached device and bind again.
				sendStatus(1);

				connected = false;
				pendingDevice = null;
			}
		}
	}

	private class ManagerHandler extends Handler {
		public ManagerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Status flow: 2 unbinds and is passed on. 0 registers the client; if that fails, it
			// unbinds and is downgraded to 1. 1 clears the devices and binds again. For example, a
			// compatible service whose registerClient throws reaches the callback as 1 and
			// triggers a new bind.
			switch (msg.what) {
			case 0:
				int flag = msg.arg1;
                /*
                 *  服务连接异常需要断开，比如版本不兼容，进程异常等。
                 */
				if (flag == 2) {
					unbindServiceSync();
				}

				// Unbinding first resets serviceConnection, so the bindServiceSync below creates a
				// fresh connection object.
				if (flag == 0 && !registerSelf()) {
					unbindServiceSync();
					flag = 1;
				}

				// Runs on the handler thread, so the callback cannot assume it is on the main
				// thread.
				if (callback != null) {
					callback.onConnectionStatus(flag);
				}

                //
                // 服务不可用的时候清空所有使用已经使用过的设备记录
                //
				if (flag == 1) {
					clearDevicesSync();
                    /*
                     * 尝试重新连接
                     */
					LogUtil.error(TAG, "Service is disconnected, try to reconnect it...");
					bindServiceSync();
				}
				break;
			case 1:
				break;

			case 2:
				// Stops the handler thread's looper; later messages are not processed, and
				// ensureHandler does not recreate the handler because the field stays set.
				if (handlerThread != null)
					handlerThread.getLooper().quit();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Closes every accessed device, then every plugged device, logging and skipping failures so
	 * one bad device does not stop the rest; both maps end up empty. Callers hold the monitor
	 * through clearDevicesSync.
	 */
	private void clearDevices() {
		for (HashSet<PosBase> devs : accessedDevices.values()) {
			if (devs == null || devs.size() == 0)
				continue;

			for (PosBase dev : devs) {
				try {
					dev.close();
				} catch (Exception e) {
					LogUtil.error(TAG, "clear Accessed Device :"
							+ dev + " " + e.getMessage());
					e.printStackTrace();
				}
				pluggedDevices.remove(dev);
			}
		}
		accessedDevices.clear();

		/*
		 * clear device which is in pluggedin state, but not accessed or disconnected.
		 */
		for (HashSet<PosBase> pluggedDevs : pluggedDevices
				.values()) {
			if (pluggedDevs == null || pluggedDevs.size() == 0)
				continue;

			for (PosBase pl : pluggedDevs) {
				try {
					pl.close();
				} catch (Exception e1) {
					LogUtil.error(TAG, "clear plugged in Device :"
							+ pl + " " + e1.getMessage());
					e1.printStackTrace();
				}
			}
		}
		pluggedDevices.clear();
	}

	/**
	 * Creates the handler thread once and reuses it on later calls; called from connect under the
	 * monitor.
	 */
	private void ensureHandler() {
		if (handler == null) {
			handlerThread = new HandlerThread("impl-handler");
			handlerThread.start();
			handler = new ManagerHandler(handlerThread.getLooper());
		}
	}

	/**
	 * Client identity passed to registerClient; onNotify ignores every notification.
	 */
	private class ManagerCallback extends IManagerCallback.Stub {

		@Override
		public void onNotify() {

		}

	}

	private boolean registerSelf() {
		synchronized (this) {
			return registerMySelf();
		}
	}

	/**
	 * Any exception, including one from a null service, counts as failure and makes the handler
	 * drop the connection.
	 */
	private boolean registerMySelf() {
		try {
			service.registerClient(managerCallback, context.getPackageName());
			return true;
		} catch (Exception e) {
			LogUtil.error(TAG, "registerMySelf failed:" + e.getMessage() + context.getPackageName());
			e.printStackTrace();
			return false;
		}
	}

	private void clearDevicesSync() {
		synchronized (this) {
			clearDevices();
		}
	}

	/**
	 * Methods named Locked expect the caller to already hold the monitor; the Sync wrappers
	 * acquire it first.
	 */
	private void unbindServiceSync() {
		synchronized (this) {
			unbindServiceLocked();
		}
	}

	/**
	 * Errors from unbindService, such as the IllegalArgumentException it throws for a connection
	 * that is not bound, are only logged. The fields are reset either way, so the next bind starts
	 * from a new connection.
	 */
	private void unbindServiceLocked() {
		try {
			context.unbindService(serviceConnection);
		} catch (Exception e) {
			LogUtil.error(TAG, "unbindServiceLocked " + e.getMessage());
			e.printStackTrace();
		}
		serviceConnection = null;
		service = null;
	}

	/**
	 * Reads a system property through reflection on the hidden SystemProperties class; any
	 * failure, such as the class or method being absent, returns defaultValue.
	 */
	private static String getSystemProperty(String key, String defaultValue) {
		String str = null;
		try {
			Class<?> sclass = Class.forName("android.os.SystemProperties");
			Method method = sclass.getDeclaredMethod("get", String.class,
					String.class);
			str = (String) method.invoke(null, key, defaultValue);
		} catch (Exception e) {
			str = defaultValue;
		}
		return str;
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Compares the dotted versions part by part, over the service's parts; a larger service part
	 * at any position means incompatible. For example, service 1.3.0 against SDK 1.2.0 fails at
	 * the second part, while 1.2.0 against 1.3.0 passes. A service version with more parts than
	 * the SDK's, or with a non-numeric part, throws and counts as incompatible.
	 */
	private boolean isSdkCompatible(String serviceVersion, String sdkVersion) {
		try {
			String[] serviceParts = serviceVersion.split("\\.");
			String[] sdkParts = sdkVersion.split("\\.");
			for (int i = 0; i < serviceParts.length; i++) {
				if (Integer.parseInt(serviceParts[i]) > Integer.parseInt(sdkParts[i])) {
					return false;
				}
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "isSDKCompatable failed:" + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Reuses any existing connection object. true only means bindService did not throw; the real
	 * result arrives later in ServiceConnectionImpl.
	 */
	private boolean bindServiceLocked() {
		try {
			if (serviceConnection == null) {
				serviceConnection = new ServiceConnectionImpl();
			}
			ComponentName component = new ComponentName(
					"com.szzt.sdk.device.server",
					"com.szzt.sdk.device.server.DeviceManagerService");
			Intent service = new Intent();
			service.setComponent(component);
			context.bindService(service, serviceConnection,
					Context.BIND_AUTO_CREATE);
			return true;
		} catch (Exception e) {
			LogUtil.error(TAG, "bindServiceLocked " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	private boolean bindServiceSync() {
		synchronized (this) {
			return bindServiceLocked();
		}
	}

	@Override
	public int connect(DeviceManagerBase.ConnectionCallback callback) {
		synchronized (this) {
			// Already connected: returns 0 without replacing the stored callback.
			if (service != null)
				return 0;
			if (!isServerInstalled()) {
				showToast("Service APP is not exist!");
				return -1;
			}
			this.callback = callback;
			// The handler must exist before binding, because onServiceConnected posts to it.
			ensureHandler();
			boolean succeed = bindServiceLocked();
			if (!succeed)
				showToast("Bind Service Error!");
			// 0 only means that binding was requested; the outcome arrives through
			// callback.onConnectionStatus.
			return succeed ? 0 : -1;

		}
	}

	/**
	 * Maps a device type to the permission that grants it. Types 5 and 23 accept any one of five
	 * PIN permissions, and 18 and 24 share the barcode permission. Types with no case, such as 4,
	 * 6, 7, 15 and 21, are refused.
	 */
	private boolean checkPermission(int deviceType) {
		String pkgName = context.getPackageName();
		try {
			if (grantedTypes != null) {
				if (grantedTypes.contains(deviceType)) {
					return true;
				}
			}
			PackageManager pm = context.getPackageManager();
			switch (deviceType) {
			case 0:
				return pm.checkPermission("android.permission.CLOUDPOS_CONTACTLESS_CARD", pkgName)
						== PackageManager.PERMISSION_GRANTED;
			case 1:
				return pm.checkPermission("android.permission.CLOUDPOS_MSR",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			case 2:
				return pm.checkPermission("android.permission.CLOUDPOS_PRINTER",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			case 3:
				return pm.checkPermission("android.permission.CLOUDPOS_SMARTCARD",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			case 5:
			case 23:
				return pm.checkPermission(
						"android.permission.CLOUDPOS_PIN_GET_PIN_BLOCK", pkgName) == PackageManager.PERMISSION_GRANTED
						|| pm.checkPermission("android.permission.CLOUDPOS_PIN_MAC",
						pkgName) == PackageManager.PERMISSION_GRANTED
						|| pm.checkPermission(
						"android.permission.CLOUDPOS_PIN_ENCRYPT_DATA", pkgName) == PackageManager.PERMISSION_GRANTED
						|| pm.checkPermission(
						"android.permission.CLOUDPOS_PIN_UPDATE_USER_KEY", pkgName) == PackageManager.PERMISSION_GRANTED
						|| pm.checkPermission(
						"android.permission.CLOUDPOS_PIN_UPDATE_MASTER_KEY", pkgName) == PackageManager.PERMISSION_GRANTED;
			case 8:
				return pm.checkPermission("android.permission.CLOUDPOS_IDCARD",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			case 9:
				return pm.checkPermission("android.permission.CLOUDPOS_LED", pkgName) == PackageManager.PERMISSION_GRANTED;
			case 10:
				return pm.checkPermission("android.permission.CLOUDPOS_SERIAL",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			case 11:
				return pm.checkPermission("android.permission.CLOUDPOS_NET",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			case 12:
				return pm.checkPermission("android.permission.CLOUDPOS_FILESYSTEM",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			case 13:
				return pm.checkPermission("android.permission.CLOUDPOS_PASSBOOKPRINTER",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			case 14:
				return pm.checkPermission("android.permission.CLOUDPOS_EXTERNALCARD",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			case 16:
				return pm.checkPermission("android.permission.CLOUDPOS_CASH",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			case 17:
				return pm.checkPermission("android.permission.CLOUDPOS_FINGERPRINT",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			case 18:
			case 24:
				return pm.checkPermission("android.permission.CLOUDPOS_BARCODE",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			case 19:
				return pm.checkPermission("android.permission.CLOUDPOS_CASH_BASE",
						pkgName) == PackageManager.PERMISSION_GRANTED;
            case 20:
                return pm.checkPermission("android.permission.CLOUDPOS_DISPLAY", pkgName)
                        == PackageManager.PERMISSION_GRANTED;
			case 22:
				return pm.checkPermission("android.permission.CLOUDPOS_BEEP",
						pkgName) == PackageManager.PERMISSION_GRANTED;
			default:
				return false;
			}
		} catch (Exception e) {
			String msg = "checkPermissions failed: " + pkgName + ":"
					+ PosBase.deviceTypeNames[deviceType] + " " + e.getMessage();
			LogUtil.error(TAG, msg);
			return false;
		}
	}

	/**
	 * The checks run in this order: server installed, type within 0..24, type in the supported
	 * list, permission, then a live service under the monitor. A missing permission throws
	 * SecurityException; every other failure returns null.
	 */
	@Override
	public PosBase[] getDeviceByType(int deviceType) {
        /*
         * check service
         */
		if (!serverAvailable) {
			return null;
		}

        /*
         * check device index
         */
		if (deviceType <= -1
				|| deviceType >= 25) {
			LogUtil.error(TAG, "No device type :" + deviceType);
			return null;
		}

		LogUtil.info(TAG, "getDeviceByType deviceType-->"
				+ PosBase.deviceTypeNames[deviceType]);

        /*
         * check device type
         */
		if (!isDeviceTypeSupported(deviceType)) {
			LogUtil.error(TAG, "Device type not supported:" + deviceType);
			return null;
		}

        /*
         * check access permission
         */
		if (!checkPermission(deviceType)) {
			String msg = String
					.format("Calling pkg:%s has no permission to access device:%s",
							context.getPackageName(), PosBase.deviceTypeNames[deviceType]);
			LogUtil.error(TAG, msg);
			throw new SecurityException(msg);
		}
		synchronized (DeviceManager.this) {
			if (service == null) {
				LogUtil.error(TAG, "Service is not connected");
				return null;
			}

			// The first request for a type creates and caches one device; later requests return
			// that same object plus any plugged devices not yet in the set. For example, two calls
			// for type 16 both return an array holding the same CashDeviceImpl.
			Integer key = new Integer(deviceType);
			HashSet<PosBase> devs = accessedDevices.get(key);
			if (devs == null) {
				devs = new HashSet<PosBase>();
				accessedDevices.put(key, devs);
			}

			if (devs.isEmpty()) {
				LogUtil.debug(TAG, "Not any "
						+ PosBase.deviceTypeNames[deviceType]
								+ "device is accessed before");
				// The device constructor calls getCposBinder while the monitor is held, so
				// onServiceDisconnected cannot clear service partway through.
				PosBase newAccessed = createDevice(deviceType);
				devs.add(newAccessed);
			} else {

				/*
				 * maintain pluged device , add newly pluggedin device back
				 */
				HashSet<PosBase> pluggedDevs = pluggedDevices
						.get(key);
				if (pluggedDevs != null) {
					for (PosBase pd : pluggedDevs) {
						if (!devs.contains(pd)) {
							LogUtil.debug(TAG, "add a newly pluggedin device:"
									+ PosBase.deviceTypeNames[deviceType]);
							devs.add(pd);
						}
					}
				}
			}

			if (devs.size() == 0) {
				LogUtil.debug(TAG, "not any "
						+ PosBase.deviceTypeNames[deviceType]
						+ " exists");
				return null;
			}

			// Array order follows HashSet iteration and is not guaranteed to match between calls.
			PosBase[] devices = new PosBase[devs.size()];
			int idx = 0;
			for (PosBase dev : devs) {
				devices[idx++] = dev;
			}

			return devices;
		}
	}

	/**
	 * Types 1 and 14 share MagStripeAdapter, and 5 and 23 share PinPadAdapter; each adapter is
	 * told its type. An unlisted type yields null.
	 */
	private PosBase createDevice(int deviceType) {
		switch (deviceType) {
		case 0:
			return new ContactlessCardImpl(this);
		case 1:
			return new MagStripeAdapter(this, deviceType);
		case 2:
			return new PrinterAdapter(this);
		case 3:
			return new SmartCardAdapter(this);
		case 5:
		case 23:
			return new PinPadAdapter(this, deviceType);
		case 8:
			return new IdCardAdapter(this);
		case 9:
			return new LedAdapter(this);
		case 10:
			return new SerialAdapter(this);
		case 11:
			return new NetAdapter(this);
		case 12:
			return new FileSystemDeviceImpl(this);
		case 13:
			return new PassbookPrinterAdapter(this);
		case 14:
			return new MagStripeAdapter(this, deviceType);
		case 16:
			return new CashDeviceImpl(this);
		case 17:
			return new FingerprintDeviceImpl(this);
		case 18:
			return new BarcodeDeviceImpl(this);
		case 19:
			return new CashBaseDeviceImpl(this);
        case 20:
            return new SecondaryDisplayAdapter(this);
		case 22:
			return new BeepDeviceImpl(this);
		case 24:
			return new ExtBarcodeDeviceImpl(this);

		default:
			break;
		}
		return null;

	}

	/**
	 * Returns the service's binder for a type, or null after a RemoteException. Other exceptions,
	 * such as one from a null service, propagate to the device constructor.
	 */
	public IBinder getCposBinder(int deviceType) {
		try {
			LogUtil.info(TAG, "deviceType:" + deviceType);
			return service.getDevice(deviceType);
		} catch (RemoteException e) {
			LogUtil.error(TAG, "getCposImpl error for device: "
					+ PosBase.deviceTypeNames[deviceType] + " " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	public int[] getSupportedDeviceTypes() {
		// The property holds comma-separated type ids; for example, "0,2,16" gives {0, 2, 16}.
		// When the property is missing or blank, the built-in list is used and the model is only
		// logged.
		String devices = getSystemProperty("cpos.supported.devices", null);
		if (devices == null || "".equals(devices.trim())) {
			String model = Build.MODEL;
			LogUtil.verbose(TAG, "model=" + model);
			devices = "0,1,2,3,5,8,9,18,17,10,16,12,13,11,19,14,20,21,22,23,24";
		}

		String[] types = devices.split(",");
		// A property made only of commas splits into no entries and yields null.
		if (types.length == 0)
			return null;

		int[] typeIds = new int[types.length];
		for (int i = 0; i < types.length; i++) {
			// Entries must be bare integers; " 2" or "a" throws NumberFormatException to the
			// caller.
			typeIds[i] = Integer.parseInt(types[i]);
		}

		return typeIds;
	}

	/**
	 * Re-reads the property on every call and scans it linearly; a null list means no type is
	 * supported.
	 */
	public boolean isDeviceTypeSupported(int deviceType) {
		int[] supportedDeviceTypes = getSupportedDeviceTypes();
		if (supportedDeviceTypes == null)
			return false;
		for (int sdt : supportedDeviceTypes) {
			if (sdt == deviceType)
				return true;
		}
		return false;
	}

}
