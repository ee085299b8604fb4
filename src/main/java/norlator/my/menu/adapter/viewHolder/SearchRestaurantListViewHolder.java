/*
 * Caches the views of one search result row: the restaurant name, a logo with an empty-image
 * placeholder, and a LinearLayout with id card_ll.
 */
package norlator.my.menu.adapter.viewHolder;

import norlator.my.menu.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchRestaurantListViewHolder extends RecyclerView.ViewHolder {

    public TextView tvRestaurantName;
    public LinearLayout card_ll;
    public ImageView imageViewLogo, imageViewEmpty;

    public SearchRestaurantListViewHolder(View itemView) {
        super(itemView);

        tvRestaurantName = itemView.findViewById(R.id.text_restaurant_name);
        card_ll = itemView.findViewById(R.id.card_ll);
        // The logo field reads the view with id img_restaurant, the same id other holders use for
        // their main image.
        imageViewLogo = itemView.findViewById(R.id.img_restaurant);
        imageViewEmpty = itemView.findViewById(R.id.img_emptyImage);
    }
}
