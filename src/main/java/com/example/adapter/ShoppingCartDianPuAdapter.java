/*
 * Builds one row per supplier in the cart. Each row has a check box, the supplier name, a
 * free-delivery threshold and a nested list of that supplier's items, taken from "cartItem" and
 * drawn by a new ShoppingCartAdapter. Tapping the supplier header opens a web page for that
 * supplier. Tapping a nested item opens a product detail screen with its productId. A tap on the
 * check box goes to the listener stored by setOnCheck, and the box's tag carries the row position
 * so that listener can tell which supplier was tapped.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.MyToast;
import com.example.app.MyApp;
import com.example.view.Mylistview;
import com.example.zilayout.ReDianXiangQingActivity;
import com.example.zilayout.WebviewActivity;
import com.cyrofen.ulifeshop.R;

import java.util.List;
import java.util.Map;

public class ShoppingCartDianPuAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> products;
	private Context context;
	public static MyToast toast;
	/**
	 * This listener is attached only when a row's holder is first created, so it must be set
	 * through setOnCheck before the list draws its rows. A later call does not reach rows that
	 * already exist.
	 */
	private View.OnClickListener onCheck;


	public void setOnCheck(View.OnClickListener onCheck) {
		this.onCheck=onCheck;
	}
	public ShoppingCartDianPuAdapter(View.OnClickListener onCheck,List<Map<String, Object>> products,Context context){
		this.products = products;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero supplier rows.
		return products != null ? products.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shoppingcartshangpu_item, parent, false);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.text_name = (TextView) convertView.findViewById(R.id.gouwuche_shangpu_name);
			holder.text_youhui= (TextView) convertView.findViewById(R.id.gouwuche_shangpu_youhui);
			holder.text_coudan= (TextView) convertView.findViewById(R.id.gouwuche_shangpu_coudan);
			holder.checBox = (CheckBox) convertView.findViewById(R.id.gouwuchedianpu_item_check);
			holder.listView=(Mylistview)convertView.findViewById(R.id.dianpu_listview);
			holder.relativeLayout=(RelativeLayout)convertView.findViewById(R.id.rl_gouwuche_peisong);
			holder.relativeLayoutDianPu=(RelativeLayout)convertView.findViewById(R.id.rl_dainpu);
			holder.checBox.setOnClickListener(onCheck);
			
		}
		// "cartItem" must be a list of maps with the keys ShoppingCartAdapter reads. It is final
		// so the item-click listener below can index into it.
		final List<Map<String, Object>> mList = (List<Map<String, Object>>) products.get(position).get("cartItem");
	    // A fresh nested adapter is made on every bind, so the inner list always shows this
	    // supplier's current items even when the row view is recycled.
	    ShoppingCartAdapter shoppingCartAdapter=new ShoppingCartAdapter(mList, context);
	    holder.listView.setAdapter(shoppingCartAdapter);


		holder.text_name.setText((String)products.get(position).get("supplierName"));

		holder.relativeLayoutDianPu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebviewActivity.class);
				intent.putExtra("name", "店铺列表");
				// The session id comes from the shared preferences, or "" when none is stored. The
				// supplier id and name come from this row's map.
				intent.putExtra("link", "https://shop.example/dist/shop/index?sessionId="
						+ MyApp.sharepreferences.getString("sessionId", "")+"&supplierId="+(String)products.get(position).get("supplierId")+"&supplierName="+(String)products.get(position).get("supplierName"));
				context.startActivity(intent);
			}
		});

		if(products.get(position).get("fullMailSupplier").equals("null")&&products.get(position).get("fullMail").equals("null")
				&&products.get(position).get("fullMailSupplier").equals("0")&&products.get(position).get("fullMail").equals("0")
                ){
			holder.relativeLayout.setVisibility(View.GONE);
		}else if(!products.get(position).get("fullMailSupplier").equals("null")&&!products.get(position).get("fullMailSupplier").equals("0")){
			holder.relativeLayout.setVisibility(View.VISIBLE);
			holder.text_youhui.setText("满"+products.get(position).get("fullMailSupplier")+"元免配送费");
		}else if(!products.get(position).get("fullMail").equals("null")&&!products.get(position).get("fullMail").equals("0")){
			holder.relativeLayout.setVisibility(View.VISIBLE);
			holder.text_youhui.setText("满"+products.get(position).get("fullMail")+"元免配送费");
		}else{
			holder.relativeLayout.setVisibility(View.GONE);
		}
		// "isCheck" must be a Boolean, because unboxing a missing value throws.
		holder.checBox.setChecked((Boolean) products.get(position).get("isCheck") );
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(context, ReDianXiangQingActivity.class);
				intent.putExtra("id", (String)mList.get(position).get("productId"));
				context.startActivity(intent);
			}
		});

		// The tag is reset on every bind because the check box is reused, so the shared onCheck
		// listener reads the current supplier index from it.
		holder.checBox.setTag(position);
		convertView.setTag(holder);
		return convertView;
	}

	class ViewHolder {
		RelativeLayout relativeLayout,relativeLayoutDianPu;   //配送

		TextView text_name;
		TextView text_youhui;
		TextView text_coudan;
		CheckBox checBox;
		Mylistview listView;

	}


}
