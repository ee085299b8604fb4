/*
 * Binds a mixed list of dish category headers and dishes to rows inflated from one layout, where
 * each row shows either a section title or a dish card. For a dish it fills the name, a price
 * prefixed with "KD", a tinted star rating, the first photo and a quantity stepper. Each add,
 * increment, decrement or card tap changes the model's quantity in place, or opens the dish, by
 * passing the bound position and model to the OnMenuItemSelection callback given to the
 * constructor.
 */
package norlator.my.menu.adapter;

import norlator.my.menu.R;
import norlator.my.menu.adapter.viewHolder.RestaurantMenuViewHolder;
import norlator.my.menu.callback.OnLoadMoreListener;
import norlator.my.menu.callback.OnMenuItemSelection;
import norlator.my.menu.model.DishCategoryModel;
import norlator.my.menu.model.DishModel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RestaurantDetailAdapter extends RecyclerView.Adapter<RestaurantMenuViewHolder> {
    private final int VIEW_PROGRESS = -1;
    private Context mContext;
    /**
     * Entries may be DishCategoryModel headers, DishModel items or null. A null entry is skipped
     * in binding, so its row stays as inflated.
     */
    private ArrayList<Object> menuList;

    private TextView textViewCancel,textViewOk;
    private String stringRestaurantId,stringDishCategoryName;
    private OnMenuItemSelection onItemClick;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;
    private int visibleThreshold = 1;
    private String restaurantListType;

    public RestaurantDetailAdapter(Context context, ArrayList<Object> menuList, OnMenuItemSelection onItemClick) {
        super();
        this.menuList = menuList;
        this.mContext = context;
        this.onItemClick = onItemClick;
    }

    @Override
    public RestaurantMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
            // Headers and dishes share this one layout, and binding toggles which part is visible,
            // so the viewType argument is not consulted.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_item_view, parent, false);
        return new RestaurantMenuViewHolder(v);
    }
    @Override
    public void onBindViewHolder(RestaurantMenuViewHolder holder, final int position) {
        final DishModel dishModel;
        if (menuList.get(position)!=null){
            // In a RatingBar's LayerDrawable, layer 0 draws the empty stars and layer 2 the filled
            // ones. Layer 0 is tinted grey for every row before the model is read.
            final LayerDrawable stars = (LayerDrawable) holder.ratingBar.getProgressDrawable();
            int unfilledColor = mContext.getResources().getColor(R.color.colorHintText);
            // setTint exists only from API 21. Older devices get the same look through a SRC_ATOP
            // colour filter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stars.getDrawable(0).setTint(unfilledColor);
            } else {
                stars.getDrawable(0).setColorFilter(unfilledColor, PorterDuff.Mode.SRC_ATOP);
            }

            if (menuList.get(position) instanceof DishCategoryModel) {
                holder.sectionTitle.setVisibility(View.VISIBLE);
                holder.card_ll.setVisibility(View.GONE);
                holder.sectionTitle.setText(((DishCategoryModel) menuList.get(position)).getDish_name());
                // Overwritten on each header bind, so it holds the restaurant id of whichever
                // category header was bound most recently.
                stringRestaurantId = ((DishCategoryModel) menuList.get(position)).getRestaurant_id();
            }else if (menuList.get(position) instanceof DishModel){
                dishModel = (DishModel) menuList.get(position);
                holder.sectionTitle.setVisibility(View.GONE);
                holder.card_ll.setVisibility(View.VISIBLE);
                holder.itemTitle.setText(dishModel.getName());
                holder.itemPrice.setText("KD "+dishModel.getPrice());

                // The literal text "null" is treated like a missing rating. A value such as "3.5"
                // fills three and a half stars, and those stars are painted red.
                if (dishModel.getAvg_rating() !=null && !dishModel.getAvg_rating().equalsIgnoreCase("null")){
                    holder.ratingBar.setRating(Float.parseFloat(dishModel.getAvg_rating()));
                    stars.getDrawable(2).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                }
                else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        stars.getDrawable(0).setTint(unfilledColor);
                    } else {
                        stars.getDrawable(0).setColorFilter(unfilledColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }

                // Only the first photo's name is handed to Glide as given, with no base URL added
                // here.
                if (dishModel.getPhotos()!=null){
                    holder.imageViewEmpty.setVisibility(View.GONE);
                    Glide.with(mContext)
                            .load(dishModel.getPhotos().get(0).getPhoto_name())
                            .into(holder.imageRestaurant);
                }
                else {
                    holder.imageViewEmpty.setVisibility(View.VISIBLE);
                }

                // The count decides the control shown. A quantity of 0 shows the Add button, while
                // 2 hides it and shows the stepper with "2".
                if (dishModel.getQuantity() > 0){
                    holder.layoutQuantity.setVisibility(View.VISIBLE);
                    holder.itemAdd.setVisibility(View.GONE);
                    holder.tv_quantity.setText(""+dishModel.getQuantity());
                }else {
                    holder.layoutQuantity.setVisibility(View.GONE);
                    holder.itemAdd.setVisibility(View.VISIBLE);
                }

                holder.itemAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model is updated before the callback runs, so updateCart receives
                        // the new count, for example 0 becomes 1. The row itself switches controls
                        // only when it is bound again.
                        int quantity = dishModel.getQuantity()+1;
                        dishModel.setQuantity(quantity);
                        onItemClick.updateCart(position,dishModel);
                    }
                });

                holder.iv_add_quantity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int quantity = dishModel.getQuantity()+1;
                        dishModel.setQuantity(quantity);
                        onItemClick.updateCart(position,dishModel);
                    }
                });

                holder.iv_remove_quantity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Lowers the count by one before reporting it. For example, 1 becomes 0,
                        // which brings back the Add button on the next bind.
                        int quantity = dishModel.getQuantity()-1;
                        dishModel.setQuantity(quantity);
                        onItemClick.updateCart(position,dishModel);
                    }
                });

                holder.card_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick.goToDishLanding(position,dishModel);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return menuList != null ? menuList.size() : 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position is its own view type. Because holders are pooled per type, a holder is
        // only rebound at the position matching its type.
        return position;
    }
}
