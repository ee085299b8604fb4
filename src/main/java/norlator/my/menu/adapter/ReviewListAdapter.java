/*
 * Binds reviews to rows, each showing a star rating, a comment, the reviewer's name, the date text
 * and a round reviewer photo. Each field is set only when its value is non-null, and a null list
 * entry leaves its row as inflated. The stars are tinted as in the restaurant adapters, with grey
 * empty stars and red filled ones.
 */
package norlator.my.menu.adapter;

import norlator.my.menu.R;
import norlator.my.menu.adapter.viewHolder.ReviewListViewHolder;
import norlator.my.menu.model.ReviewModel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ReviewListAdapter extends RecyclerView.Adapter<ReviewListViewHolder> {
    private ArrayList<ReviewModel> reviewModelArrayList;
    private Context mContext;

    public ReviewListAdapter(Context context, RecyclerView recyclerView, ArrayList<ReviewModel> reviewModelList) {
        super();
        this.reviewModelArrayList = reviewModelList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ReviewListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Every row uses the same review layout, so the viewType argument is not used.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_item_view, parent, false);
        return new ReviewListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewListViewHolder holder , final int position) {
        if (reviewModelArrayList.get(position)!=null){
            final ReviewModel model = reviewModelArrayList.get(position);

            // Layer 0 is the empty-star background of the RatingBar drawable. It is tinted grey on
            // every bind, using setTint from API 21 and a colour filter on older devices.
            LayerDrawable stars = (LayerDrawable) holder.ratingBar.getProgressDrawable();
            int unfilledColor = mContext.getResources().getColor(R.color.colorHintText);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stars.getDrawable(0).setTint(unfilledColor);
            } else {
                stars.getDrawable(0).setColorFilter(unfilledColor, PorterDuff.Mode.SRC_ATOP);
            }

            if (model.getStar()!=null){
                // The star value arrives as text and is parsed as a float, so "4" fills four
                // stars, which are then painted red.
                holder.ratingBar.setRating(Float.parseFloat(model.getStar()));
                stars.getDrawable(2).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            }
            if (model.getReview_comment()!=null){
                holder.textViewComment.setText(model.getReview_comment());
            }
            if (model.getFullname()!=null){
                holder.textViewUsername.setText(model.getFullname());
            }
            if (model.getCreated_date()!=null){
                // The date is shown exactly as stored, with no parsing or formatting.
                holder.textViewDate.setText(model.getCreated_date());
            }
            if (model.getPhoto()!=null){
                // The reviewer photo is cropped to a circle by Glide before it is placed in the
                // image view.
                Glide.with(mContext)
                        .load(model.getPhoto())
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.imageViewUser);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return reviewModelArrayList != null ? reviewModelArrayList.size() : 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position is its own view type, so a holder is only rebound at the position matching
        // its type.
        return position;
    }
}
