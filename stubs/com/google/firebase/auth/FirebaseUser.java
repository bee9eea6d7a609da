// Stand-in for Firebase Auth: a signed-in user with its linked provider accounts.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseUser {

    private final String uid;
    // provider id -> "provider:account"; guarded by FirebaseAuth
    final Map<String, String> providers = new HashMap<>();

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    public Task<AuthResult> unlink(String providerId) {
        return FirebaseAuth.getInstance().unlink(this, providerId);
    }
}
