// Stand-in for Twitter Kit sign-in: authorize starts the stand-in OAuthActivity for result
// (request code 140); its result, handed to onActivityResult, reaches the callback. One sign-in
// at a time per process.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class TwitterAuthClient {

    private static final int REQUEST_CODE = 140;
    private static Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        Twitter.getInstance();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        synchronized (TwitterAuthClient.class) {
            pending = callback;
        }
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class), REQUEST_CODE);
    }

    // Results of other request codes, or with no sign-in under way, are ignored.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback;
        synchronized (TwitterAuthClient.class) {
            if (requestCode != REQUEST_CODE || pending == null)
                return;
            callback = pending;
            pending = null;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("token") == null) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
                data.getLongExtra("user_id", 0L),
                data.getStringExtra("user_name"),
                new User(data.getStringExtra("name"), data.getStringExtra("email"),
                        data.getStringExtra("profile_image_url_https")));
        callback.success(new Result<>(session));
    }
}
