package app.device.reader;

import app.device.PosBase;

public abstract class SmartCardDevice extends PosBase {
	protected SmartCardDevice() {
		// Type 3 selects the smartcard permission and the service binder.
		deviceType = 3;
	}

	public interface SmartCardListener {

		/**
		 * 事件回调
		 * 
		 * @param event
		 *            事件类型
		 * @param err
		 *            事件状态
		 */
		void onEvent(int event, int err);
	}

}
