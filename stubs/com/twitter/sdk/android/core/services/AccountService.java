// Stand-in for Twitter Kit's account API: verify_credentials answers the session's stand-in user
// (its email only when asked for), the callback running on the main looper.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    private final User user;

    public AccountService(User user) {
        this.user = user;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        if (user == null)
            return new Call<>(null);
        return new Call<>(Boolean.TRUE.equals(includeEmail) ? user
                : new User(user.name, null, user.profileImageUrlHttps));
    }

    // A request whose answer is known; a null answer fails.
    public static class Call<T> {
        private final T answer;

        Call(T answer) {
            this.answer = answer;
        }

        public void enqueue(final Callback<T> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (answer != null)
                        callback.success(new Result<>(answer));
                    else
                        callback.failure(new TwitterException("Invalid or expired token"));
                }
            });
        }
    }
}
