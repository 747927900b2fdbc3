/*
 * Shows a list of string maps as image cells, loading each map's "accessoryUri" with Picasso into
 * the one ImageView of its row. The holder is built when a row is first inflated, stored as the
 * view's tag and read back when the row is reused. Every bind resizes the image to a square whose
 * side depends only on the total item count, so all cells share one size.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrofen.ulifeshop.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageViewAdapter extends BaseAdapter{
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private Context mContext;
	
	public ImageViewAdapter(Context mContext,List<Map<String, String>> mList) {
		this.mContext = mContext;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.linli_tupian_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.linli_item_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The square's side in pixels comes from the list size: 1 item gives 500, 2 items give
		// 400, and 3 or more give 300. For example, a list of 5 maps gives every cell 300×300.
		if(mList.size() == 1){
			ViewGroup.LayoutParams para = holder.imageView.getLayoutParams();
			para.height = 500;
			para.width = 500;
			holder.imageView.setLayoutParams(para);

		}else if(mList.size() == 2){
			ViewGroup.LayoutParams para = holder.imageView.getLayoutParams();
			para.height = 400;
			para.width = 400;
			holder.imageView.setLayoutParams(para);
		}else if(mList.size() >= 3){
			ViewGroup.LayoutParams para = holder.imageView.getLayoutParams();
			para.height = 300;
			para.width = 300;
			holder.imageView.setLayoutParams(para);
		}
		// When the key is missing no load is started, so a recycled view keeps the picture it
		// showed before.
		String item = mList.get(position).get("accessoryUri");
		if (item != null) {
			Picasso.with(mContext).load(item).placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei).into(holder.imageView);
		} 
		return convertView;
	}
	
	class ViewHolder{
		ImageView imageView;
	}
}
