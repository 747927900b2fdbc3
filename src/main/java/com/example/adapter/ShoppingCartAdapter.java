/*
 * Binds each shopping-cart product map to one row, showing its name, a spec cut from the name,
 * price, quantity, image and check state, plus a per-person purchase-limit banner and a sold-out
 * or delisted badge. The increase, decrease and checkbox controls do not change the data here.
 * Instead, each sends a broadcast with the row's productId under the action "btnIncrease",
 * "btnDecrease" or "checBox" for any registered receiver to act on. Rows whose isMarketable is
 * "false" or whose isLowStock is "true" send no broadcast. The product list is held by reference,
 * so the caller's later changes appear on the next bind.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.Util.MyToast;
import com.cyrofen.ulifeshop.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class ShoppingCartAdapter  extends BaseAdapter {
	
	/**
	 * One map per cart line, read by the keys "fullName", "price", "quantity", "image", "isCheck",
	 * "productId" and the string flags "isLimitedPromotion", "isLowStock" and "isMarketable".
	 */
	private List<Map<String, Object>> products;
	public boolean flage=false;
	public boolean fla=false;
	private Context context;
	private String chekIds;
	private String productId;
    private String id;
	public static MyToast toast;
	
	public ShoppingCartAdapter(List<Map<String, Object>> products,Context context){
		this.products = products;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return products != null ? products.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move whenever items are inserted or removed.
		return position;
	}
	int amount;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row views are inflated once and then recycled, so every bind below must reset any text,
		// color or visibility that an earlier row may have set.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shoppingcart_item, parent, false);
		}
		// The holder is stored as the tag only at the end of getView, so a freshly inflated view
		// reaches this point with a null tag and builds its holder once.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.text_title = (TextView) convertView.findViewById(R.id.gouwuche_text_name_item);

			holder.text_spec= (TextView) convertView.findViewById(R.id.gouwuche_text_guige_item);
			
			holder.text_price = (TextView) convertView.findViewById(R.id.gouwuche_text_price_item);
			
			holder.text_Amount=(TextView)convertView.findViewById(R.id.Amount);
			
			holder.imageview = (ImageView) convertView.findViewById(R.id.gouwuche_image_item);
			holder.imageView2=(ImageView) convertView.findViewById(R.id.gouwuche_image_item2);
			
			holder.checBox = (CheckBox) convertView.findViewById(R.id.gouwuche_item_check);
			
			holder.btn_Decrease=(Button)convertView.findViewById(R.id.btnDecrease);
			holder.btn_Increase=(Button)convertView.findViewById(R.id.btnIncrease);

			holder.text_huodong=(TextView)convertView.findViewById(R.id.gouwuche_youhui1_title);
			holder.text_hdname=(TextView)convertView.findViewById(R.id.gouwuche_youhui1_content);
			holder.linearLayoutHuoDong=(LinearLayout)convertView.findViewById(R.id.ll_gouwuche_huodong);
		}
		String image;
		String name;
		String price;
		// "fullName" must be present, because contains is called on it next and a null value would
		// throw.
		name=(String) products.get(position).get("fullName");
		// The spec text is taken from the name when it contains "[", and cleared otherwise.
		// Example: "Tea [500g]" gives spec "[500g]".
		if(name.contains("[")){
             // The spec runs from the first "[" to the end, so "Tea [a] [b]" gives "[a] [b]".
             int index=name.indexOf("[");
             String sss=name.substring(index, name.length());
             holder.text_spec.setText(sss);
		}else{
             holder.text_spec.setText("");
		}
		// The title keeps the bracketed part, so "Tea [500g]" shows in full here and "[500g]"
		// shows again as the spec.
		holder.text_title.setText((String)products.get(position).get("fullName"));
		// The value is concatenated as it is, so a price of 12.5 shows "¥12.5" and a missing price
		// shows "¥null".
		price="¥"+products.get(position).get("price");
		holder.text_price.setText(price);
		holder.text_Amount.setText(""+products.get(position).get("quantity"));
		image=(String)products.get(position).get("image");
		// The same placeholder drawable is shown while the image loads and also when the load
		// fails.
		Picasso.with(context).load(image).placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei)
	        .into(holder.imageview);
		
		
		
		// "isCheck" must hold a Boolean, because unboxing a missing value throws.
		holder.checBox.setChecked((Boolean) products.get(position).get("isCheck") );

		// The flags are compared with equals against the string "true", so they must be stored as
		// Strings, since a Boolean true never equals "true". A missing key throws.
		if(products.get(position).get("isLimitedPromotion").equals("true")){//设置是否有活动显示
			holder.linearLayoutHuoDong.setVisibility(View.VISIBLE);
			holder.text_hdname.setText("每人限购"+(String)products.get(position).get("limitedPromotionItemSingleQuantity")+"件");
		}else{
			// INVISIBLE keeps the banner's space, so rows with and without a promotion stay the
			// same height.
			holder.linearLayoutHuoDong.setVisibility(View.INVISIBLE);
		}
		
		// Low stock is tested before marketability, so a product that is both sold out and
		// delisted shows the sold-out badge.
		if(products.get(position).get("isLowStock").equals("true")){//显示售空
			holder.imageView2.setVisibility(View.VISIBLE);
			// Each branch sets all four text colors and the badge, because a recycled row may
			// still carry the previous row's grey or normal styling.
			holder.text_title.setTextColor(context.getResources().getColor(R.color.list_content));
			holder.text_spec.setTextColor(context.getResources().getColor(R.color.list_content));
			holder.text_Amount.setTextColor(context.getResources().getColor(R.color.list_content));
			holder.text_price.setTextColor(context.getResources().getColor(R.color.qianhong));
			Picasso.with(context).load(image).placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei)
		    .into(holder.imageview);
			holder.imageView2.setImageDrawable(context.getResources().getDrawable(R.drawable.yishoukong));
		}else if(products.get(position).get("isMarketable").equals("false")){//显示下架
			holder.imageView2.setVisibility(View.VISIBLE);
			holder.text_title.setTextColor(context.getResources().getColor(R.color.list_content));
			holder.text_spec.setTextColor(context.getResources().getColor(R.color.list_content));
			holder.text_Amount.setTextColor(context.getResources().getColor(R.color.list_content));
			holder.text_price.setTextColor(context.getResources().getColor(R.color.qianhong));
			Picasso.with(context).load(image).placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei)
		    .into(holder.imageview);
			holder.imageView2.setImageDrawable(context.getResources().getDrawable(R.drawable.yixiajia));
		}else{
			// GONE removes the badge from a row reused from a sold-out or delisted product.
			holder.imageView2.setVisibility(View.GONE);
			holder.text_title.setTextColor(context.getResources().getColor(R.color.textblack));
			holder.text_spec.setTextColor(context.getResources().getColor(R.color.textblack));
			holder.text_Amount.setTextColor(context.getResources().getColor(R.color.textblack));
			holder.text_price.setTextColor(context.getResources().getColor(R.color.red));
			Picasso.with(context).load(image).placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei)
		    .into(holder.imageview);
		}
		

		
		
		// Listeners are replaced on every bind and capture the final position, so a reused view
		// never fires for its old row. The flags are re-read at click time.
		holder.btn_Increase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(products.get(position).get("isMarketable").equals("false")){
					return;
				}
				if(products.get(position).get("isLowStock").equals("true")){
					return;
				}
				// The intent has no target component, so it reaches only receivers registered for
				// the action string.
				Intent intent = new Intent();
				intent.putExtra("productId",(String)products.get(position).get("productId"));
				intent.setAction("btnIncrease");
				context.sendBroadcast(intent);
			}
	    });
		holder.btn_Decrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(products.get(position).get("isMarketable").equals("false")){
					return;
				}
				if(products.get(position).get("isLowStock").equals("true")){
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("productId",(String)products.get(position).get("productId"));
				intent.setAction("btnDecrease");
				context.sendBroadcast(intent);
			}
		});
		// The box toggles on screen when tapped, but the map's "isCheck" is not changed here. The
		// shown state follows "isCheck" again only on the next bind.
		holder.checBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(products.get(position).get("isMarketable").equals("false")){
					return;
				}
				if(products.get(position).get("isLowStock").equals("true")){
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("productId",(String)products.get(position).get("productId"));
				intent.setAction("checBox");
				context.sendBroadcast(intent);
			}
		});
					
		// Saving the holder lets the next bind of this recycled view skip all the findViewById
		// lookups.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Caches the row's child views for the view that carries it as its tag.
	 */
	class ViewHolder {
		LinearLayout linearLayoutHuoDong;
		TextView text_title;
		TextView text_spec;
		TextView text_price;
		TextView text_Amount;
		ImageView imageview;
		ImageView imageView2;
		CheckBox checBox;
		Button btn_Decrease;
		Button btn_Increase;
		TextView text_huodong;
		TextView text_hdname;
	}
	



}
