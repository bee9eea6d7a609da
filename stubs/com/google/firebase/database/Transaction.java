// Stand-in for the Firebase Realtime Database SDK: transactions (run at once against the
// in-memory tree; there is no other client to race with).
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final Object node;

        private Result(Object node) {
            this.node = node;
        }
    }

    public static Result success(MutableData data) {
        return new Result(data.node);
    }
}
