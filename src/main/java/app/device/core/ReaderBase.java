package app.device.core;

import app.sdk.device.api.Device;

public abstract  class ReaderBase extends Device {


    /**
     * Listeners receive the raw event code together with one integer argument.
     */
    public interface EventListener {
        /**
         * Called when the reader reports an event.
         *
         * @param event event code
         * @param msg   extra value belonging to the event
         */
        void onEvent(int event, int msg);
    }

    /**
     * Protected, so only subclasses can construct it; sets device type 3.
     */
    protected ReaderBase() {
        deviceType = 3;
    }


}
