/*
 * Shows the existing reviews for a restaurant or dish and lets a signed-in user post a star rating
 * with a comment. Intent extras set the mode: RESTAURANT_ID or DISH_ID choose which review list
 * onCreate loads, while RESTAURANT and DISH choose which rating request the submit button sends.
 * Reads and writes both go through RestaurantInterface. Each one hides the loader when the server
 * answers and treats a body whose status reads "true" as success. A successful rating opens
 * HomeActivity.
 */
package norlator.my.menu.dialog;

import norlator.my.menu.R;
import norlator.my.menu.activity.HomeActivity;
import norlator.my.menu.activity.SignInActivity;
import norlator.my.menu.adapter.ReviewListAdapter;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.model.ReviewModel;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingReviewActivity extends AppCompatActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    String TAG = "RatingReviewActivity";
    Context mContext;
    PrefStorage prefStorage;
    TLHelper hlp;
    String stringAuthorization;
    RestaurantInterface apiService;
    Call<JsonElement> call;
    private RecyclerView mRecyclerViewReviewList;
    TextView textViewSubmit;
    private ImageView img_close;
    /**
     * Progress layers of the rating bar, kept so that the filled-star layer can be recoloured on
     * each change.
     */
    LayerDrawable stars;

    RatingBar ratingBar;
    /**
     * stringRating stays null until the user moves the bar, because only onRatingChanged assigns
     * it.
     */
    private String stringOrderId,stringDishId,stringRestaurant,stringRestaurantDish,stringMessage,stringRating ,stringRestaurantId;
    EditText editTextMessage;

    /**
     * Reviews parsed from the server; entries are only ever appended and the list is never
     * cleared.
     */
    private ArrayList<ReviewModel> reviewModelsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, otherwise Android throws when the feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rating_review);

        initElements();
        mContext = RatingReviewActivity.this;
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(RestaurantInterface.class);

        Intent intent = getIntent();
        stringRestaurantId = intent.getStringExtra("RESTAURANT_ID");
        stringRestaurant = intent.getStringExtra("RESTAURANT");
        stringRestaurantDish = intent.getStringExtra("DISH");
        stringDishId = intent.getStringExtra("DISH_ID");
        stringOrderId = intent.getStringExtra("ORDER_ID");
        // A restaurant id takes precedence, the dish id is passed only when no restaurant id
        // arrived, and nothing loads if neither extra is present.
        if(stringRestaurantId!=null) getReviewDetail(stringRestaurantId);
        else if(stringDishId!=null) getReviewDetail(stringDishId);
    }

    private void initElements() {
        ratingBar = findViewById(R.id.rating_bar_id);
        // Layer 0 of the star drawable is the empty-star background tinted below, and layer 2,
        // recoloured in onRatingChanged, draws the filled stars.
        stars = (LayerDrawable) ratingBar.getProgressDrawable();
        // tint the background (empty) star layer
        int color = getResources().getColor(R.color.colorHintText);
        // setTint exists only from API 21, so older devices get the same colour through a colour
        // filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stars.getDrawable(0).setTint(color);
        } else {
            stars.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        mRecyclerViewReviewList = findViewById(R.id.recyclerView_review_item);
        mRecyclerViewReviewList.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerViewReviewList.setHasFixedSize(true);
        img_close = findViewById(R.id.img_close);
        editTextMessage =  findViewById(R.id.et_message);
        textViewSubmit = findViewById(R.id.tv_submit);
        textViewSubmit.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);
        img_close.setOnClickListener(this);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Stores the bar's current value as text to send later as the rating; three and a half
        // stars becomes "3.5".
        stringRating =  String.valueOf(this.ratingBar.getRating());
        // Recolours the filled-star layer on every change, which turns the selected stars red.
        stars.getDrawable(2).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.img_close:
                finish();
                break;
            case R.id.tv_submit:
                // A blank stored user id counts as signed out: the user is sent to sign in and
                // nothing is submitted.
                if (prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID).isEmpty()) {
                    startActivity(new Intent(this, SignInActivity.class));
                } else {
                    actionRating();
                    break;
                }
        }
    }

    private void actionRating() {
        // Only the trimmed text is checked, so a message of spaces alone is rejected, but the
        // untrimmed text is what gets sent.
        String message = editTextMessage.getText().toString().trim();

        if(message.isEmpty()) {
            editTextMessage.setError("This field is required .");
        } else {
            // The two checks are independent, so when both RESTAURANT and DISH extras are present,
            // both ratings are posted.
            if(stringRestaurant!=null) {
                stringMessage = editTextMessage.getText().toString();
                actionRatingRestaurant(stringRestaurantId, stringRating ,stringMessage);
            }

            if(stringRestaurantDish!=null) {
                stringMessage = editTextMessage.getText().toString();
                actionRatingRestaurantDish(stringDishId, stringRating ,stringMessage);
            }
        }
    }

    private void getReviewDetail(String stringRestaurantId) {
        // The stored JWT is sent with the Bearer scheme, since the interface adds no prefix
        // itself.
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        hlp.showLoader("Please wait ...");

        // The second check reads the field rather than the parameter, so whenever a DISH_ID extra
        // arrived, the dish review request replaces the first one and is sent without a token.
        if(stringRestaurantId!=null) call = apiService.getReviewDetail(stringAuthorization,stringRestaurantId);
        if(stringDishId!=null) call = apiService.getReviewDish(stringDishId);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                hlp.hideLoader();
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                // The Gson body is turned back into text and reparsed with org.json, whose
                // getString turns a boolean true into "true", so both a boolean and a string
                // status pass the check below.
                String responseString = response.body().toString();
                Log.e(TAG, "Api Response : " + responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {


                        // A missing data array throws JSONException, which is only printed; the
                        // loader is already hidden, so the screen simply shows no reviews.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Log.e(TAG, "List of Review Detail: " + jsonArray);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject reviewObject = jsonArray.getJSONObject(i);
                            reviewModelsList.add(new ReviewModel(reviewObject));
                        }
                        renderReviewList();

                    } else if (jsonObject.getString("message").contains("error")) {
                        hlp.showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Any transport failure, including having no network, shows the no-connection
                // message.
                hlp.hideLoader();
                hlp.noConnection();
            }
        });
    }
    private void renderReviewList () {
        // An empty result leaves the list without an adapter; otherwise a fresh adapter wraps the
        // whole accumulated list.
        if (reviewModelsList.size() > 0) {

           ReviewListAdapter mAdapter = new ReviewListAdapter(mContext, mRecyclerViewReviewList, reviewModelsList);
            mRecyclerViewReviewList.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts a dish rating. The first argument fills the dish segment of the URL and the user id
     * comes from preferences, while the body carries the star value, the comment and the order id
     * taken from the intent.
     */
    private void actionRatingRestaurantDish(String stringRestaurantId, String stringRating, String stringMessage) {
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        hlp.showLoader("Please wait ...");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("star", stringRating);
        jsonObject.addProperty("review_comment", stringMessage);
        jsonObject.addProperty("order_id", stringOrderId);
        apiService.ratingRestaurantDish(stringAuthorization,prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID), stringRestaurantId,jsonObject)
                .enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                hlp.hideLoader();
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String responseString = response.body().toString();
                Log.e(TAG, "Api Response : " + responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // On success the server message is shown and HomeActivity is started on top,
                    // and this screen is not finished.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        hlp.showToast(jsonObject.getString("message"));
                        Intent intent = new Intent(mContext, HomeActivity.class);
                        startActivity(intent);
                    } else {
                        hlp.showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                hlp.hideLoader();
                hlp.noConnection();
            }
        });
    }

    /**
     * Posts a restaurant rating; the restaurant id goes both into the path and into the body,
     * alongside the user id, the rating value and the comment.
     */
    private void actionRatingRestaurant(String stringRestaurantId, String stringRating , String stringMessage) {
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        hlp.showLoader("Please wait ...");



        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID));
        jsonObject.addProperty("restaurant_id", stringRestaurantId);
        jsonObject.addProperty("value", stringRating);
        jsonObject.addProperty("comment", stringMessage);

       apiService.ratingRestaurant(stringAuthorization,stringRestaurantId, jsonObject)
               .enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                hlp.hideLoader();
                // An empty body, such as one from an error status, counts as a server error, and
                // the response is not parsed further.
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String responseString = response.body().toString();
                Log.e(TAG, "Api Response : " + responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        hlp.showToast(jsonObject.getString("message"));
                        Intent intent = new Intent(mContext, HomeActivity.class);
                        startActivity(intent);
                    } else {
                        hlp.showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                hlp.hideLoader();
                hlp.noConnection();
            }
        });
    }
}
