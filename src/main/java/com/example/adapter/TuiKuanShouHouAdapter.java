/*
 * ListView adapter that shows one text option per string in the given list, using the
 * item_tuikuanshouhou row layout. Row views are recycled through a holder kept in the view's tag.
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

/**
 * 选项列表（退款原因、报修种类等）：每行一个文字选项
 */
public class TuiKuanShouHouAdapter extends BaseAdapter {

	private List<String> mList;
	private Context mContext;

	public TuiKuanShouHouAdapter(List<String> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// The list is read live; it must be non-null, and an empty list shows nothing.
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
		if (convertView == null) {
			// Inflation and the lookup happen only for new row views; recycled ones reuse the
			// holder.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tuikuanshouhou, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.item_tuikuanshouhou_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The string at this position is shown as is, replacing any text left from the previous
		// use of the view.
		holder.textView.setText(mList.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView textView;
	}
}
