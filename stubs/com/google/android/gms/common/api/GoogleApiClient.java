// Stand-in for Google Play services' GoogleApiClient: holds the context and the sign-in options
// it was built with.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleApiClient {

    private final Context context;
    private final GoogleSignInOptions signInOptions;

    private GoogleApiClient(Context context, GoogleSignInOptions signInOptions) {
        this.context = context;
        this.signInOptions = signInOptions;
    }

    public Context getContext() {
        return context;
    }

    // Stand-in only: read by the sign-in stand-in to build its intent.
    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    public static class Builder {
        private final Context context;
        private GoogleSignInOptions signInOptions;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Object api, GoogleSignInOptions options) {
            this.signInOptions = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, signInOptions);
        }
    }
}
