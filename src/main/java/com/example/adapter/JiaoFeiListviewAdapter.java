/*
 * Shows fee categories, each a map with a "name" and an "expenses" list, as a title above a nested
 * Mylistview that gets a new JiaoFeiItemAdapter on each bind. Clicks inside the nested list,
 * whether on a row or on its checkbox, are passed to one OnItemClickListener as the outer position
 * and the inner row index, so the owner can find the exact fee entry.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.view.Mylistview;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JiaoFeiListviewAdapter extends BaseAdapter{
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private Context mContext;
	private OnItemClickListener mItemClickListener;
	
	public JiaoFeiListviewAdapter(Context mContext,List<Map<String, Object>> mList) {
		this.mContext = mContext;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jiaofei_listtitle_item,parent, false);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.textViewLeiXing = (TextView) convertView.findViewById(R.id.jiaofei_listview_item_text);
			holder.mylistview = (Mylistview) convertView.findViewById(R.id.jiaofei_listview_item_listview);
		}
		String type = (String) mList.get(position).get("name");
		holder.textViewLeiXing.setText(type);
		
		// Building the child adapter again on each bind keeps it pointing at this category's
		// expenses even when the row was recycled from another category.
		if(holder.mylistview != null){
			List<Map<String, Object>> list = (List<Map<String, Object>>) mList.get(position).get("expenses");
			JiaoFeiItemAdapter jiaofeiAdapter = new JiaoFeiItemAdapter(mContext,list);
			holder.mylistview.setAdapter(jiaofeiAdapter);
			//给子条目加点击事件
			jiaofeiAdapter.setOnItemListener(new JiaoFeiItemAdapter.OnItemListener() {
				@Override
				public void OnItemClick(int where) {
					mItemClickListener.OnItemJiaoFeiClick(position, where);
				}
			});
			//子列表条目的点击事件
			holder.mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int where, long l) {
					mItemClickListener.OnItemJiaoFeiClick(position, where);
				}
			});
		}
		
		
		convertView.setTag(holder);
		return convertView;
	}
	public void setOnItemClickListener(OnItemClickListener mItemClickListener){
		this.mItemClickListener = mItemClickListener;
	}
	//外部接口
	public interface OnItemClickListener{
		void OnItemJiaoFeiClick(int position,int where);
	}
	
	class ViewHolder{
		TextView textViewLeiXing;
		Mylistview mylistview;
	}
}
