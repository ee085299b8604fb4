/*
 * Lets a user confirm a mobile number with a one-time password sent to it. onCreate reads the user
 * id and number from the launching Intent, shows a masked copy of the number and wires three click
 * targets that onClick routes to verify, resend or sign-in. Verify and resend each post a small
 * JSON body through AuthInterface, show a loader until Retrofit answers, and read "status" and
 * "message" from the reply. Only a successful verify swaps the entry layout for the success
 * layout. Every handler relies on fields set in onCreate, so none can run before it.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.AuthInterface;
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
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyOtpActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = VerifyOtpActivity.class.getName();
    Context mContext;
    private TextView textViewOtpNumber, textViewVerifyOtpNumber, textViewResendOtp;
    private EditText editTextOtp;
    /**
     * stringMobileNo is the raw number sent to the server; stringMaskedMobileNo is derived from it
     * and used only in on-screen text.
     */
    private String stringMobileNumber, stringUserId, stringMobileNo, stringMaskedMobileNo;
    PrefStorage prefStorage;
    TLHelper tlHelper;
    AuthInterface apiService;
    /**
     * One of these is shown at a time: the OTP entry layout until verification succeeds, then the
     * success layout.
     */
    private LinearLayout layoutVerifyLayout, layoutSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        // this is for header hide
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;
        prefStorage = new PrefStorage(mContext);
        tlHelper = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(AuthInterface.class);
        Intent i = getIntent();
        stringUserId = i.getStringExtra("USER_ID");
        stringMobileNo = i.getStringExtra("MOBILE_NO");
        // Replaces every word character that is followed by at least four more word characters, so
        // only the last four stay visible. "98765432" becomes "****5432", and "+96512345678"
        // becomes "+*******5678" because the plus sign is not a word character. The MOBILE_NO
        // extra must be present, since replaceAll is called on it directly.
        stringMaskedMobileNo = stringMobileNo.replaceAll("\\w(?=\\w{4})", "*");
        // Runs after masking because initElements puts the masked number into the prompt text.
        initElements();
    }

    private void initElements() {
        editTextOtp = findViewById(R.id.ed_otp);
        textViewOtpNumber = findViewById(R.id.tv_otp_number);
        textViewVerifyOtpNumber = findViewById(R.id.tv_verify_otp);
        textViewResendOtp = findViewById(R.id.tv_resendOtp);
        layoutVerifyLayout = findViewById(R.id.ll_verify_otp);
        layoutSuccess = findViewById(R.id.ll_success_registeration);
        textViewOtpNumber.setText("One time password(OTP) has been sent\n to your mobile " + stringMaskedMobileNo +
                ",please enter\n the OTP to verify your number");
        textViewVerifyOtpNumber.setOnClickListener(this);
        textViewResendOtp.setOnClickListener(this);
        findViewById(R.id.tv_verify_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verify_otp:
                actionVerifyOtp();
                break;
            case R.id.tv_resendOtp:
                actionResendOtp();
                break;
            // Finishing after starting sign-in removes this screen from the back stack, so Back
            // does not return to it.
            case R.id.tv_verify_login:
                startActivity(new Intent(mContext, SignInActivity.class));
                finish();
                break;
        }
    }

    private void actionResendOtp() {
        tlHelper.showLoader("Please wait ...");
        JsonObject object = new JsonObject();
        object.addProperty("mobile", stringMobileNo);
        Call<JsonElement> call = apiService.resendOtp(object);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // The loader is hidden before any other check so it goes away on every outcome,
                // including a null body.
                tlHelper.hideLoader();
                // Retrofit gives a null body for non-2xx responses as well as for empty ones, so
                // both are reported as a server error.
                if (response.body() == null) {
                    tlHelper.serverError();
                    return;
                }
                String jsonResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + jsonResponse);
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // getString turns a JSON boolean into "true" or "false", so either a boolean
                    // or the string "true" passes; the server's message is shown either way.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        tlHelper.showToast(jsonObject.getString("message"));

                    } else {
                        tlHelper.showToast(jsonObject.getString("message"));
                    }

                } catch (JSONException jsonex) {
                    // A reply missing "status" or "message" lands here; only a stack trace is
                    // printed and the user sees nothing further.
                    jsonex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // onFailure covers requests that got no HTTP response at all, such as when there
                // is no network.
                tlHelper.hideLoader();
                tlHelper.noConnection();
            }
        });

    }

    private void actionVerifyOtp() {
        // Whitespace-only input counts as empty, so no request is sent for it.
        if (editTextOtp.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter OTP",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The server checks the OTP it sent to the mobile; the app never holds it.
            verifyOtpRequest(stringMobileNo, editTextOtp.getText().toString().trim(), stringUserId);
        }
    }

    /**
     * Sends the entered code together with the number and user id; the server's verdict alone
     * decides which layout shows.
     */
    private void verifyOtpRequest(String number, String stringOtp, String userId) {
        tlHelper.showLoader("Please wait ...");
        JsonObject object = new JsonObject();
        object.addProperty("mobile", number);
        object.addProperty("otp", stringOtp);
        object.addProperty("user_id", userId);
        Call<JsonElement> call = apiService.verifyNumber(object);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                tlHelper.hideLoader();
                if (response.body() == null) {
                    tlHelper.serverError();
                    return;
                }
                String jsonResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + jsonResponse);
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        tlHelper.showToast(jsonObject.getString("message"));
                        // On success the entry layout is hidden for the rest of this screen's
                        // life; a failed status leaves it in place so the user can retry or
                        // resend.
                        layoutSuccess.setVisibility(View.VISIBLE);
                        layoutVerifyLayout.setVisibility(View.GONE);
                    } else {
                        tlHelper.showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException jsonex) {
                    jsonex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // As with resend, a transport failure hides the loader and reports no connection,
                // leaving the entry form as it was.
                tlHelper.hideLoader();
                tlHelper.noConnection();
            }
        });
    }
}
