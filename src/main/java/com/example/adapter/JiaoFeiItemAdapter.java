/*
 * Lists payable fee entries, each a map of strings, as a row with the period and item name, the
 * amount and a checkbox. The checkbox is ticked when the entry is chosen or in arrears, and
 * arrears entries are locked. Checkbox clicks are reported by position through OnItemListener; the
 * adapter never changes "isChoice" itself, so the listener's owner has to update the map and
 * refresh.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JiaoFeiItemAdapter extends BaseAdapter{
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private Context mContext;
	private OnItemListener mItemListener;
	ImageTool image = new ImageTool();
	
	public JiaoFeiItemAdapter(Context mContext,List<Map<String, Object>> mList) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jiaofei_item_item,parent, false);
		}
		// The holder is read from the tag and built if absent, then stored back at the end of
		// every bind, so a recycled row keeps the children it has already looked up.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.textViewTime = (TextView) convertView.findViewById(R.id.jiaofei_item_item_time);
			holder.textViewMoney = (TextView) convertView.findViewById(R.id.jiaofei_item_item_money);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.jiaofei_item_item_radio);
		}
		String startTime = (String) mList.get(position).get("StartTime");
		String endTime = (String) mList.get(position).get("EndTime");
		String itemName = (String) mList.get(position).get("ItemName");
		String actualAmount = (String) mList.get(position).get("ActualAmount");
		// For example, a start of "A", an end of "B" and a name of "Water" show as "A-B Water".
		holder.textViewTime.setText(startTime+"-"+endTime+" "+itemName);
		holder.textViewMoney.setText("¥ "+actualAmount);
		
		String isChoice = (String) mList.get(position).get("isChoice");
		String isArrears = (String) mList.get(position).get("isArrears");
		// The three outcomes are: arrears gives ticked and disabled, chosen only gives ticked and
		// enabled, and neither gives unticked and enabled. Both flags must be present as strings,
		// since equals is called on them directly.
		if(isChoice.equals("true") || isArrears.equals("true")){
			holder.checkBox.setChecked(true);
			if(isArrears.equals("true")){
				holder.checkBox.setEnabled(false);
			}else{
				holder.checkBox.setEnabled(true);
			}
		}else{
			holder.checkBox.setChecked(false);
			holder.checkBox.setEnabled(true);
		}
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemListener.OnItemClick(position);
			}
		});
		convertView.setTag(holder);
		return convertView;
	}
	public void setOnItemListener(OnItemListener mItemListener){
		this.mItemListener = mItemListener;
	}
	//外部接口
	public interface OnItemListener{
		void OnItemClick(int position);
	}
	
	class ViewHolder{
		TextView textViewTime;
		TextView textViewMoney;
		CheckBox checkBox;
	}
}
