/*
 * Fills an information screen with text, an email address and a phone number fetched from the
 * server. onCreate inflates the layout, binds views in initElements, builds the helpers and then
 * calls getWhyMyMenuDetail. That method sends the stored JWT as a Bearer header and copies fields
 * of the first "data" entry into the three text views. The fetch must follow the helper setup,
 * since it uses prefStorage, hlp and apiService.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.AuthInterface;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WhyMyMenuActivity extends AppCompatActivity {

    private ImageView img_back_btn;
    private TextView textViewDesc,textViewMobile,textViewEmail;
    Context mContext;
    PrefStorage prefStorage;
    TLHelper hlp;
    String TAG = "WhyMyMenuActivity";
    AuthInterface apiService;
    private String stringAuthorization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_why_my_menu);
        // Can run before the helpers exist because it touches only views.
        initElements();
        mContext = this;
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(AuthInterface.class);
        getWhyMyMenuDetail();
    }


    private void initElements() {
        img_back_btn = findViewById(R.id.img_back_btn);
        img_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        textViewDesc = findViewById(R.id.tv_desc_why_my_menu);
        textViewMobile = findViewById(R.id.tv_my_menu_mobile);
        textViewEmail = findViewById(R.id.tv_my_menu_email);

        // Inter-word justification exists only from API 26 (Android O); older devices keep the
        // default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textViewDesc.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    private void getWhyMyMenuDetail() {
        // The token is read at call time, so whatever PrefStorage holds when the screen opens is
        // what gets sent.
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        hlp.showLoader("Please wait ...");
        Call<JsonElement> call = apiService.getWhyMyMenuDetail(stringAuthorization,
                "1");
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                hlp.hideLoader();
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String jsonResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + jsonResponse);
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        // Only the first array entry is used. An empty array or a missing key
                        // throws JSONException, which is caught below and leaves the views with
                        // their layout defaults.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        textViewDesc.setText(jsonArray.getJSONObject(0).getString("content"));
                        textViewEmail.setText(jsonArray.getJSONObject(0).getString("email"));
                        textViewMobile.setText("mail us at "+jsonArray.getJSONObject(0).getString("phone"));

                    } else if (jsonObject.getString("message").contains("error")) {
                        hlp.showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException jsonex) {
                    jsonex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // With no HTTP response the loader is closed and the no-connection notice shown;
                // the text views stay unfilled.
                hlp.hideLoader();
                hlp.noConnection();
            }
        });
    }
}
