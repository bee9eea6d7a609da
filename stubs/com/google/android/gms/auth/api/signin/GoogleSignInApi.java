// Stand-in for Google sign-in (Auth.GoogleSignInApi): the sign-in intent opens the stand-in
// SignInActivity, whose result data this reads back.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getSignInOptions() != null
                ? client.getSignInOptions() : GoogleSignInOptions.DEFAULT_SIGN_IN;
        return new Intent(client.getContext(), SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(SignInActivity.EXTRA_REQUEST_EMAIL, options.requestEmail);
    }

    // A cancelled or failed sign-in (no account in the data) gives an unsuccessful result.
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null)
            return new GoogleSignInResult(null);
        String photo = data.getStringExtra("photo_url");
        return new GoogleSignInResult(new GoogleSignInAccount(
                data.getStringExtra("id"),
                data.getStringExtra("email"),
                data.getStringExtra("given_name"),
                data.getStringExtra("family_name"),
                photo != null ? Uri.parse(photo) : null,
                data.getStringExtra("id_token")));
    }

    // The stand-in keeps no signed-in Google account, so there is nothing to clear.
    public void signOut(GoogleApiClient client) {
    }
}
