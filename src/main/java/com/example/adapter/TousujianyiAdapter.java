/*
 * Lists complaint entries from the caller's maps, showing each entry's date, content and a status
 * label. Rows reuse the recycled view and its ViewHolder tag. complaintStatus maps to two labels:
 * daiheshi and daichuli show a red new-complaint label, and daihuifang and yiwancheng show a green
 * handled label.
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

public class TousujianyiAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mList;
	protected LayoutInflater layoutInflater = null;

	public TousujianyiAdapter(Context context,List<Map<String, String>> mList) {
		mContext = context;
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

	// holder的作用是记录每个item中的控件，如果控件有响应事件，需设置onClickListenter
	class ViewHolder {
		TextView time;
		TextView title;
		TextView zhuangtai;
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// from is a static method, so this call works although layoutInflater is null.
			// Inflating with a null parent drops the root's layout params.
			convertView = layoutInflater.from(mContext).inflate(R.layout.tousujianyi_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.tousujianyi_item_time);
			holder.title = (TextView) convertView.findViewById(R.id.tousujianyi_item_title);
			holder.zhuangtai = (TextView) convertView.findViewById(R.id.tousujianyi_item_zhuangtai);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			holder.time.setText("投诉时间: " + mList.get(position).get("date"));
			holder.title.setText(mList.get(position).get("content"));
			String s = mList.get(position).get("complaintStatus");
			// complaintStatus must be present. Any other value leaves the label text and color
			// from whichever row the recycled view showed before.
			if(s.equals("daiheshi") || s.equals("daichuli")){
				holder.zhuangtai.setText("新投诉");
				holder.zhuangtai.setTextColor(mContext.getResources().getColor(R.color.red));
			}else if (s.equals("daihuifang") || s.equals("yiwancheng")) {
				holder.zhuangtai.setText("已处理");
				holder.zhuangtai.setTextColor(mContext.getResources().getColor(R.color.green));
			}
		
		return convertView;
	}

}
