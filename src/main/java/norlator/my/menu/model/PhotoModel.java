package norlator.my.menu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo {photo_name (URL)}. Serializable because a DishModel carries its photos in intents.
 */
public class PhotoModel implements Serializable {
    private String photo_name;

    public PhotoModel(JSONObject object) throws JSONException {
        photo_name = object.getString("photo_name");
    }

    public String getPhoto_name() {
        return photo_name;
    }
}
