/*
 * Binds house-entry maps to rows showing a community, an identity label, a building-unit-room
 * text, an expiry text, a check box, and either a marker image or a button chosen by "isDefault".
 * Two external listeners are attached to the check box and the button when a row's holder is
 * created. Both views are tagged with the row position on every bind, so the listeners can tell
 * which entry was touched.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherHousesAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private View.OnClickListener onCheck;
	private View.OnClickListener onMoRen;
	
	public OtherHousesAdapter(Context context,List<Map<String, String>> list){
		mContext = context;
		mList = list;
	}
	
	/**
	 * Both setters must run before rows are first inflated, because listeners are attached only
	 * when a row's holder is built.
	 */
	public void setOnCheck(View.OnClickListener onCheck)
	{
		this.onCheck = onCheck;
	}
	public void setOnMoRen(View.OnClickListener onMoRen)
	{
		this.onMoRen = onMoRen;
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
		TextView tvSheQu;
		TextView tvCard;
		TextView tvMenPai;
		TextView tvTime;
		CheckBox chexBox;
		Button button;
		ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.otherhouses_item, parent,false);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.tvSheQu = (TextView)convertView.findViewById(R.id.otherhouses_item_shequ);
			holder.tvCard = (TextView)convertView.findViewById(R.id.otherhouses_item_card);
			holder.tvMenPai = (TextView)convertView.findViewById(R.id.otherhouses_item_men);
			holder.tvTime = (TextView)convertView.findViewById(R.id.otherhouses_item_time);
			holder.chexBox = (CheckBox)convertView.findViewById(R.id.otherhouses_item_check);
			holder.button = (Button)convertView.findViewById(R.id.otherhouses_item_button);
			holder.imageView = (ImageView)convertView.findViewById(R.id.otherhouses_item_moren);
			holder.chexBox.setOnClickListener(onCheck);
			holder.button.setOnClickListener(onMoRen);
		} 
		holder.tvSheQu.setText(mList.get(position).get("communityName"));
		// "check" and "isDefault" must be non-null. A "true" check ticks the box once and is reset
		// to "false" in the map, so a later redraw of that row, for example after scrolling, shows
		// it unticked unless the map is set again.
		if(mList.get(position).get("check").equals("true")){
			holder.chexBox.setChecked(true);
			mList.get(position).put("check", "false");
		}else{
			holder.chexBox.setChecked(false);
		}
		// For each row, exactly one of the marker image and the button is visible.
		if(mList.get(position).get("isDefault").equals("true")){
			holder.imageView.setVisibility(View.VISIBLE);
			holder.button.setVisibility(View.GONE);
		}else{
			holder.imageView.setVisibility(View.GONE);
			holder.button.setVisibility(View.VISIBLE);
		}
		
		// For example, buildingNo "3", unitNo "2" and roomNo "401" give "3号楼2单元401".
		String men = mList.get(position).get("buildingNo")+"号楼"
				+mList.get(position).get("unitNo")+"单元"
				+mList.get(position).get("roomNo");
		holder.tvMenPai.setText(men);
		// "identity" must be non-null. Each known code maps to a fixed label, and an unknown code
		// sets no text, so the view keeps whatever a recycled row held.
		String identity = mList.get(position).get("identity");
		if(identity.equals("owner")){
			holder.tvCard.setText("业主");
		}else if(identity.equals("family")){
			holder.tvCard.setText("家人");
		}else if(identity.equals("friend")){
			holder.tvCard.setText("朋友");
		}else if(identity.equals("renter")){
			holder.tvCard.setText("租客");
		}else if(identity.equals("renovation")){
			holder.tvCard.setText("装修负责人");
		}else if(identity.equals("nanny")){
			holder.tvCard.setText("保姆");
		}else if(identity.equals("driver")){
			holder.tvCard.setText("司机");
		}else if(identity.equals("property")){
			holder.tvCard.setText("物业人员");
		}else if(identity.equals("systemHouse")){
			holder.tvCard.setText("系统房产");
		}
		// an end date in 2099 marks a permanent entry
		String time = mList.get(position).get("endDate");
		// "endDate" must be non-null. Unless it contains "2099" anywhere, it must be at least ten
		// characters long; the first ten are shown, which for a yyyy-MM-dd value is the date part.
		if(time.contains("2099")){
			holder.tvTime.setText("永久有效");
		}else{
			String time2 = time.substring(0, 10);
			holder.tvTime.setText(time2);
		}
		holder.chexBox.setTag(position);
		holder.button.setTag(position);
		convertView.setTag(holder);
		return convertView;
	}
}
