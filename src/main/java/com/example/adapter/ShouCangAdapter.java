/*
 * Drives a RecyclerView of saved entries in three layouts: news, posts with text, and posts made
 * only of a picture. The layout is chosen per position from each map's "type" and "postContent".
 * onCreateViewHolder inflates the layout for the chosen type and wires a click that passes just
 * the row view to the listener given to setOnItemClickListener. onBindViewHolder then fills the
 * fields, dispatching on the holder class. The data is swapped wholesale through refresh, which
 * redraws every row.
 */
package com.example.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShouCangAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes, returned by getItemViewType and matched in onCreateViewHolder. Any other
     * "type" value maps to 0.
     */
    private static final int TIEZI = 3;
    private static final int TIEZITUPIAN = 1;
    private static final int ZIXUN = 2;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    /**
     * Starts as an empty list so the count is zero before the first refresh. refresh replaces the
     * reference rather than copying into it.
     */
    private List<Map<String, String>> mList = new ArrayList<>();
    private View.OnClickListener onClose;

    /**
     * RecyclerView的item的点击事件的监听器的声明
     */
    public interface OnItemClickListener {
        /**
         * Receives only the clicked row view, not its adapter position.
         */
        void onItemClick(View view);
    }

    public ShouCangAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setImageClose(View.OnClickListener onClose) {
        this.onClose = onClose;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show after the adapter is
     * notified.
     */
    public List<Map<String, String>> getImages() {
        return mList;
    }

    @Override
    public int getItemViewType(int position) {
        // "type" must be present, because calling equals on a missing value throws.
        String type=mList.get(position).get("type");

        if(type.equals("news")){
            return ZIXUN;
        }else if(type.equals("posts")){
            // A post with an empty "postContent" uses the picture layout, so "" gives TIEZITUPIAN
            // (1) and any other text gives TIEZI (3).
            if(mList.get(position).get("postContent").equals("")){
                return TIEZITUPIAN;
            }else{
                return TIEZI;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==ZIXUN){
            // Inflating with the parent keeps the item root's layout parameters, so the row
            // uses its own declared width and height.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoucang_zixun_item, parent, false);
            ZiXunViewHolder holder = new ZiXunViewHolder(view);
            // The click is wired once per created holder. mItemClickListener must be set before
            // the first tap, because it is called without a null check.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
            return holder;
        }else if(viewType==TIEZI){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoucang_tiezi_item, parent, false);
            TieZiViewHolder holder = new TieZiViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
            return holder;
        }else if(viewType==TIEZITUPIAN){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoucang_tupian_item, parent, false);
            TuPianViewHolder holder = new TuPianViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v);
                }
            });
            return holder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class matches the view type chosen for this position, so each branch reads
        // only the keys its layout needs.
        if(holder instanceof ZiXunViewHolder){
            ((ZiXunViewHolder) holder).textName.setText("资讯");
            ((ZiXunViewHolder) holder).textTitle.setText(mList.get(position).get("title"));
            ((ZiXunViewHolder) holder).textTime.setText(mList.get(position).get("createDate"));
        }else if(holder instanceof TieZiViewHolder){
            ((TieZiViewHolder) holder).textTitle.setText(mList.get(position).get("postContent"));
            ((TieZiViewHolder) holder).textName.setText(mList.get(position).get("userNickName"));
            ((TieZiViewHolder) holder).textTime.setText(mList.get(position).get("createDate"));
            // "ifImg" is compared as the string "true". Any other value hides the image, which
            // also clears a picture left by a recycled row.
            if(mList.get(position).get("ifImg").equals("true")){
                ((TieZiViewHolder) holder).imageView.setVisibility(View.VISIBLE);
                ImageTool.getNewPicassoPicture(mContext, mList.get(position).get("postsImg"), ((TieZiViewHolder) holder).imageView, R.drawable.zhanwei);
            }else{
                ((TieZiViewHolder) holder).imageView.setVisibility(View.GONE);
            }

        }else if(holder instanceof TuPianViewHolder){
            ((TuPianViewHolder) holder).textName.setText(mList.get(position).get("userNickName"));
            ((TuPianViewHolder) holder).textTime.setText(mList.get(position).get("createDate"));
            // Picture-only posts always load "postsImg" without checking "ifImg".
            ImageTool.getNewPicassoPicture(mContext, mList.get(position).get("postsImg"), ((TuPianViewHolder) holder).imageView, R.drawable.zhanwei);
        }

    }

    @Override
    public int getItemCount() {
        // The null check covers a refresh called with null.
        return mList==null?0:mList.size();
    }

    /**
     * Keeps the passed list itself and redraws all rows, because the whole data set may differ.
     */
    public void refresh(List<Map<String, String>> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * The name field of a news row always shows the fixed label 资讯 rather than an author.
     */
    static class ZiXunViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        TextView textName;
        TextView textTime;

        public ZiXunViewHolder(View view) {
            super(view);
            textTitle = (TextView) view.findViewById(R.id.shoucang_zixun_title);
            textName = (TextView) view.findViewById(R.id.shoucang_zixun_name);
            textTime = (TextView) view.findViewById(R.id.shoucang_zixun_time);
        }
    }

    static class TieZiViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        TextView textName;
        TextView textTime;
        ImageView imageView;

        public TieZiViewHolder(View view) {
            super(view);
            textTitle = (TextView) view.findViewById(R.id.shoucang_tiezi_title);
            textName = (TextView) view.findViewById(R.id.shoucang_tiezi_name);
            textTime = (TextView) view.findViewById(R.id.shoucang_tiezi_time);
            imageView = (ImageView) view.findViewById(R.id.shoucang_tiezi_image);
        }
    }

    static class TuPianViewHolder extends RecyclerView.ViewHolder {
        TextView textName;
        TextView textTime;
        ImageView imageView;

        public TuPianViewHolder(View view) {
            super(view);
            textName = (TextView) view.findViewById(R.id.shoucang_tupian_name);
            textTime = (TextView) view.findViewById(R.id.shoucang_tupian_time);
            imageView = (ImageView) view.findViewById(R.id.shoucang_tupian_image);
        }
    }

}
