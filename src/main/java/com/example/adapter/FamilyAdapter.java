/*
 * Shows a grid or list of image entries, where each entry is a remote URL, a local file path or
 * the literal "IMG_ADD_TAG" add tile. The caller supplies the list and the type flag together
 * through refresh, and both must be set before rows are bound. The type flag decides whether real
 * images show their close icon. Taps on an image report index 1, and taps on its close icon report
 * index 2, through the listener set with setOnItemClickListener.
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

public class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.ViewHolder> {

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Null until the first refresh, so getItemCount returns 0 and no row is bound. The list is
     * kept by reference, so getImages returns the caller's own list.
     */
    private ArrayList<String> mImages ;
    private OnItemClickListener mItemClickListener;
    private View.OnClickListener onClose;
    public void setImageClose(View.OnClickListener onClose){
        this.onClose = onClose;
    }

    public FamilyAdapter(Context context){

        mContext = context;


        mInflater = LayoutInflater.from(mContext);
    }

    public ArrayList<String> getImages() {
        return mImages;
    }

    /**
     * Read by every bind of a real image and set only through the two refresh overloads. True
     * shows the close icon and false hides it.
     */
    private Boolean type;

    @Override
    public FamilyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated against the parent so it gets the parent's layout params, while
        // attachToRoot is false because RecyclerView attaches the row itself.
        View contentView = mInflater.inflate(R.layout.imagezhanshi_item,parent,false);

        return new FamilyAdapter.ViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(FamilyAdapter.ViewHolder holder, final int position) {

        String image = mImages.get(position);
        // Stores the adapter position on the image view so code that reads the view's tag can find
        // its row.
        holder.ivImage.setTag(position);
        // "IMG_ADD_TAG" 为添加图片的占位项
        if(!image.equals("IMG_ADD_TAG")){
            // Any string containing "http" is loaded as a URL. Anything else is read as a file
            // path, so "/sdcard/a.jpg" goes through new File. Both branches show zhanwei while
            // loading and on error.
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
            // The add tile always hides its close icon, whatever type is.
            holder.ivImage.setImageResource(R.drawable.add_baoxiu);
            holder.imageClose.setVisibility(View.GONE);
        }

        // Each listener captures the position from this bind. The captured position stays current
        // because refresh redraws every row with notifyDataSetChanged.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.OnItemClick(position,1);
            }
        });
        holder.imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.OnItemClick(position,2);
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
     * Keeps the current list and changes only the close-icon visibility on the redrawn rows.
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

    /**
     * The index tells the host which view was tapped: 1 for the image and 2 for the close icon.
     */
    public interface OnItemClickListener{
        public void  OnItemClick(int position,int index);
    }
}
