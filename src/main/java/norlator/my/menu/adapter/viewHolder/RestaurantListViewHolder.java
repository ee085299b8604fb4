/*
 * Caches the views of one restaurant row: image with an empty-image placeholder, name, cuisine, a
 * view-menu label, a rating bar, and a location label inside its own layout.
 */
package norlator.my.menu.adapter.viewHolder;

import norlator.my.menu.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RestaurantListViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageRestaurant;
    public ImageView imageViewEmpty;
    public TextView tvRestaurantName,tvRestaurantCuisine,tvViewMenu,tvRating;
    public TextView tvLocation;
    public LinearLayout card_ll,ll_location;
    public RatingBar ratingBar;

    public RestaurantListViewHolder(View itemView) {
        super(itemView);
        imageRestaurant = itemView.findViewById(R.id.img_restaurant);
        tvRestaurantName = itemView.findViewById(R.id.text_restaurant_name);
        tvRestaurantCuisine = itemView.findViewById(R.id.text_restaurant_cuisines);
        ratingBar = itemView.findViewById(R.id.rb_rating);
        tvViewMenu = itemView.findViewById(R.id.text_view_menu);
        // card_ll is typed as LinearLayout here, so the layout's card_ll view must be a
        // LinearLayout or a subclass, or the assignment fails with a ClassCastException while the
        // holder is constructed.
        card_ll = itemView.findViewById(R.id.card_ll);
        imageViewEmpty = itemView.findViewById(R.id.img_emptyImage);
        tvLocation = itemView.findViewById(R.id.tv_location);
        ll_location = itemView.findViewById(R.id.ll_location);
        }
}
