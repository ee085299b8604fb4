/*
 * Lists restaurant search results, each row showing the name and a logo loaded through Glide, with
 * a placeholder shown when there is no logo name. Tapping a row opens RestaurantLandingActivity
 * with only RESTAURANT_ID as an extra, while the main restaurant list also passes the image and
 * the distance. The row count follows the list passed in, and a null list shows nothing.
 */
package norlator.my.menu.adapter;

import norlator.my.menu.R;
import norlator.my.menu.activity.RestaurantLandingActivity;
import norlator.my.menu.adapter.viewHolder.SearchRestaurantListViewHolder;
import norlator.my.menu.model.SearchRestaurantModel;
import norlator.my.menu.utils.AppConstants;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

public class SearchRestaurantListAdapter extends RecyclerView.Adapter<SearchRestaurantListViewHolder> {

    private Context mContext;
    private List<SearchRestaurantModel> restaurantModelList;

    /**
     * The list is stored as passed, so later changes the caller makes to it appear the next time
     * the adapter is notified.
     */
    public SearchRestaurantListAdapter(Context context, List<SearchRestaurantModel> serviceSlotModelList) {
        super();
        this.restaurantModelList = serviceSlotModelList;
        this.mContext = context;
    }

    @Override
    public SearchRestaurantListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // One layout is used for every row, so viewType is ignored.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_view, parent, false);
        return new SearchRestaurantListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchRestaurantListViewHolder restaurantListViewHolder, final int position) {
            // A null entry binds nothing, so its row keeps the inflated defaults.
            if (restaurantModelList.get(position)!=null){
                final SearchRestaurantModel model = restaurantModelList.get(position);
                if (model!=null){
                    restaurantListViewHolder.tvRestaurantName.setText(model.getName());

                    restaurantListViewHolder.card_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the restaurant id goes to the landing screen.
                            Intent i = new Intent(mContext, RestaurantLandingActivity.class);
                            i.putExtra("RESTAURANT_ID",model.getRestaurant_id());
                            mContext.startActivity(i);
                        }
                    });

                   // Only null counts as a missing logo here. An empty name still builds a URL and
                   // hides the placeholder.
                   if (model.getLogo_image()!=null){
                        // The logo URL puts the restaurant id in the folder part of the path,
                        // between the restaurant folder and the logo segment.
                        Glide.with(mContext)
                                .load(AppConstants.BASE_URL_IMAGE+AppConstants.RESTAURANT_URL_FOLDER+model.getRestaurant_id()+AppConstants.LOGO+model.getLogo_image())
                                .into(restaurantListViewHolder.imageViewLogo);
                        // The placeholder is hidden as soon as the Glide request is issued, before
                        // the image has loaded.
                        restaurantListViewHolder.imageViewEmpty.setVisibility(View.GONE);
                    }
                    else {
                        restaurantListViewHolder.imageViewEmpty.setVisibility(View.VISIBLE);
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
        // Each position is its own view type, so holders are pooled per position.
        return position;
    }
}
