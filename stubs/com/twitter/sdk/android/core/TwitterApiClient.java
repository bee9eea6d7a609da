// Stand-in for Twitter Kit: the REST API client of a session.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {

    private final AccountService accountService;

    public TwitterApiClient(TwitterSession session) {
        this.accountService = new AccountService(session.user);
    }

    public AccountService getAccountService() {
        return accountService;
    }
}
