/*
 * Gathers the keys and numbers that separate screens must agree on: image path pieces, list-type
 * tags, preference keys, activity request codes and intent extra names. One definition means the
 * writer and the reader of a preference or extra use the same string.
 */
package norlator.my.menu.utils;

import norlator.my.menu.apis.ApiClient;

public class AppConstants {

    /**
     * Computed once when this class is first loaded, from ApiClient.getBaseUrl() at that moment. A
     * later change of the base URL is not reflected here.
     */
    public static final String BASE_URL_IMAGE = ApiClient.getBaseUrl() + "uploads/";
    public static final String RESTAURANT_URL_FOLDER = "restaurants/";
    public static final String CUISINE_URL_FOLDER = "cuisines/";
    public static final String LOGO = "/logo/";

    public static final String RESTAURANT_LIST = "RESTAURANT_LIST";
    public static final String RESTAURANT_NEAR_ME = "RESTAURANT_NEAR_ME";
    public static final String RESTAURANT_BY_CUISINE = "RESTAURANT_BY_CUISINE";

    public static final String API_YOU_TUBE = "MYMENU_YOUTUBE_API_KEY";

    public static class UserPrefKey {
        public static final String USER_ID = "USER_ID";
        public static final String USER_EMAIL = "USER_EMAIL";
        public static final String USER_PASSWORD = "USER_PASSWORD";
        public static final String USER_JWT_TOKEN = "USER_JWT_TOKEN";
        public static final String USER_NAME = "USER_NAME";
        public static final String USER_AVATOR = "USER_AVATOR";
        public static final String USER_MOBILE = "USER_MOBILE";
        public static final String COUNTRY_NAME = "COUNTRY_NAME";
        public static final String ADDRESS = "ADDRESS";
        public static final String REQUEST_CART_JSON = "REQUEST_CART_JSON";
        public static final String TABLE_ID = "TABLE_ID";
        public static final String TABLE_NAME = "TABLE_NAME";
    }

    /**
     * These codes must stay distinct so that onActivityResult can tell which screen returned.
     */
    public static class RequestCode {
        public static final int CALL_FOR_MY_CART = 101;
        public static final int CALL_FOR_DISH_DETAILS = 102;
        public static final int CALL_FOR_RESTAURANT_SORT_FILTER = 103;
    }

    public static class IntentModel {
        public static final String PLACE_ORDER_MODEL = "PLACE_ORDER_MODEL";
        public static final String CUISINE_MODEL = "CUISINE_MODEL";
    }
}
