/*
 * Shows a bottom sheet summarising one restaurant: its name, address, logo, rating, review count
 * and first cuisine. Tapping the more-info row opens RestaurantLandingActivity with that
 * restaurant's id, logo and distance. The context and model come in through the constructor and
 * are only read later, in onCreateView, which fills every view in one pass.
 */
package norlator.my.menu.fragment;

import norlator.my.menu.R;
import norlator.my.menu.activity.RestaurantLandingActivity;
import norlator.my.menu.model.RestaurantModel;
import norlator.my.menu.utils.AppConstants;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check against fragments with a non-default constructor, which this class
 * uses to receive its context and model.
 */
@SuppressLint("ValidFragment")
public class BottomSheetFragment extends BottomSheetDialogFragment {

    private Context mContext;
    private LinearLayout layoutMoreInfo;

    private ImageView imageViewRestaurants, imageViewEmpty, imageViewClose;
    private RatingBar ratingBar;
    private TextView textViewRestaurantName, textViewLocation, textViewReviews, textViewCuisines;
    private RestaurantModel restaurantModel;
    private List<RestaurantModel> restaurantModelList;

    /**
     * Both values are only stored here; onCreateView dereferences them, so neither may be null.
     */
    public BottomSheetFragment(Context context, RestaurantModel restaurantModel)
    {
        this.restaurantModel = restaurantModel;
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bottomSheetView =  inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false);

        textViewRestaurantName = bottomSheetView.findViewById(R.id.tv_restaurant_name);
        textViewLocation = bottomSheetView.findViewById(R.id.tv_location);
        textViewReviews = bottomSheetView.findViewById(R.id.tv_reviews);
        textViewCuisines = bottomSheetView.findViewById(R.id.tv_cuisines);
        layoutMoreInfo = bottomSheetView.findViewById(R.id.ll_more_info);
        ratingBar = bottomSheetView.findViewById(R.id.rb_rating);
        imageViewRestaurants = bottomSheetView.findViewById(R.id.img_restaurant);
        imageViewEmpty = bottomSheetView.findViewById(R.id.img_empty_restaurants);


        // A standard RatingBar draws from a LayerDrawable whose layer 0 is the empty-star
        // background and layer 2 the filled stars, which the tinting below relies on.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();

        int hintColor = mContext.getResources().getColor(R.color.colorHintText);
        // setTint exists only from API 21, so older versions get the same colour through a
        // SRC_ATOP colour filter.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            stars.getDrawable(0).setTint(hintColor);
        } else {
            stars.getDrawable(0).setColorFilter(hintColor, PorterDuff.Mode.SRC_ATOP);
        }

        textViewRestaurantName.setText(restaurantModel.getName());
        textViewLocation.setText(restaurantModel.getAddress());

        // The logo URL is the base URL, restaurant folder, uid, logo segment and file name joined
        // with no separators added; the placeholder image shows only when there is no logo.
        if (restaurantModel.getLogo_image() != null){
            Glide.with(mContext)
            .load(AppConstants.BASE_URL_IMAGE + AppConstants.RESTAURANT_URL_FOLDER + restaurantModel.getUid() + AppConstants.LOGO+ restaurantModel.getLogo_image())
            .into(imageViewRestaurants);
            imageViewEmpty.setVisibility(View.GONE);
        } else {
            imageViewEmpty.setVisibility(View.VISIBLE);
        }


        // The rating may arrive as the literal text "null", which is skipped like a real null; any
        // other value must parse as a float, so "4.5" fills four and a half stars.
        if (restaurantModel.getRating() != null && !restaurantModel.getRating().equalsIgnoreCase("null")) {

            ratingBar.setRating(Float.parseFloat(restaurantModel.getRating()));

            // Colours only the filled-star layer red, leaving the grey background for the unfilled
            // part.
            stars.getDrawable(2).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                stars.getDrawable(0).setTint(hintColor);
            } else {
                stars.getDrawable(0).setColorFilter(hintColor, PorterDuff.Mode.SRC_ATOP);
            }

        }

        Log.e("Review No ?", String.valueOf(restaurantModel.getReview()));

        // The review field is JSON text such as {"total":12}, shown as "12 Reviews"; on bad JSON
        // or a missing key the view keeps its layout text.
        if (restaurantModel.getReview() != null){
            try {
                JSONObject object = new JSONObject(restaurantModel.getReview());
                textViewReviews.setText(object.getString("total") + " Reviews");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only the first cuisine is shown; an empty array makes getJSONObject(0) throw, which is
        // caught and leaves the view unchanged.
        if (restaurantModel.getCuisineJsonArray() != null){
            try {
                JSONArray array = new JSONArray(restaurantModel.getCuisineJsonArray());
                textViewCuisines.setText(array.getJSONObject(0).getString("cuisine"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The activity is started through the stored context, with extras under fixed key names
        // the landing screen reads.
        layoutMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent restaurantIntent = new Intent(mContext, RestaurantLandingActivity.class);
                restaurantIntent.putExtra("RESTAURANT_ID", restaurantModel.getRestaurant_id());
                restaurantIntent.putExtra("RESTAURANT_IMAGE", restaurantModel.getLogo_image());
                restaurantIntent.putExtra("RESTAURANT_DISTANCE", restaurantModel.getDistance());
                mContext.startActivity(restaurantIntent);

            }
        });

        return bottomSheetView;
    }

}
