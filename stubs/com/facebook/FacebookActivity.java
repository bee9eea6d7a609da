// Stand-in for the Facebook login screen: finishes at once with RESULT_OK, an access token and the
// Graph profile of a stand-in Facebook account (email only with the "email" permission). The
// account may be chosen with the launching intent's extras "standin.id", "standin.first_name",
// "standin.last_name", "standin.email", "standin.photo_url"; the token is the same for the same
// account id every time.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = extra("standin.id", "10000000000000001");
        String first = extra("standin.first_name", "Ada");
        String last = extra("standin.last_name", "Lovelace");
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        JSONObject me = new JSONObject();
        try {
            me.put("id", id).put("first_name", first).put("last_name", last).put("name", first + " " + last);
            if (permissions != null && permissions.contains("email"))
                me.put("email", extra("standin.email", "ada.lovelace@example.com"));
            me.put("picture", new JSONObject().put("data", new JSONObject()
                    .put("url", extra("standin.photo_url", "https://localhost/standin/facebook/photo.jpg"))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent()
                .putExtra("access_token", "standin-facebook-token-" + id)
                .putExtra("profile", me.toString()));
        finish();
    }

    private String extra(String name, String fallback) {
        String value = getIntent().getStringExtra(name);
        return value != null ? value : fallback;
    }
}
