package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.fragment.BottomSheetFragment;
import norlator.my.menu.model.RestaurantModel;
import norlator.my.menu.utils.GPSTracker;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The restaurants near the user drawn as markers around the user's position, which is the centre
 * of the map area. Each marker sits at its restaurant's offset from the user, scaled so the
 * farthest one stays inside the area; tapping it opens the restaurant's bottom sheet.
 */
public class MapActivity extends AppCompatActivity {

    String TAG = "MapActivity";
    Context mContext;
    PrefStorage prefStorage;
    TLHelper hlp;
    RestaurantInterface apiService;
    GPSTracker gpsTracker;
    String stringAuthorization;
    double userLatitude, userLongitude;
    ArrayList<RestaurantModel> restaurantLists = new ArrayList<>();
    FrameLayout layoutMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        mContext = MapActivity.this;
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(RestaurantInterface.class);
        gpsTracker = new GPSTracker(mContext);
        userLatitude = gpsTracker.getLatitude();
        userLongitude = gpsTracker.getLongitude();

        layoutMap = findViewById(R.id.fl_map);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getRestaurantsOnMap();
    }

    private void getRestaurantsOnMap() {
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        hlp.showLoader("Please wait ...");
        apiService.getRestaurantsListOnMapNearMe(stringAuthorization, String.valueOf(userLatitude),
                String.valueOf(userLongitude), "1").enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                hlp.hideLoader();
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String apiResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + apiResponse);
                try {
                    JSONObject jsonObject = new JSONObject(apiResponse);
                    if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                        JSONArray arrayRestaurant = jsonObject.getJSONObject("data").getJSONArray("list");
                        restaurantLists = new ArrayList<>();
                        for (int i = 0; i < arrayRestaurant.length(); i++) {
                            restaurantLists.add(new RestaurantModel(arrayRestaurant.getJSONObject(i)));
                        }
                        // The markers need the map area's size, known once it is laid out.
                        layoutMap.post(new Runnable() {
                            @Override
                            public void run() {
                                renderMarkers();
                            }
                        });
                    } else if (jsonObject.getString("message").contains("error")) {
                        hlp.showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                hlp.hideLoader();
                hlp.noConnection();
            }
        });
    }

    private void renderMarkers() {
        // Offsets in degrees, with longitude shrunk by the cosine of the latitude so east-west
        // and north-south distances share one scale.
        double cosLatitude = Math.cos(Math.toRadians(userLatitude));
        ArrayList<double[]> offsets = new ArrayList<>();
        double maxOffset = 0;
        for (RestaurantModel model : restaurantLists) {
            double dx = (Double.parseDouble(model.getLongitude()) - userLongitude) * cosLatitude;
            double dy = Double.parseDouble(model.getLatitude()) - userLatitude;
            offsets.add(new double[]{dx, dy});
            maxOffset = Math.max(maxOffset, Math.max(Math.abs(dx), Math.abs(dy)));
        }

        // The farthest restaurant lands at 80% of the half-size of the area.
        double scale = maxOffset > 0 ? 0.8 * Math.min(layoutMap.getWidth(), layoutMap.getHeight()) / 2 / maxOffset : 0;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < restaurantLists.size(); i++) {
            final RestaurantModel model = restaurantLists.get(i);
            TextView marker = (TextView) inflater.inflate(R.layout.map_marker_view, layoutMap, false);
            marker.setText(model.getName());
            // Markers are centred in the area like the user marker, then moved by their offset;
            // north is up.
            marker.setTranslationX((float) (offsets.get(i)[0] * scale));
            marker.setTranslationY((float) (-offsets.get(i)[1] * scale));
            marker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheetFragment bottomSheetFragment = new BottomSheetFragment(mContext, model);
                    bottomSheetFragment.show(getSupportFragmentManager(), "BottomSheetFragment");
                }
            });
            // The list comes nearest first: each goes behind the ones before it, so nearer
            // markers lie over farther ones and the user's own stays in front.
            layoutMap.addView(marker, 0);
        }
    }
}
