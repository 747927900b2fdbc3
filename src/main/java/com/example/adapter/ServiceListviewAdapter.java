/*
 * ListView adapter for service categories. Each row shows the category "name" and, below it, a
 * nested grid of that category's "channels", each with an icon and name. A tap in a grid is
 * reported to the registered listener as the category position and the service position within it.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.example.view.MyGridView;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服务页栏目列表：每行是栏目名"name"，下面是该栏目"channels"中各服务的图标和名称，
 * 点击某个服务回调 OnItemJiaoFeiClick(栏目位置, 服务位置)
 */
public class ServiceListviewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The constructor replaces this empty list, so the adapter uses the caller's list as given.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private OnItemClickListener mItemClickListener;

	public ServiceListviewAdapter(Context context, List<Map<String, Object>> list) {
		mContext = context;
		mList = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service_listview, parent, false);
			holder = new ViewHolder();
			holder.textViewName = (TextView) convertView.findViewById(R.id.item_service_listview_name);
			holder.gridView = (MyGridView) convertView.findViewById(R.id.item_service_listview_gridview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The casts assume "name" is a String and "channels" a list of maps. Any other type throws
		// ClassCastException during binding.
		holder.textViewName.setText((String) mList.get(position).get("name"));
		List<Map<String, Object>> channels = (List<Map<String, Object>>) mList.get(position).get("channels");
		// A new ChannelAdapter is created on every bind, because a recycled row may now show a
		// different category.
		holder.gridView.setAdapter(new ChannelAdapter(channels));
		// The listener is also replaced per bind. The position it captures is the outer row, and
		// childPosition comes from the grid tap.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
				// Taps made before setOnItemClickListener is called are ignored.
				if (mItemClickListener != null) {
					mItemClickListener.OnItemJiaoFeiClick(position, childPosition);
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

	//外部接口
	public interface OnItemClickListener {
		void OnItemJiaoFeiClick(int groupPosition, int childPosition);
	}

	class ViewHolder {
		TextView textViewName;
		MyGridView gridView;
	}

	/**
	 * 一个栏目中的服务格子：图标"icon"与名称"name"
	 */
	private class ChannelAdapter extends BaseAdapter {
		private List<Map<String, Object>> channels;

		ChannelAdapter(List<Map<String, Object>> channels) {
			// A category with no "channels" value becomes an empty grid instead of failing in
			// getCount.
			this.channels = channels == null ? new ArrayList<Map<String, Object>>() : channels;
		}

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No holder is kept here, so both findViewById lookups run on every bind, including
			// for recycled cells.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service_channel, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.item_service_channel_icon);
			TextView textView = (TextView) convertView.findViewById(R.id.item_service_channel_name);
			textView.setText((String) channels.get(position).get("name"));
			// The icon is loaded by URL with R.drawable.zhanwei as placeholder, and the name is
			// set on each bind.
			ImageTool.getPicassoPicture(mContext, (String) channels.get(position).get("icon"), imageView, R.drawable.zhanwei);
			return convertView;
		}
	}
}
