// Stand-in for the Firebase core SDK: the process has one (default) app from the start, as the
// real SDK initialises it before Application.onCreate.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {

    private static final List<FirebaseApp> APPS = Collections.singletonList(new FirebaseApp());

    private FirebaseApp() {
    }

    public static List<FirebaseApp> getApps(Context context) {
        return APPS;
    }
}
