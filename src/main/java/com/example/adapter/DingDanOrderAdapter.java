/*
 * ListView or grid adapter that shows one thumbnail per map, loaded from the map's "thumbnail" URL
 * with a placeholder. Row views are recycled through a holder kept in the view's tag.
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
import java.util.Map;

/**
 * 订单列表中多件商品的横排缩略图，每格显示一件商品的"thumbnail"
 */
public class DingDanOrderAdapter extends BaseAdapter {

	private List<Map<String, String>> mList;
	private Context mContext;

	public DingDanOrderAdapter(List<Map<String, String>> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// One cell per map; an empty list gives an empty strip.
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
		// The holder and its single ImageView lookup are created only for a newly inflated cell.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dingdan_order, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_dingdan_order_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String thumbnail = mList.get(position).get("thumbnail");
		// The image is reloaded on every bind, so a recycled cell first shows the placeholder
		// rather than the previous cell's image.
		ImageTool.getPicassoPicture(mContext, thumbnail, holder.imageView, R.drawable.zhanwei);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
	}
}
