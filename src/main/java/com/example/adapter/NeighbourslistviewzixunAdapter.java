/*
 * Shows a list of news items with a title, a source and a collect checkbox, backed by a list of
 * maps set through refresh. onBindViewHolder fills each row and wires three click targets, which
 * report the row position and an action string to one OnItemClickListener. That listener must be
 * set before any tap. Nothing is shown until refresh supplies a list, since getItemCount returns 0
 * while the list is null.
 */
package com.example.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.util.List;
import java.util.Map;

/**
 * 邻里资讯
 */

public class NeighbourslistviewzixunAdapter extends RecyclerView.Adapter<NeighbourslistviewzixunAdapter.ViewHolder> {

    /**
     * Null until refresh. Each map needs "title", "source" and a non-null Boolean "newsIsCollect".
     */
    private List<Map<String, Object>> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    private View.OnClickListener onClose;
    private NeighbourslistviewzixunAdapter.OnItemClickListener mItemClickListener; // 点击监听接口

    public void setImageClose(View.OnClickListener listener) {
        onClose = listener;
    }

    public NeighbourslistviewzixunAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Returns the list last passed to refresh, or null before the first refresh.
     */
    public List<Map<String, Object>> getImages() {

        return mList;
    }

    @Override
    public NeighbourslistviewzixunAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Inflating with the parent keeps the row layout's own width and height params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.neighbourstiezi_consultationitem, parent, false);
        NeighbourslistviewzixunAdapter.ViewHolder holder = new NeighbourslistviewzixunAdapter.ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final NeighbourslistviewzixunAdapter.ViewHolder holder, final int position) {

        Log.d("onBindViewHolder", "onBindViewHolder: " + position);

        // 添加tag值
        holder.shouCangLayout.setTag(position);
        // Tags carry the row position for any listener that reads getTag; the handlers below use
        // the captured position instead.
        holder.check_shoucang.setTag(position);

        // Concatenating with "" turns any value into text, so a missing key shows as "null" rather
        // than failing.
        holder.textTitle.setText(""+mList.get(position).get("title"));
        holder.textNew.setText(""+mList.get(position).get("source"));

        // The unboxing cast fails on a missing or non-Boolean value.
        boolean check_shoucang = (boolean) mList.get(position).get("newsIsCollect");
        holder.check_shoucang.setChecked(check_shoucang);

        //各项点击事件
        holder.shouCangLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnItemZiXunClick(position, "收藏");
            }
        });
        // The collect layout and its checkbox both report 收藏, so the listener cannot tell which
        // one was tapped. A tap on the whole row reports 详情.
        holder.check_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnItemZiXunClick(position, "收藏");
            }
        });
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnItemZiXunClick(position, "详情");
            }
        });
    }

    @Override
    public int getItemCount() {

        return mList == null ? 0 : mList.size();
    }

    /**
     * 刷新数据
     */
    public void refresh(List<Map<String, Object>> list) {
        // Swaps in the caller's list itself and redraws every row.
        this.mList = list;
        notifyDataSetChanged();
    }

    //暴露接口
    public interface OnItemClickListener {
        /**
         * type is 收藏 or 详情, as sent by the row handlers.
         */
        void OnItemZiXunClick(int position, String type);
    }

    // 提供set方法
    public void setOnItemClickListener(NeighbourslistviewzixunAdapter.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textTitle;
        TextView textNew;
        CheckBox check_shoucang;
        RelativeLayout shouCangLayout;
        RelativeLayout relativeLayout;

        public ViewHolder(View view) {
            super(view);

            textTitle = (TextView) view.findViewById(R.id.neighbourstiezi_consultationitem_title);
            textNew = (TextView) view.findViewById(R.id.neighbourstiezi_consultationitem_new);
            check_shoucang = (CheckBox) view.findViewById(R.id.neighbourstiezi_consultationitem_check_shoucang);
            shouCangLayout = (RelativeLayout) view.findViewById(R.id.neighbourstiezi_consultationitem_check_shoucanglinear);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.neighbourstiezi_consultationitem);
        }

    }
}
