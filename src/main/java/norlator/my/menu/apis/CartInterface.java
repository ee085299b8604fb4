/*
 * Declares Retrofit calls for adding an item to a cart, reading a user's cart and placing an
 * order, each returning a Call<JsonElement> sent with the caller's Authorization header.
 */
package norlator.my.menu.apis;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CartInterface {

    @POST("carts")
    Call<JsonElement> addToCart(
            @Header("Authorization") String token,
            @Body JsonObject jsonObject
    );

    @GET("carts/{userId}")
    Call<JsonElement> getCartDetails(
            @Header("Authorization") String token,
            @Path("userId") String userId
    );

    /**
     * The order is posted under the user's path rather than the cart's, with the order data in the
     * JSON body.
     */
    @POST("users/{userId}/order")
    Call<JsonElement> placeOrder(
            @Header("Authorization") String token,
            @Path("userId") String userId,
            @Body JsonObject jsonObject
    );
}
