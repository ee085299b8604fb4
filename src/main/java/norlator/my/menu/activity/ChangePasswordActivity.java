/*
 * Lets the signed-in user change their password. The save action validates the three fields
 * locally, then posts the current, new and confirmation passwords with the stored user id and
 * bearer token. A success reply shows the server's message, swaps the form for the confirmation
 * layout and closes the screen. The confirmation's login link opens SignInActivity and finishes
 * this one.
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * ChangePasswordActivity is used to change the password of the user
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imageViewBack;
    private EditText editTextCurrentPassword, editTextNewPassword, editTextConfirmPassword;
    private TextView textViewSave, textViewLogin;
    /**
     * Hold the raw, untrimmed field text that is sent to the server.
     */
    private String stringCurrentPassword, stringNewPassword, stringConfirmPassword;
    private LinearLayout layoutConfirmation;
    private LinearLayout layoutParent;
    String stringAuthorization;
    AuthInterface apiService;
    String TAG = "ChangePasswordActivity";
    TLHelper hlp;
    PrefStorage prefStorage;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Listeners are attached before mContext is set; they read it only when clicked, after
        // onCreate has finished.
        initElements();
        mContext = this;
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(AuthInterface.class);
    }

    /*
     * initElements() is used to inflate all the elements
     */
    private void initElements() {
        imageViewBack = findViewById(R.id.img_back_btn);
        editTextCurrentPassword = findViewById(R.id.ed_currentPassword);
        editTextNewPassword = findViewById(R.id.ed_newPassword);
        editTextConfirmPassword = findViewById(R.id.ed_confirmPassword);
        textViewSave = findViewById(R.id.tv_save);
        layoutConfirmation = findViewById(R.id.ll_success);
        layoutParent = findViewById(R.id.ll_parent);
        textViewLogin = findViewById(R.id.tv_verify_login);


        textViewSave.setOnClickListener(this);
        textViewLogin.setOnClickListener(this);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                actionChangePassword();
                break;

            case R.id.tv_verify_login:
                startActivity(new Intent(mContext, SignInActivity.class));
                finish();
                break;
        }
    }

    /*
     * actionChangePassword() is used to check the password validation
     */
    private void actionChangePassword() {
        // Checks run in order and stop at the first empty field, so only one error shows at a
        // time. Emptiness is tested on trimmed text, so a field made only of spaces fails.
        if (editTextCurrentPassword.getText().toString().trim().isEmpty()) {
            editTextCurrentPassword.setError("This field is required .");
        } else if (editTextNewPassword.getText().toString().trim().isEmpty()) {
            editTextNewPassword.setError("This field is required .");
        } else if (editTextConfirmPassword.getText().toString().trim().isEmpty()) {
            editTextConfirmPassword.setError("This field is required .");
        } else {

            // The values are taken untrimmed, so " abc" and "abc" count as different passwords
            // here and in the request.
            stringCurrentPassword = editTextCurrentPassword.getText().toString();
            stringNewPassword = editTextNewPassword.getText().toString();
            stringConfirmPassword = editTextConfirmPassword.getText().toString();

            // New and confirm must match exactly, case included: "Abc1" against "abc1" shows
            // "Password not match" and sends nothing.
            if (stringNewPassword.equals(stringConfirmPassword)) {
                // Rejects reusing the current password: current "pass1" with new "pass1" shows the
                // toast and sends nothing.
                if (!stringCurrentPassword.equals(stringNewPassword)) {
                    postChangePassword(stringCurrentPassword, stringNewPassword, stringConfirmPassword);
                } else {
                    hlp.showToast("Password should not be same as previous");
                }
            } else {
                hlp.showToast("Password not match");
            }
        }
    }

    /*
     * postChangePassword() is used to change the password of the user
     * @PARAMS oldPassword, newPassword, confirmPassword
     */
    private void postChangePassword(String oldPassword, String newPassword, String confirmPassword) {
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        // The JSON body carries the confirmation as well, so the request holds all three values.
        JsonObject changePasswordBody = new JsonObject();
        changePasswordBody.addProperty("oldpassword", oldPassword);
        changePasswordBody.addProperty("password", newPassword);
        changePasswordBody.addProperty("cpassword", confirmPassword);
        changePasswordBody.addProperty("user_id", prefStorage.getValueString("USER_ID"));

        hlp.showLoader("Please wait ...");
        // The user id goes both as a separate argument and inside the body.
        final Call<JsonElement> changePasswordCall = apiService.changePassword(stringAuthorization
                , prefStorage.getValueString("USER_ID")
                , changePasswordBody);
        changePasswordCall.enqueue(new Callback<JsonElement>() {
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                hlp.hideLoader();
                // A reply with an error status or no content has no body and gives the generic
                // server error.
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String jsonResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + jsonResponse);

                try {

                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // Any letter case of "true" counts as success; otherwise the server's message
                    // is shown and the form stays in place.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        hlp.showToast(jsonObject.getString("message"));
                        layoutConfirmation.setVisibility(View.VISIBLE);
                        layoutParent.setVisibility(View.GONE);

                        // On success the screen closes right after the layout swap.
                        finish();
                    } else {
                        hlp.showToast(jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged; the loader is already hidden.
                    e.printStackTrace();
                }

            }

            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Reached on transport failures such as no network, not on error statuses.
                hlp.hideLoader();
                hlp.noConnection();
            }
        });
    }
}
