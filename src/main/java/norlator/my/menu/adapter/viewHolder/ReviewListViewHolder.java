/*
 * Caches the views of one review row: comment, user image, username, rating bar and date, looked
 * up once per holder rather than on every bind.
 */
package norlator.my.menu.adapter.viewHolder;

import norlator.my.menu.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class ReviewListViewHolder extends RecyclerView.ViewHolder {

    public TextView textViewComment,textViewUsername,textViewDate;
    public RatingBar ratingBar;
    public ImageView imageViewUser;

    public ReviewListViewHolder(View itemView) {
        super(itemView);
        // A missing id leaves its field null rather than throwing, so the fault only appears when
        // the field is used.
        textViewComment = itemView.findViewById(R.id.tv_comment);
        imageViewUser = itemView.findViewById(R.id.iv_user);
        textViewUsername = itemView.findViewById(R.id.tv_username);
        ratingBar = itemView.findViewById(R.id.rb_rating);
        textViewDate = itemView.findViewById(R.id.tv_date);
        }
}
