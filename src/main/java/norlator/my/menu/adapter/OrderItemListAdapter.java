/*
 * Lists the dishes of one order in a RecyclerView nested inside an order row. OrderListAdapter
 * builds one of these for each order from that order's parsed item JSON. Each bind shows the name,
 * quantity, "KD"-prefixed price and photo. It then chooses between a rating bar, a "rate us" link
 * or neither, based on the item's rating status and star value. Tapping the link opens
 * RatingReviewActivity with the restaurant, dish and item ids.
 */
package norlator.my.menu.adapter;

import norlator.my.menu.R;
import norlator.my.menu.adapter.viewHolder.OrderItemListViewHolder;
import norlator.my.menu.dialog.RatingReviewActivity;
import norlator.my.menu.model.OrderItemModel;
import norlator.my.menu.model.OrderModel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class OrderItemListAdapter extends RecyclerView.Adapter<OrderItemListViewHolder> {
    private Context mContext;
    private ArrayList<OrderItemModel> orderDishItemModelsList;
    private ArrayList<OrderModel> orderModelList;
    private String orderItemModels;
    private String stringOrderId;


    public OrderItemListAdapter(Context context, ArrayList<OrderItemModel> orderItemModelsList, ArrayList<OrderModel> orderModelList) {
        this.mContext = context;
        this.orderDishItemModelsList = orderItemModelsList;
        this.orderModelList = orderModelList;
    }


    @NonNull
    @Override
    public OrderItemListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_view, parent, false);
        return new OrderItemListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderItemListViewHolder holder, final int position) {
        // The rating bar's progress drawable is a LayerDrawable. Layer 0 (the empty stars) is
        // tinted with the hint colour here, and layer 2 (the filled stars) is turned red when a
        // rating is shown.
        LayerDrawable stars = (LayerDrawable) holder.ratingBar.getProgressDrawable();
        int defaultColor = this.mContext.getResources().getColor(R.color.colorHintText);
        // setTint exists only from API 21 (Lollipop). Older devices get the same colour through a
        // SRC_ATOP colour filter.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            stars.getDrawable(0).setTint(defaultColor);
        } else {
            stars.getDrawable(0).setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        }

        holder.textViewRestaurantName.setText(orderDishItemModelsList.get(position).getName());
        Log.e("Price list?",orderDishItemModelsList.get(position).getPrice());
        holder.textViewItems.setText(orderDishItemModelsList.get(position).getQuantity());
        holder.textViewPrice.setText("KD "+orderDishItemModelsList.get(position).getPrice());
        // A null photo shows the empty placeholder instead of loading the dish image.
        if (orderDishItemModelsList.get(position).getPhoto() != null) {
            holder.imageViewEmpty.setVisibility(View.GONE);
            Glide.with(mContext).load((orderDishItemModelsList.get(position).getPhoto())).into(holder.imageViewDish);
        } else {
            holder.imageViewEmpty.setVisibility(View.VISIBLE);
        }

        // matches() is a whole-string regex match, so for these digit literals it behaves like
        // equals(). Status "0" shows no rating UI. Status "1" with star "0" shows the "rate us"
        // link. Any other combination, for example status "1" with star "4", shows the bar at 4.0
        // stars.
        if (orderDishItemModelsList.get(position).getRatingstatus().matches("0")) {
            holder.textViewRateUs.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
        }
        else if (orderDishItemModelsList.get(position).getRatingstatus().matches("1") && orderDishItemModelsList.get(position).getStar().matches("0")){
            holder.textViewRateUs.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.GONE);

        }else{
            holder.textViewRateUs.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.VISIBLE);
            // The star string must parse as a float. A non-numeric value throws
            // NumberFormatException out of the bind.
            holder.ratingBar.setRating(Float.parseFloat(orderDishItemModelsList.get(position).getStar()));
            stars.getDrawable(2).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);


        }

      // The listener is attached on every bind but can only be tapped while the link is visible.
      // It reads the item at the captured position when the tap happens.
      holder.textViewRateUs.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {


              Intent intent = new Intent(mContext, RatingReviewActivity.class);
              intent.putExtra("RESTAURANT_ID", orderDishItemModelsList.get(position).getRestaurant_id());
              intent.putExtra("DISH", "DISH");
              intent.putExtra("DISH_ID", orderDishItemModelsList.get(position).getDish_id());
              // ORDER_ID carries the item's own id from getId(), and DISH is passed as a fixed
              // marker string.
              intent.putExtra("ORDER_ID", orderDishItemModelsList.get(position).getId());

              mContext.startActivity(intent);
          }
      });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (orderDishItemModelsList != null) {
            return orderDishItemModelsList.size();
        }
        return 0;
    }
}
