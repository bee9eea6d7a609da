// Stand-in for Firebase Auth: a provider credential. The account is identified by the provider's
// token, which the sign-in stand-ins issue the same for the same account every time.
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;
    final String accountKey;

    AuthCredential(String provider, String accountKey) {
        this.provider = provider;
        this.accountKey = accountKey;
    }

    public String getProvider() {
        return provider;
    }
}
