/*
 * Stand-in for the app's backend (the real one can't be had): the in-memory state and the rules
 * behind each call of ../shared/API.md. Restaurants, cuisines, countries, sort criteria and pages come
 * from backend/seed.json; users, tokens, carts, orders and reviews live for the life of the process.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Store {

    static final int PAGE_SIZE = 10;

    static class User {
        String id, fullname, email, mobile, password, countryId, address = "", otp;
        boolean resetAllowed;
        byte[] photo;
        String photoName, photoType;
    }

    static class Dish {
        String id, restaurantId, name, price, description;
        List<String> photos = new ArrayList<>();
        List<String[]> videos = new ArrayList<>();
    }

    static class Category {
        String name;
        List<Dish> dishes = new ArrayList<>();
    }

    static class Restaurant {
        String id, name, address, logo, banner;
        double lat, lng;
        boolean featured;
        List<String> cuisineIds = new ArrayList<>();
        List<String> photos = new ArrayList<>();
        List<String[]> videos = new ArrayList<>();
        List<Category> menu = new ArrayList<>();
    }

    static class Review {
        String userId, fullname, star, comment, date;
    }

    static class Line {
        String dishId, name, price, star = "0";
        int quantity;
    }

    static class Order {
        String id, orderNo, userId, restaurantId, status, modifiedDate, expectedTime;
        List<Line> lines = new ArrayList<>();
    }

    static class Cart {
        String restaurantId;
        Map<String, Integer> items = new LinkedHashMap<>();
    }

    final JsonObject seed;
    final List<Restaurant> restaurants = new ArrayList<>();
    final Map<String, Dish> dishes = new HashMap<>();
    final Map<String, String> cuisineNames = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Cart> carts = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, List<Review>> restaurantReviews = new HashMap<>();
    final Map<String, List<Review>> dishReviews = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1, nextOrderId = 1, nextPhotoId = 1;

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend/seed.json not readable", e);
        }
        for (JsonElement c : seed.getAsJsonArray("cuisines")) {
            cuisineNames.put(str(c.getAsJsonObject(), "id"), str(c.getAsJsonObject(), "name"));
        }
        for (JsonElement e : seed.getAsJsonArray("restaurants")) {
            JsonObject o = e.getAsJsonObject();
            Restaurant r = new Restaurant();
            r.id = str(o, "id");
            r.name = str(o, "name");
            r.address = str(o, "address");
            r.logo = str(o, "logo");
            r.lat = o.get("lat").getAsDouble();
            r.lng = o.get("lng").getAsDouble();
            r.featured = o.get("featured").getAsBoolean();
            r.banner = str(o, "banner");
            r.cuisineIds = strings(o.getAsJsonArray("cuisines"));
            r.photos = strings(o.getAsJsonArray("photos"));
            r.videos = videos(o.getAsJsonArray("videos"));
            for (JsonElement ce : o.getAsJsonArray("menu")) {
                Category c = new Category();
                c.name = str(ce.getAsJsonObject(), "category");
                for (JsonElement de : ce.getAsJsonObject().getAsJsonArray("dishes")) {
                    JsonObject d = de.getAsJsonObject();
                    Dish dish = new Dish();
                    dish.id = str(d, "id");
                    dish.restaurantId = r.id;
                    dish.name = str(d, "name");
                    dish.price = str(d, "price");
                    dish.description = str(d, "description");
                    dish.photos = strings(d.getAsJsonArray("photos"));
                    dish.videos = videos(d.getAsJsonArray("videos"));
                    c.dishes.add(dish);
                    dishes.put(dish.id, dish);
                }
                r.menu.add(c);
            }
            List<Review> reviews = new ArrayList<>();
            for (JsonElement re : o.getAsJsonArray("reviews")) {
                JsonObject ro = re.getAsJsonObject();
                Review rv = new Review();
                rv.star = str(ro, "star");
                rv.comment = str(ro, "comment");
                rv.fullname = str(ro, "fullname");
                rv.date = str(ro, "date");
                reviews.add(rv);
            }
            restaurantReviews.put(r.id, reviews);
            restaurants.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(str(o, "fullname"), str(o, "email"), str(o, "mobile"), str(o, "password"),
                    str(o, "country_id"));
            u.address = str(o, "address");
        }
    }

    // ---- users ----

    User newUser(String fullname, String email, String mobile, String password, String countryId) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.fullname = fullname;
        u.email = email.trim();
        u.mobile = mobile.trim();
        u.password = password;
        u.countryId = countryId;
        users.put(u.id, u);
        return u;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    User byMobile(String mobile) {
        String digits = digits(mobile);
        for (User u : users.values()) {
            if (!digits.isEmpty() && digits(u.mobile).equals(digits)) return u;
        }
        return null;
    }

    /** A fresh OTP, sent by SMS: here printed, as this stand-in's SMS gateway, and kept for tests. */
    void newOtp(User u) {
        u.otp = String.valueOf(1000 + random.nextInt(9000));
        u.resetAllowed = false;
        System.out.println("SMS to " + u.mobile + ": your OTP is " + u.otp);
    }

    String newToken(User u) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        tokens.put(sb.toString(), u.id);
        return sb.toString();
    }

    String newPhotoName(String ext) {
        return "p" + (nextPhotoId++) + ext;
    }

    JsonObject country(String id) {
        for (JsonElement e : seed.getAsJsonArray("countries")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    String photoUrl(User u, String base) {
        return u == null || u.photo == null ? "" : base + "uploads/users/" + u.id + "/" + u.photoName;
    }

    JsonObject profile(User u, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("fullname", u.fullname);
        o.addProperty("mobile_no", u.mobile);
        o.addProperty("profile_photo", photoUrl(u, base));
        JsonObject c = country(u.countryId);
        o.addProperty("country_name", c == null ? "" : str(c, "country_name"));
        o.addProperty("email", u.email);
        o.addProperty("address", u.address);
        return o;
    }

    // ---- restaurants ----

    Restaurant restaurant(String id) {
        for (Restaurant r : restaurants) {
            if (r.id.equals(id)) return r;
        }
        return null;
    }

    String rating(List<Review> reviews) {
        if (reviews == null || reviews.isEmpty()) return null;
        double sum = 0;
        for (Review r : reviews) sum += Double.parseDouble(r.star);
        return number(Math.round(sum / reviews.size() * 10) / 10.0);
    }

    String cuisineText(Restaurant r) {
        StringBuilder sb = new StringBuilder();
        for (String id : r.cuisineIds) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(cuisineNames.get(id));
        }
        return sb.toString();
    }

    JsonObject restaurantJson(Restaurant r, Double distance) {
        JsonObject o = new JsonObject();
        o.addProperty("restaurant_id", r.id);
        o.addProperty("uid", r.id);
        o.addProperty("name", r.name);
        o.addProperty("address", r.address);
        o.addProperty("logo_image", r.logo);
        o.add("rating", nullable(rating(restaurantReviews.get(r.id))));
        o.addProperty("latitude", String.valueOf(r.lat));
        o.addProperty("longitude", String.valueOf(r.lng));
        if (distance != null) o.addProperty("distance", String.format(Locale.US, "%.2f", distance));
        JsonArray cuisine = new JsonArray();
        for (String id : r.cuisineIds) {
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("cuisine", cuisineNames.get(id));
            cuisine.add(c);
        }
        o.add("cuisine", cuisine);
        JsonObject review = new JsonObject();
        review.addProperty("total", String.valueOf(restaurantReviews.get(r.id).size()));
        o.add("restaurantReview", review);
        return o;
    }

    JsonObject banner(Restaurant r, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("restaurant_id", r.id);
        o.addProperty("name", r.name);
        o.addProperty("photo", r.banner != null ? abs(base, r.banner) : r.photos.isEmpty() ? "" : abs(base, r.photos.get(0)));
        JsonArray thumb = new JsonArray();
        if (r.videos.isEmpty()) {
            o.addProperty("video", "");
        } else {
            o.addProperty("video", r.videos.get(0)[0]);
            thumb.add(abs(base, r.videos.get(0)[1]));
        }
        o.add("thumb", thumb);
        return o;
    }

    static JsonArray photosJson(List<String> photos, String base) {
        JsonArray a = new JsonArray();
        for (String p : photos) {
            JsonObject o = new JsonObject();
            o.addProperty("photo_name", abs(base, p));
            a.add(o);
        }
        return a;
    }

    static JsonArray videosJson(List<String[]> videos, String base) {
        JsonArray a = new JsonArray();
        for (String[] v : videos) {
            JsonObject o = new JsonObject();
            o.addProperty("video_name", v[0]);
            JsonArray thumb = new JsonArray();
            thumb.add(abs(base, v[1]));
            o.add("thumb", thumb);
            a.add(o);
        }
        return a;
    }

    JsonObject dishJson(Dish d, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("name", d.name);
        o.addProperty("price", d.price);
        o.add("avg_rating", nullable(rating(dishReviews.get(d.id))));
        o.addProperty("description", d.description);
        o.add("res_photo", photosJson(d.photos, base));
        return o;
    }

    String dishPhoto(Dish d, String base) {
        return d.photos.isEmpty() ? "" : abs(base, d.photos.get(0));
    }

    /** Restaurants matching the cuisine filter, ordered by the sort key ("" keeps seed order). */
    List<Restaurant> select(Set<String> cuisines, String sortKey, final Double lat, final Double lng) {
        List<Restaurant> out = new ArrayList<>();
        for (Restaurant r : restaurants) {
            if (cuisines.isEmpty() || !Collections.disjoint(cuisines, r.cuisineIds)) out.add(r);
        }
        if ("name".equals(sortKey)) {
            Collections.sort(out, new Comparator<Restaurant>() {
                public int compare(Restaurant a, Restaurant b) {
                    return a.name.compareToIgnoreCase(b.name);
                }
            });
        } else if ("rating".equals(sortKey)) {
            Collections.sort(out, new Comparator<Restaurant>() {
                public int compare(Restaurant a, Restaurant b) {
                    String ra = rating(restaurantReviews.get(a.id)), rb = rating(restaurantReviews.get(b.id));
                    double da = ra == null ? -1 : Double.parseDouble(ra), db = rb == null ? -1 : Double.parseDouble(rb);
                    return Double.compare(db, da);
                }
            });
        } else if ("distance".equals(sortKey) && lat != null) {
            Collections.sort(out, new Comparator<Restaurant>() {
                public int compare(Restaurant a, Restaurant b) {
                    return Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng));
                }
            });
        }
        return out;
    }

    String sortKey(String sortId) {
        for (JsonElement e : seed.getAsJsonArray("sort_criteria")) {
            if (str(e.getAsJsonObject(), "sort_id").equals(sortId)) return str(e.getAsJsonObject(), "key");
        }
        return "";
    }

    int restaurantCount(String cuisineId) {
        int n = 0;
        for (Restaurant r : restaurants) {
            if (r.cuisineIds.contains(cuisineId)) n++;
        }
        return n;
    }

    // ---- orders and reviews ----

    Order order(String idOrNo) {
        for (Order o : orders) {
            if (o.id.equals(idOrNo) || o.orderNo.equals(idOrNo)) return o;
        }
        return null;
    }

    Order newOrder(String userId, String restaurantId) {
        Order o = new Order();
        o.id = String.valueOf(nextOrderId++);
        o.orderNo = String.format(Locale.US, "MM%05d", Integer.parseInt(o.id));
        o.userId = userId;
        o.restaurantId = restaurantId;
        o.status = "1";
        Date now = new Date();
        o.modifiedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        o.expectedTime = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(now.getTime() + 30 * 60000L));
        orders.add(o);
        return o;
    }

    JsonObject orderJson(Order o, String base) {
        Restaurant r = restaurant(o.restaurantId);
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("order_no", o.orderNo);
        j.addProperty("restaurant_id", o.restaurantId);
        j.addProperty("name", r == null ? "" : r.name);
        j.addProperty("order_status", o.status);
        j.addProperty("modified_date", o.modifiedDate);
        j.addProperty("expected_time", o.expectedTime);
        boolean rateable = o.status.equals("3") || o.status.equals("4");
        JsonArray lines = new JsonArray();
        for (Line l : o.lines) {
            JsonObject lj = new JsonObject();
            lj.addProperty("id", o.id);
            lj.addProperty("dish_id", l.dishId);
            lj.addProperty("restaurant_id", o.restaurantId);
            lj.addProperty("name", l.name);
            lj.addProperty("price", l.price);
            lj.addProperty("quantity", String.valueOf(l.quantity));
            Dish d = dishes.get(l.dishId);
            lj.addProperty("photo", d == null ? "" : dishPhoto(d, base));
            lj.addProperty("ratingstatus", rateable ? "1" : "0");
            lj.addProperty("star", l.star);
            lines.add(lj);
        }
        j.add("dish", lines);
        return j;
    }

    Review newReview(User u, String star, String comment) {
        Review r = new Review();
        r.userId = u.id;
        r.fullname = u.fullname;
        r.star = star;
        r.comment = comment == null ? "" : comment;
        r.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return r;
    }

    JsonArray reviewsJson(List<Review> reviews, String base) {
        JsonArray a = new JsonArray();
        for (int i = reviews.size() - 1; i >= 0; i--) {
            Review r = reviews.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("star", r.star);
            o.addProperty("review_comment", r.comment);
            o.addProperty("fullname", r.fullname);
            o.addProperty("created_date", r.date);
            o.addProperty("photo", r.userId == null ? "" : photoUrl(users.get(r.userId), base));
            a.add(o);
        }
        return a;
    }

    // ---- helpers ----

    /** A star value in (0, 5] as a plain number string ("4.0" becomes "4"), or null. */
    static String star(String value) {
        try {
            double v = Double.parseDouble(value.trim());
            return v > 0 && v <= 5 ? number(v) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String number(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String abs(String base, String path) {
        return path.startsWith("http://") || path.startsWith("https://") ? path : base + path;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static JsonElement nullable(String s) {
        return s == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(s);
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    static List<String[]> videos(JsonArray a) {
        List<String[]> out = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                out.add(new String[]{str(e.getAsJsonObject(), "url"), str(e.getAsJsonObject(), "thumb")});
            }
        }
        return out;
    }

    static Set<String> idSet(String csv) {
        Set<String> out = new HashSet<>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty()) out.add(s.trim());
            }
        }
        return out;
    }
}
