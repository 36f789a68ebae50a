// Stand-in for Google Sign-In: makes the sign-in request and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.SIGN_IN_ACTION).putExtra("serverClientId", options.serverClientId);
    }

    public Task<Void> signOut() {
        // Cleared at once, with an already finished task, unlike Google's asynchronous sign-out.
        GoogleSignIn.lastSignedInAccount = null;
        return Tasks.forResult(null);
    }
}
