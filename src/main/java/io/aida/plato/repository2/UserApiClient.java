package io.aida.plato.repository2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.AppPreferences;
import io.aida.plato.JsonStore;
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

    private final UserStore userStore;
    private OrganisationLevel apiConfig;
    private Context context;

    public UserApiClient(Context context, OrganisationLevel apiConfig) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.userStore = new UserStore(context);
    }

    public void searchUsers(String query, final ResultCallback<UserList> callback) {
        User currentUser = getCurrentUser();
        OrganisationLevel apiConfig = this.apiConfig;
        String featureId = null;
        String url = apiConfig.buildFeatureUrl(featureId, "users/user_search");
        RequestFactory.of(context.getApplicationContext(), apiConfig, currentUser)
                .a(url)
                .f("search", query)
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, null);
                    }
                    @Override
                    protected void onSuccess(String responseString) {
                        callback.onResult(true, new UserList(JsonParser.toJsonArray(responseString)));
                    }
                });
    }

    public void createUser(String firstName, String lastName, String email, String gender, String fbId, String fbToken, String twitterId, String twitterToken, String googleId, String googleToken, String photoUrl, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("first_name", firstName)
                .i("last_name", lastName)
                .i("email", email)
                .i("gender", gender)
                .i("device_id", AppPreferences.getDeviceId(context))
                .i("fb_id", fbId)
                .i("fb_token", fbToken)
                .i("twitter_id", twitterId)
                .i("twitter_token", twitterToken)
                .i("google_id", googleId)
                .i("google_token", googleToken)
                .i("profile_pic", photoUrl)
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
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

    public void authenticateAdUser(String firstName, String lastName, String email, String adId, String adToken, String phone, String designation, File fl, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/ad_auth");
        com.c.b.b.c_2.a_2.d_2 request = RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .h("first_name", firstName)
                .h("last_name", lastName)
                .h("email", email)
                .h("device_id", AppPreferences.getDeviceId(context))
                .h("ad_id", adId)
                .h("ad_token", adToken)
                .h("designation", designation)
                .h("phone", phone);
        if (fl != null && fl.exists()) {
            request = request.b("photo", "image/png", fl);
        }
        request.a().l().a(new JsonResponseHandler(apiConfig){
            protected void onSuccess(String json) {
                UserApiClient.this.handleAuthResponse(json, 200, callback);
            }

            protected void onError(int statusCode, String json) {
                callback.onResult(false, statusCode, null);
            }
        });
    }

    private void handleAuthResponse(String json, int statusCode, IndexedResultCallback<User> callback) {
        final JSONObject userObject = JsonParser.toJsonObject(json);
        final User user = new User(userObject);
        saveUser(user);
        saveUserPolls(userObject);
        AppPreferences.setAcceptPolicy(context, apiConfig, false);
        SafeExecutor.runSafely((new Action() {
            public void execute() {
                Crashlytics.setUserIdentifier(user.getUserId());
            }
        }));
        callback.onResult(true, statusCode, user);
    }

    public void fetchUser(final User user, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/" + user.getUserId() + "/user");
        RequestFactory.of(context.getApplicationContext(), apiConfig, user)
            .b(url)
            .a()
            .l()
            .a(new JsonResponseHandler(apiConfig) {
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
        String url = "https://graph.microsoft.com/v1.0/me";
        com.c.b.k_2.a(context).b(url);
        BearerTokenProvider provider = new BearerTokenProvider(accessToken);
        RequestFactory.of(context.getApplicationContext(), apiConfig, provider)
                .a(url)
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
                    protected void onSuccess(String json) {
                        callback.onResult(true, 200, new HashMap<String, String>() {
                            {
                                JSONObject jsonObject = JsonParser.toJsonObject(json);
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

    public void fetchMicrosoftPhoto(String accessToken, IndexedResultCallback<Bitmap> callback){
        String path = "https://graph.microsoft.com/v1.0/me/photo/$value";
        com.c.b.k_2.a(context).b(path);
        BearerTokenProvider tokenProvider = new BearerTokenProvider(accessToken);
        RequestFactory.of(context.getApplicationContext(), apiConfig, tokenProvider)
                .a(path)
                .c()
                .a(new com.c.a.b.f_2<Bitmap>() {
                    @Override
                    public void a(Exception exception, Bitmap bitmap) {
                        if(bitmap != null){
                            callback.onResult(true, 200, bitmap);
                        }else{
                            callback.onResult(false, 0, null);
                        }
                    }
                });
    }

    public void authenticateEmail(String email, final String pin, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/email_auth");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("email", email)
                .i("pin", pin)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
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

    public void authenticateExternalPin(String externalId, final String pin, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/external_pin_auth");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("external_id", externalId)
                .i("pin", pin)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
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

    public void authenticatePhone(String phone, final String pin, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/phone_auth");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("phone", phone)
                .i("pin", pin)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        final JSONObject userObject = JsonParser.toJsonObject(responseString);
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

    public void authenticateEmailPassword(String email, final String password, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/email_password_auth");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("email", email)
                .i("password", password)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        final JSONObject userObject = JsonParser.toJsonObject(responseString);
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

    public void requestPasswordReset(String email, final ResultCallback<Void> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/request_reset_password");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("email", email)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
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

    public void requestPhoneReset(String phone, final ResultCallback<Void> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/phone_request_reset");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("phone", phone)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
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

    public void requestPhoneOtp(String phone, final ResultCallback<Void> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/phone_otp_signup");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("phone", phone)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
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

    public void resetPassword(String code, String email, String password, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/reset_password");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("code", code)
                .i("email", email)
                .i("password", password)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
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

    public void resetPin(String code, String phone, String pin, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/reset_pin");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("code", code)
                .i("phone", phone)
                .i("pin", pin)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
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

    public void confirmEmail(String code, String email, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/confirm_email");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("code", code)
                .i("email", email)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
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

    public void confirmPhone(String code, String phone, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/confirm_phone");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("code", code)
                .i("phone", phone)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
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

    public void resetPinByEmail(String code, String email, String pin, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/reset_pin");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("code", code)
                .i("email", email)
                .i("pin", pin)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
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

    public void signUpWithEmailPassword(String firstName, String email, final String password, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/email_password_signup");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("first_name", firstName)
                .i("email", email)
                .i("password", password)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        final JSONObject userObject = JsonParser.toJsonObject(responseString);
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

    public void signUpWithPhonePin(String firstName, String email, String phone, final String pin, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/phone_pin_signup");
        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("first_name", firstName)
                .i("phone", phone)
                .i("email", email)
                .i("pin", pin)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, statusCode, null);
                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        final JSONObject userObject = JsonParser.toJsonObject(responseString);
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

    private void saveUserPolls(JSONObject userJson) {
        Feature feature = apiConfig.createStore(context).getApp().findFeature("Polls");
        if (feature != null) {
            PollAnswersService service = new PollAnswersService(context, feature.getId(), apiConfig);
            service.saveAnswers(JsonParser.getArray(userJson, "poll_answers"));
        }
    }

    public void authenticateExternal(String externalId, final IndexedResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId("users/external_auth");

        RequestFactory.of(context.getApplicationContext(), apiConfig, null)
                .a(url)
                .i("external_id", externalId)
                .i("device_id", AppPreferences.getDeviceId(context))
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig){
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

    public void updateProfile(final User user, String firstName, String lastName, String phone, String status, String company, String designation, Date dob, JSONArray locationIds, JSONObject homeLocation, String about, JSONObject additionalFields, File photo, final ResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId(String.format("users/%s/profile", user.getUserId()));
        com.c.b.b.c_2.a_2.d_2 request = RequestFactory.of(context.getApplicationContext(), apiConfig, user)
                .c(url)
                .h("first_name", firstName)
                .h("last_name", lastName)
                .h("phone", phone)
                .h("status", status)
                .h("about", about)
                .h("designation", designation)
                .h("company", company)
                .h("id", user.getUserId())
                .h("date_of_birth", DateUtils.formatDate(dob))
                .h("location_ids", locationIds.toString())
                .h("home_location", homeLocation == null ? null : homeLocation.toString())
                .h("additional_fields", additionalFields.toString());
        if (photo != null && photo.exists()) {
            request = request.b("photo", "image/png", photo);
        }
        request.a().l().a(new JsonResponseHandler(apiConfig) {
            @Override
            protected void onSuccess(String responseString) {
                User u = new User(JsonParser.toJsonObject(responseString));
                saveUser(u);
                callback.onResult(true, u);
            }

            @Override
            protected void onError(int statusCode, String responseString) {
                callback.onResult(false, null);
            }
        });
    }

    public void updateBadge(User user, final String selectedBadgeId, final ResultCallback<User> callback) {
        OrganisationLevel apiConfig = this.apiConfig;
        String url = apiConfig.toJsonUrlForId(String.format("users/%s/badge", user.getUserId()));
        RequestFactory.of(context.getApplicationContext(), apiConfig, user)
                .d(url)
                .h("badge_id", selectedBadgeId.toString())
                .a()
                .l()
                .a(new JsonResponseHandler(apiConfig) {
                    @Override
                    protected void onSuccess(String responseString) {
                        User u = new User(JsonParser.toJsonObject(responseString));
                        saveUser(u);
                        callback.onResult(true, u);
                    }

                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, null);
                    }
                });
    }

    public void fetchCurrentUser(final ResultCallback<User> callback) {
        final User user = getCurrentUser();
        if (user == null) {
            callback.onResult(false, (User) null);
        } else {
            OrganisationLevel apiConfig = this.apiConfig;
            String url = apiConfig.toJsonUrlForId(String.format("users/%s", user.getUserId()));
            RequestFactory.of(context, apiConfig, user)
                    .b(url)
                    .a()
                    .l()
                    .a(new JsonResponseHandler(apiConfig) {
                        @Override
                        protected void onSuccess(String responseString) {
                            User u = new User(JsonParser.toJsonObject(responseString));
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


    public AuthToken fetchCognitoIdentity() throws ExecutionException, InterruptedException {
        User user = this.getCurrentUser();
        if (user == null) {
            return null;
        } else {
            OrganisationLevel apiConfig = this.apiConfig;
            String url = apiConfig.toJsonUrlForId(String.format("users/%s/cognito_identity", user.getUserId()));
            com.c.b.w<String> response = RequestFactory.of(this.context, apiConfig, user).b(url).a().l().get();
            if (response.c() == null && response.d().b() == 200) {
                JSONObject jsonResp = JsonParser.toJsonObject(response.b());
                return new AuthToken(jsonResp);
            } else {
                return null;
            }
        }
    }

    public void fetchSlots(User user, final ResultCallback<SlotList> callback) {
        User currentUser = getCurrentUser();
        if (currentUser == null) {
            callback.onResult(false, null);
        } else if (user == null) {
            callback.onResult(false, null);
        } else {
            OrganisationLevel apiConfig = this.apiConfig;
            String url = apiConfig.toJsonUrlForId("users/" + user.getUserId() + "/slots");
            RequestFactory.of(this.context, apiConfig, currentUser).a(url).f("can_book", String.valueOf(true)).a().l().a(new JsonResponseHandler(apiConfig) {
                protected void onSuccess(String responseString) {
                    callback.onResult(true, new SlotList(JsonParser.toJsonArray(responseString)));
                }

                protected void onError(int statusCode, String responseString) {
                    callback.onResult(false, null);
                }
            });
        }
    }

    public void fetchPrivateMessages(final ResultCallback<PrivateMessageList> callback) {
        User user = getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
        } else {
            OrganisationLevel apiConfig = this.apiConfig;
            String url = apiConfig.toJsonUrlForId("users/" + user.getUserId() + "/private_messages");
            RequestFactory.of(this.context, apiConfig, user).a(url).a().l().a(new JsonResponseHandler(apiConfig) {
                protected void onSuccess(String responseString) {
                    callback.onResult(true, new PrivateMessageList(JsonParser.toJsonArray(responseString)));
                }

                protected void onError(int statusCode, String responseString) {
                    callback.onResult(false, null);
                }
            });
        }
    }

    public void fetchFavouriteCompanies(final ResultCallback<BusinessList> callback) {
        User user = getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
        } else {
            OrganisationLevel apiConfig = this.apiConfig;
            String url = apiConfig.toJsonUrlForId("users/" + user.getUserId() + "/favourite_companies");
            RequestFactory.of(this.context, apiConfig, user).a(url).a().l().a(new JsonResponseHandler(apiConfig) {
                protected void onSuccess(String responseString) {
                    callback.onResult(true, new BusinessList(JsonParser.toJsonArray(responseString)));
                }

                protected void onError(int statusCode, String responseString) {
                    callback.onResult(false, null);
                }
            });
        }
    }

    public void fetchQuizzes(final ResultCallback<QuizList> callback) {
        User user = getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
        } else {
            OrganisationLevel apiConfig = this.apiConfig;
            String url = apiConfig.toJsonUrlForId("users/" + user.getUserId() + "/quizzes");
            RequestFactory.of(this.context, apiConfig, user).a(url).a().l().a(new JsonResponseHandler(apiConfig) {
                protected void onSuccess(String responseString) {
                    callback.onResult(true, new QuizList(JsonParser.toJsonArray(responseString)));
                }

                protected void onError(int statusCode, String responseString) {
                    callback.onResult(false, null);
                }
            });
        }
    }

    private void saveUser(final User user) {
        User saved = userStore.save(user.toString());
        AppPreferences.setAttendeeIdentity(context, apiConfig, saved.getUserId());
    }

    private User loadUser(String userId) {
        return userStore.findByUserId(userId);
    }

    public User getCurrentUser() {
        String userId = AppPreferences.getAttendeeIdentity(context, apiConfig);
        if (userId != null) {
            User user = loadUser(userId);
            return user;
        }
        return null;
    }

    public void logout() {
        String attendeeId = AppPreferences.getAttendeeIdentity(context, apiConfig);
        if (attendeeId != null) {
            App current = new OrganisationService(context, JsonStore.instance.getOrganisations()).current();
            if (current != null && current.isStandard()) {
                AppPreferences.clearUserPrefs(context);
            } else {
                AppPreferences.setAttendeeIdentity(context, apiConfig, (String)null);
                AppPreferences.setAcceptPolicy(context, apiConfig, false);
                AppPreferences.setLanguage(context, apiConfig, (String)null);
            }
            App app = apiConfig.createStore(context).getApp();
            com.github.windsekirun.rxsociallogin.f_2.a(com.github.windsekirun.rxsociallogin.intenal.c.b_2.FACEBOOK, true);
            com.github.windsekirun.rxsociallogin.f_2.a(com.github.windsekirun.rxsociallogin.intenal.c.b_2.TWITTER, true);
            com.github.windsekirun.rxsociallogin.f_2.a(com.github.windsekirun.rxsociallogin.intenal.c.b_2.GOOGLE, true);
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
            cookieManager.removeAllCookie();
            cookieSyncManager.sync();
            if(StringUtils.isNotEmpty(app.getAuthSettings().getAdAuthority())){
                com.microsoft.aad.adal.e_2 authContext = new com.microsoft.aad.adal.e_2(context, app.getAuthSettings().getAdAuthority(), true);
                authContext.a().a();
            }
            this.startRegistrationService();
            this.clearModules(app);
        }
    }

    private void clearModules(App app) {
        for (Feature feature : app.getFeatures().getAll()) {
            BaseRepository repository = feature.createScreen(context, apiConfig);
            if(repository != null){
                repository.clearCache();
            }
        }
    }

    private void startRegistrationService() {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        RegistrationIntentService.enqueue(context, intent);
    }

    class BearerTokenProvider implements Identified{
        private String token;
        public BearerTokenProvider(String token){
            this.token = token;
        }
        @Override
        public String getId() {
            return String.format("Bearer %s", token);
        }
    }
}
