package norlator.my.menu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A restaurant of the list replies: {restaurant_id, uid, name, address, logo_image, rating,
 * latitude, longitude, distance, cuisine [{id, cuisine}], restaurantReview {total}}. The cuisine
 * array and the review object are kept as their JSON text. Rating, distance and logo are null when
 * the reply has none (distance comes only when a position was sent).
 */
public class RestaurantModel {
    private String restaurant_id;
    private String uid;
    private String name;
    private String address;
    private String logo_image;
    private String rating;
    private String latitude;
    private String longitude;
    private String distance;
    private String cuisineJsonArray;
    private String review;

    public RestaurantModel(JSONObject object) throws JSONException {
        restaurant_id = object.getString("restaurant_id");
        uid = object.getString("uid");
        name = object.getString("name");
        address = object.getString("address");
        logo_image = object.isNull("logo_image") ? null : object.getString("logo_image");
        rating = object.isNull("rating") ? null : object.getString("rating");
        latitude = object.getString("latitude");
        longitude = object.getString("longitude");
        distance = object.isNull("distance") ? null : object.getString("distance");
        JSONArray cuisine = object.optJSONArray("cuisine");
        cuisineJsonArray = cuisine != null ? cuisine.toString() : null;
        JSONObject restaurantReview = object.optJSONObject("restaurantReview");
        review = restaurantReview != null ? restaurantReview.toString() : null;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public String getRating() {
        return rating;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getCuisineJsonArray() {
        return cuisineJsonArray;
    }

    public String getReview() {
        return review;
    }
}
