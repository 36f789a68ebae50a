// Stand-in for the Facebook login SDK: the login button; a tap starts the login for the activity
// that shows it.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

public class LoginButton extends Button {

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            Context c = getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            LoginManager.getInstance().logIn((Activity) c, loginBehavior);
        });
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }
}
