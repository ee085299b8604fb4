/*
 * Shows the signed-in user's orders in one list, current orders followed by previous ones.
 * onCreate fetches only when a user id is stored; getUserOrderList appends parsed OrderModel
 * entries to orderModelArrayList and renderCurrentOrderList binds a new adapter over that list.
 * Pull-to-refresh clears the list and fetches again, and each reply or failure stops the refresh
 * spinner.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.adapter.OrderListAdapter;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.model.OrderModel;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MyOrderDetailActivity extends AppCompatActivity {

    private RecyclerView mRecyclerViewOrderList;
    private LinearLayout layoutEmptyOrder;
    private TextView textViewExploreMore;


    SwipeRefreshLayout mSwipeRefreshLayout;
    RestaurantInterface apiService;
    private String stringAuthorization;
    Context mContext;
    OrderListAdapter mOrderListAdapter;
    private TextView textViewCancel;
    TLHelper hlp;
    PrefStorage prefStorage;
    String TAG = "MyOrderDetailActivity";
    private String stringOrderDeliveredTime = "10";

    private ArrayList<OrderModel> orderModelArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);

        initElements();

        mContext = MyOrderDetailActivity.this;
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(RestaurantInterface.class);

        // With no stored user id nothing is requested and the layout stays as inflated.
        if (!prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID).isEmpty()){
            getUserOrderList();
        }
    }

    private void initElements() {
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared first because getUserOrderList appends; without it each pull would list
                // every order twice.
                orderModelArrayList.clear();
                getUserOrderList();
            }
        });
        layoutEmptyOrder = findViewById(R.id.ll_empty_order);
        mRecyclerViewOrderList = findViewById(R.id.recyclerView_order_list);
        mRecyclerViewOrderList.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerViewOrderList.setHasFixedSize(true);

        findViewById(R.id.img_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    //Calling user order list
    private void getUserOrderList() {

        // The loader also appears on pull-to-refresh, alongside the swipe spinner.
        hlp.showLoader("Please wait ...");
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        // Sending request to server
        Call<JsonElement> call2 = apiService.getUserOrderList(stringAuthorization, prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID));
        call2.enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Stopped before the null-body check so the spinner ends on every reply, not just
                // on successful ones.
                mSwipeRefreshLayout.setRefreshing(false);
                hlp.hideLoader();
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String jsonResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + jsonResponse);

                try {
                    JSONObject jObject = new JSONObject(jsonResponse);
                    if (jObject.getString("status").equalsIgnoreCase("true")) {
                        JSONObject jsonObj = jObject.getJSONObject("data");
                        JSONArray currentOrderArray = jsonObj.getJSONArray("current");
                        JSONArray previousOrderArray = jsonObj.getJSONArray("previous");

                        Log.e(TAG, "List of Current Order List : " + currentOrderArray);
                        Log.e(TAG, "List of Previous Order List : " + previousOrderArray);
                        JSONObject object = null;
                        // Current orders are added before previous ones, so the adapter receives
                        // them in that order in a single list.
                        for (int i = 0; i < currentOrderArray.length(); i++) {
                            // Getting inner JSONObject
                            object = currentOrderArray.getJSONObject(i);
                            orderModelArrayList.add(new OrderModel(object));
                        }

                        for (int i = 0; i < previousOrderArray.length(); i++) {
                            // Getting inner JSONObject
                            object = previousOrderArray.getJSONObject(i);
                            orderModelArrayList.add(new OrderModel(object));
                        }
                        renderCurrentOrderList();
                    } else {
                        // A refusal whose message lacks "error" is dropped without any feedback.
                        if (jObject.getString("message").contains("error")) {
                            hlp.showToast(jObject.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                hlp.hideLoader();
                hlp.noConnection();
            }
        });
    }



    //Rendering Order List
    private void renderCurrentOrderList() {
        // Only a non-empty result changes the view, binding a new adapter and hiding the
        // empty-order layout; an empty result leaves both as they were.
        if (orderModelArrayList.size() > 0) {
            mOrderListAdapter = new OrderListAdapter(mContext, mRecyclerViewOrderList, orderModelArrayList);
            mRecyclerViewOrderList.setAdapter(mOrderListAdapter);
            mOrderListAdapter.notifyDataSetChanged();
            layoutEmptyOrder.setVisibility(View.GONE);
        }
    }
}
