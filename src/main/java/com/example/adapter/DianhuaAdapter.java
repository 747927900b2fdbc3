/*
 * ListView adapter that shows one row per map, the "tel" value above or beside the "time" value.
 * Row views are recycled through a holder kept in the view's tag.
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

/**
 * 客服电话列表：每行为电话"tel"与服务时间"time"
 */
public class DianhuaAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;

	public DianhuaAdapter(Context context, List<Map<String, String>> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null, and the adapter reads it live, so changes to it show on the
		// next redraw.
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
		// Inflation and the findViewById lookups happen only for a new row view; recycled views
		// reuse the cached holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dianhua, parent, false);
			holder = new ViewHolder();
			holder.textViewTel = (TextView) convertView.findViewById(R.id.item_dianhua_tel);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.item_dianhua_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are rewritten on every bind so that a recycled view carries no stale text.
		holder.textViewTel.setText(mList.get(position).get("tel"));
		holder.textViewTime.setText(mList.get(position).get("time"));
		return convertView;
	}

	class ViewHolder {
		TextView textViewTel;
		TextView textViewTime;
	}
}
