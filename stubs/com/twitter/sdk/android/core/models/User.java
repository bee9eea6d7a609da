// Stand-in for Twitter Kit: a Twitter user as the API returns it.
package com.twitter.sdk.android.core.models;

public class User {

    public final String name;
    public final String email;
    public final String profileImageUrlHttps;

    public User(String name, String email, String profileImageUrlHttps) {
        this.name = name;
        this.email = email;
        this.profileImageUrlHttps = profileImageUrlHttps;
    }
}
