/*
 * Displays the caller's list of parking records, one map per row, holding a reference to that list
 * rather than a copy. Each row shows the car number. When the map's resultState is "true", the row
 * also shows the stop time and the fee divided by 100. Otherwise it hides the detail layout and
 * shows the map's msg text in black.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemPoraryParkAdapter extends BaseAdapter{
	private Context mContext;
	private List<Map<String, String>> mList  = new ArrayList<Map<String,String>>();
	

	public TemPoraryParkAdapter(Context context,List<Map<String, String>> mList) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	if (convertView == null) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.temporarypark_item, parent, false);
	}
	
	/**
	 * 此处容易引发BUG,请注意。给position文字赋值后,一定要调用setTag(这是一种优化)
	 */
	//单个item分割
	ViewHolder holder = (ViewHolder) convertView.getTag();
	// A recycled view already carries its holder from the setTag at the end of this method, so the
	// findViewById lookups run only for newly inflated views.
	if (holder == null) {
		holder = new ViewHolder();
		holder.tvCarNo = (TextView) convertView.findViewById(R.id.temporarypark_item_carno);
		holder.tvCarPay = (TextView) convertView.findViewById(R.id.temporarypark_item_time);
		holder.tvTime = (TextView) convertView.findViewById(R.id.temporarypark_item_caryard);
		holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.temporarypark_item_relative);
	}
	
	//输入车牌号
	String carNo = mList.get(position).get("carno");
	
	holder.tvCarNo.setText(carNo);
	// Every map needs a resultState entry, and the comparison with "true" is case-sensitive.
	if (mList.get(position).get("resultState").equals("true")) {
		holder.relativeLayout.setVisibility(View.VISIBLE);
		//停车时长
		String stopTimes = mList.get(position).get("stoptimes");
		holder.tvTime.setText(stopTimes);
		
		// sfmoney must parse as an integer. For example, "1250" becomes 12.5 after dividing by 100
		// and rounding half up to two places, and is shown as "¥12.5" because the double drops the
		// trailing zero.
		float sfMoney = Integer.valueOf(mList.get(position).get("sfmoney"));
		
		double b = new BigDecimal((float)sfMoney/100).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		//车费
		holder.tvCarPay.setText("代缴费"+" ¥"+b);
		holder.tvCarPay.setTextColor(Color.RED);
		
	}else {
		// Both branches set the visibility and the fee text color, because a recycled row keeps
		// whatever the previous row set.
		holder.relativeLayout.setVisibility(View.GONE);
		String carPay = mList.get(position).get("msg");
		holder.tvCarPay.setText(carPay);
		holder.tvCarPay.setTextColor(Color.BLACK);
	}
	
	convertView.setTag(holder);
	
	return convertView;
	
	}
	
	class ViewHolder {
		TextView tvCarNo;
		TextView tvCarPay;
		TextView tvTime;
		RelativeLayout relativeLayout;				//预付款隐藏
	}

}
