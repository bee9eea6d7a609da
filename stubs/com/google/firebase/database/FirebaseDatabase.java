// Stand-in for the Firebase Realtime Database SDK: a small working in-memory database, one tree per
// database URL, guarded by one lock per database. When the system property
// "firebase.database.content" names a JSON file ({"<database url>": <tree>, ...}), each tree starts
// from it. Listener callbacks are delivered on Android's main looper, as the SDK does.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    static final String DEFAULT_URL = "https://default-database.example";
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();
    private static Map<?, ?> content;

    final String url;
    private final Object lock = new Object();
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    /** Not in the real SDK, for tests: where the rules deny writes / single reads (that path and below; null: none). */
    public String deniedWrites, deniedReads;

    private FirebaseDatabase(String url, Object tree) {
        this.url = url;
        this.root = Nodes.normalize(tree, System.currentTimeMillis());
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(DEFAULT_URL);
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        url = trim(url);
        FirebaseDatabase db = INSTANCES.get(url);
        if (db == null) {
            if (content == null) content = loadContent();
            Object tree = null;
            for (Map.Entry<?, ?> e : content.entrySet()) if (trim((String) e.getKey()).equals(url)) tree = e.getValue();
            db = new FirebaseDatabase(url, tree);
            INSTANCES.put(url, db);
        }
        return db;
    }

    private static String trim(String url) {
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }

    private static Map<?, ?> loadContent() {
        String file = System.getProperty("firebase.database.content");
        if (file == null || file.isEmpty()) return new HashMap<>();
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(file)), "UTF-8")) {
            Map<?, ?> m = new Gson().fromJson(r, Map.class);
            return m == null ? new HashMap<>() : m;
        } catch (Exception e) {
            throw new DatabaseException("Cannot read database content " + file, e);
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** No-op: the in-memory data never leaves the process. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** No-op: there is no server to connect to. */
    public void goOnline() {
    }

    /** No-op: there is no server to disconnect from. */
    public void goOffline() {
    }

    DataSnapshot read(Query q) {
        synchronized (lock) {
            return q.snapshotOf(root);
        }
    }

    static boolean under(String path, String denied) {
        return denied != null && (path.equals(denied) || path.startsWith(denied + "/"));
    }

    Task<Void> write(Map<String, Object> nodes) {
        for (String path : nodes.keySet())
            if (under(path, deniedWrites)) return Tasks.forException(new DatabaseException("Firebase Database error: Permission denied"));
        final List<Runnable> events = new ArrayList<>();
        synchronized (lock) {
            for (Map.Entry<String, Object> e : nodes.entrySet())
                root = Nodes.set(root, Nodes.split(e.getKey()), 0, e.getValue());
            for (Registration r : registrations) r.collect(root, events);
        }
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        Nodes.postToMain(new Runnable() {
            @Override
            public void run() {
                for (Runnable e : events) e.run();
                done.setResult(null);
            }
        });
        return done.getTask();
    }

    void transaction(DatabaseReference ref, final Transaction.Handler handler) {
        final List<Runnable> events = new ArrayList<>();
        final DataSnapshot result;
        synchronized (lock) {
            Transaction.Result r = handler.doTransaction(new MutableData(Nodes.get(root, ref.path)));
            root = Nodes.set(root, Nodes.split(ref.path), 0, r.node);
            for (Registration reg : registrations) reg.collect(root, events);
            result = ref.snapshotOf(root);
        }
        Nodes.postToMain(new Runnable() {
            @Override
            public void run() {
                for (Runnable e : events) e.run();
                handler.onComplete(null, true, result);
            }
        });
    }

    void register(Query q, ValueEventListener value, ChildEventListener child) {
        final Registration r = new Registration(q, value, child);
        final List<Runnable> events = new ArrayList<>();
        synchronized (lock) {
            registrations.add(r);
            r.collect(root, events);
        }
        Nodes.postToMain(new Runnable() {
            @Override
            public void run() {
                for (Runnable e : events) e.run();
            }
        });
    }

    void unregister(String path, Object listener) {
        synchronized (lock) {
            for (Registration r : new ArrayList<>(registrations))
                if (r.query.path.equals(path) && (r.value == listener || r.child == listener)) {
                    r.active = false;
                    registrations.remove(r);
                }
        }
    }

    /** A persistent listener; collect() queues the callbacks for what changed since it last looked. */
    private static class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        volatile boolean active = true;
        DataSnapshot last;

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }

        void collect(Object root, List<Runnable> events) {
            final DataSnapshot now = query.snapshotOf(root);
            DataSnapshot before = last;
            last = now;
            if (value != null) {
                if (before == null || !equal(before.node, now.node)) events.add(new Runnable() {
                    @Override
                    public void run() {
                        if (active) value.onDataChange(now);
                    }
                });
                return;
            }
            Map<String, DataSnapshot> old = children(before);
            Map<String, DataSnapshot> cur = children(now);
            for (final Map.Entry<String, DataSnapshot> e : old.entrySet())
                if (!cur.containsKey(e.getKey())) events.add(new Runnable() {
                    @Override
                    public void run() {
                        if (active) child.onChildRemoved(e.getValue());
                    }
                });
            String previous = null;
            for (final Map.Entry<String, DataSnapshot> e : cur.entrySet()) {
                final String prev = previous;
                final DataSnapshot was = old.get(e.getKey());
                if (was == null || !equal(was.node, e.getValue().node)) events.add(new Runnable() {
                    @Override
                    public void run() {
                        if (!active) return;
                        if (was == null) child.onChildAdded(e.getValue(), prev);
                        else child.onChildChanged(e.getValue(), prev);
                    }
                });
                previous = e.getKey();
            }
        }

        private static Map<String, DataSnapshot> children(DataSnapshot s) {
            Map<String, DataSnapshot> m = new LinkedHashMap<>();
            if (s != null) for (DataSnapshot c : s.getChildren()) m.put(c.getKey(), c);
            return m;
        }

        private static boolean equal(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }
    }
}
