/*
 * Renders one list row per record map showing its "name", "createDate" and "integral" values,
 * reusing row views through a holder kept in each view's tag.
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

public class DuihuanjiluAdapter extends BaseAdapter{
	private List<Map<String, String>> mList;
	private Context mContext;
	/**
	 * Never assigned; getView calls the static LayoutInflater.from through it, and a static call
	 * does not read the field's value.
	 */
	protected LayoutInflater layoutInflater = null;
	/**
	 * Keeps the caller's list reference, so getCount and getView read its current contents.
	 */
	public DuihuanjiluAdapter(Context context,List<Map<String, String>> list) {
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
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Only new rows look up their text views; recycled rows take the holder stored in
			// their tag.
			if(convertView==null){
				convertView = layoutInflater.from(mContext).inflate(R.layout.duihuanjilu_item, null);
				holder = new ViewHolder();
				holder.textViewName =(TextView)convertView.findViewById(R.id.duihuanjilu_item_name);
				holder.textViewTime=(TextView)convertView.findViewById(R.id.duihuanjilu_item_time);
				holder.textViewPoint=(TextView)convertView.findViewById(R.id.duihuanjilu_item_point);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
		holder.textViewName.setText(mList.get(position).get("name"));
		holder.textViewTime.setText(mList.get(position).get("createDate"));
		// An "integral" of "200" shows as "- 200"; a missing key shows as "- null".
		holder.textViewPoint.setText("- "+mList.get(position).get("integral"));
		return convertView;
	}

	class ViewHolder{
		TextView textViewName,textViewTime,textViewPoint;
	}
}
