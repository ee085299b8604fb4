/*
 * Lists the dishes chosen for the cart, each with name, price, photo and quantity controls. A dish
 * whose quantity is above zero shows the quantity stepper; otherwise only the add button shows.
 * Each of the three buttons changes the quantity by one directly in the shared SelectedDishModel,
 * then reports the bound position and model through OnCartItemSelection.updateCart. Nothing in
 * this adapter redraws the row, so the callback's owner must refresh the list.
 */
package norlator.my.menu.adapter;

import norlator.my.menu.R;
import norlator.my.menu.adapter.viewHolder.CartItemViewHolder;
import norlator.my.menu.callback.OnCartItemSelection;
import norlator.my.menu.model.SelectedDishModel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemViewHolder> {

    private ArrayList<SelectedDishModel> selectedDishList;
    private Context mContext;
    private OnCartItemSelection onItemClick;

    public CartItemAdapter(Context mContext, ArrayList<SelectedDishModel> selectedDishList, OnCartItemSelection onItemClick) {
        this.selectedDishList = selectedDishList;
        this.mContext = mContext;
        this.onItemClick = onItemClick;
    }

    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_cart_item_view, parent, false);

        return new CartItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CartItemViewHolder holder, int position) {

        if (selectedDishList.get(position) != null) {
            final SelectedDishModel dishModel = selectedDishList.get(position);
            holder.card_ll.setVisibility(View.VISIBLE);
            holder.itemTitle.setText(dishModel.getName());
            // Commas are stripped before parsing, and trailing zeros are dropped without exponent
            // notation: "1,250.500" shows as "KD 1250.5" and "10.00" as "KD 10". A price that is
            // not a plain number once commas are removed makes the BigDecimal constructor throw
            // NumberFormatException.
            holder.itemPrice.setText(String.format("KD %s", new BigDecimal(dishModel.getPrice().replace(",","")).stripTrailingZeros().toPlainString()));
            // Only null counts as having no photo; an empty string still goes to Glide and hides
            // the placeholder.
            if (dishModel.getPhotos() != null) {
                holder.imageViewEmpty.setVisibility(View.GONE);
                Glide.with(mContext).load(dishModel.getPhotos()).into(holder.imageRestaurant);
            } else {
                holder.imageViewEmpty.setVisibility(View.VISIBLE);
            }

            // The quantity is stored as a string and must parse as an integer here and in every
            // click handler.
            if (Integer.parseInt(dishModel.getQuantity()) > 0) {
                holder.layoutQuantity.setVisibility(View.VISIBLE);
                holder.itemAdd.setVisibility(View.GONE);
                holder.tv_quantity.setText(dishModel.getQuantity());
            } else {
                holder.layoutQuantity.setVisibility(View.GONE);
                holder.itemAdd.setVisibility(View.VISIBLE);
            }
            holder.itemAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add and the plus icon do the same thing: add is the visible control at zero,
                    // and plus is used once the quantity row is shown.
                    int quantity = Integer.parseInt(dishModel.getQuantity());
                    quantity = quantity + 1;
                    dishModel.setQuantity(String.valueOf(quantity));
                    onItemClick.updateCart(position, dishModel);
                }
            });
            holder.iv_add_quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quantity = Integer.parseInt(dishModel.getQuantity());
                    quantity = quantity + 1;
                    dishModel.setQuantity(String.valueOf(quantity));
                    onItemClick.updateCart(position, dishModel);
                }
            });
            holder.iv_remove_quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No lower bound is applied here. One tap on 1 gives 0, which shows the add
                    // button once the row is rebound, and the value is passed on unchecked.
                    int quantity = Integer.parseInt(dishModel.getQuantity());
                    quantity = quantity - 1;
                    dishModel.setQuantity(String.valueOf(quantity));
                    onItemClick.updateCart(position, dishModel);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        if (selectedDishList != null) {
            return selectedDishList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not recycled across positions.
        return position;
    }

}
