/*
 * ListView adapter for the goods in an order being confirmed. For each map it shows the image, the
 * full name, a spec cut from that name, the price with "¥" and the quantity with "×". Row views
 * are recycled through a holder kept in the view's tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;

import java.util.List;
import java.util.Map;

/**
 * 确认订单的商品列表：商品图、名称、规格（全名中"["起的部分）、单价、数量
 */
public class ConfirmOrderAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;

	public ConfirmOrderAdapter(Context context, List<Map<String, String>> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_confirm_order, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_confirm_order_image);
			holder.textViewName = (TextView) convertView.findViewById(R.id.item_confirm_order_name);
			holder.textViewGuiGe = (TextView) convertView.findViewById(R.id.item_confirm_order_guige);
			holder.textViewPrice = (TextView) convertView.findViewById(R.id.item_confirm_order_price);
			holder.textViewNum = (TextView) convertView.findViewById(R.id.item_confirm_order_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All five fields are read from this row's map on every bind, so a recycled view is fully
		// overwritten.
		Map<String, String> map = mList.get(position);
		// The full name is shown as the product name, and its tail from the first "[" is shown
		// again as the spec.
		String fullName = map.get("fullName");
		holder.textViewName.setText(fullName);
		// 规格为全名中从"["开始的部分，没有则不显示
		if (fullName != null && fullName.contains("[")) {
			// For example, "Tea [500g, green]" gives the spec "[500g, green]". The first "["
			// starts the spec even if more brackets follow.
			holder.textViewGuiGe.setText(fullName.substring(fullName.indexOf("[")));
		} else {
			// The spec is cleared explicitly because a recycled view would otherwise keep the
			// previous row's spec.
			holder.textViewGuiGe.setText("");
		}
		// Price and quantity are appended as they are stored, with no number formatting.
		holder.textViewPrice.setText("¥" + map.get("price"));
		holder.textViewNum.setText("×" + map.get("quantity"));
		ImageTool.getPicassoPicture(mContext, map.get("image"), holder.imageView, R.drawable.zhanwei);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView textViewName;
		TextView textViewGuiGe;
		TextView textViewPrice;
		TextView textViewNum;
	}
}
