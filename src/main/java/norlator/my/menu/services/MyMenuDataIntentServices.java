/*
 * startActionDownloadFilter queues an intent, and onHandleIntent accepts it only when it carries
 * this service's own action. handleActionDownloadFilter then runs on the IntentService worker
 * thread. It reads the user id and JWT from PrefStorage, makes a blocking cart call and parses
 * each cartDetails entry into a SelectedDishModel. It then replaces the contents of the static
 * selectedMenuList, which is state shared with other code, written here from the worker thread.
 */
package norlator.my.menu.services;

import norlator.my.menu.MyMenuFilterData.MyMenuFilterData;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.CartInterface;
import norlator.my.menu.model.SelectedDishModel;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Loads the signed-in user's server cart in the background and refills
 * MyMenuFilterData.selectedMenuList with it, so the menu shows the quantities already in the cart.
 */
public class MyMenuDataIntentServices extends IntentService {

    private static final String TAG = "MyMenuDataService";
    private static final String ACTION_DOWNLOAD_FILTER = "norlator.my.menu.services.action.DOWNLOAD_FILTER";

    public MyMenuDataIntentServices() {
        super("MyMenuDataIntentServices");
    }

    public static void startActionDownloadFilter(Context context) {
        Intent intent = new Intent(context, MyMenuDataIntentServices.class);
        intent.setAction(ACTION_DOWNLOAD_FILTER);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_DOWNLOAD_FILTER.equals(intent.getAction())) {
            handleActionDownloadFilter();
        }
    }

    private void handleActionDownloadFilter() {
        PrefStorage prefStorage = new PrefStorage(this);
        String userId = prefStorage.getValueString(AppConstants.UserPrefKey.USER_ID);
        // PrefStorage returns "" for a key that was never set, so a guest makes no call and the
        // shared list keeps what it had.
        if (userId.isEmpty()) {
            return;
        }
        try {
            CartInterface cartService = ApiClient.getClient().create(CartInterface.class);
            // execute() blocks until the reply arrives, which fits here because onHandleIntent
            // runs off the main thread.
            Response<JsonElement> response = cartService.getCartDetails("Bearer " + prefStorage.getJwtToken(), userId).execute();
            // Entries are collected locally first. A JSONException in the middle of the array
            // jumps to the catch and leaves the shared list untouched.
            ArrayList<SelectedDishModel> cartList = new ArrayList<>();
            if (response.body() != null) {
                JSONObject jObject = new JSONObject(response.body().toString());
                if (jObject.getString("success").equalsIgnoreCase("true")) {
                    JSONArray cartDetailsList = jObject.getJSONObject("data").getJSONArray("cartDetails");
                    for (int i = 0; i < cartDetailsList.length(); i++) {
                        cartList.add(new SelectedDishModel(cartDetailsList.getJSONObject(i)));
                    }
                }
            }
            // Also reached when the body is null or success is not "true"; the shared list is then
            // emptied rather than kept.
            MyMenuFilterData.selectedMenuList.clear();
            MyMenuFilterData.selectedMenuList.addAll(cartList);
        } catch (Exception e) {
            // Network and parse failures are only logged, and the shared list keeps its earlier
            // contents.
            Log.e(TAG, "Cart download failed", e);
        }
    }
}
