/*
 * Shows a list of image URLs in a RecyclerView, loading each one with Picasso and using the same
 * drawable as both placeholder and error image. refresh replaces the list reference and redraws,
 * and getItemCount reports zero until refresh is first called. Clicking an image passes its
 * position to the listener given to setOnItemClickListener, which must be set before any image is
 * clicked.
 */
package com.example.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrofen.ulifeshop.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TouSuxiangqingAdapter extends RecyclerView.Adapter<TouSuxiangqingAdapter.ViewHolder> {
    private OnItemClickListener mItemClickListener;

    private LayoutInflater mInflater;
    private ArrayList<String> mImages;
    private Context mContext;
    private View.OnClickListener onClose;

    public void setImageClose(View.OnClickListener onClose){
        this.onClose=onClose;
    }

    public TouSuxiangqingAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Returns the same list last passed to refresh, or null before any refresh.
     */
    public ArrayList<String> getImages() {
        return mImages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.baoxiuxiangqiangimage_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final String image = mImages.get(position);
        holder.ivImage.setTag(position);

        Picasso.with(mContext)
                .load(image)
                .placeholder(R.drawable.zhanwei)
                .error(R.drawable.zhanwei)
                .into(holder.ivImage);

        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; refresh rebinds every row, which keeps
                // that index current.
                mItemClickListener.OnItemZtClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }

    public void refresh(ArrayList<String> images) {
        mImages = images;
        notifyDataSetChanged();
    }

    /**
     * Holds the single ImageView that is looked up once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.image_item_image);
        }
    }
    public interface OnItemClickListener {
        /**
         * Receives the index of the clicked image within the current list.
         */
        void OnItemZtClick(int position);
    }
    //点击事件需要的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
