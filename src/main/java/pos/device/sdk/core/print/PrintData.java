package pos.device.sdk.core.print;

/**
 * Print job of the terminal's printer; its result arrives through a Callback.
 */
public class PrintData {

    /**
     * Handed to PrintBase.printData; the printer calls onNotify(retCode) when the job ends, with a
     * negative code on a fault.
     */
    public abstract static class Callback extends app.pos.adapter.device.aidl.PrintData.Stub {
    }
}
