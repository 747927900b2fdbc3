/*
 * Feeds a sticky-header list of pending parking payments, with rows grouped under a year header.
 * bodyList must be supplied through setBodyList before the list asks for a count. The same maps
 * are read for rows and headers and are written by the checkboxes. getHeaderId and getHeaderView
 * each parse the row's createDate in the yyyy-MM-dd HH:mm:ss form and take its year, so
 * consecutive rows from one year share a header.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * @说明  临时缴费 ,缴费列表界面listview adapter
 */
public class TemporaryPaymentListAdapter extends BaseAdapter implements StickyListHeadersAdapter{

	private List<Map<String, String>> bodyList;
	/**
	 * A public switch that getView reads to show or hide every row's checkbox; a change takes
	 * effect on the next redraw.
	 */
	public boolean isCheck = false;
	int year;
	/**
	 * Holds the year last computed by getHeaderId. A date that fails to parse leaves the earlier
	 * value, so that row joins the previous row's group, or gets 0 if no date has parsed yet.
	 */
	long mon;
	int month;

	public void setBodyList(List<Map<String, String>> bodyList) {
		this.bodyList = bodyList;
		notifyDataSetChanged();
	}
	private Context context;

	public TemporaryPaymentListAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return bodyList.size();
	}

	public Object getItem(int position) {
		return bodyList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 对于headerView 去重判断
	 */
	public long getHeaderId(int position) {
		
		// The header id is the year number itself, so any two rows from the same year get equal
		// ids.
		String dateBody = bodyList.get(position).get("createDate");
		SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1;
		try {
			d1 = dformat.parse(dateBody);//包含了年月日信息
			Calendar cd = Calendar.getInstance();
			cd.setTime(d1);
			
			mon= cd.get(Calendar.YEAR);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mon;
	}



	public View getView(final int position, View convertView, ViewGroup arg2) {
		BodyHolder bodyHolder = null;
		
		if (convertView == null) {															//从listView中第一个个item对象开始加载
			convertView = LayoutInflater.from(context).inflate(R.layout.temporarypayment_item, arg2, false);
			bodyHolder = new BodyHolder(convertView);
			convertView.setTag(bodyHolder);
		}else {
			bodyHolder = (BodyHolder) convertView.getTag();
		}
		
		bodyHolder.carNo.setText("车牌号: "  + bodyList.get(position).get("carno"));				//车牌号
		bodyHolder.didian.setText("停车地点: " + bodyList.get(position).get("parkName"));			//停车地点
		
		String shiru = bodyList.get(position).get("comeTime");
		bodyHolder.shiru.setText("驶入时间: " + shiru);									//驶入时间
		String money = bodyList.get(position).get("accounts");
		bodyHolder.carMoney.setText("¥: " +   money );							
		
		// This flag only controls visibility; the checked state below comes from the row's map.
		if (isCheck == true) {
			bodyHolder.checkBox.setVisibility(View.VISIBLE);
		}else {
			bodyHolder.checkBox.setVisibility(View.GONE);
		}
		// Any value other than "false", including a missing entry, shows the box as checked.
		bodyHolder.checkBox.setChecked(!"false".equals(bodyList.get(position).get("isCheck")));
		bodyHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click flips the map's isCheck string so the state survives view recycling.
				// The entry must be present. No redraw is needed, since the box has already
				// toggled itself.
				if (bodyList.get(position).get("isCheck").equals("false")) {
					bodyList.get(position).put("isCheck", "true");
				}else {
					bodyList.get(position).put("isCheck", "false");
				}
			}
		});
		return convertView;
	}

	public View getHeaderView(final int position, View convertView, ViewGroup parent) {
		HeadHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.diankayuefen_item, parent, false);
			holder = new HeadHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (HeadHolder) convertView.getTag();
		}
		
		String dateBody = bodyList.get(position).get("createDate");
		SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1;
		try {
			d1 = dformat.parse(dateBody);//包含了年月日信息
			Calendar cd = Calendar.getInstance();
			cd.setTime(d1);
			
			// As in getHeaderId, a parse failure keeps the year from an earlier call, so the
			// header repeats that label.
			year = cd.get(Calendar.YEAR);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		holder.headTv.setText(year+"年");
		
		return convertView;
	}

	
	
	
	/**
	 * 对于每个item子条目的holder
	 */
	class BodyHolder {
		private TextView shiru;   			//驶入时间
		private TextView didian;			 		//地点
		private TextView carNo;  			//车牌号
		private TextView carMoney;  			//费用
		private CheckBox checkBox;  			//checkBox
		public BodyHolder(View view) {
			carNo = (TextView) view.findViewById(R.id.temporarypayment_item_carno);
			didian = (TextView) view.findViewById(R.id.temporarypayment_item_yanqi);
			shiru = (TextView) view.findViewById(R.id.temporarypayment_item_youxiaoqi);
			carMoney = (TextView) view.findViewById(R.id.temporarypayment_item_money);
			checkBox = (CheckBox) view.findViewById(R.id.temporarypayment_item_check);
		}
	}


	/**
	 * 对应于每个HeaderView
	 */
	class HeadHolder{
		private TextView headTv;
		
		public HeadHolder(View view){
			headTv=(TextView) view.findViewById(R.id.diankayuefen_item_text);
		}
	}
	
	
	

}
