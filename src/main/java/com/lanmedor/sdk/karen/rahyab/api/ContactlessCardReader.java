/*
 * Wraps the primary contactless device taken from SDKManager and provides APDU exchange, power-on
 * and disconnect for SDKManager's static API. Until powerOn stores a reader, the APDU methods
 * return -999. Power-on is asynchronous: detection starts, then a card listener calls
 * onPowerOnResult, which logs card details, stores the ATR as hex and reports success or a failure
 * code.
 */
package com.lanmedor.sdk.karen.rahyab.api;

import android.util.Log;

import app.device.reader.ContactlessCardDevice;
import app.device.ui.HexFormat;

class ContactlessCardReader {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile ContactlessCardReader instance = null;
    /**
     * Hex card data from the last successful power-on; empty at first, and kept unchanged if
     * getCardInfo returns null.
     */
    private String atr = "";
    private ContactlessCardDevice reader;

    static ContactlessCardReader getInstance() {
        if (instance == null) {
            synchronized (ContactlessCardReader.class) {
                if (instance == null) {
                    instance = new ContactlessCardReader();
                }
            }
        }
        return instance;
    }

    int transmitApdu(int slot, int cmdLen, byte[] cmd) {
        // Returns the device result unchanged, or -999 when powerOn has not yet stored a reader.
        return reader != null ? reader.transmitApdu(slot, cmdLen, cmd) : -999;
    }

    int receiveApdu(int slot, int cmdLen, byte[] cmd) {
        // Delegates to transmitRaw, with the same -999 fallback.
        return reader != null ? reader.transmitRaw(slot, cmdLen, cmd) : -999;
    }

    void disconnect() {
        // Skips close while the device status is 242; SDKManager.disconnectReader checks the same
        // value before calling here.
        if (reader != null && reader.getStatus() != 242)
            reader.close();
    }

    /**
     * Replaces reader on every call. onStarted fires with no arguments once detection starts. The
     * listener later fires onPowerOnSuccess with no arguments, or onPowerOnFailed with an int
     * code; a negative startDetection result reports -2000 instead.
     */
    void powerOn(ResultCallback onStarted, ResultCallback onPowerOnSuccess, ResultCallback onPowerOnFailed) {
        reader = SDKManager.getReader();
        int ret = reader.startDetection();
        if (ret >= 0) {
            onStarted.onResult();
            reader.setCardListener(
                    60000, (event, resultCode) -> onPowerOnResult(onPowerOnSuccess, onPowerOnFailed, event, resultCode)
            );
        } else {
            onPowerOnFailed.onResult(-2000);
        }
    }

    private void onPowerOnResult(ResultCallback onPowerOnSuccess, ResultCallback onPowerOnFailed, int event, int resultCode) {
        if (resultCode == 0) {
            String hexResponse = "";
            // Buffer for sendCommand. A non-positive length leaves hexResponse empty, and the
            // response is only logged.
            byte[] response = new byte[256];
            int len = reader.sendCommand(response);
            if (len > 0) {
                hexResponse = HexFormat.toHexString(response, len);
            }
            Log.d("ContactlessCard","Power On ATR:" + hexResponse);

            // The card type only picks log text and changes nothing that is stored or reported;
            // unlisted values, including 0, log as A_CPU.
            int cardType = reader.getCardState();
            String cardLogTxt;
            switch (cardType) {
                case 1:
                    cardLogTxt = "Get Card Type: CLASSIC_MINI";
                    break;
                case 256:
                    cardLogTxt = "Get Card Type: B_CPU";
                    break;
                case 2:
                    cardLogTxt = "Get Card Type: CLASSIC_1K";
                    break;
                case 3:
                    cardLogTxt = "Get Card Type: CLASSIC_4K";
                    break;
                case 4:
                    cardLogTxt = "Get Card Type: UL_64";
                    break;
                case 5:
                    cardLogTxt = "Get Card Type: UL_192";
                    break;
                case 6:
                    cardLogTxt = "Get Card Type: MP_2K_SL1";
                    break;
                case 7:
                    cardLogTxt = "Get Card Type: MP_4K_SL1";
                    break;
                case 8:
                    cardLogTxt = "Get Card Type: MP_2K_SL2";
                    break;
                case 9:
                    cardLogTxt = "Get Card Type: MP_4K_SL2";
                    break;
                default:
                    cardLogTxt = "Get Card Type: A_CPU";
                    break;
            }
            Log.d("ContactlessCard",cardLogTxt);

            ContactlessCardDevice.CardInfo cardInfo = reader.getCardInfo();
            if (cardInfo != null) {
                atr = HexFormat.toHexString(cardInfo.cardData);
            }

            Log.d("ContactlessCard", (cardType == 0 || cardType == 256) ? "It is ContactlessCardReaderIOApdu" : ((cardType == 2 || cardType == 3) ? "It is ContactlessCardReaderIO_M1" : "It is non defined ContactlessCardReaderIOApdu"));
            // Success carries no arguments; callers read the result through getAtr.
            onPowerOnSuccess.onResult();
        } else {
            onPowerOnFailed.onResult(resultCode);
        }
    }

    String getAtr() {
        return atr;
    }

    int getStatus(){
        if (reader != null) return reader.getStatus();
        return -1;
    }
}
