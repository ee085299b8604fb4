/*
 * Second step of password reset, where the user types the OTP sent to the number from the previous
 * screen. onCreate needs the USER_ID and MOBILE_NO extras and shows the number masked in the
 * title. Resend posts the same number to resendOtp again and only shows the server's message.
 * Reset posts mobile, typed OTP and user id to verifyNumber. On a true status it opens
 * ResetPasswordActivity with the user id and finishes this screen.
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotOtpVerifyActivity extends AppCompatActivity implements View.OnClickListener {
    Context mContext;
    PrefStorage prefStorage;
    private TextView textViewOtpTitle, textViewOtp;
    private LinearLayout layoutHelp, layoutReset;
    private EditText editTextOtp;
    /**
     * The full number is kept for requests; the masked one is only for display.
     */
    private String stringMaskedMobileNo, stringMobileNo;
    private String stringUserId;
    AuthInterface apiService;
    String TAG = ForgotOtpVerifyActivity.class.getName();
    TLHelper tlHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_otp_verify);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;
        prefStorage = new PrefStorage(mContext);
        tlHelper = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(AuthInterface.class);
        final Intent intent = getIntent();
        // Both values come from the previous screen's Intent and are reused unchanged for every
        // resend and verify request.
        stringUserId = intent.getStringExtra("USER_ID");
        stringMobileNo = intent.getStringExtra("MOBILE_NO");
        // Mask all but the last four characters of the number
        stringMaskedMobileNo = stringMobileNo.replaceAll("\\w(?=\\w{4})", "*");
        // Called after masking because the title text below needs the masked number.
        initElements();

    }

    private void initElements() {
        editTextOtp = findViewById(R.id.et_otp);
        layoutReset = findViewById(R.id.ll_reset);
        textViewOtpTitle = findViewById(R.id.tv_otp_number);
        textViewOtpTitle.setText("One time password(OTP) has been sent\n to your mobile " + stringMaskedMobileNo + ",please enter\n the OTP to reset your password");
        findViewById(R.id.ll_help).setOnClickListener(this);
        findViewById(R.id.tv_resendOtp).setOnClickListener(this);
        layoutReset.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_resendOtp:
                actionResendOtp();
                break;
            case R.id.ll_reset:
                actionVerifyOtp();
                break;
        }
    }

    private void actionResendOtp() {
        // The loader is shown before the request and hidden in both callbacks.
        tlHelper.showLoader("Please wait ...");
        JsonObject json = new JsonObject();
        json.addProperty("mobile", stringMobileNo);
        apiService.resendOtp(json).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                tlHelper.hideLoader();
                if (response.body() == null) {
                    tlHelper.serverError();
                    return;
                }
                String stringResponse = response.body().toString();
                try {
                    JSONObject jsonObject = new JSONObject(stringResponse);
                    String status = jsonObject.getString("status");
                    // The server's message is toasted whatever the status, so status matters only
                    // when it is missing, which throws and gives serverError.
                    if (status.equalsIgnoreCase("true")) {
                        tlHelper.showToast(jsonObject.getString("message"));
                    } else {
                        tlHelper.showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tlHelper.serverError();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                tlHelper.hideLoader();
                tlHelper.noConnection();
            }
        });
    }

    /**
     * The OTP is not validated locally; an empty field is sent as an empty string and the server's
     * reply decides.
     */
    private void actionVerifyOtp() {
        // The server checks the OTP it sent to the mobile; the app never holds it.
        verifyOtpRequest(stringMobileNo, editTextOtp.getText().toString().trim(), stringUserId);
    }

    /**
     * The parameters shadow the fields of the same names; the callback below uses the parameter
     * stringUserId.
     */
    private void verifyOtpRequest(String stringMobileNo, String stringOtp, String stringUserId) {
        tlHelper.showLoader("Please wait ...");
        JsonObject json = new JsonObject();
        json.addProperty("mobile", stringMobileNo);
        json.addProperty("otp", stringOtp);
        json.addProperty("user_id", stringUserId);
        apiService.verifyNumber(json).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                tlHelper.hideLoader();
                if (response.body() == null) {
                    tlHelper.serverError();
                    return;
                }
                String stringResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + stringResponse);
                try {
                    JSONObject jsonObject = new JSONObject(stringResponse);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        // The user id is the only value carried forward to the reset screen.
                        Intent intent = new Intent(mContext, ResetPasswordActivity.class);
                        intent.putExtra("USER_ID",stringUserId);
                        startActivity(intent);
                        // Finishing removes this screen, so back from the reset screen skips the
                        // OTP step.
                        finish();
                    } else {
                        // A false status, such as a wrong OTP, keeps the user here with the
                        // server's message.
                        tlHelper.showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed replies show the server-error notice rather than failing silently.
                    tlHelper.serverError();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // On network failure only the loader and a no-connection notice change; the typed
                // OTP stays in the field for retry.
                tlHelper.hideLoader();
                tlHelper.noConnection();
            }
        });

    }

}
