// Stand-in for the Twitter sign-in screen: finishes at once with RESULT_OK, an OAuth token and
// secret and a stand-in Twitter account. The account may be chosen with the launching intent's
// extras "standin.id" (a number), "standin.first_name", "standin.last_name", "standin.email",
// "standin.photo_url"; the token is the same for the same account id every time.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = extra("standin.id", "1000000001");
        String first = extra("standin.first_name", "Ada");
        String last = extra("standin.last_name", "Lovelace");
        setResult(RESULT_OK, new Intent()
                .putExtra("token", "standin-twitter-token-" + id)
                .putExtra("secret", "standin-twitter-secret-" + id)
                .putExtra("user_id", Long.parseLong(id))
                .putExtra("user_name", (first + "_" + last).toLowerCase().replace(' ', '_'))
                .putExtra("name", first + " " + last)
                .putExtra("email", extra("standin.email", "ada.lovelace@example.com"))
                .putExtra("profile_image_url_https",
                        extra("standin.photo_url", "https://localhost/standin/twitter/photo_normal.jpg")));
        finish();
    }

    private String extra(String name, String fallback) {
        String value = getIntent().getStringExtra(name);
        return value != null ? value : fallback;
    }
}
