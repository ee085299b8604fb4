/*
 * Parses one order line from JSON into nine string fields and exposes them read-only through
 * getters.
 */
package norlator.my.menu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an order {id (the order's id), dish_id, restaurant_id, name, price, quantity, photo,
 * ratingstatus, star}; photo is null when absent.
 */
public class OrderItemModel {
    private String id;
    private String dish_id;
    private String restaurant_id;
    private String name;
    private String price;
    private String quantity;
    private String photo;
    private String ratingstatus;
    private String star;

    /**
     * Every key except photo is read with getString, so a missing key throws JSONException and the
     * whole item fails; numbers such as quantity 2 or price 9.5 are kept as their text, "2" and
     * "9.5", for callers to convert.
     */
    public OrderItemModel(JSONObject object) throws JSONException {
        id = object.getString("id");
        dish_id = object.getString("dish_id");
        restaurant_id = object.getString("restaurant_id");
        name = object.getString("name");
        price = object.getString("price");
        quantity = object.getString("quantity");
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // gives a null photo instead of the text "null".
        photo = object.isNull("photo") ? null : object.getString("photo");
        ratingstatus = object.getString("ratingstatus");
        star = object.getString("star");
    }

    public String getId() {
        return id;
    }

    public String getDish_id() {
        return dish_id;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRatingstatus() {
        return ratingstatus;
    }

    public String getStar() {
        return star;
    }
}
