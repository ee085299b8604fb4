/*
 * Shows cuisines in a list that loads more pages as the user nears its end. A scroll listener on
 * the RecyclerView calls OnLoadMoreListener.onLoadMore once, then blocks further calls until
 * setLoaded is called. The caller marks a page in progress by appending a null entry.
 * getItemViewType maps that entry to VIEW_PROGRESS, onCreateViewHolder inflates a spinner row for
 * it, and binding starts the spinner. Tapping a cuisine row opens CuisineRestaurantActivity with
 * that CuisineModel.
 */
package norlator.my.menu.adapter;

import norlator.my.menu.R;
import norlator.my.menu.activity.CuisineRestaurantActivity;
import norlator.my.menu.adapter.viewHolder.CuisineListViewHolder;
import norlator.my.menu.callback.OnLoadMoreListener;
import norlator.my.menu.model.CuisineModel;
import norlator.my.menu.utils.AppConstants;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;

import java.util.List;

public class CuisineListAdapter extends RecyclerView.Adapter<CuisineListViewHolder> {

    /**
     * -1 never equals a row position, and every other row uses its position as its view type, so
     * the spinner type cannot clash with them.
     */
    private final int VIEW_PROGRESS = -1;
    private List<CuisineModel> cuisineModelList;
    private Context mContext;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from when onLoadMore fires until setLoaded is called; it starts false so the first
     * scroll near the end can trigger a load.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * How many rows from the end the last visible row may be before a load starts.
     */
    private int visibleThreshold = 1;


    public CuisineListAdapter(Context mContext, RecyclerView recyclerView, List<CuisineModel> cuisineModelList) {
        this.cuisineModelList = cuisineModelList;
        this.mContext = mContext;

        // The listener is attached only if a LinearLayoutManager is already set on the
        // RecyclerView when this adapter is built; otherwise loading more never triggers.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Triggers when the last visible position plus the threshold reaches the item
                    // count. With 20 items, a last visible position of 19 gives 20 <= 20 and
                    // loads, while 18 gives 19 and waits. loading is set first so later scroll
                    // events do nothing until setLoaded.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        loading = true;
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }

                    }
                }
            });
        }

    }

    /**
     * Call after the new page is added and the null spinner entry removed, to allow the next load.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public CuisineListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_PROGRESS) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);

            return new CuisineListProgressViewHolder(view);
        }

        // create a new view
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cuisine_list_view, parent, false);

        return new CuisineListViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(CuisineListViewHolder holder, int position) {

        if (holder.getItemViewType() == VIEW_PROGRESS) {
            // The cast holds because onCreateViewHolder returns a CuisineListProgressViewHolder
            // for this view type.
            CuisineListProgressViewHolder viewHolder = (CuisineListProgressViewHolder) holder;
            viewHolder.progressBar.setIndeterminate(true);
        } else {
            if (cuisineModelList.get(position) != null) {
                final CuisineModel model = cuisineModelList.get(position);

                if (model != null) {
                    holder.tvCuisinesName.setText(model.getName());
                    holder.tvRestaurantCount.setText(model.getTotalrestaurant());
                    Log.e("Image ", String.valueOf(model.getPhoto()));
                    if (model.getPhoto() != null && !model.getPhoto().isEmpty()) {
                        holder.imageViewEmpty.setVisibility(View.GONE);
                        // The photo value is a file name, joined to the base image URL and the
                        // cuisine folder.
                        Glide.with(mContext).load(AppConstants.BASE_URL_IMAGE + AppConstants.CUISINE_URL_FOLDER + model.getPhoto()).into(holder.imageRestaurant);
                    } else {
                        holder.imageViewEmpty.setVisibility(View.VISIBLE);
                    }
                    holder.head_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, CuisineRestaurantActivity.class);
                            intent.putExtra(AppConstants.IntentModel.CUISINE_MODEL, model);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }

        }

    }


    @Override
    public int getItemCount() {
        if (cuisineModelList != null) {
            return cuisineModelList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the spinner, and only when its entry is null; every other
        // row gets its own position as its view type.
        if (position >= cuisineModelList.size() - 1) {
            if (cuisineModelList.get(cuisineModelList.size() - 1) == null) {
                position = VIEW_PROGRESS;
            }
        }
        return position;
    }

    /**
     * Extends CuisineListViewHolder so spinner rows fit the adapter's single holder type.
     */
    private class CuisineListProgressViewHolder extends CuisineListViewHolder {
        public ProgressBar progressBar;

        public CuisineListProgressViewHolder(View view) {
            super(view);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }
}
