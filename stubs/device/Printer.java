/*
 * STAND-IN for the POS terminal's receipt printer (device type 2) inside the device service stand-in
 * (DeviceService), for Robolectric runs only; not the real printer. It keeps what it was sent: each printFile
 * copies the image file the app names into a file of its own (printed), and printData ends the job through
 * the app's callback. fault(status) makes the next jobs fail: printData answers with a negative code and
 * getStatus reports that status (0 out of paper, 3 overheated, 4 low voltage, 5 paper jam, ...); status 1 is
 * ready.
 */
package device;

import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Printer extends LocalBinder
        implements app.pos.adapter.device.aidl.PrinterService, app.pos.sdk.device.aidl.IChipReader {

    public static final int READY = 1;

    /** Copies of the image files the app sent, in order. */
    public final List<File> printed = new ArrayList<>();
    /** The last value set per parameter item. */
    public final Map<Integer, Integer> params = new LinkedHashMap<>();
    public volatile int jobs;
    public volatile int startCalls;
    public volatile int closeCalls;
    public volatile boolean open;
    private volatile int status = READY;

    public void fault(int status) {
        this.status = status;
    }

    public void clearFault() {
        status = READY;
    }

    @Override
    public int startPrint() {
        startCalls++;
        open = true;
        return 0;
    }

    @Override
    public int open() {
        return startPrint();
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getState() {
        return status;
    }

    @Override
    public int setParam(int item, int value) {
        params.put(item, value);
        return 0;
    }

    @Override
    public int printFile(byte[] path) {
        try {
            File copy = File.createTempFile("device-printer-", ".jpg");
            copy.deleteOnExit();
            Files.copy(new File(new String(path)).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            printed.add(copy);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public int printData(app.pos.adapter.device.aidl.PrintData callback) throws RemoteException {
        jobs++;
        callback.onNotify(status == READY ? 0 : -1);
        return 0;
    }

    @Override
    public int close() {
        closeCalls++;
        open = false;
        return 0;
    }
}
