/*
 * Talks to the backend's user endpoints for one organisation level and keeps the signed-in user on
 * the device. Every network method builds its request through RequestFactory, with one of three
 * request identities: the stored user, no identity, or a bearer token wrapped in
 * BearerTokenProvider. All of them except fetchCognitoIdentity report back through a callback, and
 * fetchCognitoIdentity blocks and returns. Successful confirmed sign-in, sign-up, confirmation and
 * reset flows funnel into handleAuthResponse, which stores the user, records its id as the
 * attendee identity in AppPreferences, imports poll answers and only then calls back.
 * getCurrentUser reads that identity back and loads the user from the UserStore, so most fetches
 * depend on an earlier successful sign-in. logout undoes the identity, the social and web sessions
 * and the per-feature caches.
 */
package io.aida.plato.repository2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.AppPreferences;
import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.fcm.RegistrationIntentService;
import io.aida.plato.model.App;
import io.aida.plato.model.AuthToken;
import io.aida.plato.model.BusinessList;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Identified;
import io.aida.plato.model.PrivateMessageList;
import io.aida.plato.model.QuizList;
import io.aida.plato.model.SlotList;
import io.aida.plato.model.User;
import io.aida.plato.model.UserList;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.UserStore;
import io.aida.plato.util.Action;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserApiClient {

    /**
     * Persists users in their string form and finds them by user id; it is created once in the
     * constructor, so every method of one client shares the same store.
     */
    private final UserStore userStore;
    /**
     * Organisation level that builds every backend URL here and scopes the preference values this
     * client reads and writes: attendee identity, accept-policy flag and language.
     */
    private OrganisationLevel apiConfig;
    /**
     * Used for preferences, stores and services. Most requests hand its application context to
     * RequestFactory, while fetchCurrentUser, fetchCognitoIdentity and the list fetches pass it as
     * given.
     */
    private Context context;

    public UserApiClient(Context context, OrganisationLevel apiConfig) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.userStore = new UserStore(context);
    }

    /**
     * Sends the query as the search parameter, using the current user as request identity. If
     * nobody is signed in, currentUser is null and the request still goes out with that null
     * identity. On success the JSON array body becomes a UserList; any error gives the callback
     * false and null, and the status code is dropped.
     */
    public void searchUsers(String query, final ResultCallback<UserList> callback) {
        User currentUser = getCurrentUser();
        OrganisationLevel apiConfig = this.apiConfig;
        // The search is not tied to a feature, so buildFeatureUrl receives a null feature id
        // together with the users/user_search path.
        String featureId = null;
        String url = apiConfig.buildFeatureUrl(featureId, "users/user_search");
        RequestFactory.of(context.getApplicationContext(), apiConfig, currentUser)
                .load(url)
                .addQuery("search", query)
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, null);
                    }
                    @Override
                    protected void onSuccess(String responseString) {
                        callback.onResult(true, new UserList(JsonParser.parseArray(responseString)));
                    }
                });
    }

    /**
     * Registers a user from name, email, gender, photo URL and the id/token pairs of three social
     * platforms, each sent as its own body field together with this device's id. No identity is
     * attached because no user exists yet. Success runs through handleAuthResponse, so the new
     * user becomes the signed-in user; errors pass the HTTP status to the callback with a null
     * user.
     */
    public void createUser(String firstName, String lastName, String email, String gender, String fbId, String fbToken, String twitterId, String twitterToken, String googleId, String googleToken, String photoUrl, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("first_name", firstName)
                .setBodyParameter("last_name", lastName)
                .setBodyParameter("email", email)
                .setBodyParameter("gender", gender)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .setBodyParameter("fb_id", fbId)
                .setBodyParameter("fb_token", fbToken)
                .setBodyParameter("twitter_id", twitterId)
                .setBodyParameter("twitter_token", twitterToken)
                .setBodyParameter("google_id", googleId)
                .setBodyParameter("google_token", googleToken)
                .setBodyParameter("profile_pic", photoUrl)
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        // The status forwarded is the constant 200, not a code read from the
                        // response; every success path in this class does the same.
                        UserApiClient.this.handleAuthResponse(responseString, 200, callback);
                    }
                });
    }

    /**
     * Signs in an account from a directory login: profile fields, the account id and token, and
     * the device id go as multipart form fields. The optional photo file goes as a further part.
     * The outcome is handled like createUser: success stores the user through handleAuthResponse,
     * and failure reports the status code.
     */
    public void authenticateAdUser(String firstName, String lastName, String email, String adId, String adToken, String phone, String designation, File fl, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/ad_auth");
        // Kept in a variable so the optional photo part can be appended before the request is
        // sent.
        com.koushikdutta.ion.builder.Builders.Any.M request = RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setMultipartParameter("first_name", firstName)
                .setMultipartParameter("last_name", lastName)
                .setMultipartParameter("email", email)
                .setMultipartParameter("device_id", AppPreferences.getDeviceId(context))
                .setMultipartParameter("ad_id", adId)
                .setMultipartParameter("ad_token", adToken)
                .setMultipartParameter("designation", designation)
                .setMultipartParameter("phone", phone);
        // The photo part is added only when a file is given and exists on disk, and it is always
        // labelled image/png whatever its actual format; otherwise the form carries text fields
        // only.
        if (fl != null && fl.exists()) {
            request = request.setMultipartFile("photo", "image/png", fl);
        }
        request.asString().withResponse().setCallback(new JsonResponseHandler(apiConfig){
            protected void onSuccess(String json) {
                UserApiClient.this.handleAuthResponse(json, 200, callback);
            }

            protected void onError(int statusCode, String json) {
                callback.onResult(false, statusCode, null);
            }
        });
    }

    /**
     * Common end of every flow that signs a user in. It parses the body, builds the User, persists
     * it, imports its poll answers, resets the accept-policy flag and tags crash reports, then
     * reports success. statusCode is passed through untouched, and every caller shown passes 200.
     */
    private void handleAuthResponse(String json, int statusCode, IndexedResultCallback<User> callback) {
        final JSONObject userObject = JsonParser.parse(json);
        final User user = new User(userObject);
        // Saving first also sets the attendee identity, so getCurrentUser already returns this
        // user when the callback below runs.
        saveUser(user);
        // Poll answers arrive in the same JSON under poll_answers and are imported only when the
        // current app has a Polls feature.
        saveUserPolls(userObject);
        // The accept-policy flag for this level is set to false on every sign-in, so a previously
        // accepted policy counts as not accepted after each login.
        AppPreferences.setAcceptPolicy(context, apiConfig, false);
        // Sets the crash-report user identifier to the new user's id through
        // SafeExecutor.runSafely, after the user is stored and before the callback.
        SafeExecutor.runSafely((new Action() {
            public void execute() {
                Crashlytics.setUserIdentifier(user.getId());
            }
        }));
        // The callback comes last, so callers observe the stored user, identity and poll answers
        // already in place.
        callback.onResult(true, statusCode, user);
    }

    /**
     * Reloads the given user from users/<id>/user with that user as request identity; for example,
     * id 42 gives users/42/user. Like the sign-in flows it goes through handleAuthResponse, so the
     * result becomes the signed-in user and the accept-policy flag is reset too.
     */
    public void fetchUser(final User user, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/" + user.getId() + "/user");
        RequestFactory.of(context.getApplicationContext(), apiConfig, user)
            .get(url)
            .asString()
            .withResponse()
            .setCallback(new JsonResponseHandler(apiConfig) {
                @Override
                protected void onError(int statusCode, String responseString) {
                    callback.onResult(false, statusCode, null);
                }

                @Override
                protected void onSuccess(String responseString) {
                    handleAuthResponse(responseString, 200, callback);
                }
            });
    }


    /**Microsoft Integration*/
    public void fetchMicrosoftProfile(String accessToken, IndexedResultCallback<Map<String, String>> callback){
        // Reads the account's profile from the graph /me endpoint. Authorisation comes from the
        // given access token through BearerTokenProvider rather than a stored user. Only
        // mobilePhone and jobTitle are kept, mapped to the phone and designation keys, the same
        // names authenticateAdUser sends as form fields.
        String url = AppConfig.INSTANCE.getGraphUrl() + "/me";
        com.koushikdutta.ion.Ion.with(context).load(url);
        BearerTokenProvider provider = new BearerTokenProvider(accessToken);
        RequestFactory.of(context.getApplicationContext(), apiConfig, provider)
                .load(url)
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    protected void onSuccess(String json) {
                        // The map is an anonymous HashMap subclass filled in its instance
                        // initializer, which parses the body there. A field absent from the JSON
                        // is stored as whatever JsonParser.getString yields for it.
                        callback.onResult(true, 200, new HashMap<String, String>() {
                            {
                                JSONObject jsonObject = JsonParser.parse(json);
                                put("phone", JsonParser.getString(jsonObject, "mobilePhone"));
                                put("designation", JsonParser.getString(jsonObject, "jobTitle"));
                            }
                        });
                    }

                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }
                });
    }

    /**
     * Downloads the account's photo from the graph /me/photo/$value path as a Bitmap, authorised
     * by the same bearer-token identity as fetchMicrosoftProfile.
     */
    public void fetchMicrosoftPhoto(String accessToken, IndexedResultCallback<Bitmap> callback){
        String path = AppConfig.INSTANCE.getGraphUrl() + "/me/photo/$value";
        com.koushikdutta.ion.Ion.with(context).load(path);
        BearerTokenProvider tokenProvider = new BearerTokenProvider(accessToken);
        RequestFactory.of(context.getApplicationContext(), apiConfig, tokenProvider)
                .load(path)
                .asBitmap()
                .setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception exception, Bitmap bitmap) {
                        // Success is judged by the bitmap alone, and the exception is not
                        // inspected. No HTTP code is read here, so failure reports status 0 and
                        // success a fixed 200.
                        if(bitmap != null){
                            callback.onResult(true, 200, bitmap);
                        }else{
                            callback.onResult(false, 0, null);
                        }
                    }
                });
    }

    /**
     * Signs in with email and PIN plus the device id. Unlike the password and phone flows it has
     * no confirmation check, so any success is stored through handleAuthResponse.
     */
    public void authenticateEmail(String email, final String pin, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/email_auth");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("email", email)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        UserApiClient.this.handleAuthResponse(responseString, 200, callback);
                    }
                });
    }

    /**
     * Same shape as authenticateEmail, but the account is identified by an external id instead of
     * an email.
     */
    public void authenticateExternalPin(String externalId, final String pin, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/external_pin_auth");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("external_id", externalId)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        UserApiClient.this.handleAuthResponse(responseString, 200, callback);
                    }
                });
    }

    /**
     * Signs in with phone and PIN. The body is parsed here first only to decide, from isConfirmed,
     * whether the user gets stored.
     */
    public void authenticatePhone(String phone, final String pin, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/phone_auth");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        final JSONObject userObject = JsonParser.parse(responseString);
                        final User user = new User(userObject);
                        // Only confirmed users are stored; others are handed back as they are
                        if (user.isConfirmed()) {
                            // handleAuthResponse parses responseString again instead of reusing
                            // userObject, so the stored user comes from the same text.
                            UserApiClient.this.handleAuthResponse(responseString, 200, callback);
                        } else {
                            // The unconfirmed user is still reported as a success with status 200,
                            // so callers must check isConfirmed themselves. Nothing is saved, so
                            // any earlier attendee identity stays in effect.
                            callback.onResult(true, 200, user);
                        }
                    }
                });
    }

    /**
     * Signs in with email and password plus the device id, applying the same confirmed-only
     * storage rule as authenticatePhone.
     */
    public void authenticateEmailPassword(String email, final String password, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/email_password_auth");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("email", email)
                .setBodyParameter("password", password)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        final JSONObject userObject = JsonParser.parse(responseString);
                        final User user = new User(userObject);
                        // Only confirmed users are stored; others are handed back as they are
                        if (user.isConfirmed()) {
                            UserApiClient.this.handleAuthResponse(responseString, 200, callback);
                        } else {
                            callback.onResult(true, 200, user);
                        }
                    }
                });
    }

    /**
     * Asks the backend to start a password reset for the email. The callback only carries success
     * or failure, always with a null value, and the error status is discarded.
     */
    public void requestPasswordReset(String email, final ResultCallback<Void> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/request_reset_password");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("email", email)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        callback.onResult(true, null);
                    }
                });

    }

    /**
     * Phone counterpart of requestPasswordReset, posting the phone number and device id to
     * users/phone_request_reset with the same success-or-failure callback.
     */
    public void requestPhoneReset(String phone, final ResultCallback<Void> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/phone_request_reset");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        callback.onResult(true, null);
                    }
                });
    }

    /**
     * Posts the phone number and device id to users/phone_otp_signup. The response body is
     * ignored, and the callback reports only whether the request succeeded.
     */
    public void requestPhoneOtp(String phone, final ResultCallback<Void> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/phone_otp_signup");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        callback.onResult(true, null);
                    }
                });
    }

    /**
     * Completes a password reset by sending the code, email and new password. A success signs the
     * returned user in through handleAuthResponse; a failure passes on the status code.
     */
    public void resetPassword(String code, String email, String password, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/reset_password");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("code", code)
                .setBodyParameter("email", email)
                .setBodyParameter("password", password)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        handleAuthResponse(responseString, 200, callback);
                    }
                });
    }

    /**
     * Completes a PIN reset for a phone number with code and new PIN, storing the returned user
     * through handleAuthResponse on success.
     */
    public void resetPin(String code, String phone, String pin, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/reset_pin");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("code", code)
                .setBodyParameter("phone", phone)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        UserApiClient.this.handleAuthResponse(responseString, 200, callback);
                    }
                });
    }

    /**
     * Sends the confirmation code for an email address. A successful response is stored as the
     * signed-in user, with no further isConfirmed check.
     */
    public void confirmEmail(String code, String email, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/confirm_email");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("code", code)
                .setBodyParameter("email", email)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        UserApiClient.this.handleAuthResponse(responseString, 200, callback);
                    }
                });
    }

    /**
     * Phone counterpart of confirmEmail: the code and phone number go to users/confirm_phone, and
     * success stores the returned user.
     */
    public void confirmPhone(String code, String phone, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/confirm_phone");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("code", code)
                .setBodyParameter("phone", phone)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        UserApiClient.this.handleAuthResponse(responseString, 200, callback);
                    }
                });
    }

    /**
     * Uses the same users/reset_pin endpoint as resetPin and differs only by sending email where
     * resetPin sends phone.
     */
    public void resetPinByEmail(String code, String email, String pin, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/reset_pin");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("code", code)
                .setBodyParameter("email", email)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        UserApiClient.this.handleAuthResponse(responseString, 200, callback);
                    }
                });
    }

    /**
     * Creates an account from first name, email and password. The response is stored only when the
     * returned user is already confirmed; otherwise it is handed back unstored.
     */
    public void signUpWithEmailPassword(String firstName, String email, final String password, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/email_password_signup");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("first_name", firstName)
                .setBodyParameter("email", email)
                .setBodyParameter("password", password)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        final JSONObject userObject = JsonParser.parse(responseString);
                        final User user = new User(userObject);
                        // Only confirmed users are stored; others are handed back as they are
                        if (user.isConfirmed()) {
                            UserApiClient.this.handleAuthResponse(responseString, 200, callback);
                        } else {
                            callback.onResult(true, 200, user);
                        }
                    }
                });
    }

    /**
     * Creates an account from first name, phone, email and PIN. As in signUpWithEmailPassword,
     * only a confirmed result becomes the signed-in user.
     */
    public void signUpWithPhonePin(String firstName, String email, String phone, final String pin, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/phone_pin_signup");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("first_name", firstName)
                .setBodyParameter("phone", phone)
                .setBodyParameter("email", email)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        final JSONObject userObject = JsonParser.parse(responseString);
                        final User user = new User(userObject);
                        // Only confirmed users are stored; others are handed back as they are
                        if (user.isConfirmed()) {
                            UserApiClient.this.handleAuthResponse(responseString, 200, callback);
                        } else {
                            callback.onResult(true, 200, user);
                        }
                    }
                });
    }

    /**
     * Looks up the Polls feature of the app currently stored for this level and hands the user's
     * poll_answers array to a PollAnswersService bound to that feature's id. With no Polls
     * feature, the answers are ignored.
     */
    private void saveUserPolls(JSONObject userJson) {
        Feature feature = apiConfig.createStore(context).current().getFeatureByType("Polls");
        if (feature != null) {
            PollAnswersService service = new PollAnswersService(context, feature.getId(), apiConfig);
            service.importJson(JsonParser.getArray(userJson, "poll_answers"));
        }
    }

    /**
     * Signs in with an external id and the device id alone, with no PIN; success stores the user
     * through handleAuthResponse.
     */
    public void authenticateExternal(String externalId, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/external_auth");

        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .load(url)
                .setBodyParameter("external_id", externalId)
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        UserApiClient.this.handleAuthResponse(responseString, 200, callback);
                    }
                });
    }

    /**
     * Sends the edited profile as a multipart PUT with the user as identity. locationIds and
     * additionalFields are converted with toString directly, so callers must pass non-null values
     * for them, while homeLocation may be null and is then sent as a null field.
     */
    public void updateProfile(final User user, String firstName, String lastName, String phone, String status, String company, String designation, Date dob, JSONArray locationIds, JSONObject homeLocation, String about, JSONObject additionalFields, File photo, final ResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        // For example, a user id of 42 formats to users/42/profile before toJsonUrlForId adds the
        // level's base.
        String url = apiConfig.toJsonUrlForId(String.format("users/%s/profile", user.getId()));
        com.koushikdutta.ion.builder.Builders.Any.M request = RequestFactory.of(context.getApplicationContext(), apiConfig, user)
                .put(url)
                .setMultipartParameter("first_name", firstName)
                .setMultipartParameter("last_name", lastName)
                .setMultipartParameter("phone", phone)
                .setMultipartParameter("status", status)
                .setMultipartParameter("about", about)
                .setMultipartParameter("designation", designation)
                .setMultipartParameter("company", company)
                .setMultipartParameter("id", user.getId())
                .setMultipartParameter("date_of_birth", DateUtils.formatIsoDate(dob))
                .setMultipartParameter("location_ids", locationIds.toString())
                .setMultipartParameter("home_location", homeLocation == null ? null : homeLocation.toString())
                .setMultipartParameter("additional_fields", additionalFields.toString());
        // As in authenticateAdUser, the photo is attached only if the file exists and is always
        // declared as image/png.
        if (photo != null && photo.exists()) {
            request = request.setMultipartFile("photo", "image/png", photo);
        }
        request.asString().withResponse().setCallback(new JsonResponseHandler(apiConfig) {
            @Override
            protected void onSuccess(String responseString) {
                // The returned user replaces the stored one, and the attendee identity is set to
                // its id. Unlike sign-in, poll answers and the accept-policy flag are left
                // untouched.
                User u = new User(JsonParser.parse(responseString));
                saveUser(u);
                callback.onResult(true, u);
            }

            @Override
            protected void onError(int statusCode, String responseString) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * Posts the chosen badge id as a multipart field under the user's badge path. selectedBadgeId
     * must be non-null because toString is called on it. The updated user in the response is saved
     * before the callback.
     */
    public void updateBadge(User user, final String selectedBadgeId, final ResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId(String.format("users/%s/badge", user.getId()));
        RequestFactory.of(context.getApplicationContext(), apiConfig, user)
                .post(url)
                .setMultipartParameter("badge_id", selectedBadgeId.toString())
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(apiConfig) {
                    @Override
                    protected void onSuccess(String responseString) {
                        User u = new User(JsonParser.parse(responseString));
                        saveUser(u);
                        callback.onResult(true, u);
                    }

                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, null);
                    }
                });
    }

    /**
     * Refreshes the signed-in user from users/<id> and stores the result. With nobody signed in,
     * it calls back false at once on the calling thread and sends no request.
     */
    public void fetchCurrentUser(final ResultCallback<User> callback) {
        final User user = getCurrentUser();
        if (user == null) {
            callback.onResult(false, (User) null);
        } else {
            OrganisationLevel apiConfig = this.apiConfig;
            String url = apiConfig.toJsonUrlForId(String.format("users/%s", user.getId()));
            RequestFactory.of(context, apiConfig, user)
                    .get(url)
                    .asString()
                    .withResponse()
                    .setCallback(new JsonResponseHandler(apiConfig) {
                        @Override
                        protected void onSuccess(String responseString) {
                            User u = new User(JsonParser.parse(responseString));
                            saveUser(u);
                            callback.onResult(true, u);
                        }

                        @Override
                        protected void onError(int statusCode, String responseString) {
                            callback.onResult(false, null);
                        }
                    });
        }
    }


    /**
     * Fetches an identity token for the signed-in user and returns it directly instead of through
     * a callback. It returns null when nobody is signed in.
     */
    public AuthToken fetchCognitoIdentity() throws ExecutionException, InterruptedException {
        User user = this.getCurrentUser();
        if (user == null) {
            return null;
        } else {
            OrganisationLevel apiConfig = this.apiConfig;
            String url = apiConfig.toJsonUrlForId(String.format("users/%s/cognito_identity", user.getId()));
            // get() waits on the response future, so the calling thread blocks until the request
            // finishes; Android does not allow network work on the main thread, so calls must come
            // from a background thread.
            com.koushikdutta.ion.Response<String> response = RequestFactory.of(this.context, apiConfig, user).get(url).asString().withResponse().get();
            // Any transport exception or a status other than exactly 200 yields null; the checked
            // exceptions come from the wait on the future itself.
            if (response.getException() == null && response.getHeaders().code() == 200) {
                JSONObject jsonResp = JsonParser.parse(response.getResult());
                return new AuthToken(jsonResp);
            } else {
                return null;
            }
        }
    }

    /**
     * Lists the given user's slots while authenticating as the signed-in user, so both must be
     * present or the callback fails immediately without a request. The can_book query parameter is
     * always sent as true.
     */
    public void fetchSlots(User user, final ResultCallback<SlotList> callback) {
        User currentUser = getCurrentUser();
        if (currentUser == null) {
            callback.onResult(false, null);
        } else if (user == null) {
            callback.onResult(false, null);
        } else {
            OrganisationLevel apiConfig = this.apiConfig;
            String url = apiConfig.toJsonUrlForId("users/" + user.getId() + "/slots");
            RequestFactory.of(this.context, apiConfig, currentUser).load(url).addQuery("can_book", String.valueOf(true)).asString().withResponse().setCallback(new JsonResponseHandler(apiConfig) {
                protected void onSuccess(String responseString) {
                    callback.onResult(true, new SlotList(JsonParser.parseArray(responseString)));
                }

                protected void onError(int statusCode, String responseString) {
                    callback.onResult(false, null);
                }
            });
        }
    }

    /**
     * Fetches the signed-in user's private messages and parses the array body into a
     * PrivateMessageList. It fails at once without a request if nobody is signed in.
     */
    public void fetchPrivateMessages(final ResultCallback<PrivateMessageList> callback) {
        User user = getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
        } else {
            OrganisationLevel apiConfig = this.apiConfig;
            String url = apiConfig.toJsonUrlForId("users/" + user.getId() + "/private_messages");
            RequestFactory.of(this.context, apiConfig, user).load(url).asString().withResponse().setCallback(new JsonResponseHandler(apiConfig) {
                protected void onSuccess(String responseString) {
                    callback.onResult(true, new PrivateMessageList(JsonParser.parseArray(responseString)));
                }

                protected void onError(int statusCode, String responseString) {
                    callback.onResult(false, null);
                }
            });
        }
    }

    /**
     * Same pattern as fetchPrivateMessages for the favourite_companies path, producing a
     * BusinessList.
     */
    public void fetchFavouriteCompanies(final ResultCallback<BusinessList> callback) {
        User user = getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
        } else {
            OrganisationLevel apiConfig = this.apiConfig;
            String url = apiConfig.toJsonUrlForId("users/" + user.getId() + "/favourite_companies");
            RequestFactory.of(this.context, apiConfig, user).load(url).asString().withResponse().setCallback(new JsonResponseHandler(apiConfig) {
                protected void onSuccess(String responseString) {
                    callback.onResult(true, new BusinessList(JsonParser.parseArray(responseString)));
                }

                protected void onError(int statusCode, String responseString) {
                    callback.onResult(false, null);
                }
            });
        }
    }

    /**
     * Same pattern again for the quizzes path, producing a QuizList; errors carry no status code.
     */
    public void fetchQuizzes(final ResultCallback<QuizList> callback) {
        User user = getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
        } else {
            OrganisationLevel apiConfig = this.apiConfig;
            String url = apiConfig.toJsonUrlForId("users/" + user.getId() + "/quizzes");
            RequestFactory.of(this.context, apiConfig, user).load(url).asString().withResponse().setCallback(new JsonResponseHandler(apiConfig) {
                protected void onSuccess(String responseString) {
                    callback.onResult(true, new QuizList(JsonParser.parseArray(responseString)));
                }

                protected void onError(int statusCode, String responseString) {
                    callback.onResult(false, null);
                }
            });
        }
    }

    /**
     * Stores the user's string form, then takes the identity from the object the store returns
     * rather than from the input. The store's copy therefore decides which id getCurrentUser will
     * look up.
     */
    private void saveUser(final User user) {
        User saved = userStore.save(user.toString());
        AppPreferences.setAttendeeIdentity(context, apiConfig, saved.getId());
    }

    private User loadUser(String userId) {
        return userStore.findByUserId(userId);
    }

    /**
     * Resolves the signed-in user in two steps: the attendee identity saved for this level, then a
     * store lookup by that id. No saved identity gives null; an id the store cannot match gives
     * whatever findByUserId returns.
     */
    public User getCurrentUser() {
        String userId = AppPreferences.getAttendeeIdentity(context, apiConfig);
        if (userId != null) {
            User user = loadUser(userId);
            return user;
        }
        return null;
    }

    /**
     * Sign-out; it does nothing at all unless an attendee identity is stored for this level.
     */
    public void logout() {
        String attendeeId = AppPreferences.getAttendeeIdentity(context, apiConfig);
        if (attendeeId != null) {
            // Which preferences are wiped depends on the app at the default level, not this
            // client's level. A standard app clears all user preferences; any other app, or none,
            // clears only this level's identity, accept-policy flag and language.
            App current = new OrganisationService(context, AppConfig.INSTANCE.getDefaultLevel()).current();
            if (current != null && current.isStandard()) {
                AppPreferences.clearUserPrefs(context);
            } else {
                AppPreferences.setAttendeeIdentity(context, apiConfig, (String)null);
                AppPreferences.setAcceptPolicy(context, apiConfig, false);
                AppPreferences.setLanguage(context, apiConfig, (String)null);
            }
            // The app for this client's level is read after the preferences change. It supplies
            // the login authority and the feature list used below.
            App app = apiConfig.createStore(context).current();
            // Signs out of the Facebook, Twitter and Google sessions held by RxSocialLogin,
            // whichever platform was used to sign in.
            com.github.windsekirun.rxsociallogin.RxSocialLogin.logout(com.github.windsekirun.rxsociallogin.intenal.model.PlatformType.FACEBOOK, true);
            com.github.windsekirun.rxsociallogin.RxSocialLogin.logout(com.github.windsekirun.rxsociallogin.intenal.model.PlatformType.TWITTER, true);
            com.github.windsekirun.rxsociallogin.RxSocialLogin.logout(com.github.windsekirun.rxsociallogin.intenal.model.PlatformType.GOOGLE, true);
            // Removes all cookies stored for web views, then syncs so the removal is persisted.
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            cookieManager.removeAllCookie();
            cookieSyncManager.sync();
            // The ADAL token cache is emptied only when the app's login configuration names an
            // authority, because the authentication context is built from that authority.
            if(StringUtils.isNotEmpty(app.getLoginConfig().getAuthority())){
                com.microsoft.aad.adal.AuthenticationContext authContext = new com.microsoft.aad.adal.AuthenticationContext(context, app.getLoginConfig().getAuthority(), true);
                authContext.getCache().removeAll();
            }
            // Enqueues the registration service again once the identity has been cleared, then
            // empties the feature caches.
            this.startRegistrationService();
            this.clearModules(app);
        }
    }

    /**
     * Each feature of the app may supply a repository through createScreen; those that do have
     * their cache cleared, and a null result is skipped.
     */
    private void clearModules(App app) {
        for (Feature feature : app.getFeatures().getAll()) {
            BaseRepository repository = feature.createScreen(context, apiConfig);
            if(repository != null){
                repository.clearCache();
            }
        }
    }

    /**
     * Hands a RegistrationIntentService intent to the service's own enqueue method instead of
     * starting it directly.
     */
    private void startRegistrationService() {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        RegistrationIntentService.enqueue(context, intent);
    }

    /**
     * Lets a raw access token act as a request identity: RequestFactory.of takes an Identified,
     * and this one answers getAuthorization with the token in Bearer form. For example, token
     * abc123 gives "Bearer abc123". It is a non-static inner class, so each instance holds a
     * reference to its client.
     */
    class BearerTokenProvider implements Identified{
        private String token;
        public BearerTokenProvider(String token){
            this.token = token;
        }
        @Override
        public String getAuthorization() {
            return String.format("Bearer %s", token);
        }
    }
}
