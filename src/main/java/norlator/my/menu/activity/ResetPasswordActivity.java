/*
 * Lets a user set a new password for the account whose id arrives in the "USER_ID" intent extra.
 * Tapping the reset panel runs the form checks in hasFormErrors; if they pass, the user id and
 * both passwords are posted through AuthInterface.resetPassword. A loader is shown while the call
 * runs. On a reply whose status is "true", the reset panel is swapped for the success panel. The
 * login link opens SignInActivity and closes this screen.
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

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText editTextConfirmPassword;
    private LinearLayout layoutReset,layoutSuccess;

    String TAG=ResetPasswordActivity.class.getName();
    private EditText editTextPassword;
    private String stringNewPassword;
    private String stringConfirmPassword;
    Context mContext;
    TLHelper tlHelper;
    PrefStorage prefStorage;
    AuthInterface apiService;
    private String stringUserId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // The fullscreen flag is applied to the window after the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext=this;
        prefStorage=new PrefStorage(mContext);
        tlHelper=new TLHelper(mContext);

        apiService= ApiClient.getClient().create(AuthInterface.class);
        initElements();

        // The id is read after the listeners are attached, but still before any click can be
        // delivered, so actionResetPassword always sees it.
        stringUserId=getIntent().getStringExtra("USER_ID");

    }

    private void initElements() {
        editTextPassword= findViewById(R.id.et_new_password);
        editTextConfirmPassword= findViewById(R.id.et_confirm_password);
        layoutReset= findViewById(R.id.ll_reset);
        layoutSuccess= findViewById(R.id.ll_success);
        // Clicks on both views are routed to onClick below, which tells them apart by view id.
        layoutReset.setOnClickListener(this);;
        findViewById(R.id.tv_verify_login).setOnClickListener(this);;


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_reset:
                actionResetPassword();
                break;
            case R.id.tv_verify_login:
                startActivity(new Intent(mContext,SignInActivity.class));
                finish();
                break;

        }
    }

    /**
     * Returns true when the form is invalid, and also stores the trimmed field values used for the
     * request. Both checks always run, so both fields can be flagged at once: empty new and empty
     * confirm set two errors, while "abc" against "abd" flags only the confirm field.
     */
    private boolean hasFormErrors() {
        boolean status=false;
        stringNewPassword=editTextPassword.getText().toString().trim();
        stringConfirmPassword=editTextConfirmPassword.getText().toString().trim();


        if (stringNewPassword.isEmpty()) {
            status = true;
            editTextPassword.setError(mContext.getString(R.string.error_enter_password));
        }

        if (stringConfirmPassword.isEmpty() || !stringNewPassword.equals(stringConfirmPassword)) {
            status = true;
            editTextConfirmPassword.setError(mContext.getString(R.string.error_no_match_password));
        }

        return status;
    }

    private void actionResetPassword() {
        if(hasFormErrors()){
            return;
        }
        // The helper calls below share the loader state: showLoader comes just before enqueue, and
        // each callback hides it first, whatever the outcome.
        Log.e(TAG,"Calling API");
        try{
            JsonObject jsonObject=new JsonObject();
            // The body carries the user id, the new password and its confirmation under the keys
            // user_id, password and cpassword.
            jsonObject.addProperty("user_id",stringUserId);
            jsonObject.addProperty("password",stringNewPassword);
            jsonObject.addProperty("cpassword",stringConfirmPassword);

            tlHelper.showLoader("Please wait ...");
            apiService.resetPassword(jsonObject).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    tlHelper.hideLoader();
                    // A null body, for example from a non-success HTTP status that Retrofit does
                    // not parse, is reported as a server error.
                    if (response.body() == null) {
                        tlHelper.serverError();
                        return;
                    }
                    String result=response.body().toString();
                    Log.e(TAG,"Api Response : "+result);
                    try {
                        JSONObject object=new JSONObject(result);
                        // Status is compared as text without regard to case, so both a JSON true
                        // and the string "True" count as success.
                        if(object.getString("status").equalsIgnoreCase("true")){
                            tlHelper.showToast(object.getString("message"));
                            // Hiding the reset panel removes the only way to start another request
                            // from this screen.
                            layoutSuccess.setVisibility(View.VISIBLE);
                            layoutReset.setVisibility(View.GONE);


                        }else{
                            tlHelper.showToast(object.getString("message"));
                        }

                    } catch (JSONException e) {
                        // A reply missing "status" or "message" ends here without any toast; the
                        // loader is already hidden.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    tlHelper.hideLoader();
                    // Reached on network or conversion failure; any such failure is reported as no
                    // connection.
                    tlHelper.noConnection();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
