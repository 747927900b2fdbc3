/*
 * Shows one image per list row, a life-service icon loaded through Picasso and scaled with
 * `fit()`, with the `zhanweitu_banner` drawable while loading and on error. Row views are reused
 * through a `ViewHolder` kept in the view's tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrofen.ulifeshop.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShouYeShengHuoFuWuAdapter extends BaseAdapter{
	
	
	private Context mContext;
	private List<Map<String, String>> mList=new ArrayList<Map<String,String>>();
	
	
	public ShouYeShengHuoFuWuAdapter(Context context,List<Map<String, String>> list){
		mContext=context;
		mList=list;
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
		View view=null;
		if(convertView == null) {
			view=LayoutInflater.from(mContext).inflate(R.layout.shouyeshenghuofuwu_item, parent, false);
		}else {
			view = convertView;
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			//获取控件
			holder.imageview=(ImageView) view.findViewById(R.id.shenghuofuwu_item_image);
		}
		
		// The icon value may be missing, empty, or the literal text "null"; all three take the
		// fixed-URL branch below.
		String pic=mList.get(position).get("iconLife");
		// A null value is checked first, before any equals call.
		if(pic==null||pic.equals("")||pic.equals("null")) {
			// A fixed non-empty URL is passed in place of an empty path, which Picasso would
			// reject. The banner drawable then stays on show through the placeholder and error
			// settings.
			Picasso.with(mContext).load("http//产品非让没有轮播图还要展示一张默认图.com").placeholder(R.drawable.zhanweitu_banner).fit().error(R.drawable.zhanweitu_banner).into(holder.imageview);
		}else {
			 Picasso.with(mContext).load(pic).placeholder(R.drawable.zhanweitu_banner).fit().error(R.drawable.zhanweitu_banner).into(holder.imageview);
		}

		
		view.setTag(holder);
		return view;
	}
	
	
	class ViewHolder {		
		ImageView imageview;
	}

}
