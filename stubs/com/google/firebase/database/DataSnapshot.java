// Stand-in for the Firebase Realtime Database SDK: an immutable snapshot of a location or query
// result; its children come in the query's order. As in the SDK, a value may be null (no data).
package com.google.firebase.database;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Nodes.get(node, path));
    }

    public boolean exists() {
        return node != null;
    }

    public boolean hasChildren() {
        return node instanceof Map && !((Map<?, ?>) node).isEmpty();
    }

    public boolean hasChild(String path) {
        return Nodes.get(node, path) != null;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet())
                out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        return out;
    }

    @Nullable
    public Object getValue() {
        return Nodes.toValue(node);
    }

    @Nullable
    public <T> T getValue(Class<T> valueType) {
        return Nodes.toClass(Nodes.toValue(node), valueType);
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
