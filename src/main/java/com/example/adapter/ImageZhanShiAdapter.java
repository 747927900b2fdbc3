/*
 * Shows picked images in a RecyclerView, where each entry is a remote URL, a local file path or
 * the "IMG_ADD_TAG" entry, which draws an add button instead of a picture. Data arrives only
 * through refresh, and getItemCount reports 0 until then. Taps on the picture and on its close
 * icon both go to one OnItemClickListener, told apart by its second argument.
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

public class ImageZhanShiAdapter extends RecyclerView.Adapter<ImageZhanShiAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mImages;
    private OnItemClickListener mItemClickListener;
    
    
    
    private View.OnClickListener onClose;

    public void setImageClose(View.OnClickListener onClose) {
        this.onClose = onClose;
    }

    public ImageZhanShiAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    public ArrayList<String> getImages() {
        return mImages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.imagezhanshi_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String path = mImages.get(position);
        holder.ivImage.setTag(position);
        // A path containing "http" anywhere is loaded as a URL, and any other path that is not the
        // add entry is read as a file on disk. Both cases show the close icon, while the add entry
        // hides it.
        if(!path.equals("IMG_ADD_TAG")){
        if(path.contains("http")){
        Picasso.with(mContext).load(path).placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei).into(holder.ivImage);
        holder.imageClose.setVisibility(View.VISIBLE);
        System.out.println("2222222");
        } else {
        	  Picasso.with(mContext).load(new File(path)).placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei).into(holder.ivImage);
              holder.imageClose.setVisibility(View.VISIBLE);
              System.out.println("2222222");
        } 
        }else {
        	System.out.println("1111111");
		holder.ivImage.setImageResource(R.drawable.add_baoxiu);//自己的加号图片
		holder.imageClose.setVisibility(View.GONE);
	}
        // The where value is 1 for a tap on the picture, add cell included, and 2 for a tap on the
        // close icon. The position is the one captured at bind time, and the listener is called
        // without a null check, so setOnItemClickListener has to run before the first tap.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mItemClickListener.OnItemClick(position,1);
            }
        });
        holder.imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mItemClickListener.OnItemClick(position,2);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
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

    /**
     * Keeps the caller's list itself, so getImages returns that same list, and edits the caller
     * makes to it show up on the next notify.
     */
    public void refresh(ArrayList<String> data){
        mImages = data;
        ImageZhanShiAdapter.this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
    	 this.mItemClickListener = itemClickListener;
    }
    
    public interface OnItemClickListener{
    	void OnItemClick(int position,int where);
    }
}
