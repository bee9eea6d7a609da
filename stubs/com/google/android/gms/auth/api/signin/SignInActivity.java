// Stand-in for the Google sign-in screen: finishes at once with RESULT_OK and a stand-in Google
// account. The account may be chosen with the launching intent's extras "standin.id",
// "standin.first_name", "standin.last_name", "standin.email", "standin.photo_url"; the ID token is
// the same for the same account id every time.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {

    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    static final String EXTRA_REQUEST_EMAIL = "request_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String id = extra("standin.id", "100000000000000000001");
        Intent result = new Intent()
                .putExtra("id", id)
                .putExtra("given_name", extra("standin.first_name", "Ada"))
                .putExtra("family_name", extra("standin.last_name", "Lovelace"))
                .putExtra("photo_url", extra("standin.photo_url", "https://localhost/standin/google/photo.jpg"));
        if (in.getBooleanExtra(EXTRA_REQUEST_EMAIL, false))
            result.putExtra("email", extra("standin.email", "ada.lovelace@example.com"));
        if (in.getStringExtra(EXTRA_SERVER_CLIENT_ID) != null)
            result.putExtra("id_token", "standin-google-id-token-" + id);
        setResult(RESULT_OK, result);
        finish();
    }

    private String extra(String name, String fallback) {
        String value = getIntent().getStringExtra(name);
        return value != null ? value : fallback;
    }
}
