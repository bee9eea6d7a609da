// Stand-in for the Firebase Realtime Database SDK: a query (ordering, range, limit) over a location
// of the in-memory database, with Firebase's ordering rules. Listeners are kept by the database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private static final int BY_DEFAULT = 0, BY_KEY = 1, BY_VALUE = 2, BY_CHILD = 3;

    final FirebaseDatabase db;
    final String path;
    private int index = BY_DEFAULT;
    private String childPath;
    private boolean hasStart, hasEnd;
    private Object start, end;
    private int limit;
    private boolean fromLast;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.index = index;
        q.childPath = childPath;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.start = start;
        q.end = end;
        q.limit = limit;
        q.fromLast = fromLast;
        return q;
    }

    /**
     * Each call replaces any earlier ordering without a check, where the real SDK throws
     * IllegalArgumentException when a query already has an orderBy call.
     */
    private Query order(int index, String childPath) {
        Query q = copy();
        q.index = index;
        q.childPath = childPath;
        return q;
    }

    public Query orderByChild(String path) {
        return order(BY_CHILD, path);
    }

    public Query orderByKey() {
        return order(BY_KEY, null);
    }

    public Query orderByValue() {
        return order(BY_VALUE, null);
    }

    /**
     * A second start or end bound silently replaces the first one here, where the real SDK throws
     * IllegalArgumentException for startAt or equalTo (or endAt) on a query that already has that
     * bound.
     */
    private Query range(boolean setStart, boolean setEnd, Object value) {
        Query q = copy();
        if (setStart) { q.hasStart = true; q.start = value; }
        if (setEnd) { q.hasEnd = true; q.end = value; }
        return q;
    }

    /** A null value selects the children whose ordering child is missing. */
    public Query equalTo(String value) {
        return range(true, true, value);
    }

    public Query equalTo(boolean value) {
        return range(true, true, value);
    }

    public Query equalTo(double value) {
        return range(true, true, value);
    }


    public Query startAt(String value) {
        return range(true, false, value);
    }

    public Query startAt(boolean value) {
        return range(true, false, value);
    }

    public Query startAt(double value) {
        return range(true, false, value);
    }

    public Query endAt(String value) {
        return range(false, true, value);
    }

    public Query endAt(boolean value) {
        return range(false, true, value);
    }

    public Query endAt(double value) {
        return range(false, true, value);
    }

    /**
     * Any limit is accepted and replaces an earlier one, and limitToLast below does the same,
     * where the real SDK throws IllegalArgumentException for a limit of zero or less or when a
     * limit is already set; here a limit of zero or less means no limit, since apply only cuts the
     * list when limit > 0.
     */
    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limit = limit;
        q.fromLast = false;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        q.fromLast = true;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /** No-op: a single in-memory client always has all the data. */
    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        final ValueEventListener l = listener;
        final DataSnapshot s = FirebaseDatabase.under(path, db.deniedReads) ? null : readNow();
        Nodes.postToMain(new Runnable() {
            @Override
            public void run() {
                if (s == null) l.onCancelled(DatabaseError.fromCode(DatabaseError.PERMISSION_DENIED));
                else l.onDataChange(s);
            }
        });
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(this, listener, null);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(this, null, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(path, listener);
    }

    /**
     * Not in the real SDK: the query's current result, read synchronously from the in-memory tree
     * on the calling thread (used by the cache-service stand-in, backend.CacheServer).
     */
    public DataSnapshot readNow() {
        return db.read(this);
    }

    DataSnapshot snapshotOf(Object root) {
        return new DataSnapshot(getRef(), apply(Nodes.get(root, path)));
    }

    /** The result node: ordered (a LinkedHashMap in query order), filtered by the range, limited. */
    private Object apply(Object node) {
        boolean filtered = hasStart || hasEnd || limit > 0;
        if (!(node instanceof Map)) return filtered ? null : node;
        if (!filtered && index <= BY_KEY) return node;
        List<Map.Entry<String, Object>> list = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked") Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
            if ((!hasStart || compare(entry, start) >= 0) && (!hasEnd || compare(entry, end) <= 0)) list.add(entry);
        }
        if (index > BY_KEY) Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = Nodes.compareValues(sortValue(a), sortValue(b));
                return c != 0 ? c : Nodes.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        if (limit > 0 && list.size() > limit)
            list = fromLast ? list.subList(list.size() - limit, list.size()) : list.subList(0, limit);
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : list) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        return index == BY_CHILD ? Nodes.get(e.getValue(), childPath) : e.getValue();
    }

    /** Compares a child's position with a range bound (by key for key/default order). */
    private int compare(Map.Entry<String, Object> e, Object bound) {
        if (index <= BY_KEY) return Nodes.KEY_ORDER.compare(e.getKey(), String.valueOf(bound));
        return Nodes.compareValues(sortValue(e), bound);
    }
}
