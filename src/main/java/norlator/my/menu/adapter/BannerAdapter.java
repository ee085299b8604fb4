/*
 * Shows featured banners as RecyclerView rows, one per FeaturedBannerModel. onBindViewHolder sets
 * the name, picks which image to show and makes the image open RestaurantLandingActivity for that
 * banner's restaurant. A banner with a video gets a play icon over its first thumbnail, falling
 * back to its photo if the thumbnail cannot be read. A banner without a video shows its photo, or
 * a placeholder when it has none.
 */
package norlator.my.menu.adapter;

import norlator.my.menu.R;
import norlator.my.menu.activity.RestaurantLandingActivity;
import norlator.my.menu.adapter.viewHolder.BannerViewHolder;
import norlator.my.menu.model.FeaturedBannerModel;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BannerAdapter extends RecyclerView.Adapter<BannerViewHolder> {

    private List<FeaturedBannerModel> featuredBannerModels;

    private Context mContext;
    private String restaurantListType;

    public BannerAdapter(Context mContext, ArrayList<FeaturedBannerModel> featuredBannerModels, String restaurantListType) {
        this.featuredBannerModels = featuredBannerModels;
        this.mContext = mContext;
        this.restaurantListType = restaurantListType;

    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item_view, parent, false);

        return new BannerViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        // A null entry leaves the row's views as inflated or as last bound.
        if (featuredBannerModels.get(position) != null) {
            final FeaturedBannerModel model = featuredBannerModels.get(position);

            if (model != null) {

                holder.tvBannerName.setText(model.getName());

                holder.img_banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, RestaurantLandingActivity.class);
                        intent.putExtra("RESTAURANT_ID", model.getRestaurant_id());
                        mContext.startActivity(intent);
                    }
                });
                // A video counts only when its value is non-null and non-empty.
                if (model.getVideo() != null && !model.getVideo().isEmpty()) {
                    holder.imageViewEmpty.setVisibility(View.GONE);
                    holder.img_play_circle.setVisibility(View.VISIBLE);
                    try {
                        // Reading the first thumbnail can throw JSONException; the catch then
                        // loads the photo instead and hides the play icon. If there is no photo
                        // either, the play icon stays visible over an unloaded image.
                        Glide.with(mContext).load(model.getThumb().get(0)).into(holder.img_banner);

                    } catch (JSONException e) {
                        if (model.getPhoto() != null && !model.getPhoto().isEmpty()) {
                            holder.img_play_circle.setVisibility(View.GONE);
                            Glide.with(mContext).load(model.getPhoto()).into(holder.img_banner);
                        }
                    }

                } else {
                    if (model.getPhoto() != null && !model.getPhoto().isEmpty()) {
                        holder.imageViewEmpty.setVisibility(View.GONE);
                        holder.img_play_circle.setVisibility(View.GONE);
                        Glide.with(mContext).load(model.getPhoto()).into(holder.img_banner);
                    } else {
                        // Placeholder case: there is no video and no usable photo.
                        holder.imageViewEmpty.setVisibility(View.VISIBLE);
                        holder.img_play_circle.setVisibility(View.GONE);
                    }
                }
            }


        }
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (featuredBannerModels != null) {
            return featuredBannerModels.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row its own type, so RecyclerView never
        // recycles a holder from one position into another.
        return position;
    }

}
