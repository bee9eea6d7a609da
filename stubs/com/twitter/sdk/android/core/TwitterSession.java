// Stand-in for Twitter Kit: a signed-in Twitter user. It carries its stand-in account, which
// TwitterApiClient answers from.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterSession {

    private final TwitterAuthToken authToken;
    private final long userId;
    private final String userName;
    final User user;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName, User user) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
        this.user = user;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
