/*
 * STAND-IN for the POS terminal's contactless card reader (device type 0) inside the device service stand-in
 * (DeviceService), for Robolectric runs only; not the real reader. A run gives it a card (present) and the
 * answers to the card's APDUs (respond); startDetection then reports the card with its info bytes (type,
 * subtype, status, data), the card listener gets event 0 with status 0 (or the given failure status when no
 * card is there), sendCommand returns the card's ATR and each transmit returns the next answer. It keeps the
 * APDUs it was sent.
 */
package device;

import android.os.RemoteException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class ContactlessReader extends LocalBinder
        implements app.device.aidl.IContactlessCardService, app.sdk.device.api.aidl.IContactlessService {

    /** Status the card listener gets when no card is presented before it is set. */
    public volatile int noCardStatus = -1;
    public final List<byte[]> sent = new ArrayList<>();
    public volatile boolean open;
    public volatile int closeCalls;

    private final Deque<byte[]> answers = new ArrayDeque<>();
    private volatile byte[] info;
    private volatile byte[] atr;
    private volatile int cardType;

    /**
     * A card in the field: its type, subtype, status and data bytes as the reader reports them, its ATR,
     * and the type number getCardState returns.
     */
    public void present(byte type, byte subType, byte status, byte[] data, byte[] atr, int cardType) {
        byte[] event = new byte[3 + data.length];
        event[0] = type;
        event[1] = subType;
        event[2] = status;
        System.arraycopy(data, 0, event, 3, data.length);
        this.info = event;
        this.atr = atr;
        this.cardType = cardType;
    }

    public void respond(byte[] answer) {
        synchronized (answers) {
            answers.add(answer);
        }
    }

    @Override
    public int open() {
        open = true;
        return 0;
    }

    @Override
    public int close() {
        open = false;
        closeCalls++;
        return 0;
    }

    @Override
    public int startDetection(app.device.aidl.ICardEventCallback callback) throws RemoteException {
        open = true;
        if (info != null) {
            callback.onCardEvent(info[0], info);
        }
        return 0;
    }

    @Override
    public void setListener(int slot, int mode, int timeout, app.device.aidl.ICardListener listener) throws RemoteException {
        listener.onEvent(0, info != null ? 0 : noCardStatus);
    }

    @Override
    public int sendCommand(byte[] command) {
        if (atr == null) {
            return -1;
        }
        System.arraycopy(atr, 0, command, 0, atr.length);
        return atr.length;
    }

    @Override
    public int getCardState(int[] event, int[] cardType) {
        if (event != null && event.length > 0) {
            event[0] = info != null ? 0 : -1;
        }
        if (cardType != null && cardType.length > 0) {
            cardType[0] = this.cardType;
        }
        return this.cardType;
    }

    @Override
    public int transmitApdu(int slot, int apduLength, byte[] apdu) {
        return exchange(apduLength, apdu);
    }

    @Override
    public int transmitRaw(int slot, int apduLength, byte[] apdu) {
        return exchange(apduLength, apdu);
    }

    /** Keeps the command and writes the next answer over it. */
    private int exchange(int length, byte[] apdu) {
        synchronized (answers) {
            sent.add(Arrays.copyOf(apdu, length));
            byte[] answer = answers.poll();
            if (answer == null) {
                return -1;
            }
            System.arraycopy(answer, 0, apdu, 0, answer.length);
            return answer.length;
        }
    }
}
