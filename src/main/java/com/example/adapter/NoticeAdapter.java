/*
 * Renders notice maps as rows with a title, content, date, an icon loaded by URL, a count badge
 * and a divider. Views are recycled through a ViewHolder stored in the row tag. The visibility of
 * the badge and the divider is set on every bind, so a recycled row does not keep the previous
 * row's state.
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

public class NoticeAdapter extends BaseAdapter {
	private List<Map<String, String>> mList = new ArrayList<Map<String,String>>();
	private Context mContext;
	
	public NoticeAdapter(Context context,List<Map<String, String>> list)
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
		TextView tvNum;
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
		ImageView imageTuBiao;
		View view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.notice_item, parent,false);
		}
		// A fresh row has no tag yet; the holder built below is stored only at the end of getView.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.tvNum = (TextView)convertView.findViewById(R.id.notice_item_num);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.notice_item_title);
			holder.tvTime = (TextView)convertView.findViewById(R.id.notice_item_time);
			holder.tvContent = (TextView)convertView.findViewById(R.id.notice_item_content);
			holder.imageTuBiao = (ImageView)convertView.findViewById(R.id.notice_item_image);
			holder.view = (View)convertView.findViewById(R.id.notice_item_view);
		}
		holder.tvTitle.setText(mList.get(position).get("name"));
		holder.tvContent.setText(mList.get(position).get("content"));
		holder.tvTime.setText(mList.get(position).get("date"));
		
		String url = mList.get(position).get("photoUrl");
		ImageTool.getNewPicassoPicture(mContext, url, holder.imageTuBiao, R.drawable.zhanwei);
		
		// "count" must parse as an int; a null or non-numeric value throws NumberFormatException.
		int count = Integer.valueOf(mList.get(position).get("count"));
		// A count of 0 hides the badge, 1 to 9 shows the digit (7 gives "7"), and larger values
		// show an ellipsis. A negative count falls into the second branch and is shown as written,
		// for example "-1".
		if(count == 0){
			holder.tvNum.setVisibility(View.GONE);
		}else if(count <= 9){
			holder.tvNum.setVisibility(View.VISIBLE);
			holder.tvNum.setText(""+count);
		}else{
			holder.tvNum.setVisibility(View.VISIBLE);
			holder.tvNum.setText("…");
		}
		
		// no divider under the last item
		if(position == mList.size() - 1){
			holder.view.setVisibility(View.GONE);
		}else{
			// Set explicitly because a recycled view may have been the last row before.
			holder.view.setVisibility(View.VISIBLE);
		}
		convertView.setTag(holder);
		return convertView;
	}
}
