/*
 * Supplies ViewPager pages for a restaurant's mixed list of VideoModel and PhotoModel entries.
 * instantiateItem inflates a page, adds it to the container and returns the page view itself as
 * the key object. That is why isViewFromObject compares by identity and destroyItem removes that
 * same view. Every page first loads the restaurant logo, whose URL is built from AppConstants, the
 * restaurant id and the image name, and then loads the entry's own picture into the same
 * ImageView. Video pages also show a play icon that opens YouTubePlayerActivity.
 */
package norlator.my.menu.adapter;

import norlator.my.menu.R;
import norlator.my.menu.model.PhotoModel;
import norlator.my.menu.model.VideoModel;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.youtube.YouTubePlayerActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ImagesPagerAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Holds VideoModel and PhotoModel objects side by side. An entry of any other type gets only
     * the logo, and its play icon keeps its inflated visibility.
     */
    ArrayList<Object> mediaList;
    String stringRestaurantImage = null;
    String stringRestaurantId = null;


    public ImagesPagerAdapter(Context context, ArrayList<Object> mediaList, String stringRestaurantImage,String stringRestaurantId) {
        mContext = context;
        this.mediaList = mediaList;
        this.stringRestaurantImage = stringRestaurantImage;
        this.stringRestaurantId = stringRestaurantId;



        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_view_imageview_pager, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageView_pager);
        ImageView imageViewYoutube = itemView.findViewById(R.id.imageView_play);
        Log.e("Mera Media",String.valueOf(mediaList));
        // Restaurant logo is shown first; a video thumbnail or photo replaces it below
        Glide.with(mContext).load(AppConstants.BASE_URL_IMAGE + AppConstants.RESTAURANT_URL_FOLDER +stringRestaurantId+ AppConstants.LOGO + stringRestaurantImage ).into(imageView);
        if (mediaList.get(position) instanceof VideoModel) {
            final VideoModel videoModel = (VideoModel) mediaList.get(position);
            imageViewYoutube.setVisibility(View.VISIBLE);

                // The thumbnail field is a JSON array string, and only its first entry is loaded.
                // If the string cannot be parsed, or the array is empty so get(0) throws
                // JSONException, the logo loaded above stays on the page.
                JSONArray jsonArrayThumb = null;
                try {
                    jsonArrayThumb = new JSONArray(videoModel.getJsonArrThumb());
                    Glide.with(mContext).load(jsonArrayThumb.get(0)).into(imageView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            // The video name is passed as the YOUTUBE_URL extra. The listener is set per page
            // because each instantiateItem inflates a fresh view.
            imageViewYoutube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, YouTubePlayerActivity.class);
                    intent.putExtra("YOUTUBE_URL", videoModel.getVideo_name());
                    mContext.startActivity(intent);
                }
            });
        }
        else if (mediaList.get(position) instanceof PhotoModel){
            // Photo pages hide the play icon and use the photo name directly as the Glide source.
            imageViewYoutube.setVisibility(View.GONE);
            PhotoModel photoModel = (PhotoModel)mediaList.get(position);
            Glide.with(mContext).load(photoModel.getPhoto_name()).into(imageView);
        }
        container.addView(itemView);


        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }


}
