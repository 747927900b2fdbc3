/*
 * Binds property-service shortcuts to list rows, each with a name and a navigation icon loaded
 * through Picasso, using the `zhanwei` drawable while loading and on error. Row views are reused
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

public class ShouYeWuYeFuWuAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Map<String, String>> mList=new ArrayList<Map<String,String>>();
	ImageTool image=new ImageTool();
	
	public ShouYeWuYeFuWuAdapter(Context context,List<Map<String, String>> list){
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
			view=LayoutInflater.from(mContext).inflate(R.layout.shouyewuyefuwu_item, parent, false);
		}else {
			view = convertView;
		}
		// A new view has no tag, so its holder is built once; a recycled view brings back the
		// holder stored at the end of this method.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			//获取控件
			holder.textview_title=(TextView) view.findViewById(R.id.shouye_qidai_text1);
			holder.imageview=(ImageView) view.findViewById(R.id.shouye_qidai_image1);
		}
		holder.textview_title.setText(mList.get(position).get("name"));
		// Picasso accepts a null URL here and shows the placeholder, but an empty string would
		// throw.
		Picasso.with(mContext).load(mList.get(position).get("iconNavigation")).placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei).into(holder.imageview);		
		view.setTag(holder);
		return view;
	}
	
	
	class ViewHolder {		
		TextView textview_title;
		ImageView imageview;
	}

}
