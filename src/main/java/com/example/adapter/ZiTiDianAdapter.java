/*
 * Shows the deliveryName of each pickup-point map as one text row, reusing inflated rows through a
 * ViewHolder kept in the view tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.util.List;
import java.util.Map;

public class ZiTiDianAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Map<String, String>> mList;
	
	protected LayoutInflater layoutInflater = null;
	public ZiTiDianAdapter(Context context, List<Map<String, String>> list){
		this.mContext = context;
		this.mList = list;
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

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is built only when a row is inflated and kept in its tag, so a recycled view
		// comes back with its TextView already found.
		if (contentView == null) {
			this.layoutInflater.from(mContext);
			contentView = LayoutInflater.from(mContext).inflate(R.layout.zitidian_item, null);
			holder = new ViewHolder();
			holder.textview_value = (TextView) contentView.findViewById(R.id.zitidian_item_image);//自提点名称
			contentView.setTag(holder);//绑定ViewHolder对象
		} else {
			holder = (ViewHolder) contentView.getTag();//取出ViewHolder对象
		}
		// Set on every call, since a recycled row still shows the name of the item it last
		// displayed.
		holder.textview_value.setText(mList.get(position).get("deliveryName"));//自提点名称
		return contentView;
	}
	
	class ViewHolder{
		TextView textview_value;//自提点名称
		
	}
	
}
