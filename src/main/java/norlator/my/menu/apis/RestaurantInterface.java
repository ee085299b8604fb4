/*
 * Declares Retrofit calls for browsing restaurants and dishes: keyword search, paged cuisine and
 * restaurant listings, location and map listings, detail pages, sort and filter criteria, order
 * history and cancellation, and reading and posting ratings. Every method returns an unexecuted
 * Call<JsonElement> whose raw JSON the caller parses. Most take the Authorization header value
 * from the caller; postCancelOrder and getReviewDish send none.
 */
package norlator.my.menu.apis;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RestaurantInterface {

    /**
     * Retrofit URL-encodes the keyword, so "thai food" is requested as search/thai%20food.
     */
    @GET("search/{keyword}")
    Call<JsonElement> getSearchResult(
            @Header("Authorization") String token,
            @Path("keyword") String keyword
    );

    @GET("cuisines?action=restaurant_total")
    Call<JsonElement> getAllCuisines(
            @Header("Authorization") String token,
            @Query("page") int page
    );

    /**
     * The four listing calls below use the same endpoint and differ only in their query
     * parameters; a null String query value is left out of the URL, while the int page is always
     * sent.
     */
    @GET("resturants?")
    Call<JsonElement> getRestaurantsList(
            @Header("Authorization") String token,
            @Query("cuisine") String cuisine,
            @Query("page") int page,
            @Query("sort") String sort
    );

    /**
     * Builds exactly the same request as getRestaurantsList for the same arguments.
     */
    @GET("resturants?")
    Call<JsonElement> getCuisinesRestaurantsList(
            @Header("Authorization") String token,
            @Query("cuisine") String cuisine,
            @Query("page") int page,
            @Query("sort") String sort
    );

    /**
     * Coordinates travel as strings, formatted however the caller formatted them, along with the
     * map flag.
     */
    @GET("resturants?")
    Call<JsonElement> getRestaurantsListOnMapNearMe(
            @Header("Authorization") String token,
            @Query("lat") String lat,
            @Query("lng") String lng,
            @Query("map") String map
    );

    @GET("resturants?")
    Call<JsonElement> getRestaurantsListNearMe(
            @Header("Authorization") String token,
            @Query("lat") String lat,
            @Query("lng") String lng,
            @Query("cuisine") String cuisine,
            @Query("page") int page,
            @Query("sort") String sort
    );

    @GET("resturants/{restaurant_id}")
    Call<JsonElement> getRestaurantsDetail(
            @Header("Authorization") String token,
            @Path("restaurant_id") String restaurant_id
    );

    @GET("sort-filter-criterias")
    Call<JsonElement> getAllSortFilters(
            @Header("Authorization") String token
    );

    /**
     * Both path values are substituted before sending, and the dish_id argument fills the {id}
     * segment.
     */
    @GET("restaurants/{restaurant_id}/dish/{id}")
    Call<JsonElement> getDishDetail(
            @Header("Authorization") String token,
            @Path("restaurant_id") String restaurant_id,
            @Path("id") String dish_id
    );

    @GET("users/{user_id}/orders")
    Call<JsonElement> getUserOrderList(
            @Header("Authorization") String token,
            @Path("user_id") String user_id
    );

    /**
     * Uses PUT with no body and no Authorization header, and the second argument fills the {id}
     * segment.
     */
    @PUT("restaurnat/{restaurant_id}/orders/cancel/{id}")
    Call<JsonElement> postCancelOrder(
            @Path("restaurant_id") String restaurant_id,
            @Path("id") String dish_id
    );

    @GET("restaurants/{restaurant_id}/rating-review")
    Call<JsonElement> getReviewDetail(
            @Header("Authorization") String token,
            @Path("restaurant_id") String restaurant_id
    );

    /**
     * getReviewDetail reads this same path, so only the HTTP method, GET or POST, tells reading
     * from posting.
     */
    @POST("restaurants/{restaurant_id}/rating-review")
    Call<JsonElement> ratingRestaurant(
            @Header("Authorization") String token,
            @Path("restaurant_id") String restaurant_id,
            @Body JsonObject jsonObject
    );

    /**
     * A dish rating is posted under the user's path, with the dish id as the last segment.
     */
    @POST("users/{user_id}/dish/{dishId}")
    Call<JsonElement> ratingRestaurantDish(
            @Header("Authorization") String token,
            @Path("user_id") String user_id,
            @Path("dishId") String dishId,
            @Body JsonObject jsonObject
    );

    @GET("dish/{dishId}")
    Call<JsonElement> getReviewDish(
            @Path("dishId") String dish_id
    );
}
