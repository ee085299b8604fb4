/*
 * Caches the views of one dish row on a restaurant detail screen: a category label, an add-dish
 * label, and a quantity stepper of remove icon, count and add icon inside its own layout.
 */
package norlator.my.menu.adapter.viewHolder;

import norlator.my.menu.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RestaurantDetailViewHolder extends RecyclerView.ViewHolder {

    public TextView textViewDishCategory, textViewAddDishItem, textViewDishQuantity;
    public ImageView imageViewAddQuantity, imageViewRemoveQuantity;
    public RelativeLayout layoutDishView;
    public LinearLayout layoutQuantity;

    public RestaurantDetailViewHolder(View itemView) {

        super(itemView);

        // textViewDishCategory reads the view with id text_restaurant_name and layoutDishView the
        // one with id head_rl, so layouts used with this holder must carry those ids.
        textViewDishCategory = itemView.findViewById(R.id.text_restaurant_name);
        textViewAddDishItem = itemView.findViewById(R.id.tv_addDishItem);
        textViewDishQuantity = itemView.findViewById(R.id.tv_quantity);
        imageViewAddQuantity = itemView.findViewById(R.id.iv_add_quantity);
        imageViewRemoveQuantity = itemView.findViewById(R.id.iv_remove_quantity);
        layoutDishView = itemView.findViewById(R.id.head_rl);
        layoutQuantity = itemView.findViewById(R.id.ll_quantityDish);
    }
}
