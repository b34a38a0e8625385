/*
 * Captures PosAppDetector's status device once at construction and reports its status, or -1 when
 * it is absent or its state is negative.
 */
package com.lanmedor.sdk.hybrid.api;

import android.os.Handler;
import android.os.Looper;

import app.pos.sdk.device.PrinterBase;

class ReaderMonitor {
    private PrinterBase statusSource;

    ReaderMonitor() {
        Handler handler = new Handler(Looper.getMainLooper());
        statusSource = PosAppDetector.getStatusSource();
    }

    int getStatus() {
        return statusSource != null && statusSource.getState() >= 0 ? statusSource.getStatus() : -1;
    }


}
