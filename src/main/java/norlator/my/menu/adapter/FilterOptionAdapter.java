/*
 * Feeds a ListView with the rows of a sort-or-filter option sheet. Each row is inflated once, its
 * views are cached in a ViewHolder stored as the view's tag, and every bind copies the name and
 * checked state from the SortFilterOptionModel at that position. The category string given to the
 * constructor picks the control for all rows: "Sort" shows a radio button and "Filter" shows a
 * checkbox. Taps are reported to the OnSortFilterSelection callback with the position and the
 * model, and the model is never changed here.
 */
package norlator.my.menu.adapter;

import norlator.my.menu.R;
import norlator.my.menu.callback.OnSortFilterSelection;
import norlator.my.menu.model.SortFilterOptionModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class FilterOptionAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    ArrayList<SortFilterOptionModel> filterList;
    Context mContext;
    OnSortFilterSelection onSortFilterSelection;
    /**
     * Compared case-insensitively in getView. Any value other than "Sort" or "Filter" leaves both
     * controls as inflated and attaches no click listener.
     */
    String selected_category = null;

    public FilterOptionAdapter(Context context, ArrayList<SortFilterOptionModel> filterList,String selected_category,OnSortFilterSelection onSortFilterSelection) {
        this.mContext = context;
        mInflater = LayoutInflater.from(this.mContext);
        this.filterList = filterList;
        this.selected_category = selected_category;
        this.onSortFilterSelection = onSortFilterSelection;
    }

    @Override
    public int getCount() {
        return filterList.size();
    }

    @Override
    public Object getItem(int position) {
        return filterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        // A null view means the ListView has no row to recycle. Otherwise the holder cached in the
        // tag saves repeating the findViewById lookups.
        if (view == null) {
            view = mInflater.inflate(R.layout.filter_row, null);
            holder = new ViewHolder();
            holder.ll_head = view.findViewById(R.id.ll_head);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.checkbox_btn = view.findViewById(R.id.checkbox_btn);
            holder.radio_btn = view.findViewById(R.id.radio_btn);
            view.setTag(holder);
            } else {
            holder = (ViewHolder) view.getTag();
            }
        final SortFilterOptionModel selected_filter = filterList.get(pos);
        holder.tv_name.setText(selected_filter.getName());
        // Sort mode reacts only to taps on the radio button itself. The model is not updated here,
        // so the checked state shown on the next bind depends on what the callback does with it.
        if (selected_category.equalsIgnoreCase("Sort")) {
            holder.checkbox_btn.setVisibility(View.GONE);
            holder.radio_btn.setVisibility(View.VISIBLE);
            holder.radio_btn.setChecked(selected_filter.isChecked());
            holder.radio_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSortFilterSelection.onSortSelection(pos,selected_filter);
                }
            });


        }
        else if (selected_category.equalsIgnoreCase("Filter")){
            holder.checkbox_btn.setVisibility(View.VISIBLE);
            holder.radio_btn.setVisibility(View.GONE);
            holder.checkbox_btn.setChecked(selected_filter.isChecked());
            holder.ll_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSortFilterSelection.onFilterSelection(pos,selected_filter);
                }
            });
        }


        return view;
    }

    static class ViewHolder{
        LinearLayout ll_head;
        TextView tv_name;
        CheckBox checkbox_btn;
        RadioButton radio_btn;

    }



}
