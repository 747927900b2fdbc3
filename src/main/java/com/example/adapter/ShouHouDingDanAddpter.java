/*
 * Turns after-sale order rows into list items, each holding a product title, unit price, quantity,
 * amount paid, a status line and a detail button. Each row is a map that `getView` reads by key.
 * Rows are cached in a `ViewHolder` kept as the view's tag, so recycled views skip the
 * `findViewById` lookups. A single click listener, supplied through `setDoXiangQIng`, serves every
 * detail button; it finds the clicked row through the position stored as that button's tag.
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

public class ShouHouDingDanAddpter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * The caller's list is held as given, so a caller that changes it must also call
	 * `notifyDataSetChanged` to keep `getCount` in step.
	 */
	private List<Map<String, Object>> mList;
	protected LayoutInflater layoutInflater = null;
	private ModifyInterface modifyInterface;
	private View.OnClickListener onDoXiangQIng;

	public ShouHouDingDanAddpter(Context context, List<Map<String, Object>> list) {
		this.mContext = context;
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
	
	
	//监听事件传递的接口
	public interface ModifyInterface {
		public void doXiangQing(int position);
	}

	/**
	 * Call this before the list first draws rows: the listener is attached only when a holder is
	 * created, so views built before the call keep no listener.
	 */
	public void setDoXiangQIng(View.OnClickListener onDoXiangQIng) {
		this.onDoXiangQIng = onDoXiangQIng;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		if(convertView == null) {
			// Inflated with a null parent, so the item layout's root layout parameters are not
			// applied here.
			view=LayoutInflater.from(mContext).inflate(R.layout.shouhoudingdan_item, null, false);
		}else {
			view = convertView;
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			//获取控件
			holder.title=(TextView) view.findViewById(R.id.shouhoudingdan_item_mingcheng);
			holder.danjian=(TextView) view.findViewById(R.id.shouhoudingdan_item_danjia);
			holder.shifu=(TextView) view.findViewById(R.id.shouhoudingdan_item_shifu);
			holder.zongliang=(TextView) view.findViewById(R.id.shouhoudingdan_item_shuliang);
			holder.zhuangtai=(TextView) view.findViewById(R.id.shouhoudingdan_item_text);
			holder.xiangqing_button=(Button) view.findViewById(R.id.shouhoudingdan_item_relative4_xiangqing);
			holder.image=(ImageView) view.findViewById(R.id.shouhoudingdan_itemm_image);
			// All detail buttons share this one listener; the row index comes from the tag set
			// further down in this method.
			holder.xiangqing_button.setOnClickListener(onDoXiangQIng);
		}
		// Values are joined to prefixes as plain strings; for example, a price of 12.5 shows as
		// "¥12.5" and a quantity of 3 as "×3".
		holder.title.setText(mList.get(position).get("productFullName")+"");
		holder.danjian.setText("¥"+mList.get(position).get("price"));
		holder.zongliang.setText("×"+mList.get(position).get("quantity"));
		holder.shifu.setText("实付:¥"+mList.get(position).get("subtotal"));
		// Both keys are cast straight to String, and `equals` is called on them, so a row needs
		// non-null String values for both.
		String serviceType=(String) mList.get(position).get("serviceType");
		String handleStatus=(String) mList.get(position).get("handleStatus");
		// The status text comes from the pair of service type and handle status: three types times
		// five statuses. Any other pair leaves the text this recycled view showed before.
		if(serviceType.equals("refund")){
			if (handleStatus.equals("pending")) {
				holder.zhuangtai.setText("仅退款  退款待处理");
			} else if (handleStatus.equals("agree")) {
				holder.zhuangtai.setText("仅退款  已同意退款");
			} else if (handleStatus.equals("complete")) {
				holder.zhuangtai.setText("仅退款  退款成功");
			} else if (handleStatus.equals("refuse")) {
				holder.zhuangtai.setText("仅退款  已拒绝退款");
			} else if (handleStatus.equals("revoke")) {
				holder.zhuangtai.setText("仅退款  退款关闭");
			}
		}else if (serviceType.equals("returnGoods")) {

			if (handleStatus.equals("pending")) {
				holder.zhuangtai.setText("退货退款  退货待处理");
			} else if (handleStatus.equals("agree")) {
				holder.zhuangtai.setText("退货退款  已同意退货退款");
			} else if (handleStatus.equals("complete")) {
				holder.zhuangtai.setText("退货退款  退货退款成功");
			} else if (handleStatus.equals("refuse")) {
				holder.zhuangtai.setText("退货退款  已拒绝退货退款");
			} else if (handleStatus.equals("revoke")) {
				holder.zhuangtai.setText("退货退款  退货退款关闭");
			}
		}else if (serviceType.equals("barter")) {

			if (handleStatus.equals("pending")) {
				holder.zhuangtai.setText("换货  换货待处理");
			} else if (handleStatus.equals("agree")) {
				holder.zhuangtai.setText("换货  已同意换货");
			} else if (handleStatus.equals("complete")) {
				holder.zhuangtai.setText("换货  换货成功");
			} else if (handleStatus.equals("refuse")) {
				holder.zhuangtai.setText("换货  已拒绝换货");
			} else if (handleStatus.equals("revoke")) {
				holder.zhuangtai.setText("换货  换货关闭");
			}
		}
		String productImage=(String) mList.get(position).get("productImage");
		ImageTool.getPicassoPicture(mContext, productImage, holder.image, R.drawable.zhanwei);
		// Set on every bind, because a recycled button would otherwise still carry the position of
		// its earlier row.
		holder.xiangqing_button.setTag(position);
		view.setTag(holder);
		return view;
	}
	
	class ViewHolder {
		ImageView image;
		TextView title;
		TextView danjian;
		TextView shifu;
		TextView zongliang;
		TextView zhuangtai;
		Button xiangqing_button;
	}

}
