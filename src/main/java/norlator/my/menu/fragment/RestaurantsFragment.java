/*
 * Shows a paged list of restaurants fetched from the server through Retrofit, with a row of
 * featured banners taken from the first page of results. The shared pageNo counter drives paging:
 * getRestaurants increments it before each request, and replies for any other page are dropped. A
 * swipe refresh clears sort and filter and starts again at page 1, while choices returned from
 * SortFilterActivity rebuild the sort and filter strings and also reload from page 1. A trailing
 * null in restaurantLists stands for the loading footer; it is added when the adapter asks for
 * more and removed when the reply or failure arrives.
 */
package norlator.my.menu.fragment;

import norlator.my.menu.R;
import norlator.my.menu.adapter.BannerAdapter;
import norlator.my.menu.adapter.RestaurantListAdapter;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.callback.OnLoadMoreListener;
import norlator.my.menu.dialog.SortFilterActivity;
import norlator.my.menu.model.FeaturedBannerModel;
import norlator.my.menu.model.RestaurantModel;
import norlator.my.menu.model.SortFilterOptionModel;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RestaurantsFragment extends Fragment implements ViewPager.OnPageChangeListener {

    String TAG = "RestaurantsFragment";
    /**
     * Both lists are sent to SortFilterActivity and replaced by the lists it returns, so they keep
     * the checked state between openings.
     */
    ArrayList<SortFilterOptionModel> filterListOption = new ArrayList<>(), sortListOption = new ArrayList<>();
    ArrayList<RestaurantModel> restaurantLists;
    ArrayList<FeaturedBannerModel> featuredBannerModels;
    Context mContext;
    /**
     * An empty selectedSort or selectedFilter means nothing is chosen and is sent to the API as an
     * empty string.
     */
    String stringAuthorization, selectedSort = "", stringLatitude, stringLongitude;
    String selectedFilter = "";
    /**
     * Holds the last page requested; 0 means none yet, and because getRestaurants increments
     * before calling, a reset to 0 makes the next request ask for page 1.
     */
    int pageNo = 0;
    PrefStorage prefStorage;
    TLHelper hlp;
    RestaurantInterface apiService;
    RecyclerView mRecyclerViewRestaurant;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RestaurantListAdapter mRestaurantAdapter;
    ImageView img_sort;
    RecyclerView mRecyclerViewBanner;
    BannerAdapter mBannerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurants, container, false);
        initElements(view);
        // mContext is set in onAttach, which runs before onCreateView, so the helpers built here
        // get a non-null context.
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        restaurantLists = new ArrayList<>();
        featuredBannerModels = new ArrayList<>();
        apiService = ApiClient.getClient().create(RestaurantInterface.class);
        // The first load uses the initial empty sort and filter, so page 1 is requested unsorted
        // and unfiltered.
        getRestaurants(selectedSort, selectedFilter);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    private void initElements(View mView) {


        mRecyclerViewRestaurant = mView.findViewById(R.id.recyclerView_restaurant);
        mRecyclerViewRestaurant.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewRestaurant.setHasFixedSize(true);

        mSwipeRefreshLayout = mView.findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing the choices and resetting pageNo makes the reply count as page
                        // 1, which replaces the list instead of appending to it.
                        selectedSort = "";
                        selectedFilter = "";
                        pageNo = 0;
                        getRestaurants(selectedSort, selectedFilter);
                    }
                }
        );

        img_sort = mView.findViewById(R.id.img_sort);
        img_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SortFilterActivity.class);
                // The current option lists go with the request so the activity opens with the
                // earlier choices still checked.
                intent.putExtra("CALL_TYPE", AppConstants.RESTAURANT_LIST);
                intent.putExtra("FILTERS", filterListOption);
                intent.putExtra("SORTING", sortListOption);
                startActivityForResult(intent, AppConstants.RequestCode.CALL_FOR_RESTAURANT_SORT_FILTER);
            }
        });

        mRecyclerViewBanner = mView.findViewById(R.id.rv_banner);
        mRecyclerViewBanner.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewBanner.setHasFixedSize(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.RequestCode.CALL_FOR_RESTAURANT_SORT_FILTER) {
            // Only result code 1 applies new options. Any exception while reading the extras or
            // reloading is printed and swallowed, so no error reaches the user.
            if (resultCode == 1) {
                try {
                    sortListOption = (ArrayList<SortFilterOptionModel>) data.getSerializableExtra("SORTING");
                    filterListOption = (ArrayList<SortFilterOptionModel>) data.getSerializableExtra("FILTERS");
                    applyFilters();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void applyFilters() {

        selectedSort = "";
        selectedFilter = "";
        pageNo = 0;

        // If several sort options are checked, the last checked one wins; if none is checked,
        // selectedSort stays empty.
        for (SortFilterOptionModel sortFilterOptionModel : sortListOption) {
            if (sortFilterOptionModel.isChecked()) {
                selectedSort = sortFilterOptionModel.getId();
                Log.e("SELECTED VALUE ?", selectedSort);
            }
        }

        // Checked filter ids are joined with commas
        for (SortFilterOptionModel sortFilterOptionModel : filterListOption) {
            // The first checked id fills the empty string without a comma. For example, with
            // options unchecked, "3" checked and "7" checked, the result is "3,7".
            if (selectedFilter.isEmpty()) {
                if (sortFilterOptionModel.isChecked()) {
                    selectedFilter = sortFilterOptionModel.getId();
                }
            } else {
                if (sortFilterOptionModel.isChecked()) {
                    selectedFilter = selectedFilter + "," + sortFilterOptionModel.getId();
                }
            }
        }

        getRestaurants(selectedSort, selectedFilter);

    }

    private void getRestaurants(String selectedSort, String selectedFilter) {

        // The token is read again on each request, so a token stored after the fragment was
        // created is still used.
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        pageNo++;
        // The page is captured for the callback. Example: page 2 is in flight when a refresh sets
        // pageNo to 0 and then 1; the reply for 2 no longer matches and is ignored.
        final int page = pageNo;
        Call<JsonElement> call = apiService.getRestaurantsList(stringAuthorization, selectedFilter, pageNo, selectedSort);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                // A reply to a page asked for before a refresh or a new sort started over is stale.
                if (page != pageNo) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                hlp.hideLoader();
                // Retrofit gives a null body for non-2xx replies. The footer is removed so the
                // list does not keep a spinner that nothing will replace.
                if (response.body() == null) {
                    hlp.serverError();
                    if (restaurantLists.size() > 0 && restaurantLists.get(restaurantLists.size() - 1) == null) {
                        restaurantLists.remove(restaurantLists.size() - 1);
                        // After the removal, the new size equals the old index of the footer, so
                        // that index is the one reported as removed.
                        mRestaurantAdapter.notifyItemRemoved(restaurantLists.size());
                    }
                    return;
                }
                String apiResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + apiResponse);

                try {
                    JSONObject jsonObject = new JSONObject(apiResponse);
                    // success is compared as a string, so "1" and "0" are the only handled values.
                    // A missing key throws JSONException, which is caught below.
                    if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray arrayRestaurant = dataObject.getJSONArray("list");

                        if (pageNo == 1) {
                            // featured is first read as a string; an empty value means no banners,
                            // and any other value is parsed as an array.
                            String featured = dataObject.getString("featured");
                            if (!featured.isEmpty()) {
                                JSONArray arrayFeatureBanner = dataObject.getJSONArray("featured");
                                Log.e(TAG, "List of Banner : " + arrayFeatureBanner);
                                ArrayList<FeaturedBannerModel> tempFeatureBanner = new ArrayList<>();
                                for (int i = 0; i < arrayFeatureBanner.length(); i++) {
                                    JSONObject object = arrayFeatureBanner.getJSONObject(i);
                                    tempFeatureBanner.add(new FeaturedBannerModel(object));
                                }
                                // Banners are replaced only when the reply has them, so an empty
                                // featured value keeps the banners from the previous load.
                                featuredBannerModels = tempFeatureBanner;
                            }
                        }

                        Log.e(TAG, "List of Restaurant : " + arrayRestaurant);
                        ArrayList<RestaurantModel> tempRestaurants = new ArrayList<>();

                        for (int i = 0; i < arrayRestaurant.length(); i++) {

                            JSONObject object = arrayRestaurant.getJSONObject(i);
                            tempRestaurants.add(new RestaurantModel(object));

                        }

                        // Drop the trailing null that stands for the loading footer
                        if (restaurantLists.size() > 0) {
                            if (restaurantLists.get(restaurantLists.size() - 1) == null) {
                                restaurantLists.remove(restaurantLists.size() - 1);
                                mRestaurantAdapter.notifyItemRemoved(restaurantLists.size());
                            }
                        }

                        // Page 1 swaps in a new list and builds a new adapter around it. Later
                        // pages append to that same list one item at a time with an insert notice
                        // for each. An empty later page appends nothing and skips setLoaded.
                        if (pageNo == 1) {
                            restaurantLists = tempRestaurants;
                            renderRestaurantList();
                        } else {
                            if (tempRestaurants.size() > 0) {
                                if (mRestaurantAdapter != null) {
                                    for (int i = 0; i < tempRestaurants.size(); i++) {
                                        restaurantLists.add(tempRestaurants.get(i));
                                        mRestaurantAdapter.notifyItemInserted(restaurantLists.size() - 1);
                                    }
                                    mRestaurantAdapter.setLoaded();
                                }
                            }
                        }
                    } else if (jsonObject.getString("success").equalsIgnoreCase("0")) {

                        // A reply with success "0" only removes the footer and leaves the loaded
                        // items in place.
                        if (restaurantLists.size() > 0) {
                            if (restaurantLists.get(restaurantLists.size() - 1) == null) {
                                restaurantLists.remove(restaurantLists.size() - 1);
                                mRestaurantAdapter.notifyItemRemoved(restaurantLists.size());
                            }
                        }
                    } else if (jsonObject.getString("message").contains("error")) {
                        hlp.showToast(jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // On network failure the spinner and loader are cleared, a no-connection notice is
                // shown, and the footer is dropped just as for a null body.
                mSwipeRefreshLayout.setRefreshing(false);
                hlp.hideLoader();
                hlp.noConnection();
                if (restaurantLists.size() > 0 && restaurantLists.get(restaurantLists.size() - 1) == null) {
                    restaurantLists.remove(restaurantLists.size() - 1);
                    mRestaurantAdapter.notifyItemRemoved(restaurantLists.size());
                }
            }
        });

    }

    /**
     * Called only for page 1. It creates a fresh adapter and listener each time, so a refresh does
     * not stack listeners on an earlier adapter.
     */
    private void renderRestaurantList() {
        // An empty first page hides the list and leaves the banner row as it was.
        if (restaurantLists.size() > 0) {
            mRestaurantAdapter = new RestaurantListAdapter(mContext, mRecyclerViewRestaurant, restaurantLists, AppConstants.RESTAURANT_LIST);
            mRecyclerViewRestaurant.setAdapter(mRestaurantAdapter);
            mRestaurantAdapter.notifyDataSetChanged();
            mRecyclerViewRestaurant.setVisibility(View.VISIBLE);

            if (mRestaurantAdapter != null) {
                mRestaurantAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // A null entry shows the loading footer while the next page loads
                        if (restaurantLists.size() > 0) {
                            // The last-entry check keeps repeated load-more triggers from adding a
                            // second footer while a page is still loading.
                            if (restaurantLists.get(restaurantLists.size() - 1) != null) {
                                restaurantLists.add(null);
                                mRestaurantAdapter.notifyItemInserted(restaurantLists.size() - 1);
                            }
                        }
                        if (restaurantLists.size() > 0) {
                            // The next request uses the current selectedSort and selectedFilter
                            // fields, so later pages keep the same sort and filter as page 1.
                            getRestaurants(selectedSort, selectedFilter);
                        }
                    }
                });
            }
            // Banners are shown or hidden only here, so they change only when page 1 has at least
            // one restaurant.
            if (featuredBannerModels.size() > 0) {
                mBannerAdapter = new BannerAdapter(mContext, featuredBannerModels, AppConstants.RESTAURANT_LIST);
                mRecyclerViewBanner.setAdapter(mBannerAdapter);
                mBannerAdapter.notifyDataSetChanged();
                mRecyclerViewBanner.setVisibility(View.VISIBLE);
            } else {
                mRecyclerViewBanner.setVisibility(View.GONE);
            }
        } else {
            mRecyclerViewRestaurant.setVisibility(View.GONE);
        }
    }

    /**
     * The ViewPager listener methods are all empty, so page changes have no effect here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


}
