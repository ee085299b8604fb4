package norlator.my.menu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A menu section header {dish_name, restaurant_id}; its dishes follow it in the menu list.
 */
public class DishCategoryModel {
    private String dish_name;
    private String restaurant_id;

    public DishCategoryModel(JSONObject object) throws JSONException {
        dish_name = object.getString("dish_name");
        restaurant_id = object.getString("restaurant_id");
    }

    public String getDish_name() {
        return dish_name;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }
}
