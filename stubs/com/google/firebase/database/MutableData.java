// Stand-in for the Firebase Realtime Database SDK: the value a transaction handler reads and sets.
package com.google.firebase.database;

public class MutableData {
    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return Nodes.toValue(node);
    }

    public void setValue(Object value) {
        node = Nodes.normalize(value, System.currentTimeMillis());
    }
}
