/*
 * Shows a RecyclerView of image URLs loaded with Picasso, using the zhanwei drawable as
 * placeholder and error image. refresh swaps in a new list and redraws every row; until it is
 * called the adapter is empty. Each image tap reports its position to OnItemPJClick, which must be
 * set before the first tap.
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

public class BaoXiuPJImageAdapter extends RecyclerView.Adapter<BaoXiuPJImageAdapter.ViewHolder> {


    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mImages;
    private OnItemClickListener mItemClickListener;//item点击监听
    private View.OnClickListener onClose;//图片x的监听
    public void setImageClose(View.OnClickListener onClose) {
        this.onClose = onClose;
    }


    public BaoXiuPJImageAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Returns the list last passed to refresh, or null before the first refresh.
     */
    public ArrayList<String> getImages() {
        return mImages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = this.mInflater.inflate(R.layout.baoxiuxiangqiangimage_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        String url=this.mImages.get(position);
        viewHolder.ivImage.setTag(position);
        // A null, empty or literal "null" URL takes the else branch, which still uses the same
        // placeholder and error drawable.
        if (url!=null&&!(url).equals("")&&!(url).equals("null")){
            Picasso.with(mContext).load(url)
                    .placeholder(R.drawable.zhanwei)
                    .error(R.drawable.zhanwei)
                    .into(viewHolder.ivImage);
        }else {

            Picasso.with(mContext).load("http//产品非让没有轮播图还要展示一张默认图.com").placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei).into(viewHolder.ivImage);
        }

        viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the bind-time position captured by the listener; a null
                // mItemClickListener throws here.
                mItemClickListener.OnItemPJClick(position);
            }
        });

    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ivImage = (ImageView) itemView.findViewById(R.id.image_item_image);

        }

    }


    @Override
    public int getItemCount() {
        // Null before refresh counts as zero items.
        return mImages == null ? 0 : mImages.size();
    }


    public void refresh(ArrayList<String> images) {

        this.mImages = images;
        // notifyDataSetChanged rebinds every row rather than only changed ones.
        notifyDataSetChanged();
    }
    /**
     * item点击事件
     */
    public interface OnItemClickListener {
        void OnItemPJClick(int position);

    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
