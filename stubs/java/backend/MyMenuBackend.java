/*
 * Stand-in for the app's backend (the real one can't be had): a small REST server on this machine
 * answering the calls of apis/AuthInterface, RestaurantInterface and CartInterface as
 * ../shared/API.md describes them. State is in memory (see Store); every reply is HTTP 200 with a
 * JSON object whose flag key and values are the ones each caller reads.
 *
 * Run: java -cp target/classes:<gson jar> backend.MyMenuBackend [port]   (default 8080, 127.0.0.1)
 * Tests: MyMenuBackend b = MyMenuBackend.start(0); ... b.port() ... b.setOrderStatus(id, "3"); b.stop();
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MyMenuBackend implements HttpHandler {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store = new Store();
    private HttpServer server;
    private volatile boolean notFound;
    private ExecutorService executor;

    public static void main(String[] args) throws IOException {
        MyMenuBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("MyMenu backend stand-in on http://127.0.0.1:" + backend.port() + "/");
    }

    /** Starts a fresh server (fresh state) on 127.0.0.1; port 0 picks a free port. */
    public static MyMenuBackend start(int port) throws IOException {
        MyMenuBackend b = new MyMenuBackend();
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        b.server.createContext("/", b);
        b.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "mymenu-backend");
                t.setDaemon(true);
                return t;
            }
        });
        b.server.setExecutor(b.executor);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Moves an order (by id or order_no) to a status "1".."5", as the restaurant side would. */
    public boolean setOrderStatus(String orderId, String status) {
        synchronized (store) {
            Store.Order o = store.order(orderId);
            if (o == null || status == null || !status.matches("[1-5]")) return false;
            o.status = status;
            o.modifiedDate = today();
            return true;
        }
    }

    /** From now on every call is answered 404, as when the app's base URL points at no API. */
    public void answerNotFound() {
        notFound = true;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // ---- HTTP plumbing ----

    static class Req {
        String method, base, tokenUser;
        List<String> seg = new ArrayList<>();
        Map<String, String> q = new HashMap<>();
        byte[] body;
        String contentType;

        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException ex) {
                return new JsonObject();
            }
        }

        String seg(int i) {
            return i < seg.size() ? seg.get(i) : null;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) r.seg.add(decode(s.replace("+", "%2B")));
            }
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String kv : query.split("&")) {
                    int i = kv.indexOf('=');
                    if (kv.isEmpty()) continue;
                    r.q.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
                }
            }
            r.body = readAll(ex.getRequestBody());
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (store) {
                if (auth != null && auth.startsWith("Bearer ")) r.tokenUser = store.tokens.get(auth.substring(7).trim());
                if (r.method.equals("GET") && r.seg.size() == 4 && r.seg(0).equals("uploads") && r.seg(1).equals("users")) {
                    Store.User u = store.users.get(r.seg(2));
                    if (u != null && u.photo != null && r.seg(3).equals(u.photoName)) {
                        send(ex, 200, u.photoType, u.photo);
                        return;
                    }
                }
                JsonObject reply = notFound ? null : route(r);
                if (reply == null) {
                    send(ex, 404, "application/json; charset=utf-8",
                            GSON.toJson(fail("status", "false", "Not found error")).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(fail("status", "false", "Server error")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private JsonObject route(Req r) {
        String m = r.method, a = r.seg(0), b = r.seg(1);
        int n = r.seg.size();
        if (a == null) return null;
        switch (a) {
            case "users":
                if (m.equals("POST") && n == 1) return signUp(r.json());
                if (m.equals("POST") && n == 2 && b.equals("auth")) return login(r.json(), r.base);
                if (m.equals("POST") && n == 2 && b.equals("otp")) return otp(r.q.get("action"), r.json());
                if (m.equals("POST") && n == 2 && b.equals("updateprofile")) return updateProfile(r);
                if (m.equals("PUT") && n == 2 && "cpw".equals(r.q.get("action"))) return changePassword(r, b, r.json());
                if (m.equals("GET") && n == 2) return userDetails(r, b);
                if (m.equals("GET") && n == 3 && r.seg(2).equals("orders")) return orderList(r, b);
                if (m.equals("POST") && n == 3 && r.seg(2).equals("order")) return placeOrder(r, b, r.json());
                if (m.equals("POST") && n == 4 && r.seg(2).equals("dish")) return rateDish(r, b, r.seg(3), r.json());
                return null;
            case "page":
                return m.equals("GET") && n == 2 ? page(b) : null;
            case "countries":
                return m.equals("GET") && n == 1 ? countries() : null;
            case "search":
                return m.equals("GET") && n == 2 ? search(b) : null;
            case "cuisines":
                return m.equals("GET") && n == 1 ? cuisines(r) : null;
            case "resturants":
                if (m.equals("GET") && n == 1) return restaurantList(r);
                return m.equals("GET") && n == 2 ? restaurantDetail(r, b) : null;
            case "sort-filter-criterias":
                return m.equals("GET") && n == 1 ? sortFilters() : null;
            case "restaurants":
                if (m.equals("GET") && n == 4 && r.seg(2).equals("dish")) return dishDetail(r, b, r.seg(3));
                if (n == 3 && r.seg(2).equals("rating-review")) {
                    if (m.equals("GET")) return reviews(store.restaurantReviews.get(b), r.base);
                    if (m.equals("POST")) return rateRestaurant(r, b, r.json());
                }
                return null;
            case "restaurnat":
                return m.equals("PUT") && n == 5 && r.seg(2).equals("orders") && r.seg(3).equals("cancel")
                        ? cancelOrder(b, r.seg(4)) : null;
            case "dish":
                return m.equals("GET") && n == 2 ? reviews(store.dishReviews.get(b), r.base) : null;
            case "carts":
                if (m.equals("POST") && n == 1) return saveCart(r, r.json());
                return m.equals("GET") && n == 2 ? cartDetails(r, b) : null;
            default:
                return null;
        }
    }

    // ---- replies ----

    static JsonObject fail(String flagKey, String flag, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(flagKey, flag);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(String flagKey, String flag, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty(flagKey, flag);
        if (message != null) o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static final String AUTH_ERROR = "Authorization error: please sign in again";

    private static String s(JsonObject o, String key) {
        String v = Store.str(o, key);
        return v == null ? "" : v;
    }

    // ---- users ----

    private JsonObject signUp(JsonObject body) {
        String fullname = s(body, "fullname").trim(), email = s(body, "email").trim(), mobile = s(body, "mobile").trim();
        String password = s(body, "password");
        if (fullname.isEmpty() || email.isEmpty() || mobile.isEmpty() || password.isEmpty()) {
            return fail("status", "false", "Please fill all the fields");
        }
        if (!password.equals(s(body, "cpassword"))) return fail("status", "false", "Password and confirm password do not match");
        if (store.byEmail(email) != null) return fail("status", "false", "This email is already registered");
        if (store.byMobile(mobile) != null) return fail("status", "false", "This mobile number is already registered");
        Store.User u = store.newUser(fullname, email, mobile, password, s(body, "country_id"));
        JsonObject data = new JsonObject();
        data.addProperty("otp", store.newOtp(u));
        data.addProperty("user_id", u.id);
        return ok("status", "true", "Registered successfully. Please verify your mobile number", data);
    }

    private JsonObject login(JsonObject body, String base) {
        Store.User u = store.byEmail(s(body, "email_id"));
        if (u == null || !u.password.equals(s(body, "password"))) return fail("status", "false", "Invalid email or password");
        JsonObject data = new JsonObject();
        data.addProperty("id", u.id);
        data.addProperty("email_id", u.email);
        data.addProperty("token", store.newToken(u));
        data.addProperty("fullname", u.fullname);
        data.addProperty("profile_photo", store.photoUrl(u, base));
        return ok("status", "true", "Login successful", data);
    }

    private JsonObject otp(String action, JsonObject body) {
        if ("gen".equals(action)) {
            Store.User u = store.byMobile(s(body, "mobile"));
            if (u == null) return fail("status", "false", "This mobile number is not registered");
            JsonObject data = new JsonObject();
            data.addProperty("otp", store.newOtp(u));
            data.addProperty("user_id", u.id);
            return ok("status", "true", "OTP sent to your mobile number", data);
        }
        if ("con".equals(action)) {
            Store.User u = store.users.get(s(body, "user_id"));
            if (u == null) u = store.byMobile(s(body, "mobile"));
            if (u == null || u.otp == null || !u.otp.equals(s(body, "otp").trim())) return fail("status", "false", "Invalid OTP");
            u.resetAllowed = true;
            u.otp = null;
            return ok("status", "true", "Mobile number verified", null);
        }
        if ("fpw".equals(action)) {
            Store.User u = store.users.get(s(body, "user_id"));
            if (u == null || !u.resetAllowed) return fail("status", "false", "Please verify the OTP first");
            String password = s(body, "password");
            if (password.isEmpty() || !password.equals(s(body, "cpassword"))) {
                return fail("status", "false", "Password and confirm password do not match");
            }
            u.password = password;
            u.resetAllowed = false;
            return ok("status", "true", "Password changed successfully", null);
        }
        return fail("status", "false", "Unknown action");
    }

    private JsonObject changePassword(Req r, String userId, JsonObject body) {
        if (r.tokenUser == null || !r.tokenUser.equals(userId)) return fail("status", "false", AUTH_ERROR);
        Store.User u = store.users.get(userId);
        if (!u.password.equals(s(body, "oldpassword"))) return fail("status", "false", "Old password is incorrect");
        String password = s(body, "password");
        if (password.isEmpty() || !password.equals(s(body, "cpassword"))) {
            return fail("status", "false", "Password and confirm password do not match");
        }
        u.password = password;
        return ok("status", "true", "Password changed successfully", null);
    }

    private JsonObject userDetails(Req r, String userId) {
        if (r.tokenUser == null || !r.tokenUser.equals(userId)) return fail("status", "false", AUTH_ERROR);
        return ok("status", "true", null, store.profile(store.users.get(userId), r.base));
    }

    private JsonObject updateProfile(Req r) {
        Map<String, Multipart.Part> parts = Multipart.parse(r.body, r.contentType);
        String userId = Multipart.text(parts.get("user_id"));
        if (r.tokenUser == null || !r.tokenUser.equals(userId)) return fail("status", "false", AUTH_ERROR);
        Store.User u = store.users.get(userId);
        String fullname = Multipart.text(parts.get("fullname")), email = Multipart.text(parts.get("email"));
        String mobile = Multipart.text(parts.get("mobile")), address = Multipart.text(parts.get("address"));
        Store.User other = email == null ? null : store.byEmail(email);
        if (other != null && other != u) return fail("status", "false", "This email is already registered");
        other = mobile == null ? null : store.byMobile(mobile);
        if (other != null && other != u) return fail("status", "false", "This mobile number is already registered");
        if (fullname != null && !fullname.trim().isEmpty()) u.fullname = fullname.trim();
        if (email != null && !email.trim().isEmpty()) u.email = email.trim();
        if (mobile != null && !mobile.trim().isEmpty()) u.mobile = mobile.trim();
        if (address != null) u.address = address.trim();
        Multipart.Part photo = parts.get("photos");
        if (photo != null && photo.data.length > 0) {
            String name = photo.filename == null ? "" : photo.filename;
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
            String type = URLConnection.guessContentTypeFromName("x" + ext);
            u.photo = photo.data;
            u.photoType = type != null ? type : "application/octet-stream";
            u.photoName = store.newPhotoName(ext);
        }
        return ok("status", "true", "Profile updated successfully", store.profile(u, r.base));
    }

    private JsonObject page(String id) {
        for (JsonElement e : store.seed.getAsJsonArray("pages")) {
            JsonObject p = e.getAsJsonObject();
            if (s(p, "id").equals(id)) {
                JsonObject item = new JsonObject();
                item.addProperty("content", s(p, "content"));
                item.addProperty("email", s(p, "email"));
                item.addProperty("phone", s(p, "phone"));
                JsonArray data = new JsonArray();
                data.add(item);
                return ok("status", "true", null, data);
            }
        }
        return fail("status", "false", "Page not found");
    }

    private JsonObject countries() {
        JsonArray data = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("id", s(c, "id"));
            o.addProperty("country_name", s(c, "country_name").toUpperCase());
            o.addProperty("country_code", s(c, "country_code"));
            data.add(o);
        }
        return ok("success", "true", null, data);
    }

    // ---- restaurants ----

    private JsonObject search(String keyword) {
        JsonArray data = new JsonArray();
        String k = keyword.trim().toLowerCase();
        for (Store.Restaurant x : store.restaurants) {
            if (!k.isEmpty() && x.name.toLowerCase().contains(k)) {
                JsonObject o = new JsonObject();
                o.addProperty("restaurant_id", x.id);
                o.addProperty("name", x.name);
                o.addProperty("logo_image", x.logo);
                data.add(o);
            }
        }
        return data.size() == 0 ? fail("status", "false", "No restaurant found") : ok("status", "true", null, data);
    }

    private static int page(Req r) {
        try {
            return Math.max(1, Integer.parseInt(r.q.get("page").trim()));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    private static Double coordinate(Req r, String key) {
        try {
            return Double.valueOf(r.q.get(key).trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject cuisines(Req r) {
        List<String> ids = new ArrayList<>(store.cuisineNames.keySet());
        int page = page(r), from = (page - 1) * Store.PAGE_SIZE;
        if (page > 1 && from >= ids.size()) return fail("success", "0", "No more cuisines");
        JsonArray list = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonArray("cuisines")) {
            JsonObject c = e.getAsJsonObject();
            int i = ids.indexOf(s(c, "id"));
            if (i < from || i >= from + Store.PAGE_SIZE) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", s(c, "id"));
            o.addProperty("name", s(c, "name"));
            o.addProperty("photo", s(c, "photo"));
            o.addProperty("totalrestaurant", String.valueOf(store.restaurantCount(s(c, "id"))));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok("success", "true", null, data);
    }

    private JsonObject restaurantList(Req r) {
        Double lat = coordinate(r, "lat"), lng = coordinate(r, "lng");
        if (lat == null || lng == null) lat = lng = null;
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        if (r.q.containsKey("map")) {
            for (Store.Restaurant x : store.select(Store.idSet(null), lat != null ? "distance" : "", lat, lng)) {
                list.add(store.restaurantJson(x, lat == null ? null : Store.km(lat, lng, x.lat, x.lng)));
            }
            data.add("list", list);
            return ok("success", "1", null, data);
        }
        String sortId = r.q.get("sort");
        String key = sortId == null || sortId.trim().isEmpty() ? (lat != null ? "distance" : "") : store.sortKey(sortId.trim());
        List<Store.Restaurant> all = store.select(Store.idSet(r.q.get("cuisine")), key, lat, lng);
        int page = page(r), from = (page - 1) * Store.PAGE_SIZE;
        if (page > 1 && from >= all.size()) return fail("success", "0", "No more restaurants");
        for (Store.Restaurant x : all.subList(from, Math.min(all.size(), from + Store.PAGE_SIZE))) {
            list.add(store.restaurantJson(x, lat == null ? null : Store.km(lat, lng, x.lat, x.lng)));
        }
        data.add("list", list);
        if (page == 1) {
            JsonArray featured = new JsonArray();
            for (Store.Restaurant x : store.restaurants) {
                if (x.featured) featured.add(store.banner(x, r.base));
            }
            data.add("featured", featured);
        } else {
            data.addProperty("featured", "");
        }
        return ok("success", "1", null, data);
    }

    private JsonObject restaurantDetail(Req r, String id) {
        Store.Restaurant x = store.restaurant(id);
        if (x == null) return fail("success", "0", "Restaurant not found");
        JsonObject o = store.restaurantJson(x, null);
        o.add("res_photo", Store.photosJson(x.photos, r.base));
        o.add("res_video", Store.videosJson(x.videos, r.base));
        JsonArray categories = new JsonArray();
        for (Store.Category c : x.menu) {
            JsonObject co = new JsonObject();
            co.addProperty("dish_name", c.name);
            co.addProperty("restaurant_id", x.id);
            JsonArray dishes = new JsonArray();
            for (Store.Dish d : c.dishes) dishes.add(store.dishJson(d, r.base));
            co.add("dish", dishes);
            categories.add(co);
        }
        o.add("dish_category", categories);
        JsonArray list = new JsonArray();
        list.add(o);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok("success", "1", null, data);
    }

    private JsonObject sortFilters() {
        JsonArray sorts = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonArray("sort_criteria")) {
            JsonObject o = new JsonObject();
            o.addProperty("sort_id", s(e.getAsJsonObject(), "sort_id"));
            o.addProperty("name", s(e.getAsJsonObject(), "name"));
            sorts.add(o);
        }
        JsonArray cuisines = new JsonArray();
        for (Map.Entry<String, String> c : store.cuisineNames.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.getKey());
            o.addProperty("name", c.getValue());
            cuisines.add(o);
        }
        JsonObject filter = new JsonObject();
        filter.add("cuisines", cuisines);
        JsonObject data = new JsonObject();
        data.add("sort_criteria", sorts);
        data.add("filter_criteria", filter);
        return ok("status", "true", null, data);
    }

    private JsonObject dishDetail(Req r, String restaurantId, String dishId) {
        Store.Dish d = store.dishes.get(dishId);
        if (d == null || !d.restaurantId.equals(restaurantId)) return fail("status", "false", "Dish not found");
        Store.Restaurant x = store.restaurant(restaurantId);
        JsonObject rest = new JsonObject();
        rest.addProperty("name", x.name);
        rest.addProperty("cuisine", store.cuisineText(x));
        List<Store.Review> reviews = store.dishReviews.get(dishId);
        JsonObject total = new JsonObject();
        total.addProperty("total", String.valueOf(reviews == null ? 0 : reviews.size()));
        JsonObject dish = store.dishJson(d, r.base);
        dish.add("res_video", Store.videosJson(d.videos, r.base));
        JsonArray details = new JsonArray();
        details.add(dish);
        JsonObject data = new JsonObject();
        data.add("restDetails", rest);
        data.add("reviews", total);
        data.add("dishDetails", details);
        return ok("status", "true", null, data);
    }

    // ---- reviews ----

    private JsonObject reviews(List<Store.Review> reviews, String base) {
        if (reviews == null || reviews.isEmpty()) return fail("status", "false", "No reviews yet");
        return ok("status", "true", null, store.reviewsJson(reviews, base));
    }

    private JsonObject rateRestaurant(Req r, String restaurantId, JsonObject body) {
        String userId = s(body, "user_id");
        if (r.tokenUser == null || !r.tokenUser.equals(userId)) return fail("status", "false", AUTH_ERROR);
        if (store.restaurant(restaurantId) == null) return fail("status", "false", "Restaurant not found");
        String star = Store.star(s(body, "value"));
        if (star == null) return fail("status", "false", "Please give a rating");
        store.restaurantReviews.get(restaurantId).add(store.newReview(store.users.get(userId), star, s(body, "comment")));
        return ok("status", "true", "Thank you for your review", null);
    }

    private JsonObject rateDish(Req r, String userId, String dishId, JsonObject body) {
        if (r.tokenUser == null || !r.tokenUser.equals(userId)) return fail("status", "false", AUTH_ERROR);
        // From the dish page no order_id comes: the review is stored without an order line.
        String orderId = s(body, "order_id");
        Store.Line line = null;
        if (!orderId.isEmpty()) {
            Store.Order o = store.order(orderId);
            if (o == null || !o.userId.equals(userId)) return fail("status", "false", "Order not found");
            for (Store.Line l : o.lines) {
                if (l.dishId.equals(dishId)) line = l;
            }
            if (line == null) return fail("status", "false", "This dish is not in the order");
            if (!o.status.equals("3") && !o.status.equals("4")) return fail("status", "false", "The order is not completed yet");
            if (!line.star.equals("0")) return fail("status", "false", "You have already rated this dish");
        }
        String star = Store.star(s(body, "star"));
        if (star == null) return fail("status", "false", "Please give a rating");
        if (line != null) line.star = star;
        List<Store.Review> reviews = store.dishReviews.get(dishId);
        if (reviews == null) store.dishReviews.put(dishId, reviews = new ArrayList<>());
        reviews.add(store.newReview(store.users.get(userId), star, s(body, "review_comment")));
        return ok("status", "true", "Thank you for rating the dish", null);
    }

    // ---- cart and orders ----

    /** Reads item [{dish_id, quantity}] of one restaurant; null when a dish is unknown or elsewhere. */
    private Map<String, Integer> items(JsonObject body, String restaurantId) {
        Map<String, Integer> out = new LinkedHashMap<>();
        if (!body.has("item") || !body.get("item").isJsonArray()) return out;
        for (JsonElement e : body.getAsJsonArray("item")) {
            JsonObject it = e.getAsJsonObject();
            Store.Dish d = store.dishes.get(s(it, "dish_id"));
            if (d == null || !d.restaurantId.equals(restaurantId)) return null;
            int q;
            try {
                q = (int) Double.parseDouble(s(it, "quantity"));
            } catch (NumberFormatException ex) {
                q = 0;
            }
            if (q > 0) out.put(d.id, (out.containsKey(d.id) ? out.get(d.id) : 0) + q);
        }
        return out;
    }

    private JsonObject saveCart(Req r, JsonObject body) {
        String userId = s(body, "user_id");
        if (r.tokenUser == null || !r.tokenUser.equals(userId)) return fail("status", "false", AUTH_ERROR);
        String restaurantId = s(body, "restaurant_id");
        Map<String, Integer> items = items(body, restaurantId);
        if (items == null) return fail("status", "false", "Dish not found error");
        if (items.isEmpty()) {
            store.carts.remove(userId);
            return ok("status", "true", "Cart is empty now", null);
        }
        Store.Cart cart = new Store.Cart();
        cart.restaurantId = restaurantId;
        cart.items = items;
        store.carts.put(userId, cart);
        return ok("status", "true", "Cart updated", null);
    }

    private JsonObject cartDetails(Req r, String userId) {
        if (r.tokenUser == null || !r.tokenUser.equals(userId)) return fail("success", "false", AUTH_ERROR);
        Store.Cart cart = store.carts.get(userId);
        if (cart == null) return fail("success", "false", "Your cart is empty");
        Store.Restaurant x = store.restaurant(cart.restaurantId);
        JsonObject rest = new JsonObject();
        rest.addProperty("restaurant_id", x.id);
        rest.addProperty("name", x.name);
        rest.addProperty("cuisine", store.cuisineText(x));
        rest.addProperty("address", x.address);
        JsonArray lines = new JsonArray();
        for (Map.Entry<String, Integer> e : cart.items.entrySet()) {
            Store.Dish d = store.dishes.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("dish_id", d.id);
            o.addProperty("name", d.name);
            o.addProperty("price", d.price);
            o.addProperty("photos", store.dishPhoto(d, r.base));
            o.addProperty("quantity", String.valueOf(e.getValue()));
            o.addProperty("restaurant_id", x.id);
            lines.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("restDetails", rest);
        data.add("cartDetails", lines);
        return ok("success", "true", null, data);
    }

    private JsonObject placeOrder(Req r, String userId, JsonObject body) {
        if (r.tokenUser == null || !r.tokenUser.equals(userId)) return fail("status", "false", AUTH_ERROR);
        String type = s(body, "order_type").trim();
        if (!type.equals("1") && !type.equals("2")) return fail("status", "false", "Please select pick up or dine in");
        String restaurantId = s(body, "restaurant_id");
        Map<String, Integer> items = items(body, restaurantId);
        if (items == null) return fail("status", "false", "Dish not found error");
        if (items.isEmpty()) return fail("status", "false", "Please add a dish to order");
        Store.Order o = store.newOrder(userId, restaurantId);
        for (Map.Entry<String, Integer> e : items.entrySet()) {
            Store.Dish d = store.dishes.get(e.getKey());
            Store.Line l = new Store.Line();
            l.dishId = d.id;
            l.name = d.name;
            l.price = d.price;
            l.quantity = e.getValue();
            o.lines.add(l);
        }
        store.carts.remove(userId);
        JsonObject data = new JsonObject();
        data.addProperty("orderid", o.orderNo);
        data.addProperty("fullname", store.users.get(userId).fullname);
        data.addProperty("tabelname", type.equals("2") ? s(body, "table_name") : "");
        data.addProperty("tabelid", type.equals("2") ? s(body, "table_id") : "0");
        data.addProperty("ordertype", type.equals("1") ? "Pick up" : "Dine in");
        return ok("status", "true", "Order placed successfully", data);
    }

    private JsonObject orderList(Req r, String userId) {
        if (r.tokenUser == null || !r.tokenUser.equals(userId)) return fail("status", "false", AUTH_ERROR);
        JsonArray current = new JsonArray(), previous = new JsonArray();
        for (int i = store.orders.size() - 1; i >= 0; i--) {
            Store.Order o = store.orders.get(i);
            if (!o.userId.equals(userId)) continue;
            (o.status.equals("4") || o.status.equals("5") ? previous : current).add(store.orderJson(o, r.base));
        }
        JsonObject data = new JsonObject();
        data.add("current", current);
        data.add("previous", previous);
        return ok("status", "true", null, data);
    }

    private JsonObject cancelOrder(String restaurantId, String orderId) {
        Store.Order o = store.order(orderId);
        if (o == null || !o.restaurantId.equals(restaurantId)) return fail("status", "false", "Order not found error");
        if (!o.status.equals("1")) return fail("status", "false", "Cancel error: this order can no longer be cancelled");
        o.status = "5";
        o.modifiedDate = today();
        return ok("status", "true", "Order cancelled", null);
    }

    /** multipart/form-data reader for users/updateprofile. */
    static class Multipart {
        static class Part {
            String name, filename, contentType;
            byte[] data;
        }

        /** A text part's value; Retrofit's Gson converter sends @PartMap strings JSON-quoted. */
        static String text(Part p) {
            if (p == null) return null;
            String v = new String(p.data, StandardCharsets.UTF_8);
            if (p.contentType != null && p.contentType.contains("json")) {
                try {
                    JsonElement e = new JsonParser().parse(v);
                    return e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
                } catch (RuntimeException ex) {
                    return v;
                }
            }
            return v;
        }

        static Map<String, Part> parse(byte[] body, String contentType) {
            Map<String, Part> parts = new HashMap<>();
            int bi = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (bi < 0) return parts;
            String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) break;
                Part p = new Part();
                for (String h : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = h.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        p.name = param(h, "name");
                        p.filename = param(h, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        p.contentType = h.substring(13).trim().toLowerCase();
                    }
                }
                int dataStart = headerEnd + 4, dataEnd = Math.max(dataStart, next - 2);
                p.data = Arrays.copyOfRange(body, dataStart, dataEnd);
                if (p.name != null) parts.put(p.name, p);
                pos = next;
            }
            return parts;
        }

        private static String param(String header, String key) {
            for (String piece : header.split(";")) {
                String t = piece.trim();
                if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
