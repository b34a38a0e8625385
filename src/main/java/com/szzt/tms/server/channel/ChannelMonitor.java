/*
 * Declares a Binder interface with the standard AIDL stub and proxy split. asInterface returns
 * null for a null binder, the local object when the binder was registered under the descriptor in
 * this process, and otherwise wraps the remote binder in a proxy.
 */
package com.szzt.tms.server.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ChannelMonitor extends IInterface {
    static abstract class ChannelMonitorStub extends Binder implements ChannelMonitor {
        private static final String DESCRIPTOR = "com.szzt.tms.server.channel.IChannelMonitor";

        public ChannelMonitorStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ChannelMonitor asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof ChannelMonitor) {
                return (ChannelMonitor) localInterface;
            }
            return new ChannelMonitorProxy(binder);
        }

        private static class ChannelMonitorProxy implements ChannelMonitor {
            private IBinder remote;

            /**
             * The proxy only keeps the remote binder and returns it from asBinder; the interface
             * declares no calls to forward.
             */
            ChannelMonitorProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
