/*
 * Caches the views of one menu dish row: dish image with an empty-image placeholder, title, price,
 * rating bar, a section title, an add label and a quantity stepper, for an adapter to fill on each
 * bind.
 */
package norlator.my.menu.adapter.viewHolder;

import norlator.my.menu.R;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RestaurantMenuViewHolder extends RecyclerView.ViewHolder {

    public TextView itemTitle,itemPrice,sectionTitle,itemAdd,itemRating,tv_quantity;
    public LinearLayout layoutQuantity;


    public ImageView imageRestaurant,iv_add_quantity,iv_remove_quantity;
    public ImageView imageViewEmpty;
    /**
     * Typed as CardView, so the inflated layout's card_ll view must be a CardView, unlike the
     * LinearLayout expected under the same id by the restaurant list holder.
     */
    public CardView card_ll;
    public RatingBar ratingBar;

    public RestaurantMenuViewHolder(View itemView) {
        super(itemView);

        imageRestaurant = itemView.findViewById(R.id.img_restaurant);
        imageViewEmpty = itemView.findViewById(R.id.img_emptyImage);
        // As in the cart holder, the title and price come from the ids text_restaurant_name and
        // tv_total_items.
        itemTitle = itemView.findViewById(R.id.text_restaurant_name);
        itemPrice = itemView.findViewById(R.id.tv_total_items);
        ratingBar = itemView.findViewById(R.id.rb_rating);
        sectionTitle = itemView.findViewById(R.id.tv_dish_category);
        card_ll = itemView.findViewById(R.id.card_ll);
        itemAdd = itemView.findViewById(R.id.tv_addDishItem);
        layoutQuantity =itemView.findViewById(R.id.ll_quantityDish);
        iv_remove_quantity = itemView.findViewById(R.id.iv_remove_quantity);
        tv_quantity =itemView.findViewById(R.id.tv_quantity);
        iv_add_quantity =itemView.findViewById(R.id.iv_add_quantity);
        }
}
