package norlator.my.menu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A featured banner {restaurant_id, name, photo, video, thumb [url]}. Photo and video are null when
 * absent. A missing thumb array reads as an empty one, so taking its first entry throws the
 * JSONException on which BannerAdapter falls back to the photo.
 */
public class FeaturedBannerModel {
    private String restaurant_id;
    private String name;
    private String photo;
    private String video;
    private JSONArray thumb;

    public FeaturedBannerModel(JSONObject object) throws JSONException {
        restaurant_id = object.getString("restaurant_id");
        name = object.getString("name");
        photo = object.isNull("photo") ? null : object.getString("photo");
        video = object.isNull("video") ? null : object.getString("video");
        thumb = object.optJSONArray("thumb");
        if (thumb == null) {
            thumb = new JSONArray();
        }
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getVideo() {
        return video;
    }

    public JSONArray getThumb() {
        return thumb;
    }
}
