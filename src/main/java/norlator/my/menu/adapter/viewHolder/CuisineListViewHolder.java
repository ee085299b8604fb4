/*
 * Caches the views of one cuisine row: a root layout, an image with an empty-image placeholder
 * view, and labels for the cuisine name and the restaurant count.
 */
package norlator.my.menu.adapter.viewHolder;

import norlator.my.menu.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CuisineListViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageRestaurant;
    public ImageView imageViewEmpty;
    public TextView tvCuisinesName,tvRestaurantCount;
    public RelativeLayout head_rl;

    public CuisineListViewHolder(View itemView) {
        super(itemView);
        // Lookups return null for ids missing from the inflated layout, so the layout passed in
        // must contain all five ids for every field to be usable.
        head_rl = itemView.findViewById(R.id.head_rl);
        imageRestaurant = itemView.findViewById(R.id.img_restaurant);
        imageViewEmpty = itemView.findViewById(R.id.img_emptyImage);
        tvCuisinesName = itemView.findViewById(R.id.text_cuisines_name);
        tvRestaurantCount = itemView.findViewById(R.id.text_restaurant_count);

    }
}
