/*
 * Lists the people bound to a house, showing each person's name, phone, an identity label and an
 * end date. Each row has a delete button whose visibility depends on the identity of row 0 and of
 * the row itself. The button carries its position as its tag, so the shared onDelete listener can
 * tell which row was pressed. setOnDelete has to be called before rows are first created, because
 * the listener is attached only when a holder is made.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HousingManagementAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
	/**
	 * A single listener is shared by every row's delete button. It reads the row from the button's
	 * tag.
	 */
	private View.OnClickListener onDelete;

	public void setOnDelete(View.OnClickListener onDelete) {
		this.onDelete = onDelete;
	}

	public HousingManagementAdapter(Context context,List<Map<String,String>> list) {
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.housingmanagement_item, parent,false);
		}
		
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.housingmanagement_item_name);
			viewHolder.tvCard = (TextView)convertView.findViewById(R.id.housingmanagement_item_card);
			viewHolder.tvPhone= (TextView)convertView.findViewById(R.id.housingmanagement_item_phone);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.housingmanagement_item_time);
			viewHolder.btnDelete = (Button)convertView.findViewById(R.id.housingmanagement_item_shanchu);

			// This is attached only when a new holder is built. Views that already exist keep the
			// listener that was current when they were created.
			viewHolder.btnDelete.setOnClickListener(onDelete);
		}
		
		String tvName = mList.get(position).get("name");
		viewHolder.tvName.setText(tvName);
		
		String tvPhone = mList.get(position).get("phone");
		viewHolder.tvPhone.setText(tvPhone);
		
		String tvCard = mList.get(position).get("identity");
		// An identity outside these nine values leaves the label untouched, so a recycled view
		// keeps the text from its previous row.
		if(tvCard.equals("owner")){
			viewHolder.tvCard.setText("业主");
		}else if(tvCard.equals("family")){
			viewHolder.tvCard.setText("家人");
		}else if(tvCard.equals("friend")){
			viewHolder.tvCard.setText("朋友");
		}else if(tvCard.equals("renter")){
			viewHolder.tvCard.setText("租客");
		}else if(tvCard.equals("renovation")){
			viewHolder.tvCard.setText("装修负责人");
		}else if(tvCard.equals("nanny")){
			viewHolder.tvCard.setText("保姆");
		}else if(tvCard.equals("driver")){
			viewHolder.tvCard.setText("司机");
		}else if(tvCard.equals("property")){
			viewHolder.tvCard.setText("物业人员");
		}else if(tvCard.equals("systemHouse")){
			viewHolder.tvCard.setText("系统房产");
		}
		
		String time = mList.get(position).get("endDate");
		// Any endDate containing "2099" is shown with the permanent label. Otherwise the first 10
		// characters are shown, which is the yyyy-MM-dd part and needs the string to be at least
		// that long.
		if(time.contains("2099")){
			viewHolder.tvTime.setText("永久有效");
		}else {
			String date = time.substring(0, 10);
			viewHolder.tvTime.setText(date);
		}
		
		/**
		 * 第一行不可删除。
		 * 如果第一行是业主：其他可删除。
		 * 第一行是家人：
		 * 		其他行为家人或业主，不可删除；
		 * 		其他行为保姆，司机，物业，系统房产等均可删除；
		 * 第一行为其他身份：其他可删除。
		 * */
		if(0 == position){
			viewHolder.btnDelete.setVisibility(View.GONE);
		}else {
			// Row 0's identity is read on every bind, so a change to the first entry changes which
			// buttons show in every row.
			String roles = mList.get(0).get("identity");

			if(roles.equals("owner")){
				viewHolder.btnDelete.setVisibility(View.VISIBLE);
			}else if(roles.equals("family")){
				if(tvCard.equals("owner") || tvCard.equals("family")){
					viewHolder.btnDelete.setVisibility(View.GONE);
				}else {
					viewHolder.btnDelete.setVisibility(View.VISIBLE);
				}
			}else {
				viewHolder.btnDelete.setVisibility(View.VISIBLE);
			}
		}

		// The tag is refreshed on each bind so that a recycled button reports its current row.
		viewHolder.btnDelete.setTag(position);

		convertView.setTag(viewHolder);
		return convertView;
	}
	class ViewHolder{
		TextView tvName;
		TextView tvCard;
		TextView tvPhone;
		TextView tvTime;
		Button btnDelete;

	}
}
