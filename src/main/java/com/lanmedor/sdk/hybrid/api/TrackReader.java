/*
 * Shares one lazily created reader that gets the stripe device from PosAppDetector and reads it
 * asynchronously. Tracks 1 to 3 go as strings to a success callback, and int error codes go to a
 * failure callback.
 */
package com.lanmedor.sdk.hybrid.api;

import app.device.core.DataCallback;
import app.device.core.MsrBase;

public class TrackReader {
    private static volatile TrackReader instance;
    private MsrBase device;

    public static TrackReader getInstance() {
        if (instance == null) {
            synchronized (TrackReader.class) {
                if (instance == null)
                    instance = new TrackReader();
            }
        }
        return instance;
    }

    private String decodeTrack(byte[] rawTrack) {

        // A null track becomes 'no track info'. Otherwise the bytes are decoded with the default
        // charset after the trailing zeros are cut.
        return rawTrack == null ? "no track info" : new String(trimTrailingZeros(rawTrack));
    }

    private byte[] trimTrailingZeros(byte[] data) {
        if (data == null)
            return null;
        // For example, {0x3B, 0x31, 0, 0} stops at index 1 and copies 2 bytes.
        int idx = data.length - 1;
        for (; idx >= 0; idx--) {
            if (data[idx] != 0)
                break;
        }
        // An all-zero track keeps its first byte; an empty one stays empty
        if (idx < 0 && data.length > 0)
            idx = 0;
        byte[] result = new byte[idx + 1];
        System.arraycopy(data, 0, result, 0, idx + 1);
        return result;
    }

    public void stopReading() {
        if (device != null)
            device.stop();
    }

    void readCard(final ResultCallback successCallback, final ResultCallback failureCallback) {
        // The device is fetched again on every read. If it is null, neither callback fires.
        device = PosAppDetector.getMagStripeReader();
        if (device != null)
            if (device.getStatus() >= 0)
                device.readAsync(60000, new DataCallback() {
                    @Override
                    public void onResult(int errorCode) {
                        if (errorCode == 0) {
                            // Blocks 0 to 2 hold tracks 1 to 3. A null track 2 reports -1000,
                            // while null tracks 1 and 3 still pass.
                            final byte[] track1 = device.readBlock(0);
                            final byte[] track2 = device.readBlock(1);
                            final byte[] track3 = device.readBlock(2);
                            if (track2 == null)
                                failureCallback.onResult(-1000);
                            else {
                                String track1Str = decodeTrack(track1);
                                String track2Str = decodeTrack(track2);
                                String track3Str = decodeTrack(track3);
                                successCallback.onResult(track1Str, track2Str, track3Str);
                                stopReading();
                            }
                        } else
                            failureCallback.onResult(errorCode);

                    }


                });
            else
                failureCallback.onResult(-2000);

    }
}
