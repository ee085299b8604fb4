/*
 * Shows one dish passed in by the caller, lets the user change its quantity, and hands the changed
 * dish back. onCreate reads the DishModel, its list position and the restaurant id from the
 * Intent. It shows the stored quantity and average rating, then calls getDishDetails. That request
 * sends the saved JWT as a bearer value and fills the text views and a ViewPager banner with
 * videos first and photos after. The quantity buttons edit selectedDish in place. The add-to-cart
 * area returns it with RESULT_OK and the position, while back returns RESULT_CANCELED.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.adapter.ImagesPagerAdapter;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.dialog.RatingReviewActivity;
import norlator.my.menu.model.DishModel;
import norlator.my.menu.model.PhotoModel;
import norlator.my.menu.model.VideoModel;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the click listener for the back, quantity, add-to-cart and reviews views, so
 * onClick tells them apart by view id.
 */
public class DishDetailActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tv_quantity;
    ImageView iv_remove_quantity, iv_add_quantity;
    TextView textViewRestaurantNameHeader;
    LinearLayout layoutAddCart, layoutQuantity, layoutCartView;
    Context mContext;
    PrefStorage prefStorage;
    TLHelper hlp;
    RatingBar ratingBar;
    String TAG = "DishDetailActivity";
    RestaurantInterface apiService;
    String stringAuthorization;
    String stringRestaurantId, stringDishId, stringRestaurantLogo;
    ViewPager mImagesBanner;
    ImagesPagerAdapter mImageBannerAdapter;
    TextView textViewRestaurantName, textViewCuisineType, textViewDishName;
    TextView textViewDishPrice, textViewDishDescription, textViewReviews, textViewDishTitle, textViewDishRating;
    /**
     * Typed as Object because it holds VideoModel and PhotoModel items side by side for
     * ImagesPagerAdapter.
     */
    private ArrayList<Object> mediaList = new ArrayList<>();
   /**
    * Parsed media from the response collect here and in photoModelArrayList; mediaList is rebuilt
    * from both.
    */
   ArrayList<VideoModel> videoModelArrayList = new ArrayList<>();
    ArrayList<PhotoModel> photoModelArrayList = new ArrayList<>();
    /**
     * The dish received from the caller; quantity changes are made on this instance, and the same
     * object is sent back in the result.
     */
    DishModel selectedDish;
    /**
     * Index the caller sent as POSITION, or -1 when absent; it is returned unchanged so the caller
     * can match the result to a list entry.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_detail);
        // Must follow setContentView because findViewById searches the inflated layout; it also
        // sets tv_quantity, which is written a few lines below.
        initElements();

        mContext = this;
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(RestaurantInterface.class);
        ratingBar = findViewById(R.id.rb_rating);
        // Everything that reads the Intent sits in one try. If DISH_MODEL is missing, selectedDish
        // is null and the first dereference throws. The exception is only printed, and no detail
        // request is made.
        try {
            final Intent intent = getIntent();
            position = intent.getIntExtra("POSITION", -1);
            selectedDish = (DishModel) intent.getSerializableExtra("DISH_MODEL");
            stringRestaurantId = intent.getStringExtra("RESTAURANT_ID");
            stringDishId = selectedDish.getId();
            tv_quantity.setText(String.valueOf(selectedDish.getQuantity()));

            // The rating bar's progress drawable is a layer list; layer 0 gets the hint colour,
            // through setTint from Lollipop on and a colour filter before it.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            int color = getApplicationContext().getResources().getColor(R.color.colorHintText);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                stars.getDrawable(0).setTint(color);
            else
                stars.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // The rating may arrive as the text "null", so both a Java null and that string skip
            // parsing. A value such as "3.5" shows three and a half stars and turns layer 2 red. A
            // non-numeric string makes parseFloat throw, and the outer catch then skips the detail
            // request.
            if (selectedDish.getAvg_rating() != null && !selectedDish.getAvg_rating().equalsIgnoreCase("null")) {
                ratingBar.setRating(Float.parseFloat(selectedDish.getAvg_rating()));
                stars.getDrawable(2).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                stars.getDrawable(0).setTint(color);
            else
                stars.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            // Called last, so the caller's quantity and rating are already on screen while the
            // request runs.
            getDishDetails(stringRestaurantId, stringDishId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initElements() {
        mImagesBanner = findViewById(R.id.view_pager_banner);
        textViewRestaurantName = findViewById(R.id.tv_head_title);
        textViewRestaurantNameHeader = findViewById(R.id.text_restaurant_name);
        textViewCuisineType = findViewById(R.id.tv_cuisine_types);
        textViewDishName = findViewById(R.id.tv_dish_name);
        textViewDishPrice = findViewById(R.id.tv_dish_price);
        textViewDishDescription = findViewById(R.id.tv_dish_description);
        textViewReviews = findViewById(R.id.tv_reviews);
        layoutAddCart = findViewById(R.id.ll_addCart);
        layoutQuantity = findViewById(R.id.ll_quantityDish);
        layoutCartView = findViewById(R.id.ll_cart_view);
        iv_remove_quantity = findViewById(R.id.iv_remove_quantity);
        iv_remove_quantity.setOnClickListener(this);
        iv_add_quantity = findViewById(R.id.iv_add_quantity);
        iv_add_quantity.setOnClickListener(this);
        tv_quantity = findViewById(R.id.tv_quantity);
        layoutAddCart.setOnClickListener(this);
        textViewReviews.setOnClickListener(this);
        findViewById(R.id.img_back_btn).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_btn:
                onBackPressed();
                break;
            case R.id.iv_add_quantity:
                updateQuantity(+1);
                break;
            case R.id.iv_remove_quantity:
                updateQuantity(-1);
                break;
            case R.id.ll_addCart:
                goBackWithUpdate();
                break;
            case R.id.tv_reviews:
                // Opens reviews only when a restaurant id was received; the extras carry just the
                // dish id and a DISH marker.
                if (stringRestaurantId != null) {
                    Intent intent = new Intent(mContext, RatingReviewActivity.class);
                    intent.putExtra("DISH", "DISH");
                    intent.putExtra("DISH_ID", stringDishId);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void goBackWithUpdate() {
        // A dish with quantity zero is not returned; the user gets a toast and stays on this
        // screen.
        if (selectedDish.getQuantity()>0){
            Intent intent = new Intent();
            // The whole DishModel travels in the result Intent, matching how onCreate reads it
            // with getSerializableExtra.
            intent.putExtra("DISH_MODEL", selectedDish);
            intent.putExtra("POSITION", position);
            setResult(RESULT_OK, intent);
            finish();
        }else {
            hlp.showToast("Please add quantity to proceed");
        }

    }

    private void updateQuantity(int change) {
        // A decrement always subtracts exactly 1, whatever change holds. Example: quantity 0 gives
        // -1, which fails the check, so 0 stays and is shown again. Any positive change goes to
        // the else branch and is added directly.
        if (change < 0 && selectedDish.getQuantity() >= 0) {
            // Never let the quantity drop below zero
            int quantity = selectedDish.getQuantity() - 1;
            if (quantity >= 0) {
                selectedDish.setQuantity(quantity);
            }
            tv_quantity.setText(String.valueOf(selectedDish.getQuantity()));
        } else {
            selectedDish.setQuantity(selectedDish.getQuantity() + change);
            tv_quantity.setText(String.valueOf(selectedDish.getQuantity()));
        }

    }

    @Override
    public void onBackPressed() {
        // The result is set to canceled before finishing, so no DISH_MODEL reaches the caller on
        // back.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void getDishDetails(String stringRestaurantId, String stringDishId) {
        hlp.showLoader("Please wait ...");
        // The token is read from PrefStorage on each call and prefixed with "Bearer ".
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        apiService.getDishDetail(stringAuthorization, stringRestaurantId, stringDishId).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The loader is hidden first on every path, including an empty body, so it never
                // stays up after a reply.
                hlp.hideLoader();
                // Retrofit leaves the body null for unsuccessful HTTP responses, so those end here
                // with a server-error notice.
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String stringResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + stringResponse);
                try {
                    JSONObject jsonObject = new JSONObject(stringResponse);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        // If data, restDetails, reviews or dishDetails is missing, JSONException
                        // stops parsing at that point. The exception is only printed, and views
                        // set so far keep their new text.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONObject restDetails = dataObject.getJSONObject("restDetails");
                        JSONObject reviewObject = dataObject.getJSONObject("reviews");
                        JSONArray dishArray = dataObject.getJSONArray("dishDetails");
                        textViewRestaurantNameHeader.setText(restDetails.getString("name"));
                        textViewRestaurantName.setText(restDetails.getString("name"));
                        textViewCuisineType.setText(restDetails.getString("cuisine"));
                        textViewReviews.setText(reviewObject.getString("total") + " Reviews");
                        // Each entry writes to the same text views, so with several entries the
                        // last one is what shows; the banner adapter is also rebuilt each pass.
                        for (int i = 0; i < dishArray.length(); i++) {
                            JSONObject object = dishArray.getJSONObject(i);
                            Log.e(TAG, "List of Dish Detail: " + object);
                            textViewDishName.setText(object.getString("name"));
                            textViewDishPrice.setText("KD " + object.getString("price"));
                            textViewDishDescription.setText(object.getString("description"));
                            Log.e("Photo Size ?", object.getJSONArray("res_photo").toString());
                            Log.e("Video Size ?", object.getJSONArray("res_video").toString());
                            for (int j = 0; j < object.getJSONArray("res_photo").length(); j++) {
                                // Each photo and video item has its own catch, so one malformed
                                // entry is skipped without dropping the rest.
                                try {
                                    photoModelArrayList.add(new PhotoModel(object.getJSONArray("res_photo").getJSONObject(j)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            for (int k = 0; k < object.getJSONArray("res_video").length(); k++) {
                                try {
                                    videoModelArrayList.add(new VideoModel(object.getJSONArray("res_video").getJSONObject(k)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Videos come first in the banner, then photos
                            mediaList.clear();
                            mediaList.addAll(videoModelArrayList);
                            mediaList.addAll(photoModelArrayList);
                            mImageBannerAdapter = new ImagesPagerAdapter(mContext, mediaList, stringRestaurantLogo, stringRestaurantId);
                            mImagesBanner.setAdapter(mImageBannerAdapter);
                            // The banner becomes visible only after an adapter is set; with an
                            // empty dishDetails array it keeps its layout visibility.
                            mImagesBanner.setVisibility(View.VISIBLE);
                        }

                    } else if (jsonObject.getString("message").contains("error")) {
                        // Reached only on a false status whose message contains "error"; any other
                        // failure message is not shown.
                        hlp.showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network or conversion failures land here; the loader is hidden and a
                // no-connection notice replaces any detail loading.
                hlp.hideLoader();
                hlp.noConnection();
            }
        });
    }

}
