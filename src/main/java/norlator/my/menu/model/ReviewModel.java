package norlator.my.menu.model;

import org.json.JSONObject;

/**
 * A review {star, review_comment, fullname, created_date, photo}. Each field is null when the reply
 * leaves it out or sends null, and the list row then skips it.
 */
public class ReviewModel {
    private String star;
    private String review_comment;
    private String fullname;
    private String created_date;
    private String photo;

    public ReviewModel(JSONObject object) {
        star = object.isNull("star") ? null : object.optString("star");
        review_comment = object.isNull("review_comment") ? null : object.optString("review_comment");
        fullname = object.isNull("fullname") ? null : object.optString("fullname");
        created_date = object.isNull("created_date") ? null : object.optString("created_date");
        photo = object.isNull("photo") ? null : object.optString("photo");
    }

    public String getStar() {
        return star;
    }

    public String getReview_comment() {
        return review_comment;
    }

    public String getFullname() {
        return fullname;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getPhoto() {
        return photo;
    }
}
