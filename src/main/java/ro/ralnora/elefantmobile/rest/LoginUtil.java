/*
 * Connects Facebook login to the app's WebView. facebookAuth registers a callback on the
 * LoginManager singleton. On success, a Graph "me" request fetches the user's email
 * asynchronously. Its completion handler fills JavaScript templates from WebAppInterface with the
 * email, the user id, a Base64 payload and a signed request cut out of
 * CustomTabActivity.SIGNED_REQUEST. It then runs the script in the WebView and closes the
 * activity's drawer. Cancel and error only log. The callback sees only login results that are
 * routed through the given CallbackManager.
 */
package ro.ralnora.elefantmobile.rest;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CustomTabActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;

import ro.ralnora.elefantmobile.controller.MainActivity;
import ro.ralnora.elefantmobile.util.WebAppInterface;

public class LoginUtil {

    public static void facebookAuth(final WebView webView, CallbackManager callbackManager,
                                    final MainActivity activity) {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i("success", String.valueOf(loginResult));
                        final AccessToken accessToken = loginResult.getAccessToken();
                        // The request runs only once executeAsync is called, so everything in this
                        // lambda happens after onSuccess has returned.
                        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                                (object, response) -> {
                                    String userEmail;
                                    try {
                                        // If the email cannot be read, or the request failed,
                                        // login continues with an empty email.
                                        userEmail = object == null ? "" : object.getString("email");
                                    } catch (JSONException e) {
                                        userEmail = "";
                                        Log.e("FacebookCallback", "onSuccessGetEmail", e);
                                    }

                                    // Fills the payload template with the email, which may be
                                    // empty, and the Facebook user id before encoding.
                                    String payload = WebAppInterface.JS_FACEBOOK_PAYLOAD
                                            .replace("$email$", userEmail)
                                            .replace("$id$", accessToken.getUserId());

                                    // getBytes uses the platform default charset, which is UTF-8
                                    // on Android.
                                    byte[] data = payload.getBytes();
                                    // Uses the URL-safe alphabet with no padding and no line
                                    // breaks, so the result fits on one line inside a URL or
                                    // script. For example, three bytes give four characters and
                                    // one byte gives two, with no trailing = signs.
                                    int base64Flags = Base64.NO_PADDING | Base64.NO_WRAP
                                            | Base64.URL_SAFE;

                                    String base64Payload = Base64.encodeToString(data,
                                            base64Flags);
                                    final String url = CustomTabActivity.SIGNED_REQUEST;
                                    // When no signed request URL is available, the handler returns
                                    // before running any script or closing the drawer, so the
                                    // login leaves the WebView unchanged.
                                    if (url == null || url.isEmpty()) {
                                        return;
                                    }

                                    String signedRequestToken = "signed_request=";
                                    String signedRequestEnd = "&graph_domain";

                                    // Takes the text between signed_request= and &graph_domain.
                                    // For example, ...signed_request=abc.def&graph_domain=...
                                    // yields abc.def.
                                    String signedRequest = TextUtils.substring(url,
                                            TextUtils.indexOf(url, signedRequestToken)
                                                    + signedRequestToken.length(),
                                            TextUtils.indexOf(url, signedRequestEnd));
                                    // The Graph response template gets the user id, the extracted
                                    // signed request and the encoded payload, and the result is
                                    // then nested into the auth-check script.
                                    String graphResp = WebAppInterface.JS_FACEBOOK
                                            .replace("$userID$", accessToken.getUserId())
                                            .replace("$signedRequest$", signedRequest)
                                            .replace("$payload$", base64Payload);

                                    String authCheck = WebAppInterface.JS_AUTH_FACEBOOK.replace(
                                            "$graphResp$", graphResp);
                                    // No result callback is passed, so whatever the script returns
                                    // is ignored.
                                    webView.evaluateJavascript(authCheck, null);
                                    activity.closeDrawer();
                                });
                        Bundle parameters = new Bundle();
                        // Asks only for the email field, which is the one field the completion
                        // handler reads.
                        parameters.putString("fields", "email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.i("FacebookCallback", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("FacebookCallback", "onError", exception);
                    }
                });
    }
}
