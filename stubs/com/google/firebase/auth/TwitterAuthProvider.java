// Stand-in for Firebase Auth: Twitter credentials.
package com.google.firebase.auth;

public class TwitterAuthProvider {

    public static final String PROVIDER_ID = "twitter.com";

    public static AuthCredential getCredential(String token, String secret) {
        if (token == null || token.isEmpty() || secret == null || secret.isEmpty())
            throw new IllegalArgumentException("Must specify a non-empty token and secret.");
        return new AuthCredential(PROVIDER_ID, token + ":" + secret);
    }
}
