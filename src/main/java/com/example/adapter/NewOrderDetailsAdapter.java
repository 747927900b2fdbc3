/*
 * Binds each order line, a map of strings, into a recycled row showing name, price, quantity, a
 * spec text and a thumbnail, plus two buttons whose click listeners come from outside. The caller
 * sets both listeners, and then the list calls getView for each row. Each button is tagged with
 * its row position, so one shared listener can tell which row was clicked. Child views are reused
 * through a ViewHolder kept in the row's tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;

import java.util.List;
import java.util.Map;

public class NewOrderDetailsAdapter extends BaseAdapter{

	private Context mContext;
	private List<Map<String, String>> mList = null;
	protected LayoutInflater layoutInflater = null;
	private View.OnClickListener onTuiKuan;
	private View.OnClickListener onShouHou;
	
	public NewOrderDetailsAdapter(Context c, List<Map<String, String>> list)
	{
		mContext = c;
		mList = list;
	}
	/**
	 * Call this before rows are first inflated: getView attaches the listener only when a row's
	 * holder is created, so rows built earlier keep whatever listener was set at that time.
	 */
	public void setOnTuiKuan(View.OnClickListener on)
	{
		this.onTuiKuan = on;
	}
	/**
	 * The same timing rule as setOnTuiKuan applies to the second button's listener.
	 */
	public void setOnShouHou(View.OnClickListener on)
	{
		this.onShouHou = on;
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
	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder{
		TextView textview_title;
		TextView textview_price;
		TextView textview_num;
		TextView textViewGuiGe;
		TextView textViewZhuangTai;
		Button buttonTuiKuan;
		Button buttonShouHou;
		ImageView imageview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.neworderdetails_item, null,false);
		}
		// A recycled row carries its holder in the tag and a fresh row has none, so the holder is
		// built below and stored at the end of getView.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.textview_title = (TextView) convertView.findViewById(R.id.neworderdetails_relative_name);
			holder.textview_price = (TextView) convertView.findViewById(R.id.neworderdetails_relative_price);
			holder.textview_num = (TextView) convertView.findViewById(R.id.neworderdetails_relative_num);
			holder.textViewGuiGe = (TextView) convertView.findViewById(R.id.neworderdetails_relative_guige);
			holder.textViewZhuangTai = (TextView) convertView.findViewById(R.id.neworderdetails_relative2_zhuangtai);
			holder.buttonTuiKuan = (Button) convertView.findViewById(R.id.neworderdetails_relative2_tuikuan);
			holder.buttonShouHou = (Button) convertView.findViewById(R.id.neworderdetails_relative2_shenqingshouhou);
			holder.imageview = (ImageView) convertView.findViewById(R.id.neworderdetails_relative_image);
			
			holder.buttonTuiKuan.setOnClickListener(onTuiKuan);
			holder.buttonShouHou.setOnClickListener(onShouHou);
		}
		// Price and quantity get the ¥ and × prefixes; "fullName" must be non-null, because
		// indexOf is called on it below.
		holder.textview_title.setText(mList.get(position).get("name"));
		holder.textview_price.setText("¥"+mList.get(position).get("price"));
		holder.textview_num.setText("×"+mList.get(position).get("quantity"));
		String fullName = mList.get(position).get("fullName");
		// the spec part of the full name starts at the first '['
		int number = fullName.indexOf("[");
		// For example, "Shirt [Red, L]" gives "[Red, L]", while a name with no '[' is shown whole.
		if(number == -1){
			holder.textViewGuiGe.setText(fullName);
		}else{
			String guiGe = fullName.substring(number, fullName.length());
			holder.textViewGuiGe.setText(guiGe);
		}
		
		String orderStatus = mList.get(position).get("orderStatus");
		String paymentStatus = mList.get(position).get("paymentStatus");
		String shippingStatus = mList.get(position).get("shippingStatus");
		String isRefundsAppl = mList.get(position).get("isRefundsAppl");
		
		String picUrl = mList.get(position).get("thumbnail");
		ImageTool.getPicassoPicture(mContext, picUrl, holder.imageview, R.drawable.zhanwei);
		// The tags are Integer positions, reset on every bind so a recycled row reports its
		// current position to the click listeners.
		holder.buttonShouHou.setTag(position);
		holder.buttonTuiKuan.setTag(position);
		convertView.setTag(holder);
		return convertView;
	}
	/**
	 * Callback contract for the two row actions, each keyed by row position.
	 */
	public interface ModifyInterface{
        public void doShouHou(int position);
        public void doTuiKuan(int position);
	}

}
