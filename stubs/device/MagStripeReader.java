/*
 * STAND-IN for the POS terminal's magnetic stripe reader (device type 1, and the external card reader, type 14)
 * inside the device service stand-in (DeviceService), for Robolectric runs only; not the real reader. A run
 * gives it a swipe (swipe: the three tracks) or a failed read (fail: the code readAsync reports); a pending
 * readAsync gets it as soon as it is given, else the next readAsync does. read(track) returns the track's
 * bytes. It counts opens and closes.
 */
package device;

import android.os.RemoteException;

import java.nio.charset.StandardCharsets;

public class MagStripeReader extends LocalBinder implements app.pos.adapter.device.aidl.MagStripeStub,
        app.pos.adapter.device.aidl.SmartReaderService, app.pos.sdk.device.aidl.IMStripeCardReader,
        app.pos.sdk.device.aidl.ICardReader {

    public volatile int openCalls;
    public volatile int closeCalls;
    /** What open returns. */
    public volatile int openResult = 0;

    private final byte[][] tracks = new byte[3][];
    private Integer result;
    private app.pos.sdk.device.aidl.IMReaderListener pending;
    private app.pos.sdk.device.aidl.IMStripeCardNotify swipeNotify;
    private app.pos.adapter.device.aidl.MagStripeCallback swipeCallback;

    /** A card swiped with these tracks (null for a missing track). */
    public void swipe(String track1, String track2, String track3) throws RemoteException {
        synchronized (this) {
            String[] given = {track1, track2, track3};
            for (int i = 0; i < 3; i++) {
                tracks[i] = given[i] == null ? null : given[i].getBytes(StandardCharsets.US_ASCII);
            }
            if (swipeNotify != null) {
                swipeNotify.magStripeCardNotify();
            }
            if (swipeCallback != null) {
                swipeCallback.cardNotify();
            }
        }
        deliver(0);
    }

    /** A read that ends with this code. */
    public void fail(int code) throws RemoteException {
        deliver(code);
    }

    private void deliver(int code) throws RemoteException {
        app.pos.sdk.device.aidl.IMReaderListener listener;
        synchronized (this) {
            listener = pending;
            pending = null;
            if (listener == null) {
                result = code;
                return;
            }
        }
        listener.onRead(code);
    }

    @Override
    public int open(app.pos.sdk.device.aidl.IMStripeCardNotify notify) {
        openCalls++;
        swipeNotify = notify;
        return openResult;
    }

    @Override
    public int open(app.pos.adapter.device.aidl.MagStripeCallback notify) {
        openCalls++;
        swipeCallback = notify;
        return openResult;
    }

    @Override
    public int open(app.pos.sdk.device.aidl.IMReaderWithNotify notify) {
        openCalls++;
        return openResult;
    }

    @Override
    public void readAsync(int timeout, app.pos.sdk.device.aidl.IMReaderListener listener) throws RemoteException {
        Integer given;
        synchronized (this) {
            given = result;
            result = null;
            if (given == null) {
                pending = listener;
                return;
            }
        }
        listener.onRead(given);
    }

    @Override
    public int read(int track, byte[] buffer) {
        byte[] data;
        synchronized (this) {
            data = track >= 0 && track < 3 ? tracks[track] : null;
        }
        if (data == null) {
            return 0;
        }
        System.arraycopy(data, 0, buffer, 0, data.length);
        return data.length;
    }

    @Override
    public int close() {
        closeCalls++;
        return 0;
    }
}
