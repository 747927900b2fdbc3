/*
 * Shows neighbourhood posts as list rows, each with the board name wrapped in '#', the post text,
 * and the poster's photo loaded through Picasso with a fallback drawable. Row views are reused
 * through a `ViewHolder` kept in the view's tag.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShouYeLinLiAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Map<String, String>> mList=new ArrayList<Map<String,String>>();
	ImageTool image=new ImageTool();
	
	public ShouYeLinLiAdapter(Context context,List<Map<String, String>> list){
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
			view=LayoutInflater.from(mContext).inflate(R.layout.shouyelinli_item, parent, false);
		}else {
			view = convertView;
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			//获取控件
			holder.textview_title=(TextView) view.findViewById(R.id.shouyelinli_item_title);
			holder.textview_content=(TextView) view.findViewById(R.id.shouyelinli_item_content);
			holder.imageview=(ImageView) view.findViewById(R.id.shouyelinli_item_image);
		}
		
		// A board name of "abc" displays as "#abc#".
		holder.textview_title.setText("#"+mList.get(position).get("boardName")+"#");
		String txt=mList.get(position).get("postsContent");
		// This compares against the four-letter text "null", not a Java null, and shows "[图片]" in
		// its place. A missing key would make `txt` null and throw here.
		if(txt.equals("null")) {
			holder.textview_content.setText("[图片]");
		}else {
			holder.textview_content.setText(txt);
		}
		String image=mList.get(position).get("userPhoto");
		// An empty photo value is swapped for a fixed non-empty URL, because Picasso throws on an
		// empty path; the placeholder and error drawables cover the failed load.
		if(image.equals("")) {
			image="http://后台没有传图片.com";
		}
		Picasso.with(mContext).load(image).placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei).into(holder.imageview);		
		view.setTag(holder);
		return view;
	}
	
	
	class ViewHolder {		
		TextView textview_title;
		TextView textview_content;
		ImageView imageview;

	}

}
