/*
 * Binds product maps to rows in which "fullName" supplies both the title and a spec text taken
 * from its first '[' onward. Each row also shows the price, the quantity and an image from the
 * "image" entry. Rows are recycled through a ViewHolder that is created at inflation and otherwise
 * read back from the tag.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderShopAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList = new ArrayList<Map<String,Object>>();
	
	public OrderShopAdapter(Context c, List<Map<String, Object>> list)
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
	class ViewHolder{
		TextView textview_title;
		TextView textview_guige;
		TextView textview_price;
		TextView textview_num;
		ImageView imageview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.orderlist_item, null);
			holder = new ViewHolder();
			holder.textview_title = (TextView) convertView.findViewById(R.id.orderlist_text_name_item);
			holder.textview_guige = (TextView) convertView.findViewById(R.id.orderlist_text_guige_item);
			holder.textview_price = (TextView) convertView.findViewById(R.id.orderlist_text_price_item);
			holder.textview_num = (TextView) convertView.findViewById(R.id.orderlist_text_num_item);
			holder.imageview = (ImageView) convertView.findViewById(R.id.orderlist_image_item);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// "fullName" must be a non-null String. For example, "Tea [500g]" yields the spec
		// "[500g]"; without a '[' the spec is cleared to "", so a recycled row does not show the
		// previous row's spec.
		String guiGe = (String) mList.get(position).get("fullName");
		if(guiGe.contains("[")){
			String string = guiGe.substring(guiGe.indexOf("["), guiGe.length());
			holder.textview_guige.setText(string);
		}else{
			holder.textview_guige.setText("");
		}
		// The title shows the full name with the spec included, unlike the spec text above, which
		// is only the bracketed tail.
		holder.textview_title.setText((String) mList.get(position).get("fullName"));
		// Price and quantity are Objects joined to the prefixes by string concatenation, so each
		// is shown in its string form.
		holder.textview_price.setText("¥"+mList.get(position).get("price"));
		holder.textview_num.setText("×"+mList.get(position).get("quantity"));
		String picUrl = (String) mList.get(position).get("image");
		ImageTool.getPicassoPicture(mContext, picUrl, holder.imageview, R.drawable.zhanwei);
		return convertView;
	}

}
