/*
 * Abstract contactless reader whose constructor sets device type 0. It declares the card
 * operations, the event listener interface and the CardInfo holder that is filled from detection
 * events.
 */
package app.device.reader;

import app.device.PosBase;

public abstract class ContactlessCardDevice extends PosBase {
	public ContactlessCardDevice() {
		deviceType = 0;
	}

    public abstract int transmitApdu(int slot, int cmdLen, byte[] cmd);

    public abstract int sendCommand(byte[] cmd);

    public abstract void setCardListener(int timeout, CardListener listener);

    public abstract int transmitRaw(int slot, int cmdLen, byte[] cmd);

    public abstract CardInfo getCardInfo();

    public abstract int getCardState();

    public abstract int startDetection();

    public interface CardListener {
         void onCardEvent(int event, int err);
    }

	/**
	 * ContactlessCardImpl fills these from the first three bytes of an event payload and puts the
	 * remaining bytes in cardData.
	 */
	public static class CardInfo {
         public byte[] cardData;
         public byte cardStatus;
         public byte cardType;
         public byte cardSubType;
	}
}
