/*
 * Draws a vertical timeline of logistics events from the caller's maps, one row per event with its
 * desc text and a time. The row's position decides the decoration: the first row hides its upper
 * connector and uses one dot drawable, while later rows show the upper connector with another. The
 * last row drops its lower connector. A recycled view brings its holder back through the tag set
 * at the end of getView.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @说明  物流详情 Adapter
 *
 */
public class WuLiuXiangQingAdapter extends BaseAdapter{
	private Context mContext;
	private List<Map<String, String>> mList;
	protected LayoutInflater layoutInflater = null;

	public WuLiuXiangQingAdapter(Context context,List<Map<String, String>> mList) {
		mContext = context;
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
		
	if (convertView == null) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.wuliuxiangqing_item, null,false);
	}
	ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.textviewWuLiu = (TextView) convertView.findViewById(R.id.title);
			holder.textviewTime = (TextView) convertView.findViewById(R.id.time);
			holder.viewTop = convertView.findViewById(R.id.view_0);
			holder.viewBottom = convertView.findViewById(R.id.view_2);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
		}
			// Each branch sets the visibility of every decorated view, since a recycled row keeps
			// the state of the row it showed before. A one-row list takes this branch and keeps
			// its lower connector.
			if(position == 0){
				holder.viewTop.setVisibility(View.INVISIBLE);
				holder.viewBottom.setVisibility(View.VISIBLE);
				holder.imageView.setBackgroundResource(R.drawable.xiaoyuandian_cheng);
			}else{
				if (position == mList.size() - 1) {
					holder.viewBottom.setVisibility(View.GONE);
					System.out.println("position" + position + "mList" + mList.size());
				}else {
					System.out.println("position" +position +"mList"+ mList.size());
					holder.viewBottom.setVisibility(View.VISIBLE);
				}
				holder.viewTop.setVisibility(View.VISIBLE);
				holder.imageView.setBackgroundResource(R.drawable.xiaoyuandian_hui);
			}
			holder.textviewWuLiu.setText(mList.get(position).get("desc"));
			String strTime = mList.get(position).get("time");
		// time holds seconds. The value "0" hides the time text, and any other value must parse as
		// a long.
		if (strTime.equals("0")) {
			holder.textviewTime.setVisibility(View.GONE);
		}else {
			holder.textviewTime.setVisibility(View.VISIBLE);
				// Seconds are scaled to milliseconds, so "90" becomes 90000, which is then
				// formatted in the device's default time zone.
				long mTime = Long.valueOf(strTime) * 1000L;
				Date d = new Date(mTime);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time  = sdf.format(d);
				holder.textviewTime.setText(time);
		}
		convertView.setTag(holder);
		return convertView;
	}
	class ViewHolder{
		TextView textviewWuLiu;			//物流信息
		TextView textviewTime;				//物流时间
		View viewTop;							//上视图
		View viewBottom;						//下视图
		ImageView imageView;					//小圆点
	}
	
	

}
