/*
 * Loads cuisines page by page from the API into a two-column grid, with pull-to-refresh and
 * load-more on scroll. pageNo is shared state: getCuisines increments it before each request and
 * the callback compares it with the page it captured. A null entry at the end of cuisinesList acts
 * as the loading footer; the load-more listener adds it and every reply or failure path removes
 * it. A page-1 reply replaces the list and builds a new adapter, while later pages are appended to
 * the existing one.
 */
package norlator.my.menu.fragment;

import norlator.my.menu.R;
import norlator.my.menu.adapter.CuisineListAdapter;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.callback.OnLoadMoreListener;
import norlator.my.menu.model.CuisineModel;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CuisinesFragment extends Fragment {

    Context mContext;
    TLHelper hlp;
    RestaurantInterface apiService;
    PrefStorage prefStorage;
    ArrayList<CuisineModel> cuisinesList;
    CuisineListAdapter mCuisinesAdapter;
    String TAG = "CuisinesFragment";
    String stringAuthorization;
    /**
     * Last page requested; 0 means nothing has been requested yet.
     */
    int pageNo = 0;


    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerViewCuisine;


    /**
     * mContext is already set by onAttach, and prefStorage and the list must exist before
     * getCuisines runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cuisines, container, false);
        initElements(view);

        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        cuisinesList = new ArrayList<CuisineModel>();

        apiService = ApiClient.getClient().create(RestaurantInterface.class);

        getCuisines();

        return view;
    }

    private void initElements(View view) {

        mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getCuisines increments before requesting, so 0 here makes the refresh fetch
                // page 1.
                pageNo = 0;
                getCuisines();
            }
        });

        mRecyclerViewCuisine = view.findViewById(R.id.recyclerView_cuisines);
        // Two items per row.
        mRecyclerViewCuisine.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerViewCuisine.setHasFixedSize(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }


    private void getCuisines() {

        // The token is read on every call, so a newly stored token is used by the next page.
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();

        pageNo++;
        // Captures this request's page so the callback can tell whether a newer request superseded
        // it.
        final int page = pageNo;

        apiService.getAllCuisines(stringAuthorization, pageNo).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // A reply to a page asked for before a refresh started over is stale.
                if (page != pageNo) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                hlp.hideLoader();
                // Retrofit gives a null body for non-success HTTP replies; an error is shown and
                // the footer dropped so the spinner does not stay.
                if (response.body() == null) {
                    hlp.serverError();
                    if (cuisinesList.size() > 0 && cuisinesList.get(cuisinesList.size() - 1) == null) {
                        cuisinesList.remove(cuisinesList.size() - 1);
                        mCuisinesAdapter.notifyItemRemoved(cuisinesList.size());
                    }
                    return;
                }

                String data = response.body().toString();
                Log.e(TAG, "Api Response : " + data);

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The flag is compared as text, so both a JSON true and the string "true"
                    // count as success.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {

                        // Get the data list
                        JSONArray arrayCuisineList = jsonObject.getJSONObject("data").getJSONArray("list");

                        Log.e(TAG, "List of Restaurant : " + arrayCuisineList);

                        ArrayList<CuisineModel> temp = new ArrayList<CuisineModel>();

                        for (int i = 0; i < arrayCuisineList.length(); i++) {
                            JSONObject cuisineObject = arrayCuisineList.getJSONObject(i);
                            temp.add(new CuisineModel(cuisineObject));
                        }

                        // The footer is removed before rows are added, so new items land after the
                        // last real entry and the notify positions line up.
                        if (cuisinesList.size() > 0 && cuisinesList.get(cuisinesList.size() - 1) == null) {
                            cuisinesList.remove(cuisinesList.size() - 1);
                            mCuisinesAdapter.notifyItemRemoved(cuisinesList.size());
                        }

                        // Page 1 replaces the list outright; an empty page 1 hides the grid
                        // through renderCuisineList.
                        if (pageNo == 1) {
                            cuisinesList = temp;
                            renderCuisineList();
                        } else {
                            // Later pages are appended one row at a time; with no adapter (page 1
                            // was empty) nothing is appended.
                            if (temp.size() > 0) {
                                if (mCuisinesAdapter != null) {
                                    for (int i = 0; i < temp.size(); i++) {
                                        cuisinesList.add(temp.get(i));
                                        mCuisinesAdapter.notifyItemInserted(cuisinesList.size() - 1);
                                    }
                                    // Tells the adapter the current load finished.
                                    mCuisinesAdapter.setLoaded();
                                }
                            }
                        }
                    } else if (jsonObject.getString("success").equalsIgnoreCase("0")) {
                        if (cuisinesList.size() > 0 && cuisinesList.get(cuisinesList.size() - 1) == null) {
                            cuisinesList.remove(cuisinesList.size() - 1);
                            mCuisinesAdapter.notifyItemRemoved(cuisinesList.size());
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
                // On a network failure the refresh spinner stops and the footer is cleared, the
                // same as for an empty reply.
                mSwipeRefreshLayout.setRefreshing(false);
                hlp.hideLoader();
                hlp.noConnection();
                if (cuisinesList.size() > 0 && cuisinesList.get(cuisinesList.size() - 1) == null) {
                    cuisinesList.remove(cuisinesList.size() - 1);
                    mCuisinesAdapter.notifyItemRemoved(cuisinesList.size());
                }
            }
        });
    }

    /**
     * A new adapter is built each time page 1 arrives, wrapping the same list object the callback
     * later appends to.
     */
    private void renderCuisineList() {
        if (cuisinesList.size() > 0) {
            mCuisinesAdapter = new CuisineListAdapter(mContext, mRecyclerViewCuisine, cuisinesList);
            mRecyclerViewCuisine.setAdapter(mCuisinesAdapter);
            mCuisinesAdapter.notifyDataSetChanged();
            mRecyclerViewCuisine.setVisibility(View.VISIBLE);

            if (mCuisinesAdapter != null) {
                mCuisinesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        //add null , so the adapter will check view_type and show progress bar at bottom
                        if (cuisinesList.size() > 8 && cuisinesList.get(cuisinesList.size() - 1) != null) {
                            cuisinesList.add(null);
                            mCuisinesAdapter.notifyItemInserted(cuisinesList.size() - 1);
                        }
                        // Requests the next page whenever the list is not empty, even if no footer
                        // was added.
                        if (cuisinesList.size() > 0)
                            getCuisines();
                    }
                });
            }
        } else {
            mRecyclerViewCuisine.setVisibility(View.GONE);
        }
    }
}
