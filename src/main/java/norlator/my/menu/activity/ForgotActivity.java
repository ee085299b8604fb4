/*
 * Collects a mobile number and asks the server to send a password-reset OTP to it. A tap on the
 * enter area runs actionForgotPassword, which stops at hasFormErrors when the field is blank.
 * Otherwise it posts the number through the auth API's resendOtp call. On a true status, the
 * returned user_id and the typed number are passed to ForgotOtpVerifyActivity; any other status
 * shows the server's message as a toast.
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotActivity extends AppCompatActivity implements View.OnClickListener {
    Context mContext;
    PrefStorage prefStorage;
    TLHelper tlHelper;
    String TAG = ForgotActivity.class.getName();
    AuthInterface apiService;
    private EditText editTextMobileNo;
    String stringUserId;
    private LinearLayout layoutEnter, layoutHelp;
    /**
     * Set by hasFormErrors from the trimmed input, so actionForgotPassword reads it only after
     * that check has run.
     */
    String mobileNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        // Fullscreen hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;
        prefStorage = new PrefStorage(mContext);
        tlHelper = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(AuthInterface.class);
        // Runs after setContentView because it looks views up in that layout.
        initElements();

    }


    private void initElements() {
        editTextMobileNo = findViewById(R.id.et_mobile);
        layoutEnter = findViewById(R.id.ll_enter);
        layoutHelp = findViewById(R.id.ll_help);

        layoutEnter.setOnClickListener(this);
        layoutHelp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_enter:
                actionForgotPassword();
                break;
            case R.id.ll_help:
                break;
        }
    }

    /**
     * Returns true when the form cannot be sent, and as a side effect fills mobileNo and marks the
     * field with an error. Only emptiness is checked: "   " trims to "" and fails, and any other
     * text passes.
     */
    public boolean hasFormErrors() {
        boolean error = false;
        mobileNo = editTextMobileNo.getText().toString().trim();

        if (mobileNo.isEmpty()) {
            error = true;
            editTextMobileNo.setError(mContext.getString(R.string.error_enter_mobile));
        }
        return error;
    }

    private void actionForgotPassword() {
        if (hasFormErrors()) return;
        Log.e(TAG, "Calling API");
        Log.e(TAG, "Mobile  : " + mobileNo);
        try {
            JsonObject jsonObject = new JsonObject();
            // The request body carries only the mobile field.
            jsonObject.addProperty("mobile", mobileNo);
            tlHelper.showLoader("Please wait ...");
            apiService.resendOtp(jsonObject).enqueue(new Callback<JsonElement>() {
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
                        // This activity is not finished on success, so back from the OTP screen
                        // returns here.
                        if (status.equalsIgnoreCase("true")) {
                            tlHelper.showToast(jsonObject.getString("message"));
                            // A true status without data or user_id throws here after the toast
                            // was already shown; the exception is only printed and no navigation
                            // happens.
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            stringUserId = dataObject.getString("user_id");
                            Intent intent = new Intent(mContext, ForgotOtpVerifyActivity.class);
                            intent.putExtra("MOBILE_NO", mobileNo);
                            intent.putExtra("USER_ID", stringUserId);
                            startActivity(intent);
                        } else {
                            tlHelper.showToast(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    tlHelper.hideLoader();
                    tlHelper.noConnection();
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or enqueuing the request; server replies
            // arrive in the callback instead. In that case it shows a fixed not-registered toast.
            e.printStackTrace();
            tlHelper.showToast("mobile number not registerd");
        }
    }
}
