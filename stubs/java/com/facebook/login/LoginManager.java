// Stand-in for the Facebook login SDK (no Facebook service is reached): the login button starts
// LOGIN_ACTION for REQUEST_CODE, and the result intent carries the login: extras user_id,
// email (optional) or error, and as data the redirect URL with the signed request.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CustomTabActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    public void logIn(Activity activity, LoginBehavior behavior) {
        GraphRequest.applicationContext = activity.getApplicationContext();
        activity.startActivityForResult(new Intent(LOGIN_ACTION).putExtra("behavior", behavior.name()), REQUEST_CODE);
    }

    public void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra("user_id"), data.getStringExtra("email"));
            AccessToken.setCurrentAccessToken(token);
            if (data.getData() != null) {
                CustomTabActivity.SIGNED_REQUEST = data.getDataString();
            }
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        CustomTabActivity.SIGNED_REQUEST = null;
    }
}
