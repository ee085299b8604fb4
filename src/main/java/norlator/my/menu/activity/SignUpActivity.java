/*
 * Runs the sign-up screen: it fetches the country list into a spinner, validates the form, and
 * posts the new account. getCountryList fills countriesArrayList, and the spinner's adapter is
 * built from it with a placeholder in front. Choosing a country sets stringCountryId and
 * stringCountryCode, which actionSignUp passes into postSignUpRequest along with the form text. On
 * a true status it opens VerifyOtpActivity with the mobile number and returned user id. Every
 * server call shows the TLHelper loader and hides it in both callbacks.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.AuthInterface;
import norlator.my.menu.model.Country;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    private static final String TAG = "SignUpActivity";
    private Spinner spinnerCountry;
    private EditText editTextName, editTextMobile, editTextEmail,
            editTextPassword, editTextConfirmPassword;
    /**
     * The name, mobile, email and password strings are captured in actionSignUp. stringCountryId
     * and stringCountryCode are set only when a country is picked, and stringUserId comes from the
     * sign-up response.
     */
    private String  stringName,  stringMobile, stringEmail, stringPassword, stringConfirmPassword,
            stringCountryId, stringCountryCode, stringTermsCondition,stringUserId;
    Context mContext;
    /**
     * Countries in server order; spinner position p shows entry p - 1 because position 0 holds the
     * placeholder.
     */
    ArrayList<Country> countriesArrayList = new ArrayList<>();
    TLHelper tlHelper;
    private TextView textViewSkip,textViewTermsConditions, textViewCountryCode;
    /**
     * The country preselected once the list loads, matched against spinner entries by exact,
     * case-sensitive equality through ArrayAdapter.getPosition.
     */
    private String stringCountryName = "KUWAIT";
    AuthInterface apiService;
    PrefStorage prefStorage;
    private CheckBox checkBoxTermsCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The helpers and the API service are created before initElements and getCountryList,
        // because the request callbacks and click handlers use them.
        mContext = this;
        prefStorage = new PrefStorage(mContext);
        tlHelper = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(AuthInterface.class);
        initElements();
        getCountryList();
    }

    private void initElements() {
        editTextName = findViewById(R.id.et_name);
        editTextMobile = findViewById(R.id.et_mobile);
        editTextEmail = findViewById(R.id.et_emailId);
        editTextPassword = findViewById(R.id.et_password);
        editTextConfirmPassword = findViewById(R.id.et_confirm_password);
        spinnerCountry = findViewById(R.id.spinner_country);
        textViewCountryCode = findViewById(R.id.tv_countryCode);
        checkBoxTermsCondition = findViewById(R.id.checkbox_termsCondition);
        textViewTermsConditions = findViewById(R.id.tv_termsCondition);


        findViewById(R.id.img_country_drop_down).setOnClickListener(this);
        findViewById(R.id.tv_signUp).setOnClickListener(this);
        findViewById(R.id.ll_login).setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
        spinnerCountry.setOnItemSelectedListener(this);
        textViewTermsConditions.setOnClickListener(this);

    }

    /**
     * Requests countries asynchronously with a loader shown. Both callbacks hide the loader first,
     * so it never stays up after a reply or a network failure.
     */
    private void getCountryList() {
        tlHelper.showLoader("Please wait ...");
        Call<JsonElement> call = apiService.getCountryList();
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                tlHelper.hideLoader();
                // An empty body, for example from a non-success HTTP reply, is reported as a
                // server error and nothing is parsed.
                if (response.body() == null) {
                    tlHelper.serverError();
                    return;
                }
                String jsonResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + jsonResponse);
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // The list call reads success from the "success" key; any other value shows
                    // the server message. A missing key throws JSONException, which is only
                    // printed, so generateCountryList is never reached.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonResult = jsonObject.getJSONArray("data");
                        Log.e(TAG, "List of Country : " + jsonResult);
                        ArrayList<Country> countries = new ArrayList<>();
                        for (int i = 0; i < jsonResult.length(); i++) {
                            JSONObject countryObject = jsonResult.getJSONObject(i);
                            Country country = new Country();
                            country.setCountry_name(countryObject.getString("country_name"));
                            country.setCountry_code(countryObject.getString("country_code"));
                            // The country id is read from the "id" key of each entry.
                            country.setCountry_id(countryObject.getString("id"));
                            countries.add(country);
                        }
                        generateCountryList(countries);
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

    }

    /**
     * Copies each parsed country into the shared countriesArrayList and calls loadCountryList
     * after each addition, so the adapter holds the full list once the loop ends.
     */
    private void generateCountryList(ArrayList<Country> countries) {
        for (Country country : countries) {
            Country codeCountry = new Country();
            codeCountry.setCountry_id(country.getCountry_id());
            codeCountry.setCountry_code(country.getCountry_code());
            codeCountry.setCountry_name(country.getCountry_name());
            countriesArrayList.add(codeCountry);
            loadCountryList();
        }
    }

    /**
     * Builds the spinner entries. For countries [A, B] the array is ["SELECT COUNTRY", A, B], one
     * longer than the list, so index k holds countriesArrayList entry k - 1.
     */
    private void loadCountryList() {
        int k = 1;
        String[] countryNames = new String[countriesArrayList.size() + 1];
        countryNames[0] = "SELECT COUNTRY";
        for (Country country : countriesArrayList) {
            countryNames[k] = country.getCountry_name();
            k++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, countryNames);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerCountry.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (stringCountryName != null) {
            // Return index of the value you want from string array to spinner.
            int presetValue = adapter.getPosition(stringCountryName);
            // Moving the selection to a matched country triggers onItemSelected, which fills the
            // country id and code without any user action.
            spinnerCountry.setSelection(presetValue);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the placeholder and is ignored, so the previously chosen id and code stay.
        // Otherwise the mobile field is cleared and the code label is refreshed.
        if (position != 0) {
            Country country = countriesArrayList.get(position - 1);
            stringCountryId = country.getCountry_id();
            stringCountryCode = country.getCountry_code();
            editTextMobile.setText(null);
            Log.e(TAG, "Country id : "+stringCountryId);
            updateCountryCode();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Finds the country whose id equals stringCountryId, ignoring case, and writes the label as
     * "+code - number". Because onItemSelected clears the mobile field first, code "91" yields
     * "+91 - ". stringCountryId must be set before this runs.
     */
    private void updateCountryCode() {
        for (Country country : countriesArrayList) {
            if (stringCountryId.equalsIgnoreCase(country.getCountry_id())) {
                String mobileNo = getMobileNumber();
                textViewCountryCode.setText(String.format("+%s - %s", country.getCountry_code(), mobileNo));
            }
        }
    }

    /**
     * Returns the trimmed mobile text after its first hyphen, trimmed again, or the whole trimmed
     * text when there is no hyphen; "44 - 5551234" gives "5551234".
     */
    private String getMobileNumber() {
        String mobileNo = editTextMobile.getText().toString().trim();
        if (mobileNo.contains("-")) {
            return mobileNo.substring(mobileNo.indexOf("-") + 1, mobileNo.length()).trim();
        }
        return mobileNo;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Skip and login finish this screen so Back does not return to it,
        // while terms opens on top of it.
        switch (v.getId()) {
            case R.id.tv_skip:
                startActivity(new Intent(mContext, ChooseBrowsingActivity.class));
                finish();
                break;
            case R.id.ll_login:
                startActivity(new Intent(mContext, SignInActivity.class));
                finish();
                break;
            case R.id.img_country_drop_down:
                // The arrow image opens the spinner's dropdown as if the spinner itself were
                // tapped.
                spinnerCountry.performClick();
                break;
            case R.id.tv_signUp:
                actionSignUp();
                break;
            case R.id.tv_termsCondition:
                openTermsCondition();
                break;
        }
    }

    private void openTermsCondition() {
        startActivity(new Intent(mContext, TermsConditionActivity.class));
    }

    /**
     * Validates in a fixed order and stops at the first problem. Empty name, password,
     * confirmation, mobile and email mark the field with an error. Then email format, password
     * match, country choice and the terms box each show a toast. Only when all of them pass is the
     * request sent.
     */
    private void actionSignUp() {
        EmailValidator emailValidator = new EmailValidator();
        if (editTextName.getText().toString().trim().isEmpty()) {
            editTextName.setError("This field is required .");
            return;
        }
        if (editTextPassword.getText().toString().trim().isEmpty()) {
            editTextPassword.setError("This field is required .");
            return;
        }
        if (editTextConfirmPassword.getText().toString().trim().isEmpty()) {
            editTextConfirmPassword.setError("This field is required .");
            return;
        }
        if (editTextMobile.getText().toString().trim().isEmpty()) {
            editTextMobile.setError("This field is required .");
            return;
        }
        if (editTextEmail.getText().toString().trim().isEmpty()) {
            editTextEmail.setError("This field is required .");
            return;
        }
        // Emptiness was tested on trimmed text, but the stored values keep any surrounding spaces,
        // and these are what gets sent.
        stringName = editTextName.getText().toString();
        stringMobile = editTextMobile.getText().toString();
        stringEmail = editTextEmail.getText().toString();
        stringPassword = editTextPassword.getText().toString();
        stringConfirmPassword = editTextConfirmPassword.getText().toString();

        if (emailValidator.validate(stringEmail)) {
            if (stringPassword.equals(stringConfirmPassword)) {
                // Position 0 is the placeholder, so only a position above it counts as a chosen
                // country.
                if (spinnerCountry.getSelectedItemPosition()>0){
                    if (checkBoxTermsCondition.isChecked()){
                        // Accepted terms are sent as the string "1".
                        stringTermsCondition = "1";
                        postSignUpRequest(stringName, stringEmail, stringMobile, stringPassword, stringConfirmPassword, stringCountryId, stringCountryCode, stringTermsCondition);
                    }else {
                        tlHelper.showToast("Please select Terms & Conditions");
                    }
                }else {
                    tlHelper.showToast("Please select Country");
                }
            } else {
                tlHelper.showToast("Password does not match");
            }
        } else {
            tlHelper.showToast("Please enter valid Email id");
        }
    }


    private void postSignUpRequest(final String stringName,
                                   final String stringEmailId,
                                   final String stringMobile,
                                   final String stringPassword,
                                   final String stringConfirmPassword,
                                   final String stringCountryId,
                                   final String stringCountryCode,
                                   final String stringTermsCondition) {

        // Builds the JSON body with the server's field names, adds a fixed device_type of
        // "android", and posts it asynchronously.
        tlHelper.showLoader("Please wait ...");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("fullname", stringName);
        jsonObject.addProperty("password", stringPassword);
        jsonObject.addProperty("cpassword", stringConfirmPassword);
        jsonObject.addProperty("mobile", stringMobile);
        jsonObject.addProperty("email", stringEmailId);
        jsonObject.addProperty("country_id", stringCountryId);
        jsonObject.addProperty("country_code", stringCountryCode);
        jsonObject.addProperty("terms_condition", stringTermsCondition);
        jsonObject.addProperty("device_type", "android");
        Call<JsonElement> signUpCall = apiService.signUp(jsonObject);
        signUpCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> signUpResponse) {
                tlHelper.hideLoader();
                if (signUpResponse.body() == null) {
                    tlHelper.serverError();
                    return;
                }
                String jsonResponse = signUpResponse.body().toString();
                Log.e(TAG, "Api Response received");
                try {
                    JSONObject jsonOutputObject = new JSONObject(jsonResponse);
                    // Here success is read from the "status" key. On true, the returned user_id
                    // and the submitted mobile number go to VerifyOtpActivity as the USER_ID and
                    // MOBILE_NO extras, and this screen is finished.
                    if (jsonOutputObject.getString("status").equalsIgnoreCase("true")) {
                        tlHelper.showToast(jsonOutputObject.getString("message"));
                        JSONObject jsonObject= jsonOutputObject.getJSONObject("data");
                        stringUserId = jsonObject.getString("user_id");
                        Intent intent = new Intent(mContext, VerifyOtpActivity.class);
                        intent.putExtra("MOBILE_NO",stringMobile);
                        intent.putExtra("USER_ID",stringUserId);
                        startActivity(intent);
                        finish();
                    } else {
                        tlHelper.showToast(jsonOutputObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the loader is already hidden, so the user
                    // stays on the form.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                tlHelper.hideLoader();
                tlHelper.noConnection();
            }
        });
    }
}
