/*
 * Holds one search result read from a JSON object. restaurant_id and name are required and throw
 * JSONException when missing, while a missing or null logo_image becomes null, so callers must
 * check it before use.
 */
package norlator.my.menu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A search hit {restaurant_id, name, logo_image}; logo_image is null when absent.
 */
public class SearchRestaurantModel {
    private String restaurant_id;
    private String name;
    private String logo_image;

    public SearchRestaurantModel(JSONObject object) throws JSONException {
        restaurant_id = object.getString("restaurant_id");
        name = object.getString("name");
        logo_image = object.isNull("logo_image") ? null : object.getString("logo_image");
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public String getName() {
        return name;
    }

    public String getLogo_image() {
        return logo_image;
    }
}
