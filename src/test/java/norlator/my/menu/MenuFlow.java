/*
 * Static helpers that tests chain together. signIn stores the id and token that placeOrder and
 * serverCart then read from the same preferences, so signIn must run first. Each HTTP helper makes
 * a blocking Retrofit call and throws when the body is missing. openRestaurant starts the landing
 * screen and blocks until its data arrives. row, click, text and shows then read or press views of
 * screens already built.
 */
package norlator.my.menu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import norlator.my.menu.activity.RestaurantLandingActivity;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.AuthInterface;
import norlator.my.menu.apis.CartInterface;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;

/** Test steps shared by the restaurant, dish, cart and order tests. */
public final class MenuFlow {

    private MenuFlow() {
    }

    /** Logs the demo user in and stores the session as SignInActivity does. */
    public static void signIn(Context context) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("email_id", "demo@mymenu.example");
        body.addProperty("password", "demo1234");
        body.addProperty("device_token", "");
        // Only the data object is kept. A failed login gives a null body or no data key and throws
        // here, so the test fails at sign-in rather than later.
        JSONObject data = new JSONObject(ApiClient.getClient().create(AuthInterface.class)
                .login(body).execute().body().toString()).getJSONObject("data");
        PrefStorage prefs = new PrefStorage(context);
        prefs.setValueString(AppConstants.UserPrefKey.USER_ID, data.getString("id"));
        prefs.setJwtToken(data.getString("token"));
    }

    /** Books a pick-up order of the signed-in user over HTTP; dishQty = dish id, quantity, ... */
    public static String placeOrder(String restaurantId, String... dishQty) throws Exception {
        PrefStorage prefs = new PrefStorage(RuntimeEnvironment.getApplication());
        JsonArray items = new JsonArray();
        // Steps in pairs of id and quantity, and an odd count throws
        // ArrayIndexOutOfBoundsException. For ("7", "2", "9", "1") it sends dish 7 with quantity 2
        // and dish 9 with quantity 1.
        for (int i = 0; i < dishQty.length; i += 2) {
            JsonObject item = new JsonObject();
            item.addProperty("dish_id", dishQty[i]);
            item.addProperty("quantity", dishQty[i + 1]);
            items.add(item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("user_id", prefs.getValueString(AppConstants.UserPrefKey.USER_ID));
        body.addProperty("restaurant_id", restaurantId);
        body.addProperty("order_type", "1");
        body.add("item", items);
        // Returns the new orderid taken from the data object of the reply.
        return ApiClient.getClient().create(CartInterface.class)
                .placeOrder("Bearer " + prefs.getJwtToken(), prefs.getValueString(AppConstants.UserPrefKey.USER_ID), body)
                .execute().body().getAsJsonObject().getAsJsonObject("data").get("orderid").getAsString();
    }

    /** The signed-in user's cart as the server holds it (GET carts/{uid}). */
    public static JSONObject serverCart() throws Exception {
        PrefStorage prefs = new PrefStorage(RuntimeEnvironment.getApplication());
        return new JSONObject(ApiClient.getClient().create(CartInterface.class).getCartDetails("Bearer " + prefs.getJwtToken(),
                prefs.getValueString(AppConstants.UserPrefKey.USER_ID)).execute().body().toString());
    }

    /** Opens a restaurant as the restaurant list does and waits for its menu or empty state. */
    public static RestaurantLandingActivity openRestaurant(String id) throws Exception {
        return openRestaurant(new Intent().putExtra("RESTAURANT_ID", id).putExtra("RESTAURANT_IMAGE", "logo.png"));
    }

    public static RestaurantLandingActivity openRestaurant(Intent intent) throws Exception {
        final RestaurantLandingActivity a = Robolectric.buildActivity(RestaurantLandingActivity.class, intent).setup().get();
        // Waits for either outcome: the adapter is set once the menu loads, or the empty view
        // shows when there is no menu. Waiting for the adapter alone would never be met on an
        // empty menu.
        TestBackend.waitUntil(() -> ((RecyclerView) a.findViewById(R.id.recyclerView_restaurant_menu)).getAdapter() != null
                || a.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The laid-out row of a list at a position (the list is laid out tall enough for all rows). */
    public static View row(RecyclerView list, int position) {
        // Runs pending main-looper work first so adapter updates reach the list before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 480×5000 px size lets the list bind rows far down. A position outside the
        // laid-out rows makes findViewHolderForAdapterPosition return null and the next call
        // throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void click(RecyclerView list, int position, int viewId) {
        // Goes through row, which lays the list out again, so a click after an adapter change
        // finds the new row.
        row(list, position).findViewById(viewId).performClick();
    }

    public static String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    /** Whether a visible TextView under root shows exactly this text. */
    public static boolean shows(View root, String text) {
        // A hidden view hides its subtree, so text inside a gone or invisible parent does not
        // count.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Matches the whole text exactly and with case; partial text does not match.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
