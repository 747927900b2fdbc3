/*
 * Renders notification maps as rows with a title, content, either an image or an alternate layout,
 * and a date split into two texts. The photoUrl decides whether the image or the alternate layout
 * is visible. The date string is cut at fixed character offsets into a short text and a leading
 * part.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationListAdapter extends BaseAdapter {

	private List<Map<String, String>> mList = new ArrayList<Map<String,String>>();
	private Context mContext;
	
	public NotificationListAdapter(Context context,List<Map<String, String>> list)
	{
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
	class ViewHolder{
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
		TextView tvTimeYear;
		ImageView imageTu;
		RelativeLayout relativeLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row, caches its child views in a new holder and stores that holder as the
		// row's tag.
		if (convertView == null || convertView.getTag() != null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.notificationlist_item, parent,false);
			holder = new ViewHolder();
			holder.tvTime = (TextView)convertView.findViewById(R.id.notificationlist_item_time);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.notificationlist_item_title);
			holder.tvTimeYear = (TextView)convertView.findViewById(R.id.notificationlist_item_timeyear);
			holder.tvContent = (TextView)convertView.findViewById(R.id.notificationlist_item_content);
			holder.imageTu = (ImageView)convertView.findViewById(R.id.notificationlist_item_image);
			holder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.notificationlist_item_relative);
			convertView.setTag(holder);
		} 
		holder.tvTitle.setText(mList.get(position).get("title"));
		holder.tvContent.setText(mList.get(position).get("content"));
		
		String url = mList.get(position).get("photoUrl");
		// "photoUrl" must be non-null. An empty string hides the image and shows the alternate
		// layout. A value containing "http" anywhere is loaded through ImageTool, and any other
		// non-empty value shows the zhanwei drawable directly.
		if(url.equals("")){
			holder.imageTu.setVisibility(View.GONE);
			holder.relativeLayout.setVisibility(View.VISIBLE);
		}else{
			holder.imageTu.setVisibility(View.VISIBLE);
			holder.relativeLayout.setVisibility(View.GONE);
			if(url.indexOf("http") != -1){
				ImageTool.getNewPicassoPicture(mContext, url, holder.imageTu, R.drawable.zhanwei);
			}else{
				holder.imageTu.setImageResource(R.drawable.zhanwei);
			}
		}
		String time = mList.get(position).get("date");
		// Drops the last three characters, then the first five, removes 日 and turns 月 into '-';
		// "date" must be at least eight characters long for both substrings to succeed.
		String time2 = time.substring(0, time.length() - 3).substring(5).replace("日", "").replace("月", "-");
		holder.tvTime.setText(time2);
		
		String timeYear = mList.get(position).get("date");
		// Keeps all but the last nine characters of the same "date" value, so that value must be
		// at least nine characters long.
		String time3 = timeYear.substring(0, timeYear.length() - 9);
		holder.tvTimeYear.setText(time3);
		return convertView;
	}
}
