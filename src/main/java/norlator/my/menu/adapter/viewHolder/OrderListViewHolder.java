/*
 * Caches the views of one order row, which holds summary labels, a step view for tracking status
 * and a nested RecyclerView for the order's items. The constructor also prepares that nested list,
 * so each holder keeps one layout manager across rebinds instead of creating one per bind.
 */
package norlator.my.menu.adapter.viewHolder;

import norlator.my.menu.R;
import norlator.my.menu.utils.StepView;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OrderListViewHolder extends RecyclerView.ViewHolder {

    public TextView textViewRestaurantName, textViewOrderId, textViewDeliveryTime,
            textViewCancel, textViewTotalPrice, textViewTotalDish;
    public LinearLayout layoutOrderDishItem, layoutOrderTracking;
    public RelativeLayout layoutOrderList;
    public RecyclerView mRecyclerViewOrderItem;
    public StepView stepViewOrderTracking;

    public OrderListViewHolder(@NonNull View itemView) {

        super(itemView);

        textViewRestaurantName = itemView.findViewById(R.id.tv_restaurant_name);
        textViewOrderId = itemView.findViewById(R.id.tv_order_id);
        textViewDeliveryTime = itemView.findViewById(R.id.tv_delivery_time);
        textViewCancel = itemView.findViewById(R.id.tv_cancel);
        layoutOrderDishItem = itemView.findViewById(R.id.ll_order_dish_list);
        layoutOrderList = itemView.findViewById(R.id.rl_order_list);
        layoutOrderTracking = itemView.findViewById(R.id.ll_order_tracking);
        mRecyclerViewOrderItem = itemView.findViewById(R.id.recyclerView_order_item);
        stepViewOrderTracking = itemView.findViewById(R.id.order_status_step_view);
        textViewTotalPrice = itemView.findViewById(R.id.tv_total_price);
        textViewTotalDish = itemView.findViewById(R.id.tv_total_items);

        // A RecyclerView lays out nothing without a layout manager; the default
        // LinearLayoutManager stacks items vertically and takes the row's context.
        mRecyclerViewOrderItem.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        // Declares that the nested list's own size does not change with its contents, letting
        // RecyclerView skip a full relayout when items change.
        mRecyclerViewOrderItem.setHasFixedSize(true);
    }
}
