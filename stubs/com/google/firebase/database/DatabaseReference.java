// Stand-in for the Firebase Realtime Database SDK: a location in the in-memory database. Writes
// apply at once; their Task completes on the main looper after the listeners have been told.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime = -1;

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, join("", path));
    }

    private static String join(String a, String b) {
        StringBuilder sb = new StringBuilder(a);
        for (String s : Nodes.split(b)) sb.append(sb.length() == 0 ? "" : "/").append(s);
        return sb.toString();
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(db, join(this.path, path));
    }

    /** A child with a new key: 8 characters of time in ms, then 12 random ones (sortable by time). */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            // same millisecond: count up the random part so keys stay unique and in order
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        } else {
            for (int i = 0; i < lastRandom.length; i++) lastRandom[i] = RANDOM.nextInt(64);
        }
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) id[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> setValue(Object value) {
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("", value);
        return updateChildren(update);
    }

    /** Each key is a path relative to this location ("a/b"); a null value removes it. */
    public Task<Void> updateChildren(Map<String, ?> update) {
        long now = System.currentTimeMillis();
        Map<String, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, ?> e : update.entrySet())
            nodes.put(join(path, e.getKey()), Nodes.normalize(e.getValue(), now));
        return db.write(nodes);
    }

    public void runTransaction(Transaction.Handler handler) {
        db.transaction(this, handler);
    }

    /** The database URL (no trailing slash) and the path, e.g. "https://host/event_type/event_type_1". */
    @Override
    public String toString() {
        return db.url + (path.isEmpty() ? "" : "/" + path);
    }
}
