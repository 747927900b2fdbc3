/*
 * Binds a list of option maps to rows showing a name and a check box, with one external click
 * listener on each row's container. The container is tagged with its position so the listener can
 * tell which row was clicked, and the check box mirrors the map's "isCheck" flag on every bind.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.util.List;
import java.util.Map;

public class NewZiTiDianAdapter  extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList = null;
	protected LayoutInflater layoutInflater = null;
	private View.OnClickListener onCheck;
	
	public NewZiTiDianAdapter(Context c, List<Map<String, Object>> list)
	{
		mContext = c;
		mList = list;
	}

	/**
	 * Call this before rows are created, because getView attaches this listener only when a row's
	 * holder is first built.
	 */
	public void setOnCheck(View.OnClickListener on){
		this.onCheck = on;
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
		TextView textview_name;
		CheckBox checkBox;
		RelativeLayout relativeLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.newzitidian_item_dialog, parent, false);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.textview_name = (TextView) convertView.findViewById(R.id.zitidian_item_text);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.zitidian_item);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relative);
			holder.relativeLayout.setOnClickListener(onCheck);
		}
		holder.textview_name.setText((String)mList.get(position).get("deliveryName"));
		// "isCheck" must hold a non-null Boolean, or the cast and unboxing throw.
		holder.checkBox.setChecked((Boolean) mList.get(position).get("isCheck"));
		
		holder.relativeLayout.setTag(position);
		convertView.setTag(holder);
		return convertView;
	}
}
