/*
 * Caches the views of one item inside an order: restaurant name, dish image with an empty-image
 * placeholder, a rate-us label, item and price labels, and a rating bar.
 */
package norlator.my.menu.adapter.viewHolder;

import norlator.my.menu.R;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class OrderItemListViewHolder extends RecyclerView.ViewHolder {

    public TextView textViewRestaurantName, textViewRateUs, textViewItems, textViewPrice;
    public ImageView imageViewDish, imageViewEmpty;
    public RatingBar ratingBar;

    /**
     * RecyclerView.ViewHolder rejects a null view, and every field here is found by searching
     * itemView, so the view must be non-null and already inflated.
     */
    public OrderItemListViewHolder(@NonNull View itemView) {

        super(itemView);

        textViewRestaurantName = itemView.findViewById(R.id.text_restaurant_name);
        imageViewDish = itemView.findViewById(R.id.img_dish);
        imageViewEmpty = itemView.findViewById(R.id.img_emptyImage);
        textViewRateUs = itemView.findViewById(R.id.tv_rate_us);
        textViewItems = itemView.findViewById(R.id.tv_items);
        textViewPrice = itemView.findViewById(R.id.tv_price);
        ratingBar = itemView.findViewById(R.id.rb_rating);
    }
}
