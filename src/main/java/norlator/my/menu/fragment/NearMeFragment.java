/*
 * Shows a paged list of nearby restaurants above a horizontal strip of featured banners.
 * onCreateView reads the GPS position once and asks for the first page. Swipe-to-refresh, the
 * sort/filter screen's result and the adapter's load-more callback all call getRestaurants. Each
 * request carries the stored token, those coordinates, the page number, one sort id and
 * comma-joined filter ids. A first-page reply replaces the list and builds new adapters, and later
 * pages are appended. A null entry at the end of restaurantLists marks a page still loading.
 */
package norlator.my.menu.fragment;

import norlator.my.menu.R;
import norlator.my.menu.activity.MapActivity;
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
import norlator.my.menu.utils.GPSTracker;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class NearMeFragment extends Fragment {
    Context mContext;
    PrefStorage prefStorage;
    RecyclerView mRecyclerViewBanner, mRecyclerViewRestaurant;
    String TAG = "NearMeFragment", stringAuthorization, stringLatitude, stringLongitude;
    RestaurantInterface apiService;
    ArrayList<RestaurantModel> restaurantLists;
    RestaurantListAdapter mRestaurantAdapter;
    BannerAdapter mBannerAdapter;
    TLHelper hlp;
    GPSTracker gpsTracker;
    ImageView img_sort, img_map;
    /**
     * Both option lists start empty, are sent to the sort/filter screen and are replaced by what
     * it returns, so checked flags carry over from one opening to the next.
     */
    ArrayList<SortFilterOptionModel> filterListOption = new ArrayList<>();
    ArrayList<SortFilterOptionModel> sortListOption = new ArrayList<>();
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Number of the last page requested, with 0 meaning none yet. It is incremented before each
     * request, so the first request asks for page 1. It also tells whether a reply is stale.
     */
    int pageNo = 0;
    /**
     * An empty string means no sort or filter. Both are kept so load-more pages use the same
     * criteria as the first page.
     */
    String selectedSort = "", selectedFilter = "";
    ArrayList<FeaturedBannerModel> featuredBannerModels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_near_me, container, false);
        initElements(view);
        // mContext is set in onAttach, which runs before onCreateView, so it is already set here.
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        restaurantLists = new ArrayList<>();
        featuredBannerModels = new ArrayList<>();
        apiService = ApiClient.getClient().create(RestaurantInterface.class);
        gpsTracker = new GPSTracker(mContext);
        // The coordinates are read only here, so refreshes and later pages reuse this position.
        stringLatitude = String.valueOf(gpsTracker.getLatitude());
        stringLongitude = String.valueOf(gpsTracker.getLongitude());

        // pageNo is 0 at this point, so this requests page 1.
        getRestaurants(selectedSort, selectedFilter);
        return view;
    }

    private void initElements(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sort and filter are cleared, but the checked flags in the option lists stay as
                // they were. Resetting pageNo makes the next request page 1, which replaces the
                // list.
                selectedSort = "";
                selectedFilter = "";
                pageNo = 0;
                getRestaurants(selectedSort, selectedFilter);
            }
        });
        mRecyclerViewRestaurant = view.findViewById(R.id.recyclerView_restaurant_near_me);
        mRecyclerViewRestaurant.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewRestaurant.setHasFixedSize(true);
        img_sort = view.findViewById(R.id.img_sort);
        img_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sort = new Intent(mContext, SortFilterActivity.class);
                // The option lists go out as Serializable extras, and onActivityResult reads them
                // back under the same keys.
                sort.putExtra("CALL_TYPE", AppConstants.RESTAURANT_NEAR_ME);
                sort.putExtra("FILTERS", filterListOption);
                sort.putExtra("SORTING", sortListOption);
                startActivityForResult(sort, AppConstants.RequestCode.CALL_FOR_RESTAURANT_SORT_FILTER);
            }
        });
        img_map = view.findViewById(R.id.img_map);
        img_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent map = new Intent(mContext, MapActivity.class);
                startActivity(map);
            }
        });
        mRecyclerViewBanner = view.findViewById(R.id.rv_banner);
        mRecyclerViewBanner.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewBanner.setHasFixedSize(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with result code 1 is acted on, and any other result leaves the
        // list as it is.
        if (requestCode == AppConstants.RequestCode.CALL_FOR_RESTAURANT_SORT_FILTER && resultCode == 1) {
            // A null data intent or a failed cast lands in the catch block, which only prints the
            // trace, so no reload happens.
            try {
                sortListOption = (ArrayList<SortFilterOptionModel>) data.getSerializableExtra("SORTING");
                filterListOption = (ArrayList<SortFilterOptionModel>) data.getSerializableExtra("FILTERS");
                applyFilters();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the query from the checked options and starts over at page 1. For sort, the last
     * checked option wins: if "a" and "b" are both checked, selectedSort ends as "b". Filters are
     * joined in list order, so checked ids "2" and "5" give "2,5".
     */
    private void applyFilters() {
        selectedSort = "";
        selectedFilter = "";
        pageNo = 0;
        for (SortFilterOptionModel sortFilterOptionModel : sortListOption) {
            if (sortFilterOptionModel.isChecked()) {
                selectedSort = sortFilterOptionModel.getId();
            }
        }
        for (SortFilterOptionModel sortFilterOptionModel : filterListOption) {
            if (selectedFilter.isEmpty() && sortFilterOptionModel.isChecked()) {
                selectedFilter = sortFilterOptionModel.getId();
            } else if (sortFilterOptionModel.isChecked()) {
                selectedFilter += "," + sortFilterOptionModel.getId();
            }
        }
        getRestaurants(selectedSort, selectedFilter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    private void getRestaurants(String sort, String filter) {
        // The token is read from preferences on every call, so a newly stored token applies to the
        // next page.
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        pageNo += 1;
        // The page is captured so the callback can compare it with pageNo. Say load-more sends
        // page 3 and the user then refreshes: pageNo becomes 1, and the reply for page 3 is
        // dropped.
        final int page = pageNo;
        apiService.getRestaurantsListNearMe(stringAuthorization, stringLatitude, stringLongitude, filter, pageNo, sort).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // A reply to a page asked for before a refresh or a new sort started over is stale.
                if (page != pageNo) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                hlp.hideLoader();
                // A reply with no body gets the server-error message. The loading footer is
                // removed so the list no longer shows a pending page.
                if (response.body() == null) {
                    hlp.serverError();
                    if (restaurantLists.size() > 0 && restaurantLists.get(restaurantLists.size() - 1) == null) {
                        restaurantLists.remove(restaurantLists.size() - 1);
                        mRestaurantAdapter.notifyItemRemoved(restaurantLists.size());
                    }
                    return;
                }
                String responseData = response.body().toString();
                ArrayList<RestaurantModel> restaurantListTemp;
                Log.e(TAG, "Api Response : " + responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // "success" of "1" carries data, and "0" only clears the footer. For any other
                    // value, the message is shown as a toast when it contains "error".
                    if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                        JSONArray jsonArrayData = jsonObject.getJSONObject("data").getJSONArray("list");
                        // Banners are read only with the first page. If "featured" comes back as
                        // an empty string, the earlier banner list is kept.
                        if (pageNo == 1) {
                            if (!jsonObject.getJSONObject("data").getString("featured").isEmpty()) {
                                JSONArray jsonArrayBanner = jsonObject.getJSONObject("data").getJSONArray("featured");
                                Log.e(TAG, "List of Banner : " + jsonArrayBanner);
                                ArrayList<FeaturedBannerModel> bannerListTemp = new ArrayList<>();
                                for (int i = 0; i < jsonArrayBanner.length(); i++) {
                                    bannerListTemp.add(new FeaturedBannerModel(jsonArrayBanner.getJSONObject(i)));
                                }
                                featuredBannerModels = bannerListTemp;
                            }
                        }
                        Log.e(TAG, "List of Restaurant : " + jsonArrayData);
                        restaurantListTemp = new ArrayList<>();
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            restaurantListTemp.add(new RestaurantModel(jsonArrayData.getJSONObject(i)));
                        }
                        // The footer is removed before new items are added, so they follow the
                        // last real restaurant and not the placeholder.
                        if (restaurantLists.size() > 0 && restaurantLists.get(restaurantLists.size() - 1) == null) {
                            restaurantLists.remove(restaurantLists.size() - 1);
                            mRestaurantAdapter.notifyItemRemoved(restaurantLists.size());
                        }
                        // After the stale check, pageNo equals the page this reply was for.
                        if (pageNo == 1) {
                            restaurantLists = restaurantListTemp;
                            renderRestaurantList();
                        } else if (restaurantListTemp.size() > 0 && mRestaurantAdapter != null) {
                            for (int i = 0; i < restaurantListTemp.size(); i++) {
                                restaurantLists.add(restaurantListTemp.get(i));
                                // Each item is announced at its own index, so the adapter adds
                                // rows one by one instead of redrawing the whole list.
                                mRestaurantAdapter.notifyItemInserted(restaurantLists.size() - 1);
                            }
                            mRestaurantAdapter.setLoaded();
                        }

                    } else if (jsonObject.getString("success").equalsIgnoreCase("0")) {
                        if (restaurantLists.size() > 0 && restaurantLists.get(restaurantLists.size() - 1) == null) {
                            restaurantLists.remove(restaurantLists.size() - 1);
                            mRestaurantAdapter.notifyItemRemoved(restaurantLists.size());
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
                // Unlike onResponse, this has no stale-page check, so a failure of an old request
                // still stops the refresh spinner.
                mSwipeRefreshLayout.setRefreshing(false);
                hlp.hideLoader();
                hlp.noConnection();
                // With the footer gone, the list ends on a real item again, and the next load-more
                // can add a new footer and request a page.
                if (restaurantLists.size() > 0 && restaurantLists.get(restaurantLists.size() - 1) == null) {
                    restaurantLists.remove(restaurantLists.size() - 1);
                    mRestaurantAdapter.notifyItemRemoved(restaurantLists.size());
                }
            }
        });
    }

    /**
     * Called only for first-page replies. It builds a fresh restaurant adapter each time. When the
     * list is empty, the restaurant view is hidden and the banner strip is left unchanged.
     */
    private void renderRestaurantList() {
        if (restaurantLists.size() > 0) {
            mRestaurantAdapter = new RestaurantListAdapter(mContext, mRecyclerViewRestaurant, restaurantLists, AppConstants.RESTAURANT_NEAR_ME);
            mRecyclerViewRestaurant.setAdapter(mRestaurantAdapter);
            mRestaurantAdapter.notifyDataSetChanged();
            mRecyclerViewRestaurant.setVisibility(View.VISIBLE);
            if (mRestaurantAdapter != null) {
                // Each new adapter gets its own load-more listener, and every page after the first
                // goes through it.
                mRestaurantAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // a trailing null entry serves as the loading footer
                        if (restaurantLists.size() > 0 && restaurantLists.get(restaurantLists.size() - 1) != null) {
                            restaurantLists.add(null);
                            mRestaurantAdapter.notifyItemInserted(restaurantLists.size() - 1);
                        }
                        // The next page uses the stored sort and filter, so it matches the first
                        // page's query.
                        if (restaurantLists.size() > 0) {
                            getRestaurants(selectedSort, selectedFilter);
                        }
                    }
                });
            }
            // Banners are shown only when the restaurant list is non-empty. With no banners, the
            // strip is removed from the layout.
            if (featuredBannerModels.size() > 0) {
                mBannerAdapter = new BannerAdapter(mContext, featuredBannerModels, AppConstants.RESTAURANT_LIST);
                mRecyclerViewBanner.setAdapter(mBannerAdapter);
                mBannerAdapter.notifyDataSetChanged();
                mRecyclerViewBanner.setVisibility(View.VISIBLE);
            } else mRecyclerViewBanner.setVisibility(View.GONE);
        } else {
            mRecyclerViewRestaurant.setVisibility(View.GONE);
        }
    }
}
