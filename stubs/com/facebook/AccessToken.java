// Stand-in for the Facebook SDK: a user access token. It carries the profile of its stand-in
// account, which GraphRequest answers from.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private final String token;
    private final String userId;
    final JSONObject profile;

    public AccessToken(String token, String userId, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
