/*
 * Shows a full-screen splash and, three seconds after onPostCreate, picks the next screen. If an
 * email and password are stored in preferences, it replays a login with them plus the stored
 * device token. A true status stores the returned id, email, token, name and photo and opens
 * ChooseBrowsingActivity. A false status opens SignInActivity. Without stored credentials it opens
 * WelcomeActivity.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.AuthInterface;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    /**
     * The splash delay in milliseconds, used once from onPostCreate.
     */
    private static final int DELAY_IN_MILLIS = 3000;
    /**
     * Created on the main thread during construction, so the delayed runnable and the screen
     * changes it makes run there.
     */
    private final Handler mHandler = new Handler();
    String TAG = SplashActivity.class.getName();
    Context mContext;
    PrefStorage prefStorage;
    AuthInterface apiService;
    TLHelper hlp;
    String stringDeviceToken;
    private final Runnable mGoToIntroRunnable = new Runnable() {
        @Override
        public void run() {
            goToIntroActivity();
        }
    };

    /**
     * Both stored values must be non-empty to try the login; if either is empty, the user goes to
     * WelcomeActivity and the splash finishes.
     */
    private void goToIntroActivity() {
        if (!prefStorage.getValueString(AppConstants.UserPrefKey.USER_EMAIL).isEmpty() &&
                !prefStorage.getValueString(AppConstants.UserPrefKey.USER_PASSWORD).isEmpty()){
            actionLogin();
        }else {
            startActivity(new Intent(mContext, WelcomeActivity.class));
            finish();
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(AuthInterface.class);
    }

    /**
     * No loader is shown here; the request runs asynchronously and its callbacks choose the next
     * screen.
     */
    private void actionLogin() {
        try {
            JsonObject jsonRequest = new JsonObject();
            jsonRequest.addProperty("email_id", prefStorage.getValueString(AppConstants.UserPrefKey.USER_EMAIL));
            jsonRequest.addProperty("password", prefStorage.getValueString(AppConstants.UserPrefKey.USER_PASSWORD));
            // The device token is read under the literal "DEVICE_TOKEN" key rather than an
            // AppConstants key.
            jsonRequest.addProperty("device_token", prefStorage.getValueString("DEVICE_TOKEN"));
            Call<JsonElement> loginCall = apiService.login(jsonRequest);
            loginCall.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    if (response.body() == null) {
                        hlp.serverError();
                        return;
                    }
                    String jsonResponse = response.body().toString();
                    // The response carries the session token, so its body is not logged.
                    Log.e(TAG, "Api Response received");
                    try {
                        JSONObject jObj = new JSONObject(jsonResponse);
                        if (jObj.getString("status").equalsIgnoreCase("true")) {
                            JSONObject jsonObject = jObj.getJSONObject("data");
                            // All five fields must be present in data; a missing one throws before
                            // the screen change, and the exception is only printed.
                            prefStorage.setValueString(AppConstants.UserPrefKey.USER_ID, jsonObject.getString("id"));
                            prefStorage.setValueString(AppConstants.UserPrefKey.USER_EMAIL, jsonObject.getString("email_id"));
                            prefStorage.setValueString(AppConstants.UserPrefKey.USER_JWT_TOKEN, jsonObject.getString("token"));
                            prefStorage.setValueString(AppConstants.UserPrefKey.USER_NAME, jsonObject.getString("fullname"));
                            prefStorage.setValueString(AppConstants.UserPrefKey.USER_AVATOR, jsonObject.getString("profile_photo"));
                            startActivity(new Intent(mContext, ChooseBrowsingActivity.class));
                            finish();
                        } else if (jObj.getString("status").equalsIgnoreCase("false")) {
                            // A false status opens the sign-in screen for a fresh login.
                            startActivity(new Intent(mContext, SignInActivity.class));
                        }
                    else {
                            // Any other status value shows the server's message.
                            hlp.showToast(jObj.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    // On a network failure only the no-connection message is shown, and no screen
                    // is opened.
                    hlp.noConnection();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The timer starts once creation completes, so the layout is already showing for the whole
        // delay.
        delayedGoToIntro(DELAY_IN_MILLIS);
    }

    private void delayedGoToIntro(int delayMillis) {
        mHandler.postDelayed(mGoToIntroRunnable, delayMillis);
    }
}
