/*
 * Lists products with name, quantity, image and a checkbox whose state comes from each map's Check
 * entry. One click listener, supplied through setOnCheckBox, is shared by the checkboxes. Each
 * bind tags the checkbox with its row position so that listener can tell which product was
 * clicked.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;

import java.util.List;
import java.util.Map;

public class XuanZeLieBiaoAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Map<String, String>> mList;
	private View.OnClickListener onCheckBox;
	
	protected LayoutInflater layoutInflater = null;
	public XuanZeLieBiaoAdapter(Context context, List<Map<String, String>> list){
		this.mContext = context;
		this.mList = list;
	}
	
	/**
	 * Only rows whose holder is created after this call get the listener, so set it before the
	 * list is first shown.
	 */
	public void setOnCheckBox(View.OnClickListener onCheckBox){
		this.onCheckBox = onCheckBox;
	}
	
	/**
	 * 为CheckBox的选择触发的事件，进行选中与非选中
	 */
	public interface ModifyInterface{
		public void doCheckBox(int position);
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
			contentView = LayoutInflater.from(mContext).inflate(R.layout.xuanzeliebiao_item, null, false);
		}
		ViewHolder holder = (ViewHolder) contentView.getTag();
		if (null == holder) {
			holder = new ViewHolder();
			holder.textview_title = (TextView) contentView.findViewById(R.id.zuanzeliebiao_relative_name);
			holder.textview_num = (TextView) contentView.findViewById(R.id.zuanzeliebiao_relative_num);
			holder.imageview = (ImageView) contentView.findViewById(R.id.zuanzeliebiao_relative_image);
			holder.checkBox = (CheckBox) contentView.findViewById(R.id.zuanzeliebiao_item_check);
			holder.checkBox.setOnClickListener(onCheckBox);
		}
		holder.textview_title.setText(mList.get(position).get("productFullName"));//商品名称
		// A quantity of "3" displays as ×3.
		holder.textview_num.setText("×"+mList.get(position).get("quantity"));//数量
		// Both branches are needed because a reused row keeps the previous item's check state;
		// every map must hold a Check value, and only the exact string "true" checks the box.
		if(mList.get(position).get("Check").equals("true")){//选中标记
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
	    String url = mList.get(position).get("image");
	    ImageTool.getPicassoPicture(mContext, url, holder.imageview, R.drawable.zhanwei);//显示图片
		holder.checkBox.setTag(position);//CheckBox不设置值，点击时就不知道点的是哪一个，就找不到元素的位置
		contentView.setTag(holder);
		return contentView;
	}
	
	class ViewHolder{
		TextView textview_title;//商品名称
		TextView textview_num;//数量
		ImageView imageview;
		CheckBox checkBox;
	}
	
}
