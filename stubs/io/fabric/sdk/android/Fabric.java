// Stand-in for the Fabric SDK: nothing to start, the kits here work without it.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
