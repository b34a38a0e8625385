package app.device.core;

/**
 * Single-method callback, so a lambda can be used for asynchronous integer results.
 */
public interface DataCallback {

    /**
     * Receives a result value.
     *
     * @param data the result value
     */
    void onResult(int data);
}
