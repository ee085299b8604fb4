package norlator.my.menu.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dish {id, name, price, avg_rating, res_photo [photo]} with the quantity chosen on the menu
 * (0 until the user picks it). Serializable: it travels to and back from DishDetailActivity.
 */
public class DishModel implements Serializable {
    private String id;
    private String name;
    private String price;
    private String avg_rating;
    private ArrayList<PhotoModel> photos;
    private int quantity;

    public DishModel(JSONObject object) throws JSONException {
        id = object.getString("id");
        name = object.getString("name");
        price = object.getString("price");
        avg_rating = object.isNull("avg_rating") ? null : object.getString("avg_rating");
        // photos stays null when the dish has no photo
        JSONArray photoArray = object.optJSONArray("res_photo");
        if (photoArray != null && photoArray.length() > 0) {
            photos = new ArrayList<>();
            for (int i = 0; i < photoArray.length(); i++) {
                photos.add(new PhotoModel(photoArray.getJSONObject(i)));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getAvg_rating() {
        return avg_rating;
    }

    public ArrayList<PhotoModel> getPhotos() {
        return photos;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
