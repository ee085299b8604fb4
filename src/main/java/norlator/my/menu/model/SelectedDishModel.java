package norlator.my.menu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of the server cart (GET carts/{uid} cartDetails): {dish_id, name, price, photos (URL),
 * quantity, restaurant_id}. The quantity is kept as text, as the cart screens read it.
 */
public class SelectedDishModel implements Serializable {
    private String dish_id;
    private String name;
    private String price;
    private String photos;
    private String quantity;
    private String restaurant_id;

    public SelectedDishModel(JSONObject object) throws JSONException {
        dish_id = object.getString("dish_id");
        name = object.getString("name");
        price = object.getString("price");
        // null when the dish has no photo, so the cart shows its placeholder
        photos = object.isNull("photos") ? null : object.getString("photos");
        quantity = object.getString("quantity");
        restaurant_id = object.getString("restaurant_id");
    }

    public String getDish_id() {
        return dish_id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPhotos() {
        return photos;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }
}
