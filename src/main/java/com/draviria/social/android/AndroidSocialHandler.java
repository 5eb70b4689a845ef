/*
 * Runs Facebook Graph requests, logins, logouts and app-request dialogs through the legacy
 * Facebook SDK. The access token and its expiry live in the activity's private preferences: the
 * login and logout listeners write or clear them, and isLoggedIn copies them back into the
 * Facebook object. request either authorizes first and then runs the call, or runs it at once with
 * a listener that wipes the token and restarts the login path on an OAuthException.
 */
package com.draviria.social.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.draviria.Log.Log;
import com.draviria.social.FacebookConfig;
import com.draviria.social.NativeSocialHandler;
import com.draviria.social.SocialNetworkRequestHandler;
import com.draviria.social.SocialNetworkSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidSocialHandler implements NativeSocialHandler {

    /**
     * Preference keys under which the token and its expiry are stored in the activity's
     * preferences.
     */
    private static final String FACEBOOK_ACCESS_TOKEN_NAME = "access_token";
    private static final String FACEBOOK_ACCESS_EXPIRES_NAME = "access_expires";

    private Facebook facebook;
    private AsyncFacebookRunner asyncFbRunner;
    private Activity activity;
    private TokenRefreshServiceListener serviceListener;

    /**
     * Completes a login started by request. On success it saves the new token and expiry, then
     * runs the pending request without re-login retry. Both cancel variants report onError() with
     * no argument.
     */
    private class FacebookLoginListener implements Facebook.DialogListener {
        private SocialNetworkRequestHandler requestListener;
        public FacebookLoginListener(SocialNetworkRequestHandler requestListener) {
            this.requestListener = requestListener;
        }

        public void onCancel() {
            requestListener.onError();
        }

        public void onCancel(DialogInterface dialog) {
            requestListener.onError();
        }

        public void onComplete(Bundle values) {
            Log.d("SOCIAL", "Facebook login successful, save the access token..");

            SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(FACEBOOK_ACCESS_TOKEN_NAME, facebook.getAccessToken());
            editor.putLong(FACEBOOK_ACCESS_EXPIRES_NAME, facebook.getAccessExpires());
            editor.commit();

            executeRequest(requestListener, false);
        }

        public void onError(DialogError error) {
            requestListener.onError(error);
        }

        public void onFacebookError(FacebookError error) {
            requestListener.onError(error);
        }
    }

    /**
     * Wraps a caller's handler for a request made with a valid session. An OAuthException in the
     * error object clears the saved token and calls request again, which re-authorizes. The
     * handler still receives this failed response afterwards, and later the repeated request's
     * response if login succeeds.
     */
    private class GenericResponseListener implements AsyncFacebookRunner.RequestListener {
        protected SocialNetworkRequestHandler reqHandler;
        public GenericResponseListener(SocialNetworkRequestHandler reqHandler) {
            this.reqHandler = reqHandler;
        }
        public void onComplete(String response, Object state) {
            Log.d("SOCIAL", "Response recieved : " + response);

            try {
                JSONObject json = new JSONObject(response);

                if(json.has("error")) {
                    JSONObject error = json.getJSONObject("error");
                    if(error.has("type")) {
                        if(error.getString("type").equals("OAuthException")) {
                            SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mPrefs.edit();
                            editor.remove(FACEBOOK_ACCESS_TOKEN_NAME);
                            editor.remove(FACEBOOK_ACCESS_EXPIRES_NAME);
                            editor.commit();
                            facebook.setAccessToken(null);

                            //Enforce login.
                            request(reqHandler);
                        }
                    }
                }
            } catch (JSONException e) {
                // A body that is not JSON is still forwarded unchanged below.
                e.printStackTrace();
            }
            reqHandler.onComplete(response, state);
        }

        public void onFileNotFoundException(FileNotFoundException error, Object state) {
            reqHandler.onFileNotFoundException(error, state);
        }

        public void onIOException(IOException error, Object state) {
            reqHandler.onIOException(error, state);
        }

        @Override
        public void onFacebookError(FacebookError error, Object state) {
            reqHandler.onFacebookError(error, state);   
        }

        @Override
        public void onMalformedURLException(MalformedURLException error,
                Object state) {
            reqHandler.onMalformedURLException(error, state);
        }
    }

    /**
     * After the SDK logout call returns, clears the stored token and then runs the handler's own
     * request path, if any, without re-login retry.
     */
    private class FacebookLogoutListener extends GenericResponseListener {
        public FacebookLogoutListener(SocialNetworkRequestHandler reqHandler) {
            super(reqHandler);
        }

        @Override
        public void onComplete(String response, Object state) {
            Log.d("SOCIAL", "Facebook logout response recieved : " +  response);
            SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.remove(FACEBOOK_ACCESS_TOKEN_NAME);
            editor.remove(FACEBOOK_ACCESS_EXPIRES_NAME);
            editor.commit();

            executeRequest(reqHandler, false);
        }
    }

    /**
     * Receives the result of the token extension in onResume. All its callbacks are empty, so a
     * failed extension is ignored.
     */
    private static class TokenRefreshServiceListener implements Facebook.ServiceListener {

        @Override
        public void onComplete(Bundle arg0) {
        }

        @Override
        public void onError(Error arg0) {
        }

        @Override
        public void onFacebookError(FacebookError arg0) {
        }
    }

    /**
     * publishInstall runs on its own thread so the constructor does not wait on the network, and
     * any exception is only printed.
     */
    public AndroidSocialHandler(Activity activity) {
        this.activity = activity;
        facebook = new Facebook(FacebookConfig.APP_KEY);

        new Thread() {
            public void run() {
                try {
                    facebook.publishInstall(activity);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        asyncFbRunner = new AsyncFacebookRunner(facebook);
        serviceListener = new TokenRefreshServiceListener();
    }

    /**
     * Must be called from the activity's onActivityResult so the SDK can finish an authorize flow
     * and call the login listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Asks the SDK to refresh the current token each time the activity resumes.
     */
    public void onResume() {
        facebook.extendAccessToken(activity, serviceListener);
    }

    public void logout(SocialNetworkRequestHandler reqHandler) {
        asyncFbRunner.logout(activity, new FacebookLogoutListener(reqHandler));
    }

    @Override
    public boolean isLoggedIn(SocialNetworkSource socialNetwork) {
        SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
        String access_token = mPrefs.getString(FACEBOOK_ACCESS_TOKEN_NAME, null);
        long expires = mPrefs.getLong(FACEBOOK_ACCESS_EXPIRES_NAME, 0);
        if(access_token != null) {
            Log.d("SOCIAL", "Setting the facebook access token");
            facebook.setAccessToken(access_token);
        }
        if(expires != 0) {
            Log.d("SOCIAL", "Setting the facebook access expires : " + expires);
            facebook.setAccessExpires(expires);
        }
        Log.d("SOCIAL", socialNetwork + " logged in status : " +
                facebook.isSessionValid());
        return facebook.isSessionValid();
    }

    @Override
    public void request(final SocialNetworkRequestHandler reqHandler) {
        if(!isLoggedIn(reqHandler.network.getNetworkSource())) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    facebook.authorize(activity, FacebookConfig.PERMISSIONS, new FacebookLoginListener(reqHandler));   
                }
            });
        } else {
            executeRequest(reqHandler, true);
        }
    }

    /**
     * Every request parameter key and value is cast to String, so a non-string entry throws
     * ClassCastException. retryOnFailure true wraps the handler in GenericResponseListener. False
     * passes the handler straight to the runner, so a second OAuthException cannot trigger another
     * login and loop.
     */
    private void executeRequest(SocialNetworkRequestHandler reqHandler, boolean retryOnFailure) {
        Log.d("SOCIAL", "Executing the Facebook graph api : " + reqHandler.requestPath);
        Bundle params = new Bundle();
        for(Object paramName : reqHandler.requestParams.keySet()) {
            params.putString((String)paramName, (String)reqHandler.requestParams.get(paramName));
        }

        if(reqHandler.requestPath != null) {
            if(retryOnFailure) {
                asyncFbRunner.request(reqHandler.requestPath, params, reqHandler.requestMethod.name(), new GenericResponseListener(reqHandler), null);
            } else {
                asyncFbRunner.request(reqHandler.requestPath, params, reqHandler.requestMethod.name(), reqHandler, null);
            }
        } else {
            // A null request path makes a pure login or logout: the handler completes at once with
            // a null response and state.
            reqHandler.onComplete(null, null);
        }
    }

    @Override
    public void sendAppRequest(Object context, final SocialNetworkRequestHandler reqHandler) {
        final Context ctx = (Context) context;
        final Activity act = (Activity) context;
        Bundle params = new Bundle();
        for(Object paramName : reqHandler.requestParams.keySet()) {
            params.putString((String)paramName, (String)reqHandler.requestParams.get(paramName));
        }
        final Bundle finalParams = params;

        act.runOnUiThread(new Runnable() {
            public void run() {
                facebook.dialog(ctx, "apprequests", finalParams, new Facebook.DialogListener() {
                    public void onComplete(Bundle values) {
                        final String returnId = values.getString("request");
                        // Only a result carrying a request id notifies the handler. A dialog
                        // closed without one, cancelled or failed sends no callback at all.
                        if (returnId != null) {
                            List toNetworkIds = new ArrayList();
                            // Collects the value of every result key beginning with "to" as the
                            // recipient ids.
                            for(String key : values.keySet()) {
                                if(key.startsWith("to")) {
                                    toNetworkIds.add(values.getString(key));
                                }
                            }
                            Toast.makeText(ctx, "Request sent: " + returnId,
                                    Toast.LENGTH_SHORT).show();
                            // onComplete runs before setResponse, so the recipient list is not yet
                            // set when the handler is told the call finished.
                            reqHandler.onComplete(null, null);
                            reqHandler.setResponse(toNetworkIds);
                        }
                    }

                    public void onFacebookError(FacebookError error) {}

                    public void onError(DialogError e) {}

                    public void onCancel() {}

                    @Override
                    public void onCancel(DialogInterface dialog) {}
                });
            }
        });
    }
}
