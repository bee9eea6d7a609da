// Stand-in for Firebase Auth: Facebook credentials.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(String accessToken) {
        if (accessToken == null || accessToken.isEmpty())
            throw new IllegalArgumentException("Must specify a non-empty accessToken.");
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
