package norlator.my.menu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cuisine {id, name, photo, totalrestaurant}; photo is null when absent. Serializable: it is
 * handed to CuisineRestaurantActivity as an intent extra.
 */
public class CuisineModel implements Serializable {
    private String id;
    private String name;
    private String photo;
    private String totalrestaurant;

    public CuisineModel(JSONObject object) throws JSONException {
        id = object.getString("id");
        name = object.getString("name");
        photo = object.isNull("photo") ? null : object.getString("photo");
        totalrestaurant = object.getString("totalrestaurant");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTotalrestaurant() {
        return totalrestaurant;
    }
}
