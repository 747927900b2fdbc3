/*
 * Fills a grid of board names, one cell per map in the list, and highlights each entry whose
 * "isChoice" value is "true". Cells are recycled through a ViewHolder stored as the view's tag.
 * Every call to getView re-applies both the text and the highlight, so a reused cell never keeps
 * an earlier entry's colour.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NeighboursgridviewZhiDingAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this with the caller's own list, so later edits to that list show
     * once the grid is notified.
     */
    private List<Map<String, String >> mList = new ArrayList<>();

    public NeighboursgridviewZhiDingAdapter(Context context, List<Map<String, String>> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.neighboursmokuai_item,null);
            holder = new ViewHolder();

            holder.textview_title = (TextView) convertView.findViewById(R.id.neighbours_item_text);
            holder.view = (View) convertView.findViewById(R.id.neighbours_item_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textview_title.setText(mList.get(position).get("boardName"));
        // Each map needs a non-null "isChoice", and only the exact string "true" selects a cell.
        // INVISIBLE rather than GONE keeps the marker's space, so cells do not shift between
        // states.
        if (mList.get(position).get("isChoice").equals("true")){
            holder.textview_title.setTextColor(mContext.getResources().getColor(R.color.appzhuyanse));
            holder.view.setVisibility(View.VISIBLE);
        }else {
            holder.textview_title.setTextColor(mContext.getResources().getColor(R.color.textblack));
            holder.view.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView textview_title;
        View view;
    }
}
