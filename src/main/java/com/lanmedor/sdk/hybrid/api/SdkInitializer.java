package com.lanmedor.sdk.hybrid.api;

import app.device.scanner.BarcodeReaderBase;

public class SdkInitializer {

    /**
     * Reads the barcode reader from PosAppDetector, so detectPosType must have run first.
     */
    SdkInitializer() {
        BarcodeReaderBase codeReader = PosAppDetector.getBarcodeReader();

    }

}
