// Stand-in for Twitter Kit: initialisation, which must come before a TwitterAuthClient is made.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    private static volatile Twitter instance;

    private Twitter() {
    }

    public static void initialize(Context context) {
        if (instance == null)
            instance = new Twitter();
    }

    public static Twitter getInstance() {
        if (instance == null)
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        return instance;
    }
}
