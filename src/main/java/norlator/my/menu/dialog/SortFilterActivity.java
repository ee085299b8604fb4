/*
 * Shows a choice of sort orders and cuisine filters in one ListView, switching its adapter between
 * the two option lists when the tab labels are tapped. The lists come from the launching intent;
 * if the sort list is empty, they are filled from a server request instead. The adapters report
 * taps back through the OnSortFilterSelection methods, which update the checked flags in the
 * shared lists. Apply, clear and back all return the lists to the caller with result code 1, with
 * the extras chosen by the CALL_TYPE string.
 */
package norlator.my.menu.dialog;

import norlator.my.menu.R;
import norlator.my.menu.adapter.FilterOptionAdapter;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.callback.OnSortFilterSelection;
import norlator.my.menu.model.SortFilterOptionModel;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SortFilterActivity extends AppCompatActivity implements View.OnClickListener, OnSortFilterSelection {

    String TAG = SortFilterActivity.class.getSimpleName();

    Context mContext;
    PrefStorage prefStorage;
    TLHelper hlp;
    RestaurantInterface apiService;

    private ListView filterOptionsList;
    private ImageView img_close;
    private TextView applyTv;
    private TextView clearTv;
    private TextView text_sort_by;
    private TextView text_cuisine;
    private String stringAuthorization;
    private FilterOptionAdapter filterOptionAdapter;
    private FilterOptionAdapter sortOptionAdapter;
    private String callType;

    /**
     * Both lists start empty but are normally replaced in onCreate by the intent extras of the
     * same names; the server fetch appends into whatever lists are held here.
     */
    private ArrayList<SortFilterOptionModel> filterListOption = new ArrayList<>();

    private ArrayList<SortFilterOptionModel> sortListOption = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Android framework requires requestWindowFeature to be called before setContentView,
        // so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sort_filter);

        this.mContext = SortFilterActivity.this;
        this.prefStorage = new PrefStorage(mContext);
        this.hlp = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(RestaurantInterface.class);

        this.filterOptionsList = findViewById(R.id.filterOption_listView);

        this.img_close = findViewById(R.id.img_close);
        this.img_close.setOnClickListener(this);

        this.applyTv = findViewById(R.id.apply_tv);
        this.applyTv.setOnClickListener(this);

        this.text_sort_by = findViewById(R.id.text_sort_by);
        this.text_sort_by.setOnClickListener(this);

        this.text_cuisine = findViewById(R.id.text_cuisine);
        this.text_cuisine.setOnClickListener(this);

        clearTv = findViewById(R.id.clear_tv);
        clearTv.setOnClickListener(this);

        // Read once here; renderSortFilterOption decides cuisine tab visibility from it and
        // sendSelectedFilterResult decides which extras to send back.
        callType = getIntent().getStringExtra("CALL_TYPE");

        try {
            sortListOption = (ArrayList<SortFilterOptionModel>) getIntent().getSerializableExtra("SORTING");
            filterListOption = (ArrayList<SortFilterOptionModel>) getIntent().getSerializableExtra("FILTERS");
        }catch (Exception e){
            e.printStackTrace();
        }

        // A non-empty sort list from the intent is shown as it is, keeping its checked flags; only
        // an empty one causes the network fetch, which renders when it completes.
        if(sortListOption.size() > 0) {
            renderSortFilterOption();
        }else {
            getSortAndFilters();
        }
    }

    private void getSortAndFilters() {
        // The stored JWT is sent as a bearer token in the Authorization header value.
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        hlp.showLoader("Please wait ...");

        Call<JsonElement> call = apiService.getAllSortFilters(stringAuthorization);

        call.enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The loader is hidden before any check so it is dismissed on every response path;
                // onFailure hides it as well.
                hlp.hideLoader();
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String apiResponse = response.body().toString();
                Log.e(TAG,"Api Response : "+apiResponse);

                JSONObject data = null;
                JSONObject jsonObject = null;
                JSONArray jsonArray = null;
                String status = "";

                try {
                    jsonObject = new JSONObject(apiResponse);

                    status = jsonObject.getString("status");
                    // The status field is read as a string and compared case-insensitively with
                    // "true", so both a JSON boolean and the text "TRUE" pass.
                    if (status.equalsIgnoreCase("true")) {

                        data = jsonObject.getJSONObject("data");

                        // to get sort criteria
                        jsonArray = data.getJSONArray("sort_criteria");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            // The first sort criterion starts checked so one sort is selected by
                            // default; with three criteria the flags become true, false, false.
                            if(i == 0)
                                sortListOption.add(new SortFilterOptionModel(jsonObject.getString("sort_id"), jsonObject.getString("name"), true));
                            else
                                sortListOption.add(new SortFilterOptionModel(jsonObject.getString("sort_id"), jsonObject.getString("name"), false));
                        }

                        // to get filter criteria
                        jsonObject = data.getJSONObject("filter_criteria");
                        // Cuisines sit under filter_criteria; every cuisine starts unchecked, so
                        // by default no filter applies.
                        jsonArray = jsonObject.getJSONArray("cuisines");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            filterListOption.add(new SortFilterOptionModel(jsonObject.getString("id"), jsonObject.getString("name"), false));
                        }

                       renderSortFilterOption();

                    } else {
                        // A failed status only shows a toast when its message contains "error";
                        // other failure messages produce no feedback.
                        if (jsonObject.getString("message").contains("error"))
                            hlp.showToast(jsonObject.getString("message"));
                    }
                }catch (JSONException e){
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

    private void renderSortFilterOption() {

        // The list and near-me call types show the cuisine tab; the by-cuisine type hides it, and
        // any other value leaves the layout's default visibility.
        if (callType.equalsIgnoreCase(AppConstants.RESTAURANT_LIST)){
            text_cuisine.setVisibility(View.VISIBLE);
        }else if (callType.equalsIgnoreCase(AppConstants.RESTAURANT_NEAR_ME)){
            text_cuisine.setVisibility(View.VISIBLE);
        }else if (callType.equalsIgnoreCase(AppConstants.RESTAURANT_BY_CUISINE)){
            text_cuisine.setVisibility(View.GONE);
        }

        // The sort tab is always the one shown first after loading.
        renderSortingList();

    }

    private void renderSortingList() {
        text_sort_by.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary));
        text_cuisine.setTextColor(ContextCompat.getColor(mContext,R.color.colorText));

        // A new adapter is built on every tab switch, reading the checked flags stored in the
        // option models, so selections persist across tab changes. mContext is this activity, so
        // the adapter's taps come back to onSortSelection or onFilterSelection.
        sortOptionAdapter = new FilterOptionAdapter(getApplicationContext(), sortListOption, "Sort", (OnSortFilterSelection) mContext);
        filterOptionsList.setAdapter(sortOptionAdapter);
        sortOptionAdapter.notifyDataSetChanged();
    }

    private void renderFilterList() {
        text_cuisine.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary));
        text_sort_by.setTextColor(ContextCompat.getColor(mContext,R.color.colorText));

        filterOptionAdapter = new FilterOptionAdapter(getApplicationContext(), filterListOption, "Filter", (OnSortFilterSelection) mContext);
        filterOptionsList.setAdapter(filterOptionAdapter);
        filterOptionAdapter.notifyDataSetChanged();
    }

    /**
     * back button and back navigation
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            SortFilterActivity.this.onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed is not called; leaving goes through sendSelectedFilterResult, which
     * calls finish after setting the result.
     */
    @Override
    public void onBackPressed() {
        sendSelectedFilterResult();
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == applyTv.getId()) {
            sendSelectedFilterResult();
        } else if (v.getId() == clearTv.getId()) {
            // Clearing is followed at once by returning the result, so the screen closes with
            // every option unchecked.
            clearAllFilter();
            sendSelectedFilterResult();
        } else if (v.getId() == text_sort_by.getId()) {
            renderSortingList();
        } else if (v.getId() == text_cuisine.getId()) {
            renderFilterList();
        } else if (v.getId() == img_close.getId()){
            // Close finishes without setResult, so the caller receives the default cancelled
            // result and none of the lists.
            finish();
        }

    }

    /**
     * Unchecks every option in both lists, the sort list included, so a cleared result carries no
     * selected sort. The same model objects are moved into new lists.
     */
    private void clearAllFilter() {
        ArrayList<SortFilterOptionModel> sortList = new ArrayList<>();

        for (SortFilterOptionModel sortFilterOptionModel : sortListOption) {
            sortFilterOptionModel.setChecked(false);
            sortList.add(sortFilterOptionModel);
        }

        sortListOption = sortList;

        ArrayList<SortFilterOptionModel> list = new ArrayList<>();
        for (SortFilterOptionModel sortFilterOptionModel : filterListOption) {
            sortFilterOptionModel.setChecked(false);
            list.add(sortFilterOptionModel);
        }

        filterListOption = list;
    }

    private void sendSelectedFilterResult() {

        try {
            Intent intent = new Intent();

            if (callType.equalsIgnoreCase(AppConstants.RESTAURANT_LIST)){

                intent.putExtra("FILTERS", filterListOption);
                intent.putExtra("SORTING", sortListOption);
                // The list and near-me branches are identical, returning both lists under result
                // code 1.
                setResult(1,intent);

                finish();

            }else if (callType.equalsIgnoreCase(AppConstants.RESTAURANT_NEAR_ME)){

                intent.putExtra("FILTERS", filterListOption);
                intent.putExtra("SORTING", sortListOption);
                setResult(1,intent);

                finish();

            }else if (callType.equalsIgnoreCase(AppConstants.RESTAURANT_BY_CUISINE)){

                // Only the sorting list is returned for the by-cuisine type, matching the hidden
                // cuisine tab.
                intent.putExtra("SORTING", sortListOption);
                setResult(1,intent);

                finish();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSortSelection(int position, SortFilterOptionModel sortFilterOptionModel) {

        // Sort is single choice: every option is unchecked first, then only the tapped one is
        // checked. Tapping position 2 of four options leaves index 2 as the only true flag.
        ArrayList<SortFilterOptionModel> list = new ArrayList<>();
        for (SortFilterOptionModel option : sortListOption) {
            option.setChecked(false);
            list.add(option);
        }
        sortListOption = list;
        sortFilterOptionModel.setChecked(true);
        sortListOption.set(position, sortFilterOptionModel);
        sortOptionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterSelection(int position, SortFilterOptionModel sortFilterOptionModel) {
        // Filters are multi-select: each tap flips only the tapped cuisine's flag, so tapping it
        // twice restores its original state.
        if (sortFilterOptionModel.isChecked())
            sortFilterOptionModel.setChecked(false);
        else
            sortFilterOptionModel.setChecked(true);
        filterListOption.set(position, sortFilterOptionModel);
        filterOptionAdapter.notifyDataSetChanged();
    }
}
