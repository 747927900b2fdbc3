/*
 * Shows fee types as an icon and a name taken from maps of strings, with the holder kept in the
 * view's tag and reused across binds.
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

public class JiaofeiAdapter extends BaseAdapter{
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private Context mContext;
	
	public JiaofeiAdapter(Context mContext,List<Map<String, String>> mList) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jiaofei_item,parent, false);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.jiaofei_item_image);
			holder.textView = (TextView) convertView.findViewById(R.id.jiaofei_item_text);
		}
		String thin = mList.get(position).get("name");
		holder.textView.setText(thin);
		String icon = mList.get(position).get("icon");
		// An empty "icon" skips the load, so a recycled row keeps the previous row's picture; any
		// other value goes to ImageTool with the placeholder drawable. The value must not be null,
		// because equals is called on it.
		if(!icon.equals("")){
			ImageTool.getPicassoPicture(mContext, icon, holder.imageview, R.drawable.zhanwei);
		}
		convertView.setTag(holder);
		return convertView;
	}
	class ViewHolder{
		ImageView imageview;
		TextView textView;
	}
}
