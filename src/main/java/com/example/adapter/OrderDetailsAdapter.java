/*
 * Binds order line maps to simple rows: the name, the price with a ¥ prefix, the quantity with a ×
 * prefix, and a thumbnail loaded through ImageTool. A ViewHolder is built only when a row is
 * inflated, and it is read back from the tag when the list recycles a row.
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

public class OrderDetailsAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList = null;
	protected LayoutInflater layoutInflater = null;
	
	public OrderDetailsAdapter(Context c, List<Map<String, String>> list)
	{
		mContext = c;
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
	/**
	 * Holds the four child views, found once per inflated row.
	 */
	class ViewHolder{
		TextView textview_title;
		TextView textview_price;
		TextView textview_num;
		ImageView imageview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = layoutInflater.from(mContext).inflate(R.layout.orderdetails_item, null);
			holder = new ViewHolder();
			holder.textview_title = (TextView) convertView.findViewById(R.id.orderdetails_text_name_item);
			holder.textview_price = (TextView) convertView.findViewById(R.id.orderdetails_text_price_item);
			holder.textview_num = (TextView) convertView.findViewById(R.id.orderdetails_text_num_item);
			holder.imageview = (ImageView) convertView.findViewById(R.id.orderdetails_image_item);
			// Storing the holder lets the else branch recover a recycled row's child views without
			// calling findViewById again.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textview_title.setText(mList.get(position).get("name"));
		holder.textview_price.setText("¥"+mList.get(position).get("price"));
		holder.textview_num.setText("×"+mList.get(position).get("quantity"));
		// The "thumbnail" entry is passed to ImageTool as the URL, together with the target view
		// and R.drawable.zhanwei.
		String picUrl = mList.get(position).get("thumbnail");
		ImageTool.getPicassoPicture(mContext, picUrl, holder.imageview, R.drawable.zhanwei);
		return convertView;
	}

}
