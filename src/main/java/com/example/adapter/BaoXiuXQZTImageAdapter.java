/*
 * RecyclerView adapter for a grid of image URLs that reuses the item_baoxiuxq_image cell layout.
 * refresh stores the caller's list and redraws the whole grid. A tap on an image is reported
 * through OnItemZtClick with the position bound at that moment. Before the first refresh the list
 * is null and getItemCount reports zero.
 */
package com.example.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;

/**
 * 报修详情中的完工图片格子，点击回调图片位置
 */
public class BaoXiuXQZTImageAdapter extends RecyclerView.Adapter<BaoXiuXQZTImageAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mImages;
    private OnItemClickListener mItemClickListener;//item点击监听

    public BaoXiuXQZTImageAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_baoxiuxq_image, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Each cell loads its URL through ImageTool, showing R.drawable.zhanwei as the
        // placeholder.
        ImageTool.getPicassoPicture(mContext, mImages.get(position), viewHolder.ivImage, R.drawable.zhanwei);
        // The listener is replaced on every bind so a recycled holder reports its current
        // position, not the one it was created for.
        viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.OnItemZtClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The null check lets the grid lay out safely before refresh has supplied any data.
        return mImages == null ? 0 : mImages.size();
    }

    /**
     * 显示给定的图片地址列表（保留引用，不复制）
     */
    public void refresh(ArrayList<String> images) {
        // The list is kept by reference, so the caller must call refresh or notify again after
        // changing it.
        this.mImages = images;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * item点击事件
     */
    public interface OnItemClickListener {
        void OnItemZtClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.item_baoxiuxq_image);
        }
    }
}
