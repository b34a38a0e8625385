/*
 * Contactless card reader backed by the remote service that DeviceManager returns for type 0. Most
 * operations forward to that service and turn any exception into -1. startDetection registers a
 * binder callback that parses each event payload into cardInfo under the instance monitor and
 * wakes waiters with notifyAll; getCardInfo reads cardInfo under the same monitor. setCardListener
 * instead relays raw events to the caller's listener on the main thread.
 */
package app.device.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import app.device.aidl.ICardEventCallback;
import app.device.aidl.ICardListener;
import app.device.aidl.IContactlessCardService;
import app.device.reader.ContactlessCardDevice;

public class ContactlessCardImpl extends ContactlessCardDevice {
	/**
	 * Latest parsed card, replaced only by events whose payload is longer than three bytes;
	 * guarded by the instance monitor.
	 */
	private CardInfo cardInfo;
	private int lastEvent = -1;
	/**
	 * Created on the first startDetection and reused by later calls, so the service is always
	 * handed the same callback object.
	 */
	private CardEventCallback eventCallback = null;
	private IContactlessCardService cardService;
	/**
	 * Main-looper handler that delivers setCardListener events on the main thread.
	 */
	private Handler handler;
	private String tag = "CPos"
			+ ContactlessCardImpl.class.getSimpleName();

	public ContactlessCardImpl(DeviceManager manager) {
		this.handler = new Handler(Looper.getMainLooper());
		// deviceType is already 0 here, because ContactlessCardDevice's constructor runs before
		// this body.
		cardService = IContactlessCardService.Stub.asInterface(manager
				.getCposBinder(deviceType));
	}

	@Override
	public int close() {
		try {

			return cardService.close();
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public int open() {
		try {
			return cardService.open();
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public int transmitApdu(int slot, int apduLen, byte[] apdu) {
		try {

			return cardService.transmitApdu(slot, apduLen, apdu);
		} catch (Exception e) {

		}
		return -1;
	}


	@Override
	public int sendCommand(byte[] command) {
		try {
			return cardService.sendCommand(command);
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public void setCardListener(final int timeout, final CardListener listener) {
		try {
			// Each event is re-posted to the main thread, and the service gets 0 back at once,
			// before the listener has run.
			cardService.setListener(0, 1, timeout,
					new ICardListener.Stub() {

						@Override
						public int onEvent(final int event, final int status) {

							handler.post(new Runnable() {

								@Override
								public void run() {

									listener.onCardEvent(event, status);

								}
							});

							return 0;
						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int transmitRaw(int slot, int apduLen, byte[] apdu) {
		try {
			return cardService.transmitRaw(slot, apduLen, apdu);
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public CardInfo getCardInfo() {
		synchronized (this) {
			// When state is 242, null is returned even if an earlier event stored a card.
			if (state == 242) {
				return null;
			}

			return cardInfo;
		}
	}

	@Override
	public int getCardState() {
		// Single-element out arrays the service may fill; their contents are discarded and only
		// the return value is passed back.
		int[] eventSetting = new int[1];
		int[] cardTypeSetting = new int[1];
		try {
			return cardService.getCardState(eventSetting, cardTypeSetting);
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public int startDetection() {
		if (eventCallback == null)
			eventCallback = new CardEventCallback();

		try {

			// detecting is cleared before the request; state becomes 240 only when the service
			// accepts it with a non-negative result.
			detecting = false;
			int ret = cardService.startDetection(eventCallback);
			if (ret >= 0) {
				state = 240;
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, "" + e.getMessage());
		}
		return -1;
	}

	/**
	 * Binder callback that runs on a service thread. It holds the outer instance's monitor, so
	 * getCardInfo never sees a half-built CardInfo.
	 */
	private class CardEventCallback extends ICardEventCallback.Stub {

		@Override
		public int onCardEvent(int type, byte[] eventData) {

			synchronized (ContactlessCardImpl.this) {

				try {

					lastEvent = type;
					Log.e(tag, "mCardEvent:" + lastEvent);
					// Payload layout is byte 0 type, byte 1 subtype, byte 2 status, then card
					// data. A 7-byte payload gives 4 data bytes copied from offset 3; a payload of
					// three bytes or fewer keeps the previous cardInfo.
					if (eventData.length > 3) {
						cardInfo = new CardInfo();
						cardInfo.cardType = eventData[0];
						cardInfo.cardSubType = eventData[1];
						cardInfo.cardStatus = eventData[2];
						cardInfo.cardData = new byte[eventData.length - 3];
						System.arraycopy(eventData, 3, cardInfo.cardData, 0,
								cardInfo.cardData.length);

					}
					// Wakes any thread waiting on this instance's monitor for a new event.
					ContactlessCardImpl.this.notifyAll();

				} catch (Exception e) {
					// A null payload throws above and is only logged; the callback still returns
					// 0.
					Log.e(tag, " " + e.getMessage());
				}

			}

			return 0;

		}

	}

}
