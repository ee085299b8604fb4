/*
 * Turns one order object of a server reply into a holder of strings that only getters read. The
 * constructor reads every key at once. A missing id, restaurant_id, order_status, modified_date,
 * expected_time or dish key throws JSONException, and then no model is made.
 */
package norlator.my.menu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order {id, order_no, restaurant_id, name, order_status, modified_date, expected_time,
 * dish [line]}. The dish array is kept as its JSON text; name and order_no are null when absent.
 */
public class OrderModel {
    private String id;
    private String order_no;
    private String restaurant_id;
    private String name;
    private String order_status;
    private String modified_date;
    private String expectedTime;
    private String orderJsonArray;

    public OrderModel(JSONObject object) throws JSONException {
        id = object.getString("id");
        // isNull is true for a missing key as well as for JSON null, so either case leaves the
        // field null instead of throwing.
        order_no = object.isNull("order_no") ? null : object.getString("order_no");
        restaurant_id = object.getString("restaurant_id");
        name = object.isNull("name") ? null : object.getString("name");
        order_status = object.getString("order_status");
        modified_date = object.getString("modified_date");
        expectedTime = object.getString("expected_time");
        // The dish lines are stored only as text, so a reader must parse them back with new
        // JSONArray to walk them.
        orderJsonArray = object.getJSONArray("dish").toString();
    }

    public String getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public String getName() {
        return name;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getModified_date() {
        return modified_date;
    }

    public String getExpectedTime() {
        return expectedTime;
    }

    public String getOrderJsonArray() {
        return orderJsonArray;
    }
}
