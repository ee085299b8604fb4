/*
 * Shows one restaurant's landing screen and lets the user build an order from its menu. onCreate
 * reads the restaurant and table from the launching intent and requests the restaurant detail; a
 * successful reply fills the header, rating and review count, and builds a RestaurantLandingModel.
 * renderRestaurantDetails then fills the media banner and renderRestaurantMenu fills the menu
 * list. Dish quantities come back from the menu adapter, the dish detail screen and the cart
 * screen, and each path ends in updateFooterCart. That method rebuilds selectedMenuList, which
 * getRequestJson turns into the add-to-cart request or, for a signed-out user, into a saved
 * request before sign-in.
 */
package norlator.my.menu.activity;

import norlator.my.menu.MyMenuFilterData.MyMenuFilterData;
import norlator.my.menu.R;
import norlator.my.menu.adapter.ImagesPagerAdapter;
import norlator.my.menu.adapter.RestaurantDetailAdapter;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.CartInterface;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.callback.OnMenuItemSelection;
import norlator.my.menu.dialog.RatingReviewActivity;
import norlator.my.menu.model.DishModel;
import norlator.my.menu.model.PhotoModel;
import norlator.my.menu.model.RestaurantLandingModel;
import norlator.my.menu.model.RestaurantModel;
import norlator.my.menu.model.SelectedDishModel;
import norlator.my.menu.model.VideoModel;
import norlator.my.menu.services.MyMenuDataIntentServices;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RestaurantLandingActivity extends AppCompatActivity implements OnMenuItemSelection, View.OnClickListener {

    /**
     * Log tag used for the API response dumps below.
     */
    String TAG = RestaurantLandingActivity.class.getSimpleName();
    Context mContext;
    ArrayList<RestaurantModel> restaurantLists;

    RestaurantInterface apiService;
    CartInterface cartService;
    TLHelper hlp;
    PrefStorage prefStorage;

    String selectedSort = "";
    private String tableId = "0", stringTableName = "0";

    RestaurantLandingModel restaurantLandingModel;

    /**
     * Menu rows from RestaurantLandingModel in adapter order; only the DishModel entries carry
     * quantities, and every quantity update writes back into this list by position.
     */
    private ArrayList<Object> restaurantMenuList = new ArrayList<>();
    /**
     * Dishes with a quantity above zero, rebuilt from restaurantMenuList on each updateFooterCart
     * call and read by getRequestJson.
     */
    private ArrayList<DishModel> selectedMenuList = new ArrayList<>();

    RecyclerView mRecyclerViewRestaurant;
    TextView textViewTitleLoginSignUp, textViewSubmit, textViewCancel, tv_item_count, tv_total_price, textViewCuisineType,
            textViewRestaurantName, textViewReviews, textViewHeadTitle, textViewLocation, textViewRating;
    ImageView imageViewEmpty;
    LinearLayout layoutEmpty, ll_view_cart, ll_cart_view;
    String stringRestaurantLogo, stringLatitude, stringLongitude, stringRestaurantDistance;
    RelativeLayout layoutLocation;
    private String stringRestaurantId, stringCuisineId, stringAuthorization;
    private RatingBar ratingBar;
    private LayerDrawable stars;
    private int unfilledColor;

    RestaurantDetailAdapter mRestaurantDetailAdapter;

    ImagesPagerAdapter mImageBannerAdapter;
    ViewPager mImagesBanner;

    private ArrayList<PhotoModel> photoModels = new ArrayList<>();
    private ArrayList<VideoModel> videoModels = new ArrayList<>();
    /**
     * Banner items passed to ImagesPagerAdapter: all videos first, then all photos.
     */
    private ArrayList<Object> mediaList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_landing);
        initElements();
        mContext = this;

        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        restaurantLists = new ArrayList<>();

        apiService = ApiClient.getClient().create(RestaurantInterface.class);
        cartService = ApiClient.getClient().create(CartInterface.class);

        ratingBar = findViewById(R.id.rb_rating);
        // Layer 0 of the rating bar's drawable is tinted with the hint color, which leaves
        // unfilled stars grey; API 21 and above use setTint, older versions a SRC_ATOP color
        // filter.
        stars = (LayerDrawable) ratingBar.getProgressDrawable();
        unfilledColor = mContext.getResources().getColor(R.color.colorHintText);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            stars.getDrawable(0).setTint(unfilledColor);
        } else {
            stars.getDrawable(0).setColorFilter(unfilledColor, PorterDuff.Mode.SRC_ATOP);
        }

        Intent intent = getIntent();
        stringRestaurantId = intent.getStringExtra("RESTAURANT_ID");
        stringRestaurantLogo = intent.getStringExtra("RESTAURANT_IMAGE");

        try {
            // getStringExtra returns null for a missing extra, so the "0" defaults hold only until
            // these assignments run.
            tableId = intent.getStringExtra("TABLE_ID");
            stringTableName = intent.getStringExtra("TABLE_NAME");

            stringRestaurantDistance = intent.getStringExtra("RESTAURANT_DISTANCE");
            // The location row shows only when a distance was passed. The value is rounded half-up
            // to one decimal, so "3.14" becomes "3.1 km away". A non-numeric value throws inside
            // the try and leaves the row visible with its text unchanged.
            if (stringRestaurantDistance != null) {
                layoutLocation.setVisibility(View.VISIBLE);
                Double roundDistance = new Double(stringRestaurantDistance);
                roundDistance = new BigDecimal(roundDistance).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                textViewLocation.setText(String.format("%s km away", roundDistance));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyMenuDataIntentServices.startActionDownloadFilter(mContext);
        Log.e("Cart Item Available ?", String.valueOf(MyMenuFilterData.selectedMenuList));

        // The menu and banner are filled only when this asynchronous request returns, so until
        // then the screen shows just what initElements set up.
        getRestaurantsDetail(stringRestaurantId);
    }

    private void initElements() {
        mRecyclerViewRestaurant = findViewById(R.id.recyclerView_restaurant_menu);
        mRecyclerViewRestaurant.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerViewRestaurant.setHasFixedSize(true);

        mImagesBanner = findViewById(R.id.view_pager_banner);
        textViewRestaurantName = findViewById(R.id.text_restaurant_name);
        textViewHeadTitle = findViewById(R.id.tv_head_title);
        imageViewEmpty = findViewById(R.id.image_empty);
        layoutEmpty = findViewById(R.id.ll_empty);
        textViewReviews = findViewById(R.id.tv_reviews);
        textViewCuisineType = findViewById(R.id.tv_cuisine_types);
        textViewLocation = findViewById(R.id.tv_location);

        layoutLocation = findViewById(R.id.ll_location);

        ll_cart_view = findViewById(R.id.ll_cart_view);
        // The cart footer starts hidden, and only updateFooterCart shows it once some dish has a
        // quantity.
        ll_cart_view.setVisibility(View.GONE);
        tv_item_count = findViewById(R.id.tv_item_count);
        tv_total_price = findViewById(R.id.tv_total_price);
        ll_view_cart = findViewById(R.id.ll_view_cart);
        ll_view_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored user id counts as signed out, so the user is offered sign-in
                // instead of having the order sent to the cart API.
                if (prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID).isEmpty()) {
                    actionLogInSignUp();
                } else {
                    addToCartAndProceed();
                }
            }
        });

        textViewReviews.setOnClickListener(this);

        findViewById(R.id.img_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds the sign-in prompt dialog. Before showing it, the current cart request JSON and the
     * table id and name are written to PrefStorage, so they outlast this activity, which finishes
     * when the user picks sign-in.
     */
    private void actionLogInSignUp() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_action_login_or_signup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textViewCancel = dialog.findViewById(R.id.tv_cancel);
        textViewSubmit = dialog.findViewById(R.id.tv_submit);
        textViewTitleLoginSignUp = dialog.findViewById(R.id.tv_title);
        textViewTitleLoginSignUp.setText(Html.fromHtml("Please   <font color=\"#3ba6b7\"><i>Login or Sign up </i></font>   before place an order"), TextView.BufferType.SPANNABLE);

        prefStorage.setValueString(AppConstants.UserPrefKey.REQUEST_CART_JSON, getRequestJson().toString());
        prefStorage.setValueString(AppConstants.UserPrefKey.TABLE_ID, tableId);
        prefStorage.setValueString(AppConstants.UserPrefKey.TABLE_NAME, stringTableName);

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        textViewSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent i = new Intent(mContext, SignInActivity.class);
                i.putExtra("SKIP_LOGIN_LATER", "SKIP_LOGIN_LATER");
                startActivity(i);
                finish();
                Log.e("Dish Json ?", String.valueOf(getRequestJson()));
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        // Only the reviews text is registered with this listener. Review screen opens only when a
        // restaurant id came with the intent.
        switch (view.getId()) {
            case R.id.tv_reviews:
                if (stringRestaurantId != null) {
                    Intent i = new Intent(mContext, RatingReviewActivity.class);
                    i.putExtra("RESTAURANT_ID", stringRestaurantId);
                    i.putExtra("RESTAURANT", "RESTAURANT");
                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }

    private void getRestaurantsDetail(String restaurant_id) {
        // A fresh bearer header is built from the stored JWT for each request.
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        hlp.showLoader("Please wait ...");

        apiService.getRestaurantsDetail(stringAuthorization, restaurant_id).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                hlp.hideLoader();
                // A null body, such as from an error status, counts as a server error; the loader
                // is already hidden on this path and on the failure path.
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String jsonResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + jsonResponse);

                try {
                    JSONObject jObject = new JSONObject(jsonResponse);
                    // The success field picks the outcome: "1" fills the screen from the first
                    // entry of data.list, "0" shows the empty layout, and any other value shows a
                    // toast only when the message contains "error".
                    if (jObject.getString("success").equalsIgnoreCase("1")) {
                        JSONObject dataObject = jObject.getJSONObject("data");
                        JSONArray restaurantArray = dataObject.getJSONArray("list");
                        Log.e(TAG, "List of Restaurant Detail: " + restaurantArray);
                        textViewRestaurantName.setText(restaurantArray.getJSONObject(0).getString("name"));
                        textViewHeadTitle.setText(restaurantArray.getJSONObject(0).getString("name"));

                        // getString turns a JSON null into the text "null", so that text is also
                        // treated as having no rating. With a rating, layer 2 of the star drawable
                        // is tinted red; without one, the unfilled tint from onCreate is applied
                        // again.
                        if (restaurantArray.getJSONObject(0).getString("rating") != null && !restaurantArray.getJSONObject(0).getString("rating").equalsIgnoreCase("null")) {
                            ratingBar.setRating(Float.parseFloat(restaurantArray.getJSONObject(0).getString("rating")));
                            stars.getDrawable(2).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                        } else {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                stars.getDrawable(0).setTint(unfilledColor);
                            } else {
                                stars.getDrawable(0).setColorFilter(unfilledColor, PorterDuff.Mode.SRC_ATOP);
                            }
                        }

                        textViewReviews.setText(restaurantArray.getJSONObject(0).getJSONObject("restaurantReview").getString("total") + " Reviews");
                        JSONArray cuisineArray = restaurantArray.getJSONObject(0).getJSONArray("cuisine");
                        // Each cuisine entry's name is written into the same TextView in array
                        // order.
                        for (int i = 0; i < cuisineArray.length(); i++) {
                            JSONObject cuisineObject = cuisineArray.getJSONObject(i);
                            textViewCuisineType.setText(cuisineObject.getString("cuisine"));
                        }

                        restaurantLandingModel = new RestaurantLandingModel(restaurantArray.getJSONObject(0));
                        renderRestaurantDetails();
                    } else if (jObject.getString("success").equalsIgnoreCase("0")) {
                        layoutEmpty.setVisibility(View.VISIBLE);
                    } else if (jObject.getString("message").contains("error")) {
                        hlp.showToast(jObject.getString("message"));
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
     * With no videos or photos the banner still gets a one-element list holding the Integer 0, so
     * the adapter is never given an empty list. The menu list is hidden here, but
     * renderRestaurantMenu shows it again when the menu has items.
     */
    private void renderRestaurantDetails() {
        mediaList.clear();
        if (restaurantLandingModel.getVideoList().size() > 0 || restaurantLandingModel.getPhotoList().size() > 0) {
            mediaList.addAll(restaurantLandingModel.getVideoList());
            mediaList.addAll(restaurantLandingModel.getPhotoList());
            mImageBannerAdapter = new ImagesPagerAdapter(mContext, mediaList, stringRestaurantLogo, stringRestaurantId);
            mImagesBanner.setAdapter(mImageBannerAdapter);
            mImagesBanner.setVisibility(View.VISIBLE);
        } else {
            mediaList.addAll(Collections.singleton(0));
            mImageBannerAdapter = new ImagesPagerAdapter(mContext, mediaList, stringRestaurantLogo, stringRestaurantId);
            mImagesBanner.setAdapter(mImageBannerAdapter);
            mImagesBanner.setVisibility(View.VISIBLE);
            mRecyclerViewRestaurant.setVisibility(View.GONE);
        }
        renderRestaurantMenu();
    }

    /**
     * A non-empty menu gets its quantities restored from the shared selection first, then gets a
     * new adapter with this activity as the selection callback, and then updates the footer. An
     * empty menu shows the empty layout instead.
     */
    private void renderRestaurantMenu() {
        if (restaurantLandingModel.getMenuList().size() > 0) {
            restaurantMenuList = restaurantLandingModel.getMenuList();

            updateRestaurantMenuList();

            mRestaurantDetailAdapter = new RestaurantDetailAdapter(mContext, restaurantMenuList, this);
            mRecyclerViewRestaurant.setAdapter(mRestaurantDetailAdapter);
            mRestaurantDetailAdapter.notifyDataSetChanged();

            mRecyclerViewRestaurant.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
            updateFooterCart();
        } else {
            mRecyclerViewRestaurant.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void updateRestaurantMenuList() {
        // Saved quantities are copied in only when the shared selection is non-empty and its first
        // entry belongs to this restaurant; otherwise every dish keeps the quantity the model gave
        // it.
        if (MyMenuFilterData.selectedMenuList.size() > 0 && MyMenuFilterData.selectedMenuList.get(0).getRestaurant_id().equals(stringRestaurantId)) {
            for (Object menuItem : restaurantMenuList) {
                if (menuItem instanceof DishModel) {
                    DishModel restaurantDishModel = (DishModel) menuItem;

                    SelectedDishModel selectedDish = findSelectedDish(restaurantDishModel);
                    if (selectedDish != null) {
                        int index = restaurantMenuList.indexOf(restaurantDishModel);
                        // The saved quantity is a string, so "2" becomes 2 on the dish.
                        restaurantDishModel.setQuantity(Integer.parseInt(selectedDish.getQuantity()));
                        restaurantMenuList.set(index, restaurantDishModel);
                    }
                }
            }
        }
    }

    /**
     * Linear search of the shared selection by exact dish id; returns the first match or null when
     * none matches.
     */
    private SelectedDishModel findSelectedDish(DishModel restaurantDishModel) {
        SelectedDishModel selectedDish = null;
        for (SelectedDishModel selectedDishModel : MyMenuFilterData.selectedMenuList) {
            if (selectedDishModel.getDish_id().equals(restaurantDishModel.getId())) {
                selectedDish = selectedDishModel;
                break;
            }
        }
        return selectedDish;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, final Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Dish detail sends back the edited dish with the position it was opened from. A missing
        // POSITION defaults to -1, and only positions above zero replace an entry in the menu
        // list.
        if (requestCode == AppConstants.RequestCode.CALL_FOR_DISH_DETAILS) {
            if (responseCode == Activity.RESULT_OK) {
                int position = intent.getIntExtra("POSITION", -1);
                if (position > 0) {
                    restaurantMenuList.set(position, intent.getSerializableExtra("DISH_MODEL"));
                    mRestaurantDetailAdapter.notifyDataSetChanged();
                    updateFooterCart();
                }
            }
        } else if (requestCode == AppConstants.RequestCode.CALL_FOR_MY_CART) {
            // RESULT_CANCELED: the cart screen was left without ordering and returns its
            // edited dish list, which is copied back into the menu. RESULT_OK closes this screen
            // as well.
            if (responseCode == Activity.RESULT_CANCELED) {
                ArrayList<SelectedDishModel> updateSelectedDish = (ArrayList<SelectedDishModel>) intent.getSerializableExtra("SELECTED_DISH_LIST");
                updateMyCart(updateSelectedDish);
            } else if (responseCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Two passes. The first resets every dish to quantity 0 and the second applies the quantities
     * from the cart's list, so a dish the user removed in the cart ends at zero. For example, a
     * dish at 3 that comes back as "1" ends at 1, and one that does not come back ends at 0.
     */
    private void updateMyCart(ArrayList<SelectedDishModel> updateSelectedDish) {
        for (Object menuItem : restaurantMenuList) {
            if (menuItem instanceof DishModel) {
                DishModel restaurantDishModel = (DishModel) menuItem;
                int index = restaurantMenuList.indexOf(restaurantDishModel);
                restaurantDishModel.setQuantity(0);
                restaurantMenuList.set(index, restaurantDishModel);
            }
        }

        for (Object menuItem : restaurantMenuList) {
            if (menuItem instanceof DishModel) {
                DishModel restaurantDishModel = (DishModel) menuItem;
                for (SelectedDishModel selectedDishModel : updateSelectedDish) {
                    // Ids match ignoring case here, while findSelectedDish compares them exactly.
                    if (restaurantDishModel.getId().equalsIgnoreCase(selectedDishModel.getDish_id())) {
                        int index = restaurantMenuList.indexOf(restaurantDishModel);
                        restaurantDishModel.setQuantity(Integer.parseInt(selectedDishModel.getQuantity()));
                        restaurantMenuList.set(index, restaurantDishModel);
                    }
                }
            }
        }

        mRestaurantDetailAdapter.notifyDataSetChanged();
        updateFooterCart();
    }

    @Override
    public void updateCart(int position, DishModel menuList) {
        restaurantMenuList.set(position, menuList);
        mRestaurantDetailAdapter.notifyDataSetChanged();
        updateFooterCart();
    }

    @Override
    public void goToDishLanding(int position, DishModel menuList) {
        Intent i = new Intent(mContext, DishDetailActivity.class);
        i.putExtra("RESTAURANT_ID", stringRestaurantId);
        i.putExtra("DISH_MODEL", menuList);
        i.putExtra("POSITION", position);
        startActivityForResult(i, AppConstants.RequestCode.CALL_FOR_DISH_DETAILS);
    }

    /**
     * Recomputes the footer from restaurantMenuList. Each dish above zero is added to
     * selectedMenuList, its quantity goes to the count, and price times quantity goes to the
     * total. Two dishes, one at price 1.5 with quantity 2 and one at price 0.25 with quantity 1,
     * give "3 Item" and "KD 3.25". A whole total such as 3.0 prints as "KD 3" after
     * stripTrailingZeros.
     */
    private void updateFooterCart() {
        selectedMenuList.clear();
        int total_count = 0;
        BigDecimal total_price = BigDecimal.ZERO;
        for (Object menuItem : restaurantMenuList) {
            if (menuItem instanceof DishModel) {
                DishModel restaurantDishModel = (DishModel) menuItem;
                if (restaurantDishModel.getQuantity() > 0) {
                    selectedMenuList.add(restaurantDishModel);
                    total_count = total_count + restaurantDishModel.getQuantity();
                    total_price = total_price.add(new BigDecimal(restaurantDishModel.getPrice()).multiply(new BigDecimal(restaurantDishModel.getQuantity())));
                }
            }
        }

        Log.e("Selected Menu List ? ", String.valueOf(selectedMenuList));

        if (selectedMenuList.size() > 0) {
            ll_cart_view.setVisibility(View.VISIBLE);
            tv_item_count.setText(String.format("%s Item", String.valueOf(total_count)));
            tv_total_price.setText("KD " + total_price.stripTrailingZeros().toPlainString());
        } else {
            ll_cart_view.setVisibility(View.GONE);
        }
    }

    /**
     * The request body comes from selectedMenuList, so updateFooterCart must already have run. The
     * footer that starts this call is visible only when that list is non-empty.
     */
    private void addToCartAndProceed() {
        try {
            hlp.showLoader("Please wait ...");
            stringAuthorization = "Bearer " + prefStorage.getJwtToken();
            cartService.addToCart(stringAuthorization, getRequestJson()).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    hlp.hideLoader();
                    if (response.body() == null) {
                        hlp.serverError();
                        return;
                    }
                    String jsonResponse = response.body().toString();
                    Log.e(TAG, "Api Response : " + jsonResponse);

                    try {
                        JSONObject jObject = new JSONObject(jsonResponse);
                        // Only a status of "true" opens the cart; any other status shows the
                        // server message as a toast.
                        if (jObject.getString("status").equalsIgnoreCase("true")) {
                            goToMyCart();
                        } else {
                            hlp.showToast(jObject.getString("message"));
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cart screen's result comes back to onActivityResult under CALL_FOR_MY_CART, which either
     * copies the edited dish list back into the menu or finishes this screen.
     */
    private void goToMyCart() {
        Intent i = new Intent(mContext, MyCartActivity.class);
        i.putExtra("TABLE_ID", tableId);
        i.putExtra("TABLE_NAME", stringTableName);
        startActivityForResult(i, AppConstants.RequestCode.CALL_FOR_MY_CART);
    }

    /**
     * Builds the add-to-cart body with user_id, restaurant_id and an item array of dish_id and
     * numeric quantity pairs, for example item [{"dish_id":"7","quantity":2}]. With no selected
     * dishes the item array is empty.
     */
    private JsonObject getRequestJson() {
        JsonObject requestJson = new JsonObject();
        JsonArray itemArray = new JsonArray();

        requestJson.addProperty("user_id", prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID));
        requestJson.addProperty("restaurant_id", stringRestaurantId);

        for (DishModel dishModel : selectedMenuList) {
            JsonObject dishObject = new JsonObject();

            dishObject.addProperty("dish_id", dishModel.getId());
            dishObject.addProperty("quantity", dishModel.getQuantity());

            itemArray.add(dishObject);
        }
        requestJson.add("item", itemArray);
        return requestJson;
    }
}
