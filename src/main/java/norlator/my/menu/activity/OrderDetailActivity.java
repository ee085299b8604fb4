/*
 * Shows a confirmation screen for an order that has just been placed. onCreate sets up the click
 * handlers and helpers, then reads a PlacedOrderModel from the launching intent and, if one is
 * present, fills the name, order id, table and order-type views from it. The order type decides
 * which table rows stay visible. The three buttons either go back or open MyOrderDetailActivity in
 * place of this screen.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.model.PlacedOrderModel;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class OrderDetailActivity extends AppCompatActivity {
Context mContext;
    private TextView textViewOrderDescription;
    String TAG="OrderDetailActivity";
    private String stringOrderDeliveredTime="25";
    RestaurantInterface apiService;
    PrefStorage prefStorage;
    TLHelper hlp;
    PlacedOrderModel orderModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initElements();
        mContext=this;
        // These helpers are built only after mContext is set, because both constructors receive
        // it.
        prefStorage=new PrefStorage(mContext);
        hlp=new TLHelper(mContext);
        apiService= ApiClient.getClient().create(RestaurantInterface.class);

        textViewOrderDescription= findViewById(R.id.tv_order_description);



        // If the extra is missing, the views keep whatever text the layout gives them.
        orderModel=(PlacedOrderModel)getIntent().getSerializableExtra(AppConstants.IntentModel.PLACE_ORDER_MODEL);
        if(orderModel!=null){
            updateOrderResult();
        }

    }

    /**
     * Requires orderModel to be non-null; onCreate only calls this after checking it.
     */
    private void updateOrderResult() {
        ((TextView)findViewById(R.id.tv_name)).setText(orderModel.getFullname());
        ((TextView)findViewById(R.id.tv_order_id)).setText(orderModel.getOrderid());
        ((TextView)findViewById(R.id.tv_table_name)).setText(orderModel.getTabelname());
        ((TextView)findViewById(R.id.tv_table_no)).setText(orderModel.getTabelid());
        ((TextView)findViewById(R.id.tv_order_type)).setText(orderModel.getOrdertype());
        textViewOrderDescription.setText("Your order "+orderModel.getOrderid()+" has been placed  successfully.Thanks for ordering with us");

        // A "Pick up" order (any letter case) hides both table rows; any other type shows the
        // table number row only, since the table name row is hidden in both branches.
        if(orderModel.getOrdertype().equalsIgnoreCase("Pick up")){
            findViewById(R.id.ll_table_no).setVisibility(View.GONE);
            findViewById(R.id.ll_table_name).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_table_no).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_table_name).setVisibility(View.GONE);
        }

    }





    /**
     * This runs before mContext is assigned, which still works because the listeners read mContext
     * only when clicked, after onCreate has finished.
     */
    private void initElements() {
        findViewById(R.id.img_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onBackPressed();
            }
        });
        findViewById(R.id.ll_view_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(mContext,MyOrderDetailActivity.class);
                startActivity(i);
                // Finishing here means Back from MyOrderDetailActivity does not return to this
                // confirmation.
                finish();
            }
        });
        // Behaves the same as the back arrow.
        findViewById(R.id.ll_order_explore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             onBackPressed();
            }
        });

    }


}
