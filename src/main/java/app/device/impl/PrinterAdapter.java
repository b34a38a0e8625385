/*
 * Forwards printer operations to a remote PrinterService obtained from DeviceManager, and most
 * methods map any exception to -1. A closed flag, cleared by startPrint and set by close, lets
 * getStatus answer without a remote call. Bitmaps are printed by writing them to a file and
 * passing that file's path to the service.
 */
package app.device.impl;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import app.pos.adapter.device.aidl.PrintData;
import app.pos.adapter.device.aidl.PrinterService;
import app.pos.adapter.PrintBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PrinterAdapter extends PrintBase{
    private PrinterService printer = null;
    private String tag = "CPos"+PrinterAdapter.class.getSimpleName();
    public PrinterAdapter(DeviceManager holder) {
        // deviceType is already 2 here, because the PrintBase constructor runs before this body.
        printer = PrinterService.Stub.asInterface(holder.getCposBinder(deviceType));
    }

    @Override
    public int close() {
        try {
            closed = true;
            return printer.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getStatus() {
        // 242 is reported while closed, 240 when the service call fails
        if (closed){
            return 242;
        }
        try {
            return printer.getStatus();
        }catch (Exception e){
            e.printStackTrace();
            return 240;
        }
    }

    @Override
    public int setParam(int item, int value) {

        try {
            return printer.setParam(item,value);
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int printData(PrintData requestData) {
        try {
            return printer.printData(requestData);
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int printBitmap(Bitmap bitmap) {
        int ret = -1;
        // A null bitmap returns -102 without touching the file or the service.
        if (bitmap==null){
            return -102;
        }
        try {
            String PATH = Environment.getExternalStorageDirectory() + "/.print.bmp";
            File file = new File(PATH);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream opened without append truncates, so each call overwrites the file
            // left by the previous one.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Log.e("resizeImage", "resizeImage-->" + bitmap.getWidth() + "--->" + bitmap.getHeight());
            // The bitmap is compressed as JPEG at full quality into memory, then written to the
            // file in one piece.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            fileOutputStream.write(baos.toByteArray());
            fileOutputStream.close();
            // The service receives the path as the default-charset bytes of the string, not the
            // image data itself.
            return printer.printFile(file.getPath().getBytes());
        }catch (Exception e){
            e.printStackTrace();;
        }
        return ret;
    }


    @Override
    public int startPrint() {
        try {
            // The flag is cleared before the remote call, so getStatus queries the service again
            // even if starting fails.
            closed = false;
            return printer.startPrint();
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }
}
