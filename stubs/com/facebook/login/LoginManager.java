// Stand-in for Facebook Login: logging in starts the stand-in com.facebook.FacebookActivity for
// result (request code 64206); its result, handed to CallbackManager.onActivityResult, reaches the
// callback registered with registerCallback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String token = data != null ? data.getStringExtra("access_token") : null;
                String profile = data != null ? data.getStringExtra("profile") : null;
                if (resultCode != Activity.RESULT_OK || token == null || profile == null) {
                    callback.onError(new FacebookException("Unexpected login result"));
                    return;
                }
                try {
                    JSONObject me = new JSONObject(profile);
                    callback.onSuccess(new LoginResult(new AccessToken(token, me.getString("id"), me)));
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                }
            }
        });
    }
}
