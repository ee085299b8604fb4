/*
 * Holds references to the views of one banner row, looked up once when the holder is created so
 * that binding a recycled row needs no further view searches.
 */
package norlator.my.menu.adapter.viewHolder;

import norlator.my.menu.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    public ImageView img_banner,img_play_circle;
    public ImageView imageViewEmpty;
    public TextView tvBannerName;
    public RelativeLayout head_rl;

    public BannerViewHolder(View itemView) {
        super(itemView);

        // Each lookup searches itemView's hierarchy and yields null when the inflated layout lacks
        // that id.
        img_banner = itemView.findViewById(R.id.img_banner);
        imageViewEmpty = itemView.findViewById(R.id.img_emptyImage);
        tvBannerName = itemView.findViewById(R.id.text_banner_name);
        head_rl = itemView.findViewById(R.id.head_rl);
        img_play_circle = itemView.findViewById(R.id.img_play_circle);
    }
}
