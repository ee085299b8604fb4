/*
 * Lists the restaurants of the cuisine passed in the CUISINE_MODEL extra, one server page at a
 * time. getRestaurants fetches the page after pageNo: page 1 replaces the list and builds a new
 * adapter in renderRestaurantList, while later pages, asked for by the adapter's load-more
 * callback, are appended below a null footer entry that removeLoadingFooter takes away. A sort
 * chosen in SortFilterActivity comes back through onActivityResult to applySort, which resets
 * paging so the next fetch starts again at page 1.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.adapter.RestaurantListAdapter;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.callback.OnLoadMoreListener;
import norlator.my.menu.dialog.SortFilterActivity;
import norlator.my.menu.model.CuisineModel;
import norlator.my.menu.model.RestaurantModel;
import norlator.my.menu.model.SortFilterOptionModel;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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
 * The restaurants of one cuisine (the CUISINE_MODEL extra), loaded page by page and sorted through
 * SortFilterActivity, which for this call type returns the sort options only.
 */
public class CuisineRestaurantActivity extends AppCompatActivity {

    String TAG = "CuisineRestaurantActivity";
    Context mContext;
    PrefStorage prefStorage;
    TLHelper hlp;
    RestaurantInterface apiService;
    CuisineModel cuisineModel;
    ArrayList<RestaurantModel> restaurantLists = new ArrayList<>();
    /**
     * filterListOption is never filled here, so SortFilterActivity always receives an empty filter
     * list; sortListOption is replaced by the list each sort choice returns.
     */
    ArrayList<SortFilterOptionModel> filterListOption = new ArrayList<>(), sortListOption = new ArrayList<>();
    /**
     * selectedSort holds the id of the chosen sort option, or an empty string when none is
     * checked.
     */
    String stringAuthorization, selectedSort = "";
    /**
     * Number of the last page requested; 0 means none yet, so the next getRestaurants call asks
     * for page 1.
     */
    int pageNo = 0;
    RecyclerView mRecyclerViewRestaurant;
    RestaurantListAdapter mRestaurantAdapter;
    TextView textViewHeadTitle;
    TextView tv_sort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuisine_restaurant);

        mContext = CuisineRestaurantActivity.this;
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(RestaurantInterface.class);
        // The extra must be present: the title and every request read the cuisine's name and id
        // from it.
        cuisineModel = (CuisineModel) getIntent().getSerializableExtra(AppConstants.IntentModel.CUISINE_MODEL);

        initElements();
        textViewHeadTitle.setText(cuisineModel.getName());
        getRestaurants(selectedSort);
    }

    private void initElements() {
        textViewHeadTitle = findViewById(R.id.tv_head_title);
        mRecyclerViewRestaurant = findViewById(R.id.recyclerView_restaurant);
        mRecyclerViewRestaurant.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerViewRestaurant.setHasFixedSize(true);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_sort = findViewById(R.id.tv_sort);
        tv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SortFilterActivity reads both lists; the cuisine filter stays empty here, as
                // the cuisine is fixed by this screen.
                Intent intent = new Intent(mContext, SortFilterActivity.class);
                intent.putExtra("CALL_TYPE", AppConstants.RESTAURANT_BY_CUISINE);
                intent.putExtra("FILTERS", filterListOption);
                intent.putExtra("SORTING", sortListOption);
                startActivityForResult(intent, AppConstants.RequestCode.CALL_FOR_RESTAURANT_SORT_FILTER);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 applies a sort; any other result, such as leaving the sort screen
        // with back, keeps the current list and sort.
        if (requestCode == AppConstants.RequestCode.CALL_FOR_RESTAURANT_SORT_FILTER && resultCode == 1) {
            try {
                sortListOption = (ArrayList<SortFilterOptionModel>) data.getSerializableExtra("SORTING");
                applySort();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void applySort() {
        selectedSort = "";
        // Resetting to 0 makes the next request page 1, which shows the loader and replaces the
        // whole list instead of appending to it.
        pageNo = 0;
        // If several options are checked, the last one in the list wins; with none checked the
        // request goes out with an empty sort.
        for (SortFilterOptionModel sortFilterOptionModel : sortListOption) {
            if (sortFilterOptionModel.isChecked()) {
                selectedSort = sortFilterOptionModel.getId();
            }
        }
        getRestaurants(selectedSort);
    }

    private void getRestaurants(String sort) {
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        pageNo++;
        // page remembers which page this request was for, so the callback can compare it with
        // whatever pageNo has become. Example: page 2 is loading when a new sort resets pageNo and
        // asks for page 1; the page-2 reply then sees 2 != 1 and is dropped.
        final int page = pageNo;
        // Only the first page shows the full-screen loader; later pages show the footer row
        // instead.
        if (pageNo == 1) {
            hlp.showLoader("Please wait ...");
        }
        apiService.getCuisinesRestaurantsList(stringAuthorization, cuisineModel.getId(), pageNo, sort).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // A reply to a page asked for before a new sort started over is stale.
                if (page != pageNo) {
                    return;
                }
                hlp.hideLoader();
                // A null body, which Retrofit gives for a non-success HTTP status, is reported as
                // a server error, and any loading footer is removed.
                if (response.body() == null) {
                    hlp.serverError();
                    removeLoadingFooter();
                    return;
                }
                String apiResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + apiResponse);
                try {
                    JSONObject jsonObject = new JSONObject(apiResponse);
                    if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                        JSONArray arrayRestaurant = jsonObject.getJSONObject("data").getJSONArray("list");
                        ArrayList<RestaurantModel> tempRestaurants = new ArrayList<>();
                        for (int i = 0; i < arrayRestaurant.length(); i++) {
                            tempRestaurants.add(new RestaurantModel(arrayRestaurant.getJSONObject(i)));
                        }
                        removeLoadingFooter();
                        // Page 1 replaces the list and rebuilds the adapter, which also clears the
                        // rows of any earlier sort.
                        if (pageNo == 1) {
                            restaurantLists = tempRestaurants;
                            renderRestaurantList();
                        } else if (tempRestaurants.size() > 0 && mRestaurantAdapter != null) {
                            for (int i = 0; i < tempRestaurants.size(); i++) {
                                restaurantLists.add(tempRestaurants.get(i));
                                mRestaurantAdapter.notifyItemInserted(restaurantLists.size() - 1);
                            }
                            mRestaurantAdapter.setLoaded();
                        }
                    } else if (jsonObject.getString("success").equalsIgnoreCase("0")) {
                        // Past the last page: only the loading footer goes.
                        removeLoadingFooter();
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
                removeLoadingFooter();
            }
        });
    }

    /**
     * Drops the trailing null that stands for the loading footer.
     */
    private void removeLoadingFooter() {
        // A trailing null only exists after onLoadMore added it, and that needs the adapter, so
        // mRestaurantAdapter is set whenever the removal runs. Example: ten rows plus the footer
        // make size 11; the null at index 10 is removed and item 10 is reported gone.
        if (restaurantLists.size() > 0 && restaurantLists.get(restaurantLists.size() - 1) == null) {
            restaurantLists.remove(restaurantLists.size() - 1);
            mRestaurantAdapter.notifyItemRemoved(restaurantLists.size());
        }
    }

    private void renderRestaurantList() {
        // An empty first page hides the list and creates no adapter, so no load-more callback is
        // registered.
        if (restaurantLists.size() > 0) {
            mRestaurantAdapter = new RestaurantListAdapter(mContext, mRecyclerViewRestaurant, restaurantLists, AppConstants.RESTAURANT_BY_CUISINE);
            mRecyclerViewRestaurant.setAdapter(mRestaurantAdapter);
            mRecyclerViewRestaurant.setVisibility(View.VISIBLE);
            mRestaurantAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // A null entry shows the loading footer while the next page loads.
                    if (restaurantLists.size() > 0 && restaurantLists.get(restaurantLists.size() - 1) != null) {
                        restaurantLists.add(null);
                        mRestaurantAdapter.notifyItemInserted(restaurantLists.size() - 1);
                    }
                    if (restaurantLists.size() > 0) {
                        getRestaurants(selectedSort);
                    }
                }
            });
        } else {
            mRecyclerViewRestaurant.setVisibility(View.GONE);
        }
    }
}
