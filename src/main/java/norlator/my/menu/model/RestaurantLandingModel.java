/*
 * Builds three lists from the landing reply object, all in the constructor. Videos and photos map
 * one to one from their arrays. The menu is flattened so a single list can show category headers
 * and dishes in reply order. Any missing array or required key throws JSONException before the
 * model exists.
 */
package norlator.my.menu.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "list" entry of GET resturants/{id}: its videos (res_video), photos (res_photo) and menu
 * (dish_category). The menu list holds each DishCategoryModel header followed by its DishModels,
 * in reply order.
 */
public class RestaurantLandingModel {
    private ArrayList<VideoModel> videoList = new ArrayList<>();
    private ArrayList<PhotoModel> photoList = new ArrayList<>();
    /**
     * Typed Object because it mixes DishCategoryModel and DishModel entries, so callers must tell
     * them apart with instanceof. For two categories with 2 and 0 dishes it holds header, dish,
     * dish, header.
     */
    private ArrayList<Object> menuList = new ArrayList<>();

    public RestaurantLandingModel(JSONObject object) throws JSONException {
        JSONArray videoArray = object.getJSONArray("res_video");
        for (int i = 0; i < videoArray.length(); i++) {
            videoList.add(new VideoModel(videoArray.getJSONObject(i)));
        }

        JSONArray photoArray = object.getJSONArray("res_photo");
        for (int i = 0; i < photoArray.length(); i++) {
            photoList.add(new PhotoModel(photoArray.getJSONObject(i)));
        }

        JSONArray categoryArray = object.getJSONArray("dish_category");
        for (int i = 0; i < categoryArray.length(); i++) {
            JSONObject categoryObject = categoryArray.getJSONObject(i);
            // The header goes in before its dishes, so a category with an empty dish array still
            // shows up as a lone header.
            menuList.add(new DishCategoryModel(categoryObject));
            JSONArray dishArray = categoryObject.getJSONArray("dish");
            for (int j = 0; j < dishArray.length(); j++) {
                menuList.add(new DishModel(dishArray.getJSONObject(j)));
            }
        }
    }

    public ArrayList<VideoModel> getVideoList() {
        return videoList;
    }

    public ArrayList<PhotoModel> getPhotoList() {
        return photoList;
    }

    public ArrayList<Object> getMenuList() {
        return menuList;
    }
}
