/*
 * Builds the order-confirmation list with one row per store. Each row shows the store name, its
 * goods, the delivery method, the pickup point, the freight and a memo field. One item is shown as
 * a detail block; several are shown as a single-row image strip that opens OrderShopActivity. Taps
 * on the delivery and pickup sections go to shared listeners that read the row from the view tag.
 * Memo edits are written back into the row map and broadcast, while a per-holder binding flag
 * keeps the adapter's own setText from triggering that broadcast.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.example.view.MyGridView;
import com.example.zilayout.OrderShopActivity;
import com.google.gson.Gson;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 确认订单（多店铺）：每行一个店铺，显示店名、商品（一件时显示详情，多件时横排图片，点击查看清单）、
 * 配送方式、自提点（配送方式为自提时）、运费和备注。
 * 配送方式、自提点两栏的点击交给 setOnPeiSong / setOnZiTi 的监听，view 的 tag 为行位置；
 * 备注每次改动都以广播 "editText"（"string" 备注，"position" 行位置）通知确认订单页。
 */
public class QuRenDingDanListAdapter extends BaseAdapter {

	/**
	 * Each row map is read for supplierName, orderItemList, peisongfangshi, zitidian and freight.
	 * The adapter also writes the memo back into it under "editText".
	 */
	private List<Map<String, Object>> mList;
	private Context mContext;
	/**
	 * One listener is shared by all rows. It tells rows apart by the Integer tag set on the
	 * clicked view.
	 */
	private View.OnClickListener onPeiSong;
	private View.OnClickListener onZiTi;

	public QuRenDingDanListAdapter(List<Map<String, Object>> list, Context context) {
		mList = list;
		mContext = context;
	}

	/**
	 * 配送方式一栏的点击监听（view id 为 R.id.querendingdan_peisong，tag 为行位置）
	 */
	public void setOnPeiSong(View.OnClickListener on) {
		this.onPeiSong = on;
		// The list is redrawn because listeners are assigned only inside getView. Without the
		// redraw, visible rows would keep the old listener.
		notifyDataSetChanged();
	}

	/**
	 * 自提点一栏的点击监听（view id 为 R.id.querendingdan_zitidian，tag 为行位置）
	 */
	public void setOnZiTi(View.OnClickListener on) {
		this.onZiTi = on;
		notifyDataSetChanged();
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
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_querendingdan, parent, false);
			holder = new ViewHolder();
			holder.textViewName = (TextView) convertView.findViewById(R.id.item_querendingdan_name);
			holder.relativeLayoutDan = (RelativeLayout) convertView.findViewById(R.id.item_querendingdan_dan);
			holder.imageViewDan = (ImageView) convertView.findViewById(R.id.item_querendingdan_dan_image);
			holder.textViewDanName = (TextView) convertView.findViewById(R.id.item_querendingdan_dan_name);
			holder.textViewDanPrice = (TextView) convertView.findViewById(R.id.item_querendingdan_dan_price);
			holder.textViewDanNum = (TextView) convertView.findViewById(R.id.item_querendingdan_dan_num);
			holder.relativeLayoutDuo = (RelativeLayout) convertView.findViewById(R.id.item_querendingdan_duo);
			holder.gridView = (MyGridView) convertView.findViewById(R.id.item_querendingdan_duo_gridview);
			holder.textViewDuoNum = (TextView) convertView.findViewById(R.id.item_querendingdan_duo_num);
			holder.relativeLayoutPeiSong = (RelativeLayout) convertView.findViewById(R.id.querendingdan_peisong);
			holder.textViewPeiSong = (TextView) convertView.findViewById(R.id.item_querendingdan_peisong_text);
			holder.relativeLayoutZiTi = (RelativeLayout) convertView.findViewById(R.id.querendingdan_zitidian);
			holder.textViewZiTi = (TextView) convertView.findViewById(R.id.item_querendingdan_zitidian_text);
			holder.textViewYunFei = (TextView) convertView.findViewById(R.id.item_querendingdan_yunfei);
			holder.editText = (EditText) convertView.findViewById(R.id.item_querendingdan_edit);
			// The watcher is attached once per row view, not per bind. It relies on
			// holder.position to know which row the view currently shows.
			holder.editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Skips changes made while binding, before the first bind (position -1), and
					// after the list has shrunk below the stored position.
					if (holder.binding || holder.position < 0 || holder.position >= mList.size()) {
						return;
					}
					String memo = s.toString();
					// Saving the memo in the row map lets it be restored when the row scrolls away
					// and is bound again.
					mList.get(holder.position).put("editText", memo);
					Intent intent = new Intent("editText");
					// Setting the package limits delivery of the broadcast to receivers in this
					// app.
					intent.setPackage(mContext.getPackageName());
					intent.putExtra("string", memo);
					intent.putExtra("position", holder.position);
					mContext.sendBroadcast(intent);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is updated before any text is set, so that later memo edits are applied to
		// the row now bound.
		holder.position = position;
		final Map<String, Object> map = mList.get(position);

		holder.textViewName.setText((String) map.get("supplierName"));

		// 商品
		final List<Map<String, Object>> items = (List<Map<String, Object>>) map.get("orderItemList");
		// Exactly one item shows the detail block and more than one shows the strip. A null or
		// empty list hides both blocks.
		if (items != null && items.size() == 1) {
			holder.relativeLayoutDan.setVisibility(View.VISIBLE);
			holder.relativeLayoutDuo.setVisibility(View.GONE);
			Map<String, Object> item = items.get(0);
			holder.textViewDanName.setText((String) item.get("fullName"));
			holder.textViewDanPrice.setText("¥" + item.get("price"));
			holder.textViewDanNum.setText("×" + item.get("quantity"));
			ImageTool.getPicassoPicture(mContext, (String) item.get("image"), holder.imageViewDan, R.drawable.zhanwei);
		} else if (items != null && items.size() > 1) {
			holder.relativeLayoutDan.setVisibility(View.GONE);
			holder.relativeLayoutDuo.setVisibility(View.VISIBLE);
			List<String> images = new ArrayList<String>();
			for (int i = 0; i < items.size(); i++) {
				images.add((String) items.get(i).get("image"));
			}
			holder.textViewDuoNum.setText("共" + items.size() + "件 >");
			// A new OrderAdapter is created on each bind from this store's image URLs.
			holder.gridView.setAdapter(new OrderAdapter(images, mContext));
			horizontalLayout(images.size(), holder.gridView);
			// 多件商品时点击查看本店商品清单
			final View.OnClickListener showList = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OrderShopActivity.class);
					// The whole item list of this store is passed to the next screen as JSON under
					// "cartItem".
					intent.putExtra("cartItem", new Gson().toJson(items));
					mContext.startActivity(intent);
				}
			};
			holder.relativeLayoutDuo.setOnClickListener(showList);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
					// Tapping a thumbnail does the same as tapping the strip block.
					showList.onClick(view);
				}
			});
		} else {
			holder.relativeLayoutDan.setVisibility(View.GONE);
			holder.relativeLayoutDuo.setVisibility(View.GONE);
		}

		// 配送方式："0"未选，"1"自提，"2"快递，"3"商家配送
		String peiSong = String.valueOf(map.get("peisongfangshi"));
		if (peiSong.equals("1")) {
			holder.textViewPeiSong.setText("自提 >");
		} else if (peiSong.equals("2")) {
			holder.textViewPeiSong.setText("快递 >");
		} else if (peiSong.equals("3")) {
			holder.textViewPeiSong.setText("商家配送 >");
		} else {
			holder.textViewPeiSong.setText("请选择 >");
		}
		// The row position stored as the tag is how the shared onPeiSong listener finds which
		// store was tapped.
		holder.relativeLayoutPeiSong.setTag(position);
		holder.relativeLayoutPeiSong.setOnClickListener(onPeiSong);

		// 自提点：仅自提时显示，"0"为未选
		if (peiSong.equals("1")) {
			holder.relativeLayoutZiTi.setVisibility(View.VISIBLE);
			String ziTi = String.valueOf(map.get("zitidian"));
			// Any value other than "0" is shown as stored followed by " >". For example, "East
			// Gate" shows "East Gate >".
			holder.textViewZiTi.setText(ziTi.equals("0") ? "请选择自提点 >" : ziTi + " >");
		} else {
			holder.relativeLayoutZiTi.setVisibility(View.GONE);
		}
		// The tag and listener are set even while the section is hidden, so that a recycled view
		// never keeps another row's position.
		holder.relativeLayoutZiTi.setTag(position);
		holder.relativeLayoutZiTi.setOnClickListener(onZiTi);

		holder.textViewYunFei.setText("¥" + map.get("freight"));

		// 备注：绑定时写入不发广播
		holder.binding = true;
		Object memo = map.get("editText");
		String text = memo == null ? "" : memo.toString();
		// Text is set only when it differs, which avoids resetting the cursor when the field
		// already holds this row's memo.
		if (!text.equals(holder.editText.getText().toString())) {
			holder.editText.setText(text);
		}
		holder.binding = false;
		return convertView;
	}

	// 按图片数计算横排格子的总宽度，使所有图片排成一行
	private void horizontalLayout(int count, GridView gridView) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// At density 2 a cell is 120 px and a gap 20 px. Three images then give a width of 3*120 +
		// 2*20 = 400 px.
		int columnWidth = (int) (60 * density); // 每格宽度
		int spacing = (int) (10 * density);     // 格子间距
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				count * columnWidth + (count - 1) * spacing, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(columnWidth);
		gridView.setHorizontalSpacing(spacing);
		// With no stretching and count columns, every image stays the fixed width in a single row.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(count);
	}

	class ViewHolder {
		/**
		 * -1 marks a holder that has not been bound yet; the watcher ignores edits until then.
		 */
		int position = -1;
		/**
		 * Set only inside getView around the memo restore.
		 */
		boolean binding;
		TextView textViewName;
		RelativeLayout relativeLayoutDan;
		ImageView imageViewDan;
		TextView textViewDanName;
		TextView textViewDanPrice;
		TextView textViewDanNum;
		RelativeLayout relativeLayoutDuo;
		MyGridView gridView;
		TextView textViewDuoNum;
		RelativeLayout relativeLayoutPeiSong;
		TextView textViewPeiSong;
		RelativeLayout relativeLayoutZiTi;
		TextView textViewZiTi;
		TextView textViewYunFei;
		EditText editText;
	}
}
