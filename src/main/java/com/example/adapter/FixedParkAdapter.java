/*
 * Lists parking records held as string maps, showing the car number, the park name and an expiry
 * line. When noOverdue is "true" the expiry line shows monthCardEnd with a suffix in black, and
 * otherwise it shows a fixed overdue message in red. Rows reuse convertView and cache their
 * TextViews in a holder stored as the view's tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FixedParkAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The constructor replaces this initial empty list with the caller's list and keeps it by
	 * reference. Edits the caller makes followed by notifyDataSetChanged therefore appear in the
	 * rows.
	 */
	private List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
	
	public FixedParkAdapter(Context context,List<Map<String,String>> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fixedpark_item, parent,false);
		}
		
		// A recycled view already carries its holder, so the findViewById lookups run only once
		// per inflated view.
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			
			viewHolder.tvCarNo = (TextView)convertView.findViewById(R.id.fixedpark_item_carno);
			viewHolder.tvCarYard = (TextView)convertView.findViewById(R.id.fixedpark_item_caryard);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.fixedpark_item_time);
		}
		
		String carNo = mList.get(position).get("carno");
		viewHolder.tvCarNo.setText(carNo);
		
		String caryard = mList.get(position).get("parkname");
		viewHolder.tvCarYard.setText(caryard);
		
		String noOverdue = mList.get(position).get("noOverdue");
		String monthCardEnd = mList.get(position).get("monthCardEnd");
		// The colors are opaque ARGB, 0xff000000 for black and 0xffff0000 for red. Only the exact
		// string "true" counts as not overdue.
		if (noOverdue.equals("true")) {
			viewHolder.tvTime.setText(monthCardEnd+"到期");
			viewHolder.tvTime.setTextColor(0xff000000);
		} else {
			viewHolder.tvTime.setTextColor(0xffff0000);
			viewHolder.tvTime.setText("已到期 请缴费");
		}
		// Storing the holder here lets the next reuse of this view skip creating it.
		convertView.setTag(viewHolder);
		return convertView;
	}

	 class ViewHolder{
		TextView tvCarNo;
		TextView tvCarYard;
		TextView tvTime;
	}
}
