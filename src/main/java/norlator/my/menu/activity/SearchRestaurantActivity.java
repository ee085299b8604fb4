/*
 * Live restaurant search screen. Each edit of the search field is routed by its length: an empty
 * field clears the results, one or two characters only hide the empty-state view, and three or
 * more send an authenticated search request. Replies arrive asynchronously through Retrofit. A
 * reply is dropped if the field text has changed since it was sent; otherwise its "data" array
 * becomes SearchRestaurantModel items that replace restaurantLists and are shown through a new
 * adapter. The text watcher, the search/close button and the callbacks all share restaurantLists,
 * mRestaurantAdapter and the visibility of the progress bar, the empty layout and the list.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.adapter.SearchRestaurantListAdapter;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.model.SearchRestaurantModel;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;
import norlator.my.menu.utils.customView.EditTextRegular;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchRestaurantActivity extends AppCompatActivity {
    String TAG = "SearchRestaurantActivity";
    Context mContext;
    PrefStorage prefStorage;
    TLHelper hlp;
    RestaurantInterface apiService;
    int pageNo = 0;
    /**
     * Current results. Each accepted reply replaces this list as a whole, and emptying the field
     * clears it in place.
     */
    ArrayList<SearchRestaurantModel> restaurantLists;
    RecyclerView mRecyclerViewRestaurant;
    /**
     * Stays null until the first non-empty result set is rendered, which is why the clearing path
     * checks it before notifying.
     */
    SearchRestaurantListAdapter mRestaurantAdapter;
    String stringAuthorization;
    ProgressBar progress_bar;
    LinearLayout layoutEmpty;
    EditTextRegular et_search;
    ImageView img_search_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_restaurant);
        initElements();
        mContext = this;
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        restaurantLists = new ArrayList<>();
        // The Retrofit service is built once here and reused for every search request.
        apiService = ApiClient.getClient().create(RestaurantInterface.class);
    }

    private void initElements() {
        mRecyclerViewRestaurant = findViewById(R.id.recyclerView_restaurant_by_cuisine);
        mRecyclerViewRestaurant.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerViewRestaurant.setHasFixedSize(true);
        progress_bar = findViewById(R.id.progress_bar);
        layoutEmpty = findViewById(R.id.ll_empty_search);

        et_search = findViewById(R.id.et_search);
        et_search.requestFocus();

        img_search_btn = findViewById(R.id.img_search_btn);
        // Once there is text, the button acts as a clear button. Emptying the field fires
        // onTextChanged with length 0, which resets the icon, the progress bar and the list. The
        // empty-state view is shown whether or not there was text.
        findViewById(R.id.img_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSearchText().trim().length() > 0) {
                    et_search.setText("");
                }
                layoutEmpty.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.img_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Searching starts only after more than two characters
                if ((s.length() > 0) && (s.length() <= 2)) {
                    img_search_btn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_close_black));
                    layoutEmpty.setVisibility(View.GONE);
                } else if (s.length() > 2) {
                    img_search_btn.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_close_black));
                    searchRestaurants(s.toString());
                    layoutEmpty.setVisibility(View.GONE);
                } else {
                    img_search_btn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_search));
                    progress_bar.setVisibility(View.GONE);
                    layoutEmpty.setVisibility(View.VISIBLE);
                    // The list is cleared in place, and the adapter is told to redraw only if one
                    // has already been created.
                    restaurantLists.clear();
                    if (mRestaurantAdapter != null) {
                        mRestaurantAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void searchRestaurants(String queryString) {
        // The token is read again for every search, so a token changed in preferences is used by
        // the next request.
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        progress_bar.setVisibility(View.VISIBLE);
        Call<JsonElement> searchCall = apiService.getSearchResult(stringAuthorization, queryString);
        searchCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The progress bar is hidden before the staleness check, so it also goes away when
                // a stale reply is ignored. For example, a reply for "piz" that arrives after the
                // field reads "pizz" is dropped, and the "pizz" reply is the one shown.
                progress_bar.setVisibility(View.GONE);
                // A reply to a query the field no longer holds is stale.
                if (!queryString.equals(getSearchText())) {
                    return;
                }
                // Only HTTP 200 reaches body parsing. 404 shows a "Not Found" toast, and any other
                // code gets the helper's server-error message.
                if (response.code() == 200) {
                    String jsonResponse = response.body().toString();
                    Log.e(TAG, "Api Response : " + jsonResponse);
                    try {
                        JSONObject jsonRootObject = new JSONObject(jsonResponse);
                        // The status is compared as a string ignoring case, so "true" and "TRUE"
                        // both count as success. A missing status or data key throws
                        // JSONException, which is only printed.
                        if (jsonRootObject.getString("status").equalsIgnoreCase("true")) {
                            JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                            ArrayList<SearchRestaurantModel> dataModelArrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                dataModelArrayList.add(new SearchRestaurantModel(jsonObject));
                            }
                            // The parsed list replaces the old one rather than being appended, so
                            // the screen shows just this reply's results. An empty data array
                            // leads renderSearchList to hide the list.
                            restaurantLists = dataModelArrayList;
                            renderSearchList();//bindData to views
                        } else {
                            mRecyclerViewRestaurant.setVisibility(View.GONE);
                            layoutEmpty.setVisibility(View.VISIBLE);
                            String m = jsonRootObject.getString("message");
                            // The server message is toasted only when it contains the text
                            // "error". Any other failure message just leaves the empty-state view
                            // showing.
                            if (m.contains("error")) {
                                hlp.showToast(jsonRootObject.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 404) {
                    hlp.showToast("Not Found");
                } else {
                    hlp.serverError();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progress_bar.setVisibility(View.GONE);
                hlp.noConnection();
            }
        });
    }

    private void renderSearchList() {
        // Each non-empty result set gets a fresh adapter that replaces the previous one. With zero
        // results only the list is hidden, and the empty-state view is left as it is.
        if (restaurantLists.size() > 0) {
            mRestaurantAdapter = new SearchRestaurantListAdapter(mContext, restaurantLists);
            mRecyclerViewRestaurant.setAdapter(mRestaurantAdapter);
            mRestaurantAdapter.notifyDataSetChanged();
            mRecyclerViewRestaurant.setVisibility(View.VISIBLE);
        }else {
            mRecyclerViewRestaurant.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the raw, untrimmed field text. The staleness check compares against it exactly,
     * while the button click trims it first.
     */
    private String getSearchText(){
        return et_search.getText().toString();
    }
}
