package app.pos.adapter;

import android.graphics.Bitmap;

import app.device.PosBase;
import app.pos.adapter.device.aidl.PrintData;

public abstract class PrintBase extends PosBase {
    public PrintBase() {
        // Printer subclasses look up their binder by this value, 2, after this constructor
        // returns.
        deviceType = 2;
    }

    // abstract method that child class should implement
    /**
     * 设置打印参数
     */
    public abstract int setParam(int item, int value);

    /**
     * 进行打印
     * @param requestData 打印数据
     */
    public abstract int printData(PrintData requestData);

    /**
     * PrinterAdapter returns -102 for a null bitmap.
     */
    public abstract int printBitmap(Bitmap bitmap);

    /**
     * 启动打印
     */
    public abstract int startPrint();
}
