/*
 * Lists payment records from maps of strings, one row per order. Each row shows an address built
 * from the community, building, unit and room, the order number, the payment time, a
 * payment-method label and the amount paid. The holder is created with the inflated row, stored as
 * its tag and read back when the row is recycled.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class JiaofeijiluAdapter extends BaseAdapter{
	protected LayoutInflater layoutInflater= null;
	private List<Map<String, String>> mList;
	private Context mContext;
	
	public JiaofeijiluAdapter(Context mContext,List<Map<String, String>> mList){
		this.mContext = mContext;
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
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jiaofeijilu_item, null);
			holder = new ViewHolder();
			holder.textViewSheQu = (TextView) convertView.findViewById(R.id.jiaofeijilu_item_shequ);
			holder.textViewSn = (TextView) convertView.findViewById(R.id.jiaofeijilu_item_dingdan);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.jiaofeijilu_item_time);
			holder.textViewType = (TextView) convertView.findViewById(R.id.jiaofeijilu_item_fangshi);
			holder.textViewMoney = (TextView) convertView.findViewById(R.id.jiaofeijilu_item_money);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		String shequ = mList.get(position).get("communityName");
		String buildingNo = mList.get(position).get("buildingNo");
		String unitNo = mList.get(position).get("unitNo");
		String roomNo = mList.get(position).get("roomNo");
		// The parts are joined with fixed labels between building, unit and room, so a missing
		// part appears as the text "null".
		holder.textViewSheQu.setText(shequ+buildingNo+"号楼"+unitNo+"单元"+roomNo);
		String dingdan = mList.get(position).get("sn");
		holder.textViewSn.setText("订单编号："+dingdan);
		String time = mList.get(position).get("paymentDate");
		holder.textViewTime.setText("缴费时间："+time);
		// Any plugin id other than the two matched ones falls to the points-deduction label, and a
		// null id throws on equals.
		String type = mList.get(position).get("paymentPluginId");
		//微信－wechatPayPlugin  支付宝－alipayDirectPlugin
		if(type.equals("wechatPayPlugin")){
			holder.textViewType.setText("支付方式：微信");
		}else if(type.equals("alipayDirectPlugin")){
			holder.textViewType.setText("支付方式：支付宝");
		}else{
			holder.textViewType.setText("支付方式：积分抵扣");
		}
		String money = mList.get(position).get("amountPaid");
		BigDecimal moneyb = new BigDecimal(money);
		String moneyStr = null;
		// compareTo ignores scale, so "0.00" and "0" both show as 0, while other amounts keep
		// their scale, so "12.50" stays "12.50". A text that is not a number makes the BigDecimal
		// constructor throw NumberFormatException.
		if(moneyb.compareTo(BigDecimal.ZERO) == 0){
			moneyStr = 0+"";
		}else{
			moneyStr = moneyb.toString();
		}
		holder.textViewMoney.setText("¥ "+moneyStr);
		return convertView;
	}

	class ViewHolder{
		TextView textViewSheQu;
		TextView textViewSn;
		TextView textViewTime;
		TextView textViewType;
		TextView textViewMoney;
	}
	
}
