/*
 * Shows restaurants with paged loading. A scroll listener added in the constructor calls
 * OnLoadMoreListener when the last row comes into view, then blocks further calls until setLoaded
 * is called. A null entry at the end of the list turns that row into a progress spinner through
 * getItemViewType, which both onCreateViewHolder and onBindViewHolder switch on. Other rows show
 * the name, a tinted rating, the first cuisine, a logo loaded with Glide from a URL built with
 * AppConstants, and the distance rounded to one decimal. Tapping the card or the menu link opens
 * RestaurantLandingActivity with the restaurant's id, logo and distance.
 */
package norlator.my.menu.adapter;

import norlator.my.menu.R;
import norlator.my.menu.activity.RestaurantLandingActivity;
import norlator.my.menu.adapter.viewHolder.RestaurantListViewHolder;
import norlator.my.menu.callback.OnLoadMoreListener;
import norlator.my.menu.model.RestaurantModel;
import norlator.my.menu.utils.AppConstants;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RestaurantListAdapter extends RecyclerView.Adapter<RestaurantListViewHolder> {
    /**
     * Every other view type equals a position, which is 0 or more, so -1 cannot clash with any of
     * them.
     */
    private final int VIEW_PROGRESS = -1;

    private Context mContext;
    private List<RestaurantModel> restaurantModelList;

    /**
     * Set when a load is triggered and cleared only by setLoaded. While it is true, scrolling
     * cannot start another load.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;
    /**
     * The number of rows from the end at which loading starts. A value of 1 means the load starts
     * once the last row is visible.
     */
    private int visibleThreshold = 1;
    private String restaurantListType;
    public RestaurantListAdapter(Context context, RecyclerView recyclerView, List<RestaurantModel> restaurantModelList, String restaurantListType) {
        super();
        this.restaurantModelList = restaurantModelList;
        this.mContext = context;
        this.restaurantListType = restaurantListType;

        // The scroll listener is attached only for a LinearLayoutManager or a subclass of it. With
        // any other layout manager, the list never asks for more data.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // For example, with 10 rows, a last visible index of 9 gives 10 <= 10
                            // and triggers a load. An index of 8 gives 10 <= 9, so nothing
                            // happens.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                loading = true;
                                // loading is already true at this point, even with no listener
                                // set. Further loads stay blocked until setLoaded is called.
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Must be called after a page has been handled, or no further page will ever be requested.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }
    @Override
    public RestaurantListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // The progress layout is used only for the type -1 that getItemViewType gives to a
        // trailing null entry.
        if (viewType == VIEW_PROGRESS){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            // This subclass of the list holder lets the spinner row be returned where the
            // adapter's declared holder type is expected.
            return new RestaurantListProgressViewHolder(v);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.services_slot_list_view, parent, false);
            return new RestaurantListViewHolder(v);
        }
    }
    @Override
    public void onBindViewHolder(RestaurantListViewHolder restaurantListViewHolder, final int position) {
        // The cast holds because only the VIEW_PROGRESS branch of onCreateViewHolder creates
        // holders of this type.
        if (restaurantListViewHolder.getItemViewType() == VIEW_PROGRESS){
            ((RestaurantListProgressViewHolder) restaurantListViewHolder).progressBar.setIndeterminate(true);
        }
        else {
            if (restaurantModelList.get(position)!=null){
                // Layer 0 of the rating drawable is the empty-star layer and layer 2 the
                // filled-star layer. Layer 0 is tinted grey before the rating is known.
                final LayerDrawable stars = (LayerDrawable) restaurantListViewHolder.ratingBar.getProgressDrawable();
                int unfilledColor = mContext.getResources().getColor(R.color.colorHintText);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    stars.getDrawable(0).setTint(unfilledColor);
                } else {
                    stars.getDrawable(0).setColorFilter(unfilledColor, PorterDuff.Mode.SRC_ATOP);
                }
                final RestaurantModel model = restaurantModelList.get(position);
                if (model!=null){
                    restaurantListViewHolder.tvRestaurantName.setText(model.getName());

                    // The card and the "view menu" link launch the same screen with the same three
                    // extras, read from the model captured at bind time.
                    restaurantListViewHolder.card_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(mContext, RestaurantLandingActivity.class);
                            i.putExtra("RESTAURANT_ID",model.getRestaurant_id());
                            i.putExtra("RESTAURANT_IMAGE",model.getLogo_image());
                            i.putExtra("RESTAURANT_DISTANCE",model.getDistance());
                            mContext.startActivity(i);
                        }
                    });

                    restaurantListViewHolder.tvViewMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(mContext, RestaurantLandingActivity.class);
                            i.putExtra("RESTAURANT_ID",model.getRestaurant_id());
                            i.putExtra("RESTAURANT_IMAGE",model.getLogo_image());
                            i.putExtra("RESTAURANT_DISTANCE",model.getDistance());
                            mContext.startActivity(i);
                        }
                    });

                    // A missing rating, or the text "null", sets the bar to 0. Any other value is
                    // parsed as a float and its filled stars are painted red.
                    if (model.getRating()!=null && !model.getRating().equalsIgnoreCase("null")){
                        restaurantListViewHolder.ratingBar.setRating(Float.parseFloat(model.getRating()));
                        stars.getDrawable(2).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    }
                    else {
                        restaurantListViewHolder.ratingBar.setRating(0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            stars.getDrawable(0).setTint(unfilledColor);
                        } else {
                            stars.getDrawable(0).setColorFilter(unfilledColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }

                    // Cuisines are stored as a JSON array string, and only the first entry's
                    // "cuisine" field is shown. An empty array or a bad string throws
                    // JSONException, which is caught, and the text is cleared.
                    if (model.getCuisineJsonArray()!=null){
                        try {
                            JSONArray jsonArray = new JSONArray(model.getCuisineJsonArray());
                            restaurantListViewHolder.tvRestaurantCuisine.setText(jsonArray.getJSONObject(0).getString("cuisine"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            restaurantListViewHolder.tvRestaurantCuisine.setText("");
                        }
                    }

                    // A null or empty logo name shows the placeholder instead. Otherwise the URL
                    // is the base image URL, then the restaurant folder, the uid, the logo segment
                    // and the file name, in that order.
                    if (model.getLogo_image()!=null && !model.getLogo_image().isEmpty()){
                        restaurantListViewHolder.imageViewEmpty.setVisibility(View.GONE);
                        Glide.with(mContext)
                                .load(AppConstants.BASE_URL_IMAGE+ AppConstants.RESTAURANT_URL_FOLDER+model.getUid()+AppConstants.LOGO+model.getLogo_image())
                                .into(restaurantListViewHolder.imageRestaurant);
                    }
                    else {
                        restaurantListViewHolder.imageViewEmpty.setVisibility(View.VISIBLE);
                    }

                    // A null or empty distance hides the location row entirely.
                    if (model.getDistance()!=null && !model.getDistance().isEmpty()){
                        restaurantListViewHolder.ll_location.setVisibility(View.VISIBLE);
                        Double d = new Double(model.getDistance());
                        // The distance is rounded half up to one decimal. For example, "2.35"
                        // gives 2.4 and "2.34" gives 2.3.
                        Double newDistance = BigDecimal.valueOf(d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        // %s prints the Double's own text, so a whole number appears as, for
                        // example, "3.0 km away".
                        restaurantListViewHolder.tvLocation.setText(String.format("%s km away", newDistance));
                    }
                    else {
                        restaurantListViewHolder.ll_location.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return restaurantModelList != null ? restaurantModelList.size() : 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // The spinner type applies only when the last entry is null, and only at the last
        // position. For example, with 5 entries and index 4 null, position 4 gets -1 and positions
        // 0 to 3 get their own index.
        return position >= restaurantModelList.size() -1 && restaurantModelList.get(restaurantModelList.size()-1) == null ? VIEW_PROGRESS : position;
    }

    private class RestaurantListProgressViewHolder extends RestaurantListViewHolder {
        public ProgressBar progressBar;

        public RestaurantListProgressViewHolder(View v) {
            super(v);
            // The spinner is looked up by the progressBar1 id inside the progressbar_item layout
            // inflated for this holder.
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

}
