// Stand-in for the IronSource SDK: offerwall settings. With client-side callbacks on, credits are
// reported to the app's OfferwallListener.
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {

    private static final SupersonicConfig CONFIG = new SupersonicConfig();

    private boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    public void setClientSideCallbacks(boolean enabled) {
        clientSideCallbacks = enabled;
    }

    public boolean isClientSideCallbacks() {
        return clientSideCallbacks;
    }
}
