/*
 * RecyclerView adapter for featured product cards, each showing a name, a price, an optional
 * points badge and an image loaded through Picasso. It starts empty; `refresh` swaps in a new list
 * and redraws. Taps on a whole card are passed to `OnItemClickListener` together with the tapped
 * view, not its position.
 */
package com.example.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShouYeSheQuTeGongAdapter extends RecyclerView.Adapter<ShouYeSheQuTeGongAdapter.ViewHolder>{
	
	/**
	 * Empty until `refresh` is called; `getImages` returns this same list object, not a copy.
	 */
	private List<Map<String, String>> mList =new ArrayList<Map<String,String>>();
	private LayoutInflater mInflater;
	private Context mContext;
	private View.OnClickListener onClose;

	private OnItemClickListener mItemClickListener;
	
	public interface OnItemClickListener {
        public void onItemClick(View view);
    }
	
	/**
	 * The inflater is built once here and reused by `onCreateViewHolder`.
	 */
	public ShouYeSheQuTeGongAdapter(Context context) {
		mContext=context;
		mInflater = LayoutInflater.from(mContext);
	}
	
    /**
     * 设置关闭图片的监听
     *
     * @param onClose 关闭监听
     */
    public void setImageClose(View.OnClickListener onClose) {    	
		this.onClose = onClose;
	}

	 /**
     * 获取图片数据集合
     */
	
    public List<Map<String, String>> getImages() {
        return mList;
    }
    
    /**
     * 创建ViewHolder
     */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with the parent, so root layout params in the item XML are applied.
		View view = mInflater.inflate(R.layout.shouyeshequtegong_item, parent, false);
		// The listener is read when the tap happens, not when the view is built, so it may be set
		// after views exist but must be set before the first tap.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mItemClickListener.onItemClick(v);
			}
		});
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.textName.setText(mList.get(position).get("name"));
		holder.textMoney.setText("¥ "+mList.get(position).get("price"));
	
		// The flag is stored as text, so only the exact string "true" shows the points badge. Any
		// other value hides it, and a missing key throws.
		if(mList.get(position).get("isUseIntegral").equals("true")) {
			holder.textJiFen.setVisibility(View.VISIBLE);
		}else {
			holder.textJiFen.setVisibility(View.GONE);
		}
		Picasso.with(mContext)  
        .load(mList.get(position).get("image"))  
        .placeholder(R.drawable.zhanwei)  
        .error(R.drawable.zhanwei)  
        .into(holder.imageView);  
	}

	@Override
	public int getItemCount() {
		// A null list, which `refresh(null)` would produce, counts as zero items instead of
		// throwing.
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Replaces the list reference and redraws every item; no changes are computed per item.
	 */
	public void refresh(List<Map<String, String>> datas) {
		this.mList = datas;
		notifyDataSetChanged();
    }
	
	 public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
         this.mItemClickListener = mItemClickListener;
     }
	 
	 static class ViewHolder extends RecyclerView.ViewHolder {
			ImageView imageView;
			TextView textName;
			TextView textMoney;
			TextView textJiFen;
			public ViewHolder(View view) {
	            super(view);
	            textName=(TextView) view.findViewById(R.id.redian_item_shangpin);
	            textMoney=(TextView) view.findViewById(R.id.redian_item_money);
	            textJiFen=(TextView) view.findViewById(R.id.redian_item_jifen);
	            imageView=(ImageView) view.findViewById(R.id.redian_item_inage);
	        }
		}

}
