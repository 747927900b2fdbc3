/*
 * Binds each shipment record to a row showing the carrier and tracking number, a text taken from a
 * second list, and a horizontal strip of item images. getView reuses the row's ViewHolder through
 * the view tag and stores it in the shared holder field. It then builds the image list from the
 * shipment's items and calls horizontal_layout, which reads that same field to size the grid. The
 * two lists are matched by position, so wuLiuList needs an entry for every shipment.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.view.MyGridView;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WuLiuXuanZeAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Map<String, Object>> mList;
	private List<String> wuLiuList;
	/**
	 * Holder of the row most recently bound by getView; horizontal_layout works on it, so it only
	 * refers to the right row straight after getView assigns it.
	 */
	ViewHolder holder;
	private Activity activity;
	
	
	protected LayoutInflater layoutInflater = null;
	public WuLiuXuanZeAdapter(Context context, List<Map<String, Object>> list, List<String> wuLiuList, Activity activity){
		this.mContext = context;
		this.mList = list;
		this.wuLiuList = wuLiuList;
		this.activity = activity;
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
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(R.layout.wuliuxuanze_item, null, false);
		}
		holder = (ViewHolder) contentView.getTag();
		if (null == holder) {
			holder = new ViewHolder();
			holder.textViewGongSi = (TextView) contentView.findViewById(R.id.wuliuxuanze_item_name);//物流公司
			holder.textViewWuLiu = (TextView) contentView.findViewById(R.id.wuliuxuanze_item_wuliu);//物流
			holder.gridView = (MyGridView) contentView.findViewById(R.id.wuliuxuanze_item_gridview);//GridView
		}
		String billNum = (String) mList.get(position).get("deliveryCorp");
		String gongSi = (String) mList.get(position).get("trackingNo");
		String gongSiId = (String) mList.get(position).get("deliveryCorpCode");
	    // Shows the deliveryCorp value, two tabs, then the trackingNo value.
	    holder.textViewGongSi.setText(billNum+"\t\t"+gongSi);//物流公司
		holder.textViewWuLiu.setText(wuLiuList.get(position));//物流
		if(null!=holder.gridView){
			//获取gridview布局的数据
			List<Map<String, Object>> array = (List<Map<String, Object>>) mList.get(position).get("shippingItem");
			List<String> images = new ArrayList<String>();
			// Each entry of shippingItem adds its image value, so a shipment with three items
			// yields a three-column grid; if shippingItem is absent, array is null and the size
			// call throws.
			for(int i=0; i<array.size(); i++){
				images.add((String) array.get(i).get("image"));
			}
			OrderAdapter adapter = new OrderAdapter(images, mContext);
			holder.gridView.setAdapter(adapter);
			this.horizontal_layout(images);
		}
		contentView.setTag(holder);
		return contentView;
	}
	
	public void horizontal_layout(List<String> images){
		int pictureNum = images.size();
		DisplayMetrics metrics = new DisplayMetrics(); 
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);  //获得屏幕的参数 
		float  density = metrics.density;            //获取屏幕比例
		int columnWidth = 60;						//每列宽度
		int spaceWidth = 20;                        //控件之间的距离
		// Columns scale with density but the gaps do not: with density 2 and 3 images this is
		// 3*60*2 + 20*2 + 35 = 435 px, and with no images it comes to 15.
		int layoutWidth = (int) (pictureNum*columnWidth*density+spaceWidth*(pictureNum-1))+35;   //布局控件总宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.gridView.setLayoutParams(params);
		// The column uses the same 60 dp width that the width sum above allows per column.
		holder.gridView.setColumnWidth((int) (columnWidth*density));
		holder.gridView.setHorizontalSpacing(spaceWidth);
		// NO_STRETCH keeps each column at the set width instead of spreading the columns over the
		// grid.
		holder.gridView.setStretchMode(GridView.NO_STRETCH);
		holder.gridView.setNumColumns(pictureNum);
	}
	
	class ViewHolder{
		TextView textViewGongSi;//公司
		TextView textViewWuLiu;//物流信息
		MyGridView gridView;//图片
	}
	
}
