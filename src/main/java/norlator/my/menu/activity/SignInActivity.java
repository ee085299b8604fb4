/*
 * Sign-in screen. It validates email and password, posts them with a device token to the login
 * endpoint, and on success stores the returned id, token, name, photo and the credentials in
 * PrefStorage before starting the filter download service. If a cart request was saved in
 * preferences, it is tagged with the new user id and sent to the cart endpoint. Only after that
 * succeeds is the saved request blanked and the cart screen opened; with no saved request the user
 * goes to the browsing chooser instead. Sign-up, forgot-password and skip each open another screen
 * and finish this one.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.AuthInterface;
import norlator.my.menu.apis.CartInterface;
import norlator.my.menu.services.MyMenuDataIntentServices;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.EmailValidator;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = SignInActivity.class.getName();
    private TextView textViewSkip;
    private LinearLayout layoutLogin;
    PrefStorage prefStorage;
    private EditText editTextEmailId, editTextPassword;
    String email, password;
    Context mContext;
    AuthInterface apiService;
    TLHelper hlp;
    /**
     * stringCartDishItem holds the pending cart request read from preferences at creation. An
     * empty value means login skips the cart step.
     */
    private String stringCartDishItem, stringAuthorization, stringSkipLoginLater;
    /**
     * The parsed form of stringCartDishItem. Login adds user_id to it before addToCartAndProceed
     * sends it.
     */
    JsonObject jsonRequestCartItem;
    CartInterface cartService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Full screen activity
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(AuthInterface.class);
        cartService = ApiClient.getClient().create(CartInterface.class);
        // Gson throws IllegalStateException from getAsJsonObject when the stored text parses to
        // something other than a JSON object. The catch then leaves jsonRequestCartItem null,
        // while stringCartDishItem keeps the raw text.
        try{
            stringSkipLoginLater = getIntent().getStringExtra("SKIP_LOGIN_LATER");
            stringCartDishItem = prefStorage.getValueString(AppConstants.UserPrefKey.REQUEST_CART_JSON);
            jsonRequestCartItem = new JsonParser().parse(stringCartDishItem).getAsJsonObject();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
        initElements();
    }

    private void initElements() {
        editTextEmailId = findViewById(R.id.et_emailId);
        editTextPassword = findViewById(R.id.et_password);
        layoutLogin = findViewById(R.id.ll_login);
        findViewById(R.id.ll_signUp).setOnClickListener(this);
        findViewById(R.id.tv_forgot).setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
        layoutLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each navigation branch finishes this activity, so pressing back on the next screen does
        // not return to sign-in.
        switch (view.getId()){
            case R.id.ll_login :
                actionLogin();
                break;
            case R.id.ll_signUp :
                startActivity(new Intent(mContext, SignUpActivity.class));
                finish();
                break;
            case R.id.tv_forgot :
                startActivity(new Intent(mContext, ForgotActivity.class));
                finish();
                break;
            case R.id.tv_skip :
                startActivity(new Intent(mContext, ChooseBrowsingActivity.class));
                finish();
                break;
        }
    }

    /**
     * Reads and trims both inputs into the email and password fields, which actionLogin then
     * sends. Every check runs, so each invalid field gets its own error message. For example, an
     * invalid email together with an empty password marks both fields and returns true.
     */
    private boolean hasFormErrors() {
        boolean isError = false;
        email = editTextEmailId.getText().toString().trim();
        password = editTextPassword.getText().toString().trim();

        if (!email.isEmpty()) {
            EmailValidator emailValidator = new EmailValidator();
            if (!emailValidator.validate(email)) {
                editTextEmailId.setError(mContext.getString(R.string.error_enter_valid_email));
                isError = true;
            }
        } else {
            editTextEmailId.setError(mContext.getString(R.string.error_enter_email));
            isError = true;
        }

        if (password.isEmpty()) {
            editTextPassword.setError(mContext.getString(R.string.error_enter_password));
            isError = true;
        }
        return isError;
    }

    private void actionLogin() {
        // Must run before the request is built, because it is what fills email and password.
        if(hasFormErrors()){
            return;
        }
        Log.e(TAG, "Calling API");
        try {
            JsonObject jsonRequest = new JsonObject();
            jsonRequest.addProperty("email_id", email);
            jsonRequest.addProperty("password", password);
            jsonRequest.addProperty("device_token", prefStorage.getValueString("DEVICE_TOKEN"));
            // The loader is shown before the call is enqueued, and both callbacks hide it first.
            hlp.showLoader("Please wait ...");
            Call<JsonElement> call = apiService.login(jsonRequest);
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                    hlp.hideLoader();
                    // Retrofit gives a null body for non-2xx responses. Such replies are reported
                    // as a server error before any parsing.
                    if (response.body() == null) {
                        hlp.serverError();
                        return;
                    }
                    String jsonResponse = response.body().toString();
                    Log.e(TAG, "Api Response received");

                    try {
                        JSONObject jsonRootObject = new JSONObject(jsonResponse);
                        if(jsonRootObject.getString("status").equalsIgnoreCase("true")){
                            JSONObject jsonObject = jsonRootObject.getJSONObject("data");
                            // A missing key in data throws JSONException before navigation. Values
                            // stored before that point stay saved when the server-error message
                            // appears.
                            prefStorage.setValueString(AppConstants.UserPrefKey.USER_ID, jsonObject.getString("id"));
                            prefStorage.setValueString(AppConstants.UserPrefKey.USER_EMAIL, email);
                            prefStorage.setValueString(AppConstants.UserPrefKey.USER_JWT_TOKEN, jsonObject.getString("token"));
                            prefStorage.setValueString(AppConstants.UserPrefKey.USER_NAME, jsonObject.getString("fullname"));
                            prefStorage.setValueString(AppConstants.UserPrefKey.USER_AVATOR, jsonObject.getString("profile_photo"));
                            prefStorage.setValueString(AppConstants.UserPrefKey.USER_PASSWORD, password);
                            // The token is also kept through setJwtToken, whose getter builds the
                            // bearer header in addToCartAndProceed.
                            prefStorage.setJwtToken(jsonObject.getString("token"));
                            MyMenuDataIntentServices.startActionDownloadFilter(mContext);
                            // A non-empty saved cart request is added to the cart first. An empty
                            // one sends the user straight to the browsing chooser.
                            if(stringCartDishItem.isEmpty()){
                                startActivity(new Intent(mContext, ChooseBrowsingActivity.class));
                                finish();
                            }else {
                                // The user id is added only at this point because it comes from
                                // the login reply.
                                jsonRequestCartItem.addProperty("user_id", jsonObject.getString("id"));
                                addToCartAndProceed();
                            }
                        }else {
                            // On a server-side rejection the message is shown and the user stays
                            // on this screen to retry.
                            hlp.showToast(jsonRootObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hlp.serverError();
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    hlp.hideLoader();
                    hlp.noConnection();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToCartAndProceed() {
        try{
            hlp.showLoader("Please wait ...");
            // Runs only after login has stored the new token, so the header carries that token.
            stringAuthorization = "Bearer " + prefStorage.getJwtToken();
            Call<JsonElement> call = cartService.addToCart(stringAuthorization, jsonRequestCartItem);
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    hlp.hideLoader();
                    if (response.body() == null) {
                        hlp.serverError();
                        return;
                    }
                    String responseResult = response.body().toString();
                    Log.e(TAG, "Api Response : "+ responseResult);
                    try {
                        JSONObject jsonRootObject = new JSONObject(responseResult);
                        if(jsonRootObject.getString("status").equalsIgnoreCase("true")){
                            // Blanking the saved request on success means the next sign-in goes
                            // straight to the browsing chooser instead of adding the same item
                            // again.
                            prefStorage.setValueString(AppConstants.UserPrefKey.REQUEST_CART_JSON, "");
                            goToMyCart();
                        }else {
                            // On failure the saved cart request is kept, so a later sign-in tries
                            // to add it again.
                            hlp.showToast(jsonRootObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hlp.serverError();
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    hlp.hideLoader();
                    hlp.noConnection();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void goToMyCart() {
        Intent myCartIntent =new Intent(mContext, MyCartActivity.class);
        // The table id and name are taken from preferences and passed as extras for the cart
        // screen.
        myCartIntent.putExtra("TABLE_ID", prefStorage.getValueString(AppConstants.UserPrefKey.TABLE_ID));
        myCartIntent.putExtra("TABLE_NAME", prefStorage.getValueString(AppConstants.UserPrefKey.TABLE_NAME));
        startActivityForResult(myCartIntent, AppConstants.RequestCode.CALL_FOR_MY_CART);
        finish();
    }
}
