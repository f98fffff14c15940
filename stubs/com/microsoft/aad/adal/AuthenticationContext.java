/*
 * Stand-in for ADAL's AuthenticationContext (com.microsoft.aad:adal, not served): acquireToken opens the authority's
 * sign-in page (an intent that leaves the app, for a result). The account the person signs in with there comes back to
 * onActivityResult (the extras "email" and "name"), and its token is asked of the authority's token endpoint
 * ({authority}/oauth2/token), as ADAL asks Azure AD. The callback gets the endpoint's answer as an AuthenticationResult
 * (the access token, the user's id, names and displayable id); a page left without signing in, or an account the
 * endpoint refuses, as an error. No token is cached: the cache stays empty.
 */
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class AuthenticationContext {

    private static final int REQUEST_CODE = 1001;

    private static final ITokenCacheStore EMPTY_CACHE = new ITokenCacheStore() {
        @Override
        public void removeAll() {
        }
    };

    private final String authority;
    private String resource;
    private String clientId;
    private AuthenticationCallback<AuthenticationResult> callback;

    public AuthenticationContext(Context context, String authority, boolean validateAuthority) {
        this.authority = authority;
    }

    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri,
                             PromptBehavior prompt, AuthenticationCallback<AuthenticationResult> callback) {
        this.resource = resource;
        this.clientId = clientId;
        this.callback = callback;
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(authority + "/oauth2/authorize").buildUpon()
                .appendQueryParameter("client_id", clientId).appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("resource", resource).build()), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final AuthenticationCallback<AuthenticationResult> asked = callback;
        if (requestCode != REQUEST_CODE || asked == null) {
            return;
        }
        callback = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            asked.onError(new Exception("The sign-in was cancelled"));
            return;
        }
        final String email = data.getStringExtra("email");
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject token = token(email);
                    final AuthenticationResult result = new AuthenticationResult(token.getString("access_token"), new UserInfo(
                            token.getString("oid"), token.getString("given_name"), token.getString("family_name"), token.getString("upn")));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            asked.onSuccess(result);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            asked.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    // the token endpoint's answer for the account
    private JSONObject token(String email) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(authority + "/oauth2/token").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("grant_type=password&username=" + URLEncoder.encode(email, "UTF-8") + "&client_id=" + URLEncoder.encode(clientId, "UTF-8")
                    + "&resource=" + URLEncoder.encode(resource, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("The token endpoint refused " + email + " (" + connection.getResponseCode() + ")");
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    public ITokenCacheStore getCache() {
        return EMPTY_CACHE;
    }
}
