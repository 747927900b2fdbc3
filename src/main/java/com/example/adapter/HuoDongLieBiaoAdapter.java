/*
 * Lists activities from string maps, with a name, a date, a status, an id and a cover image. The
 * status picks the label color, the button background and the button text. Pressing a row's button
 * opens WebviewActivity with the activity name and a link built from the base url, the activity
 * id, and the synCustid and houseId values read from MyApp.sharepreferences. Covers load through
 * ImageTool with zhanwei as the placeholder.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.example.app.MyApp;
import com.example.zilayout.WebviewActivity;
import com.cyrofen.ulifeshop.R;

import java.util.List;
import java.util.Map;

public class HuoDongLieBiaoAdapter extends BaseAdapter{

	private Context mContext;
	private List<Map<String, String>> mList;
	/**
	 * The base address that receives the query parameters. With id 7, custId 3 and houseId 9 the
	 * link becomes url?id=7&custId=3&houseId=9.
	 */
	private String url;
	protected LayoutInflater layoutInflater = null;
	
	public HuoDongLieBiaoAdapter(Context context,List<Map<String,String>> list,String url) {
		super();
		this.mContext = context;
		this.url = url;
		this.mList = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			// The row is inflated from the application context with no parent, so the layout
			// params of the row's root are not applied.
			convertView = LayoutInflater.from(MyApp.context).inflate(R.layout.huodongliebiao_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewZhuangTai = (TextView)convertView.findViewById(R.id.huodongliebiao_item_zhuangtai);
			viewHolder.textViewTime = (TextView)convertView.findViewById(R.id.huodongliebiao_item_time);
			viewHolder.textViewName = (TextView)convertView.findViewById(R.id.huodongliebiao_item_name);
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.huodongliebiao_item_image);
			viewHolder.button = (Button) convertView.findViewById(R.id.huodongleibiao_button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		String name = mList.get(position).get("name");
		viewHolder.textViewName.setText(name);
		
		String time = mList.get(position).get("date");
		viewHolder.textViewTime.setText("活动时间："+time);
		
		String status = mList.get(position).get("status");
		// Matching uses the exact status text. Any other status leaves the label and the button as
		// the previous row bound to this view left them.
		if (status.equals("活动报名中")) {
			viewHolder.textViewZhuangTai.setText("活动报名中");
			viewHolder.textViewZhuangTai.setTextColor(Color.parseColor("#2c9c29"));
			viewHolder.button.setBackgroundResource(R.drawable.huodongyuanjiaolv);
			viewHolder.button.setText("去报名");
		} else if (status.equals("活动进行中")) {
			viewHolder.textViewZhuangTai.setText("活动进行中");
			viewHolder.textViewZhuangTai.setTextColor(Color.parseColor("#ff9845"));
			viewHolder.button.setBackgroundResource(R.drawable.huodongyuanjiaocheng);
			viewHolder.button.setText("查看");
		} else if (status.equals("活动即将开始")) {
			viewHolder.textViewZhuangTai.setText("活动即将开始");
			viewHolder.textViewZhuangTai.setTextColor(Color.parseColor("#ff0000"));
			viewHolder.button.setBackgroundResource(R.drawable.huodongyuanjiaohong);
			viewHolder.button.setText("查看");
		} else if (status.equals("活动已结束")) {
			viewHolder.textViewZhuangTai.setText("活动已结束");
			viewHolder.textViewZhuangTai.setTextColor(Color.parseColor("#5582ba"));
			viewHolder.button.setBackgroundResource(R.drawable.huodongyuanjiaolan);
			viewHolder.button.setText("查看");
		}
		
		// The listener is set on every bind because it captures this row's position. A missing
		// synCustid or houseId is sent as an empty value.
		viewHolder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String huodongID = mList.get(position).get("id");
				String huodongName = mList.get(position).get("name");
				
				Intent intent = new Intent(mContext,WebviewActivity.class);
				intent.putExtra("name", huodongName);
				intent.putExtra("link", url+"?id="+huodongID+"&custId="+
						MyApp.sharepreferences.getString("synCustid", "")+
						"&houseId="+MyApp.sharepreferences.getString("houseId", ""));
				mContext.startActivity(intent);
				
			}
		});
		
		String cover = mList.get(position).get("cover");
        // The cover loads for every bind, including recycled views, with zhanwei shown until it
        // arrives.
        ImageTool.getPicassoPicture(mContext, cover, viewHolder.imageView, R.drawable.zhanwei);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView textViewZhuangTai,textViewTime,textViewName;
		ImageView imageView;
		Button button;
	}

}
