/*
 * Loads the signed-in user's cart from the server, lets them edit quantities, and books it as
 * pick-up or dine-in. getMyCartItems fills selectedMenuList and restaurantId, then
 * renderSelectedItems binds the adapter and updateFooterCart recomputes totals; the adapter
 * reports each edit back through updateCart. Dine-in needs a table, taken from the TABLE_NAME
 * extra or from a scanned QR code in onActivityResult; while tableNumber is "0" the book button
 * starts a scan instead of booking. Confirming the dialog posts the order and opens
 * OrderDetailActivity, while leaving by back, by the back button or by emptying the cart goes
 * through updateCartAndBack.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.adapter.CartItemAdapter;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.CartInterface;
import norlator.my.menu.callback.OnCartItemSelection;
import norlator.my.menu.model.PlacedOrderModel;
import norlator.my.menu.model.SelectedDishModel;
import norlator.my.menu.scanner.CaptureActivityPortrait;
import norlator.my.menu.services.MyMenuDataIntentServices;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shows the user's cart as stored on the server and lets them choose pick-up or dine-in before
 * booking. Once the cart has loaded, the server copy is rewritten from selectedMenuList whenever
 * the screen is left.
 */
public class MyCartActivity extends AppCompatActivity implements OnCartItemSelection, View.OnClickListener {
    private TextView textViewRestaurantName;
    private TextView textViewCuisineType;
    private TextView textViewAddress;
    private TextView tv_total_items;
    private LinearLayout layoutBookOrder;
    private RadioButton radioButtonPickUp;
    private RadioButton radioButtonDineIn;
    private RecyclerView recyclerView_dish_item;
    private TextView tv_total_price;
    private LinearLayout layoutEmptyCart;
    private RelativeLayout layoutMyCart;
    private TextView tv_book_order;
    private LinearLayout ll_table_number;
    private TextView tv_table_number;

    CartInterface cartService;
    Context mContext;
    TLHelper hlp;
    PrefStorage prefStorage;
    String TAG = "MyCartActivity";
    /**
     * Set in getMyCartItems and placeOrder; updateCartAndBack reuses it without rebuilding it,
     * which holds because that method only posts once a successful load has filled restaurantId,
     * after this was set.
     */
    private String stringAuthorization;
    /**
     * Null until the cart loads; updateCartAndBack uses null to skip the server update.
     */
    private String restaurantId;
    /**
     * "0" means no table is known; onClick and updateOrderTypeUi treat it as the cue to scan a QR
     * code rather than book.
     */
    private String tableNumber = "0";
    private String tableName = "";
    /**
     * 0 until the user or the TABLE_NAME extra picks a mode; 1 is pick-up, 2 is dine-in, and any
     * other value makes the book button ask the user to choose.
     */
    int orderType;

    private TextView textViewCancel, textViewSubmit;
    /**
     * The same list instance is handed to CartItemAdapter, edited by updateCart, serialized into
     * both request bodies and returned to the caller in goBackWithUpdate.
     */
    private ArrayList<SelectedDishModel> selectedMenuList = new ArrayList<>();
    CartItemAdapter cartItemAdapter;

    /**
     * Orientation and beep are set once here; the capture activity is chosen just before each scan
     * in onClick.
     */
    private IntentIntegrator intentIntegratorScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cart);

        initElements();

        mContext = MyCartActivity.this;
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        cartService = ApiClient.getClient().create(CartInterface.class);

        // The cart request is asynchronous, so the table extra below is applied before its reply;
        // updateFooterCart later writes the same table value into tv_table_number.
        getMyCartItems();
        intentIntegratorScan = new IntentIntegrator(this);
        intentIntegratorScan.setOrientationLocked(true);
        intentIntegratorScan.setBeepEnabled(true);
        try {
            // TABLE_NAME serves as both table number and table name, e.g. extra "T5" preselects
            // dine-in with table "T5" and a booking label; a missing, empty or "0" value leaves
            // orderType at 0.
            String tableName = getIntent().getStringExtra("TABLE_NAME");
            getIntent().getStringExtra("TABLE_ID");
            if (tableName != null && !tableName.isEmpty() && !tableName.equalsIgnoreCase("0")) {
                setTableNumber(tableName);
                setTableName(tableName);
                radioButtonDineIn.setChecked(true);
                orderType = 2;
                tv_table_number.setText(tableName);
                ll_table_number.setVisibility(View.VISIBLE);
                updateOrderTypeUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initElements() {
        recyclerView_dish_item = findViewById(R.id.recyclerView_dish_item);
        recyclerView_dish_item.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView_dish_item.setHasFixedSize(true);

        radioButtonPickUp = findViewById(R.id.rb_pick_up);
        radioButtonDineIn = findViewById(R.id.rb_dine_in);
        layoutEmptyCart = findViewById(R.id.ll_empty_cart);
        layoutMyCart = findViewById(R.id.rl_my_cart);
        textViewRestaurantName = findViewById(R.id.tv_restaurant_name);
        textViewCuisineType = findViewById(R.id.tv_cuisine_types);
        textViewAddress = findViewById(R.id.tv_address);
        tv_total_items = findViewById(R.id.tv_total_items);
        tv_total_price = findViewById(R.id.tv_total_price);
        tv_book_order = findViewById(R.id.tv_book_order);
        ll_table_number = findViewById(R.id.ll_table_number);
        tv_table_number = findViewById(R.id.tv_table_number);
        findViewById(R.id.img_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.ll_book_order).setOnClickListener(this);
        findViewById(R.id.ll_back_menu).setOnClickListener(this);
        radioButtonDineIn.setOnClickListener(this);
        radioButtonPickUp.setOnClickListener(this);
    }

    /**
     * Entries are appended to selectedMenuList without clearing it, so this is meant to run once
     * per screen; a second call would duplicate every item.
     */
    private void getMyCartItems() {

        hlp.showLoader("Please wait ...");
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        // Sending request to server
        Call<JsonElement> call2 = cartService.getCartDetails(stringAuthorization, prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID));
        call2.enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                hlp.hideLoader();
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String jsonResponse = response.body().toString();

                Log.e(TAG, "Api Response : " + jsonResponse);

                try {
                    JSONObject jObject = new JSONObject(jsonResponse);
                    // This reply is checked under "success", whereas placeOrder and the cart
                    // update read "status"; a refusal whose message lacks "error" shows nothing.
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        JSONObject jsonObj = jObject.getJSONObject("data");
                        JSONObject restDetails = jsonObj.getJSONObject("restDetails");
                        JSONArray cartDetailsList = jsonObj.getJSONArray("cartDetails");
                        Log.e(TAG, "List of Restaurant Detail: " + cartDetailsList);
                        textViewRestaurantName.setText(restDetails.getString("name"));
                        textViewCuisineType.setText(restDetails.getString("cuisine"));
                        textViewAddress.setText(restDetails.getString("address"));
                        restaurantId = restDetails.getString("restaurant_id");
                        for (int i = 0; i < cartDetailsList.length(); i++) {
                            // Getting inner JSONObject
                            JSONObject cartJson = cartDetailsList.getJSONObject(i);
                            selectedMenuList.add(new SelectedDishModel(cartJson));
                        }
                        // Runs even when cartDetails is empty; its footer update then sees an
                        // empty list and immediately saves and closes the screen.
                        renderSelectedItems();

                    } else {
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
                hlp.hideLoader();
                hlp.noConnection();
            }
        });
    }

    /**
     * Builds a fresh adapter over the list and hides the empty-cart layout whatever the list size;
     * an empty list is dealt with by updateFooterCart instead.
     */
    private void renderSelectedItems() {
        cartItemAdapter = new CartItemAdapter(mContext, selectedMenuList, MyCartActivity.this);
        recyclerView_dish_item.setAdapter(cartItemAdapter);
        cartItemAdapter.notifyDataSetChanged();
        recyclerView_dish_item.setVisibility(View.VISIBLE);
        layoutMyCart.setVisibility(View.VISIBLE);
        layoutEmptyCart.setVisibility(View.GONE);
        updateFooterCart();
    }


    @Override
    public void updateCart(int pos, SelectedDishModel selectedDishModel) {
        if (Integer.parseInt(selectedDishModel.getQuantity()) > 0) {
            selectedMenuList.set(pos, selectedDishModel);
        } else {
            selectedMenuList.remove(pos);
        }
        cartItemAdapter.notifyDataSetChanged();
        updateFooterCart();
    }

    /**
     * Recomputes item count and total from scratch on every call, skipping entries whose quantity
     * is zero or less.
     */
    private void updateFooterCart() {
        int qty = 0;
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (SelectedDishModel model : selectedMenuList) {
            if (Integer.parseInt(model.getQuantity()) > 0) {
                qty = qty + Integer.parseInt(model.getQuantity());
                // Price and quantity are parsed as BigDecimal so decimal prices add exactly: price
                // "1.250" with quantity "2" adds 2.500 to the total.
                totalAmount = totalAmount.add(new BigDecimal(model.getPrice()).multiply(new BigDecimal(model.getQuantity())));
            }
        }

        tv_total_items.setText(String.valueOf(qty));
        tv_table_number.setText(getTableNumber());
        // stripTrailingZeros then toPlainString turns 2.500 into "KD 2.5" and 10.000 into "KD 10";
        // toPlainString prevents 10 from showing as "1E+1".
        tv_total_price.setText("KD " + totalAmount.stripTrailingZeros().toPlainString());
        // Removing the last item lands here, so an emptied cart is saved to the server and the
        // screen closes on success.
        if (selectedMenuList.size() == 0) {
            updateCartAndBack();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back_menu:
                startActivity(new Intent(MyCartActivity.this, HomeActivity.class));
                break;
            case R.id.ll_book_order:
                // Dine-in without a table scans first; onActivityResult stores the table and the
                // user taps again to book.
                if (orderType == 2 && getTableNumber().equalsIgnoreCase("0")) {
                    intentIntegratorScan.setCaptureActivity(CaptureActivityPortrait.class);
                    intentIntegratorScan.initiateScan();
                } else if (orderType == 1 || orderType == 2) {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.setContentView(R.layout.dialog_action_book_order);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                            // placeOrder is asynchronous, so the dialog closes straight away while
                            // the loader covers the request.
                            placeOrder();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    // Reached with orderType 0, when neither radio button has been tapped and no
                    // TABLE_NAME extra was given.
                    hlp.showToast("Please select your option.");
                }
                break;
            case R.id.rb_dine_in:
                orderType = 2;
                updateOrderTypeUi();
                break;
            case R.id.rb_pick_up:
                orderType = 1;
                updateOrderTypeUi();
                break;

        }
    }

    //Getting the scan results
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that aren't the scanner's, and those
        // go to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan ended without a code, e.g. the user backed out of the
            // scanner.
            if (result.getContents() == null) {
                Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                //if qr contains data
                try {
                    //converting the data to json
                    JSONObject obj = new JSONObject(result.getContents());
                    // The code must hold a JSON object with a "tablename" key, used as both name
                    // and number; any other content throws JSONException and shows the same toast.
                    setTableName(obj.getString("tablename"));
                    String tableNumber = obj.getString("tablename");
                    setTableNumber(tableNumber);
                    tv_table_number.setText(tableNumber);
                    ll_table_number.setVisibility(View.VISIBLE);
                    // With a table set, this switches the button from the scan label to the
                    // booking label, unless the code's tablename was "0".
                    updateOrderTypeUi();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts the body from getRequestJsonForOrder; on success it shows the server message, hands
     * the parsed order to OrderDetailActivity and closes this screen.
     */
    private void placeOrder() {
        hlp.showLoader("Please wait ...");

        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        // Sending request to server
        Call<JsonElement> call2 = cartService.placeOrder(stringAuthorization, prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID), getRequestJsonForOrder());
        call2.enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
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
                        hlp.showToast(jObject.getString("message"));
                        JSONObject resultObj = jObject.getJSONObject("data");
                        PlacedOrderModel placedOrderModel = new PlacedOrderModel(resultObj);
                        Intent intent = new Intent(mContext, OrderDetailActivity.class);
                        intent.putExtra(AppConstants.IntentModel.PLACE_ORDER_MODEL, placedOrderModel);
                        startActivity(intent);
                        // RESULT_OK marks a placed order; this path finishes without calling
                        // updateCartAndBack.
                        setResult(RESULT_OK);
                        finish();
                    } else {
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
                hlp.hideLoader();
                hlp.noConnection();
            }
        });
    }

    /**
     * Choosing pick-up resets the table to "0", so switching back to dine-in afterwards needs a
     * new scan even when the table came from TABLE_NAME.
     */
    private void updateOrderTypeUi() {
        if (orderType == 1) {
            setTableNumber("0");
            tv_book_order.setText(getString(R.string.book_order_title_name));
            ll_table_number.setVisibility(View.GONE);
        } else if (orderType == 2 && getTableNumber().equalsIgnoreCase("0")) {
            tv_book_order.setText(getString(R.string.scan_qr_title_name));
        } else if (orderType == 2) {
            tv_book_order.setText(getString(R.string.book_order_title_name));
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called. Once the cart has loaded, the screen closes only after the server
        // accepts the cart update, and on a failed request the user stays here.
        updateCartAndBack();
    }

    private void updateCartAndBack() {
        // Until the cart has loaded, the list is not the user's cart, so the server copy is kept.
        if (restaurantId == null) {
            goBackWithUpdate();
            return;
        }
        try {
            hlp.showLoader("Please wait ...");
            // The body is getRequestJson, so an empty selectedMenuList posts an empty item array.
            Call<JsonElement> call2 = cartService.addToCart(stringAuthorization, getRequestJson());
            call2.enqueue(new retrofit2.Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    hlp.hideLoader();
                    if (response.body() == null) {
                        hlp.serverError();
                        return;
                    }
                    String jsonResponse = response.body().toString();

                    Log.e(TAG, "Api Response : " + jsonResponse);

                    try {
                        JSONObject jObject = new JSONObject(jsonResponse);
                        // Only an accepted update closes the screen; a refusal shows the server
                        // message, and a null body or network failure keeps the user here to try
                        // again.
                        if (jObject.getString("status").equalsIgnoreCase("true")) {
                            goBackWithUpdate();
                        } else {
                            hlp.showToast(jObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    hlp.hideLoader();
                    hlp.noConnection();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Table fields follow orderType: pick-up sends table_id "0" and an empty name, dine-in sends
     * the stored table. Each item carries dish_id, an integer quantity and the model's price, and
     * the item array is present even when empty.
     */
    private JsonObject getRequestJsonForOrder() {
        JsonObject mainObj = new JsonObject();
        JsonArray dishJArray = new JsonArray();
        mainObj.addProperty("user_id", prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID));
        mainObj.addProperty("restaurant_id", restaurantId);
        if (orderType == 1) {
            mainObj.addProperty("table_id", "0");
            mainObj.addProperty("table_name", "");
            mainObj.addProperty("order_type", orderType);
        } else if (orderType == 2) {
            mainObj.addProperty("table_id", getTableNumber());
            mainObj.addProperty("table_name", getTableName());
            mainObj.addProperty("order_type", orderType);
        }
        if (selectedMenuList.size() > 0) {

            for (SelectedDishModel model : selectedMenuList) {
                JsonObject subObj = new JsonObject();
                subObj.addProperty("dish_id", model.getDish_id());
                subObj.addProperty("quantity", Integer.parseInt(model.getQuantity()));
                subObj.addProperty("price", model.getPrice());
                dishJArray.add(subObj);
            }
        }
        mainObj.add("item", dishJArray);
        return mainObj;
    }

    /**
     * Body for addToCart: same user, restaurant and item shape as the order body, but with no
     * table, order_type or price fields.
     */
    private JsonObject getRequestJson() {
        JsonObject mainObj = new JsonObject();
        JsonArray dishJArray = new JsonArray();
        mainObj.addProperty("user_id", prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID));
        mainObj.addProperty("restaurant_id", restaurantId);
        if (selectedMenuList.size() > 0) {
            for (SelectedDishModel model : selectedMenuList) {
                JsonObject subObj = new JsonObject();
                subObj.addProperty("dish_id", model.getDish_id());
                subObj.addProperty("quantity", Integer.parseInt(model.getQuantity()));
                dishJArray.add(subObj);
            }
        }
        mainObj.add("item", dishJArray);
        return mainObj;
    }

    /**
     * Also starts the MyMenuDataIntentServices download-filter action before closing. The list
     * returns under RESULT_CANCELED, so a caller tells this exit apart from placeOrder's RESULT_OK
     * by the result code; putExtra takes the ArrayList through its Serializable overload.
     */
    private void goBackWithUpdate() {
        Intent returnIntent = new Intent();
        MyMenuDataIntentServices.startActionDownloadFilter(mContext);
        returnIntent.putExtra("SELECTED_DISH_LIST", selectedMenuList);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }


    //Table number Get And Set Method
    public String getTableNumber() {
        return tableNumber;
    }

    /**
     * Any string is accepted; "0" is the only value the screen treats as no table.
     */
    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
