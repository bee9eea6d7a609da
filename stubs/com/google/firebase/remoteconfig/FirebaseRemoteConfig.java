// Stand-in for Firebase Remote Config. There is no config server: fetch() reads the Java system
// properties named "firebase.remoteconfig.<key>" as the fetched values (every fetch, whatever the
// cache expiration), activate() makes them the active ones. Every value is kept as a string; a
// getter answers the active value, else the default, when it converts to its type (as the real
// SDK does), else the static default (false, 0, 0.0, "").
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final String PROPERTY_PREFIX = "firebase.remoteconfig.";
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched;
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public synchronized void setDefaults(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            defaults.put(e.getKey(), v instanceof byte[] ? new String((byte[]) v) : String.valueOf(v));
        }
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        Map<String, String> values = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PROPERTY_PREFIX))
                values.put(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
        }
        fetched = values;
        // The task is already complete when returned, where the real fetch finishes only after a
        // network request.
        return Tasks.forResult(null);
    }

    // True when fetched values were activated.
    public synchronized Task<Boolean> activate() {
        if (fetched == null)
            return Tasks.forResult(false);
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key))
            return active.get(key);
        if (defaults.containsKey(key))
            return defaults.get(key);
        return "";
    }

    public synchronized boolean getBoolean(String key) {
        for (String v : new String[]{active.get(key), defaults.get(key)}) {
            if (v != null && TRUE.matcher(v).matches())
                return true;
            if (v != null && FALSE.matcher(v).matches())
                return false;
        }
        return false;
    }

    public synchronized long getLong(String key) {
        for (String v : new String[]{active.get(key), defaults.get(key)}) {
            try {
                if (v != null)
                    return Long.valueOf(v);
            } catch (NumberFormatException ignored) {
            }
        }
        return 0L;
    }

    public synchronized double getDouble(String key) {
        for (String v : new String[]{active.get(key), defaults.get(key)}) {
            try {
                if (v != null)
                    return Double.valueOf(v);
            } catch (NumberFormatException ignored) {
            }
        }
        return 0.0;
    }
}
