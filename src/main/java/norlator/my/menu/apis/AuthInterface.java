/*
 * Declares Retrofit calls for account work: registration, sign-in, password change and reset, OTP
 * generation and confirmation, profile fetch and multipart update, the country list, a content
 * page and contact enquiries. Each method returns an unexecuted Call<JsonElement>, which the
 * caller enqueues or executes before parsing the raw JSON itself. Where a token parameter exists,
 * its value goes verbatim into the Authorization header, so the caller adds any scheme prefix.
 */
package norlator.my.menu.apis;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface AuthInterface {

    @POST("users")
    Call<JsonElement> signUp(
            @Body JsonObject jsonObject
    );

    @POST("users/auth")
    Call<JsonElement> login(
            @Body JsonObject jsonObject
    );

    /**
     * The fixed action query is part of the relative URL, and the userId value is URL-encoded
     * before it fills the path segment.
     */
    @PUT("users/{userId}?action=cpw")
    Call<JsonElement> changePassword(
            @Header("Authorization") String token,
            @Path("userId") String userId,
            @Body JsonObject jsonObject
    );

    @GET("users/{userId}")
    Call<JsonElement> getUserDetails(
            @Header("Authorization") String token,
            @Path("userId") String userId
    );

    @GET("page/{page}")
    Call<JsonElement> getWhyMyMenuDetail(
            @Header("Authorization") String token,
            @Path("page") String page_id
    );

    /**
     * The three OTP calls share one endpoint and differ only in the action query value.
     */
    @POST("users/otp?action=gen")
    Call<JsonElement> resendOtp(
            @Body JsonObject jsonObject
    );

    @POST("users/otp?action=con")
    Call<JsonElement> verifyNumber(
            @Body JsonObject jsonObject
    );

    @POST("users/otp?action=fpw")
    Call<JsonElement> resetPassword(
            @Body JsonObject jsonObject
    );

    @GET("countries")
    Call<JsonElement> getCountryList();


    /**
     * Each map entry becomes its own form part, sent alongside the single file part.
     */
    @Multipart
    @POST("users/updateprofile")
    Call<JsonElement> updateUserDetails(
            @Header("Authorization") String token,
            @PartMap Map<String, String> partMap,
            @Part MultipartBody.Part filePart
    );

    @POST("contact")
    Call<JsonElement> contactEnquiry(
            @Header("Authorization") String token,
            @Body JsonObject jsonObject
    );
}
