/*
 * Wraps the remote cash-base service: the constructor fetches the type-19 binder from
 * DeviceServiceManager and turns it into a proxy.
 */
package app.sdk.device.impl;

import app.sdk.device.api.aidl.ICashBaseService;
import app.sdk.device.api.CashBaseExt;

public class CashBaseImpl extends CashBaseExt {

    private ICashBaseService service;

    public CashBaseImpl(DeviceServiceManager cposService) {
        service = ICashBaseService.Stub.asInterface(cposService.getDeviceBinder(deviceType));
    }


}
