/*
 * Binds a list of image entries the same way FamilyAdapter does: a URL, a local file path, or the
 * "IMG_ADD_TAG" add tile. The one difference is the add tile, which only gets its add drawable
 * while type is true. The caller sets the list and type through refresh before binding. Taps go to
 * the listener as OnChengYuanItemClick with index 1 for the image and 2 for the close icon. That
 * method name differs from FamilyAdapter's, so a single host class can implement both listeners
 * and still tell the two lists apart.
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

import java.io.File;
import java.util.ArrayList;

public class FamilyChengYuanAdapter extends RecyclerView.Adapter<FamilyChengYuanAdapter.ViewHolder> {


    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Null until refresh, and getItemCount then returns 0. The list is held by reference, so
     * getImages hands back the caller's list.
     */
    private ArrayList<String> mImages ;
    private OnItemClickListener mItemClickListener;
    private View.OnClickListener onClose;
    public void setImageClose(View.OnClickListener onClose){
        this.onClose = onClose;
    }

    public FamilyChengYuanAdapter(Context context){

        mContext = context;

        mInflater = LayoutInflater.from(mContext);
    }

    public ArrayList<String> getImages() {
        return mImages;
    }

    /**
     * Set only by the refresh overloads and read on every bind. It controls close-icon visibility
     * for real images and whether the add tile gets its drawable.
     */
    private Boolean type;

    @Override
    public FamilyChengYuanAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View contentView = mInflater.inflate(R.layout.imagezhanshi_item,parent,false);

        return new FamilyChengYuanAdapter.ViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(FamilyChengYuanAdapter.ViewHolder holder, final int position) {

        String image = mImages.get(position);
        holder.ivImage.setTag(position);
        // "IMG_ADD_TAG" 为添加图片的占位项
        if(!image.equals("IMG_ADD_TAG")){
            // A string containing "http" loads as a URL, and otherwise it loads as a File path.
            // The zhanwei drawable covers both loading and failure.
            if(image.contains("http")){
                Picasso.with(mContext).load(image).placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei).into(holder.ivImage);
                if(type){
                    holder.imageClose.setVisibility(View.VISIBLE);
                }else {
                    holder.imageClose.setVisibility(View.GONE);
                }
                System.out.println("2222222");
            }else{
                Picasso.with(mContext).load(new File(image)).placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei).into(holder.ivImage);
                if(type){
                    holder.imageClose.setVisibility(View.VISIBLE);
                }else {
                    holder.imageClose.setVisibility(View.GONE);
                }
                System.out.println("2222222");
            }

        }else{
            System.out.println("1111111");
            // When type is false the image resource is not set here, so the view keeps whatever
            // its layout or an earlier bind of this recycled holder left in it. The close icon is
            // hidden in both cases.
            if(type){
                holder.ivImage.setImageResource(R.drawable.add_baoxiu);
                holder.imageClose.setVisibility(View.GONE);
            }else {
                holder.imageClose.setVisibility(View.GONE);
            }

        }

        // The position is captured at bind time, and notifyDataSetChanged in refresh rebinds every
        // row, so the captured value is renewed.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.OnChengYuanItemClick(position,1);
            }
        });
        holder.imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.OnChengYuanItemClick(position,2);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImages==null?0:mImages.size();
    }

    public void  refresh(ArrayList<String> images,Boolean type){
        this.mImages = images;
        this.type = type;
        notifyDataSetChanged();
    }
    /**
     * Redraws the rows with the new flag and keeps the existing list.
     */
    public void refresh(Boolean type){
        this.type = type;
        notifyDataSetChanged();
    }
    public void setOnItemClickListener(OnItemClickListener clickListener){
        this.mItemClickListener = clickListener;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        ImageView imageClose;
        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.image_item_image);
            imageClose = (ImageView) itemView.findViewById(R.id.image_item_cb);
        }
    }

    public interface OnItemClickListener{
        /**
         * The index is 1 for an image tap and 2 for a close-icon tap.
         */
        public void  OnChengYuanItemClick(int position, int index);
    }
}
