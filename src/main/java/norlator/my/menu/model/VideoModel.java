package norlator.my.menu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video {video_name (a watch URL), thumb [url]}. The thumb array is kept as its JSON text.
 */
public class VideoModel {
    private String video_name;
    private String jsonArrThumb;

    public VideoModel(JSONObject object) throws JSONException {
        video_name = object.getString("video_name");
        jsonArrThumb = object.getJSONArray("thumb").toString();
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getJsonArrThumb() {
        return jsonArrThumb;
    }
}
