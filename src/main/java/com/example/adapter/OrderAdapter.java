/*
 * Grid adapter that shows one image per URL string in the given list, each loaded with a
 * placeholder. Cells are recycled through a holder kept in the view's tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;

import java.util.List;

/**
 * 商品图片格子：每格一张图片（地址列表）
 */
public class OrderAdapter extends BaseAdapter {

	private List<String> mList;
	private Context mContext;

	public OrderAdapter(List<String> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// The list is read live and must be non-null.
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
		ViewHolder holder;
		// findViewById runs only when a cell is inflated; later binds reuse the cached ImageView.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_image, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_order_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind reloads the image from this position's URL.
		ImageTool.getPicassoPicture(mContext, mList.get(position), holder.imageView, R.drawable.zhanwei);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
	}
}
