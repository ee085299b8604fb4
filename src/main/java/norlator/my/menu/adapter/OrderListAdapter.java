/*
 * Shows a user's orders in a RecyclerView, one row per OrderModel. Binding a row sets a three-step
 * tracker and a delivery line from the order's status code. It also parses the order's item JSON
 * into OrderItemModel objects, totals price and quantity with sumPricesAndQuantities, and hands
 * the items to a nested OrderItemListAdapter. The cancel link opens a confirmation dialog whose
 * submit button calls actionCancelOrder, which posts the cancellation through Retrofit. On a
 * "true" status it opens MyOrderDetailActivity and finishes the host, so the context must be an
 * Activity; TLHelper shows the loader and messages around the request.
 */
package norlator.my.menu.adapter;

import norlator.my.menu.R;
import norlator.my.menu.activity.MyOrderDetailActivity;
import norlator.my.menu.adapter.viewHolder.OrderListViewHolder;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.callback.CurrentStepListener;
import norlator.my.menu.model.OrderItemModel;
import norlator.my.menu.model.OrderModel;
import norlator.my.menu.utils.TLHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListViewHolder> {
    private Context mContext;
    private ArrayList<OrderModel> orderModelList ;
    /**
     * Replaced by a new list on each bind and handed to that row's nested adapter. Each nested
     * adapter therefore keeps its own list when later rows are bound.
     */
    private ArrayList<OrderItemModel> orderItemModelsList = new ArrayList<>();
    double totalDishPrice = 0;
    /**
     * Overwritten each time a cancel dialog opens, so it points at the views of the latest dialog
     * only.
     */
    private TextView textViewCancel;
    private TextView textViewTitleName;

    private TextView textViewSubmit;

    RestaurantInterface apiService;

    CurrentStepListener listener;
    TLHelper hlp;


    public OrderListAdapter(Context context, RecyclerView recyclerView, ArrayList<OrderModel> orderModelList) {
        this.mContext = context;
        this.orderModelList = orderModelList;
        // Retrofit service used by actionCancelOrder, created once per adapter.
        apiService = ApiClient.getClient().create(RestaurantInterface.class);

        // Bound to this context and used to show the loader, toasts and error messages of the
        // cancel request.
        hlp = new TLHelper(mContext);
    }




    @Override
    public OrderListViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item_view,parent, false);
        return new OrderListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrderListViewHolder holder, final int position) {
        // A null entry binds nothing and leaves the row's views as they were.
        if (orderModelList.get(position) != null ){
            final OrderModel model = orderModelList.get(position);
            orderItemModelsList = new ArrayList<>();

            if (position % 1 == 0){
                    // Three labels give step indices 0 to 2. So getStepCount() - 2 is 1 ("In
                    // Progress") and getStepCount() - 1 is 2 ("Completed").
                    List<String> labels = new ArrayList<>();
                    labels.add("Received");
                    labels.add("In Progress");
                    labels.add("Completed");
                    holder.stepViewOrderTracking.setSteps(labels);

                    // Status "1" shows the tracker without moving it. Status "2" moves it to step
                    // 1 and status "3" to step 2, and both of these also hide the cancel link.
                    if (orderModelList.get(position).getOrder_status().matches("1")){
                        holder.stepViewOrderTracking.setVisibility(View.VISIBLE);
                        holder.stepViewOrderTracking.done(true);
                    }
                    if (orderModelList.get(position).getOrder_status().matches("2")){

                        holder.stepViewOrderTracking.setVisibility(View.VISIBLE);
                        holder.stepViewOrderTracking.go(holder.stepViewOrderTracking.getStepCount() - 2, true);
                        holder.stepViewOrderTracking.done(true);
                        holder.textViewCancel.setVisibility(View.GONE);
                    }
                    if (orderModelList.get(position).getOrder_status().matches("3")){
                        holder.stepViewOrderTracking.setVisibility(View.VISIBLE);
                        holder.stepViewOrderTracking.go(holder.stepViewOrderTracking.getStepCount() - 1, true);
                        holder.stepViewOrderTracking.done(true);
                        holder.textViewCancel.setVisibility(View.GONE);
                    }


                // The delivery line is shown only for statuses "2" to "5" and joins the modified
                // date and the expected time. Status "4" with date D and time T gives "Delivered
                // on D | T". The other three statuses join the two values with "|" and no spaces.
                if (orderModelList.get(position).getOrder_status().equals("5"))

                {
                    holder.textViewDeliveryTime.setVisibility(View.VISIBLE);
                    holder.textViewDeliveryTime.setText("Cancelled in " + model.getModified_date() +"|"+model.getExpectedTime());
                }
                if (orderModelList.get(position).getOrder_status().equals("2"))

                {
                    holder.textViewDeliveryTime.setVisibility(View.VISIBLE);
                    holder.textViewDeliveryTime.setText("Expected Delivery in " + model.getModified_date() +"|"+model.getExpectedTime());
                }
                if (orderModelList.get(position).getOrder_status().equals("3"))
                {
                    holder.textViewDeliveryTime.setVisibility(View.VISIBLE);
                    holder.textViewDeliveryTime.setText("Delivered in " + model.getModified_date() +"|"+model.getExpectedTime());
                }
                if (orderModelList.get(position).getOrder_status().equals("4"))
                {
                    holder.textViewDeliveryTime.setVisibility(View.VISIBLE);
                    holder.textViewDeliveryTime.setText("Delivered on "+model.getModified_date() + " | " + model.getExpectedTime());
                }




            }


            // A null name or order number leaves the view's existing text in place.
            if (model.getName() != null){
                holder.textViewRestaurantName.setText(model.getName());
            }

            if (model.getOrder_no() != null){
                holder.textViewOrderId.setText("Order Id:" + model.getOrder_no());
            }
            // Status "4" here and status "5" below also hide the cancel link. Together with "2"
            // and "3", these are the only codes that hide it; any other code leaves the link as
            // inflated.
            if (model.getOrder_status().matches("4")){
                holder.textViewCancel.setVisibility(View.GONE);
            }
            // Each bind sets a new listener that captures this row's model, so the dialog cancels
            // the order shown in that row.
            holder.textViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.setContentView(R.layout.dialog_action_cancel_order);
                    // Replaces the dialog window's default background with a transparent one, so
                    // only the layout's own background is drawn.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    textViewCancel = dialog.findViewById(R.id.tv_cancel);
                    textViewSubmit = dialog.findViewById(R.id.tv_submit);


                    textViewCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    textViewSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog closes at once, and the loader from actionCancelOrder is
                            // shown while the request runs.
                            actionCancelOrder(model.getRestaurant_id() , model.getId());
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                    // Sized after show() so the full-width layout applies to the window that is
                    // now displayed.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                }
            });
        if (model.getOrder_status().matches("5"))
        {
            holder.textViewCancel.setVisibility(View.GONE);
        }
            try {
                // Prices are parsed as decimals ("1.250") and quantities as integers. Index i
                // matches the list entry because the list was emptied at the start of the bind.
                JSONArray jsonArray = new JSONArray(model.getOrderJsonArray());
                ArrayList<BigDecimal>prices = new ArrayList<>();
                ArrayList<Integer>quantity = new ArrayList<>();

                // Only JSONException is caught. A price that BigDecimal cannot parse, or a
                // quantity that Integer.valueOf rejects, throws NumberFormatException out of the
                // bind. An empty array gives totals of 0 and 0, shown as "KD 0" and "0".
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Log.e("Dish Array ?", String.valueOf(obj));
                    orderItemModelsList.add(new OrderItemModel(obj));
                    Log.e("Price ?", orderItemModelsList.get(i).getPrice());
                    prices.add(new BigDecimal(orderItemModelsList.get(i).getPrice()));
                    quantity.add(Integer.valueOf(orderItemModelsList.get(i).getQuantity()));
            }
                // Example: prices [3, 2] and quantities [2, 4] give [14, 6], shown as "KD 14" and
                // "6"; prices [1.250] and quantities [2] show "KD 2.5".
                ArrayList<BigDecimal>result = sumPricesAndQuantities(prices,quantity);
                holder.textViewTotalPrice.setText("KD " + result.get(0).stripTrailingZeros().toPlainString());
                holder.textViewTotalDish.setText(result.get(1).toPlainString());
            } catch (JSONException e) {
                e.printStackTrace();
            }



            // Only a non-empty list gets a new nested adapter. If the JSON fails part way, the
            // items parsed so far are still used, and the total views keep their previous text. An
            // empty list leaves the inner RecyclerView with whatever adapter it already had.
            if (orderItemModelsList.size() > 0){
                OrderItemListAdapter orderItemListAdapter = new OrderItemListAdapter(mContext, orderItemModelsList, orderModelList );
                holder.mRecyclerViewOrderItem.setAdapter(orderItemListAdapter);
                orderItemListAdapter.notifyDataSetChanged();
            }


        }
    }


    // Returns [total price, total quantity]
    private ArrayList<BigDecimal> sumPricesAndQuantities(ArrayList<BigDecimal> prices, ArrayList<Integer> quantities){
        // Each line price is computed in exact decimal arithmetic, so "1.250" times 3 gives 3.750
        // with no rounding. Quantities are summed as an int.
        ArrayList<BigDecimal> totals = new ArrayList<>();
        BigDecimal totalPrice = BigDecimal.ZERO;
        int items = 0;
        // quantities must be at least as long as prices. Extra entries in quantities are ignored.
        for (int i = 0; i < prices.size() ; i++){
            BigDecimal linePrice = prices.get(i).multiply(new BigDecimal(quantities.get(i)));
            items = items + quantities.get(i);
            totalPrice = totalPrice.add(linePrice);
        }
        totals.add(totalPrice);
        totals.add(new BigDecimal(items));

        return totals;

    }

    private void actionCancelOrder(String restaurantId, String orderId) {

        // The loader is shown before enqueue and hidden first in both onResponse and onFailure, so
        // it closes whatever the outcome.
        hlp.showLoader("Please wait ...");

        apiService.postCancelOrder(restaurantId,orderId).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                hlp.hideLoader();
                // Retrofit leaves body() null for non-2xx responses. Those are reported as a
                // server error without parsing.
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String responseString = response.body().toString();
                Log.e(mContext.getPackageName(), "Api Response : "+ responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The status is compared as text, ignoring case. On success the message is
                    // toasted, MyOrderDetailActivity is started and the current Activity finishes;
                    // the cast needs mContext to be an Activity.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")){
                        hlp.showToast(jsonObject.getString("message"));


                        Intent intent = new Intent(mContext, MyOrderDetailActivity.class);
                        mContext.startActivity(intent);
                        ((Activity)mContext).finish();



                    }
                    else if (jsonObject.getString("message").contains("error")){
                        // A non-"true" status shows a toast only when its message contains
                        // "error", and any other failure shows nothing. A missing "status" or
                        // "message" key raises JSONException, which is only logged.
                        hlp.showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network errors and failures to convert the response end here and show the
                // no-connection message.
                hlp.hideLoader();
                hlp.noConnection();
            }
        });
    }

    // Each position gets its own view type
    @Override
    public int getItemViewType(int position){
        // A holder is therefore reused only for the same position index. A visibility that an
        // earlier bind set to GONE for one order is never carried over to another.
        // onCreateViewHolder ignores the type.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (orderModelList != null) {
            return orderModelList.size();
        }
        return 0;
    }


}
