package norlator.my.menu.apis;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit (Gson converter) shared by every API interface. The base URL comes from the
 * "mymenu.base.url" system property, defaulting to the backend on this machine.
 */
public class ApiClient {

    public static final String BASE_URL_PROPERTY = "mymenu.base.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    private static Retrofit retrofit = null;

    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    public static Retrofit getClient() {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Callbacks run on the main thread, as the screens update their views from them.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
