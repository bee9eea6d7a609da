// Stand-in for the Firebase Realtime Database SDK: the server-timestamp placeholder, replaced by
// the write time in epoch milliseconds when written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
