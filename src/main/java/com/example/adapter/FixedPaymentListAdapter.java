/*
 * Shows payment records in a sticky-header list, where each row lists the car, the extension
 * months, the valid-until date, the payment time and the amount from a string map. The rows are
 * grouped under year headers parsed from createDate, and the header id and the header text use the
 * same parse. The public isCheck flag shows or hides every row's checkbox. Each row's selection is
 * stored as "true" or "false" under the isCheck key of its own map, so a selection survives view
 * recycling. setBodyList must run before the list asks for a count.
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

public class FixedPaymentListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context context;
	/**
	 * Setting this alone does not redraw the list, so a notifyDataSetChanged call must follow for
	 * the checkboxes to appear or disappear.
	 */
	public boolean isCheck = false;
	private List<Map<String,String>> bodyList;

	public FixedPaymentListAdapter(Context context) {
		this.context = context;
	}

	public void setBodyList(List<Map<String, String>> bodyList) {

		this.bodyList = bodyList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return bodyList.size();
	}

	@Override
	public Object getItem(int position) {

		return bodyList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BodyHolder bodyHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fixedpayment_item, parent,false);
			bodyHolder = new BodyHolder(convertView);
			convertView.setTag(bodyHolder);
		} else {
			bodyHolder = (BodyHolder) convertView.getTag();
		}

		String carNo = bodyList.get(position).get("carno");
		bodyHolder.carNo.setText("车牌号: "+carNo);
		String months = bodyList.get(position).get("months");
		bodyHolder.yanShi.setText("延期时长: "+months+"个月");
		String payEndDate = bodyList.get(position).get("payEndDate");
		bodyHolder.youXiao.setText("有效期至: "+payEndDate);
		String jiaoFei = bodyList.get(position).get("createDate");
		bodyHolder.jiaoFei.setText("缴费时间: "+jiaoFei);
		String accounts = bodyList.get(position).get("accounts");
		bodyHolder.carMoney.setText("¥: "+accounts);

		// The checkbox is checked only when the map holds exactly "true". A missing key reads as
		// unchecked.
		bodyHolder.checkBox.setChecked("true".equals(bodyList.get(position).get("isCheck")));
		if (isCheck) {
			bodyHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			bodyHolder.checkBox.setVisibility(View.GONE);
		}

		// A new listener is set on every bind because the recycled view now belongs to a different
		// position. A click turns "false" into "true", and any other value into "false".
		bodyHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (bodyList.get(position).get("isCheck").equals("false")) {
					bodyList.get(position).put("isCheck", "true");
				} else {
					bodyList.get(position).put("isCheck", "false");
				}
			}
		});
		return convertView;
	}

	/**
	 * mon holds the last year computed by getHeaderId, and year holds the last year shown by
	 * getHeaderView.
	 */
	long mon;
	int month;
	int year;


	@Override
	public long getHeaderId(int position) {

		// The id is the year of createDate in the yyyy-MM-dd HH:mm:ss pattern, so consecutive rows
		// from the same year share one header. If parsing fails, the value left in mon from the
		// previous call is returned, which is 0 before any call succeeds.
		String createDate = bodyList.get(position).get("createDate");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(createDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			mon = calendar.get(Calendar.YEAR);

		} catch (ParseException e) {

			e.printStackTrace();
		}
		return mon;
	}


	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeadHolder hh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.diankayuefen_item, parent,false);
			hh = new HeadHolder(convertView);
			convertView.setTag(hh);
		} else {
			hh = (HeadHolder) convertView.getTag();
		}
		String createDate = bodyList.get(position).get("createDate");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(createDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			year = calendar.get(Calendar.YEAR);
			
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		// If parsing fails, the header shows the year left from the previous successful call.
		hh.headTv.setText(year+"年");
		return convertView;
	}

	class BodyHolder {

		private TextView carNo,yanShi,youXiao,jiaoFei,carMoney;
		private CheckBox checkBox;

		public BodyHolder(View convertView) {

			carNo  = (TextView) convertView.findViewById(R.id.fixedpayment_item_carno);
			yanShi = (TextView) convertView.findViewById(R.id.fixedpayment_item_yanqi);
			youXiao= (TextView) convertView.findViewById(R.id.fixedpayment_item_youxiaoqi);
			jiaoFei= (TextView) convertView.findViewById(R.id.fixedpayment_item_jiaofei);
			carMoney=(TextView) convertView.findViewById(R.id.fixedpayment_item_money);
			checkBox=(CheckBox) convertView.findViewById(R.id.fixedpayment_item_check);
		}
	}

	class HeadHolder {

		private TextView headTv;

		public HeadHolder(View convertView) {
			headTv = (TextView)convertView.findViewById(R.id.diankayuefen_item_text);
		}
	}

}
