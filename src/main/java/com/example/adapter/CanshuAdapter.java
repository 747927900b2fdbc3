/*
 * ListView adapter that shows one row per map in the given list, with the "name" value on one side
 * and the "value" value on the other. Each inflated row caches its two TextViews in a holder
 * stored in the view's tag.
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
 * 商品参数列表：每行为参数名"name"与参数值"value"
 */
public class CanshuAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;

	public CanshuAdapter(Context context, List<Map<String, String>> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list gives no rows.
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
		// The holder is built only when a row view is inflated. Recycled views take it from the
		// tag, so findViewById runs once per row view rather than once per bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_canshu, parent, false);
			holder = new ViewHolder();
			holder.textViewName = (TextView) convertView.findViewById(R.id.item_canshu_name);
			holder.textViewValue = (TextView) convertView.findViewById(R.id.item_canshu_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind so that a recycled row never keeps the previous row's
		// values.
		holder.textViewName.setText(mList.get(position).get("name"));
		holder.textViewValue.setText(mList.get(position).get("value"));
		return convertView;
	}

	class ViewHolder {
		TextView textViewName;
		TextView textViewValue;
	}
}
