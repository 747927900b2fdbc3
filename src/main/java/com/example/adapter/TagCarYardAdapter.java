/*
 * Lists parking-lot members as text tags, showing each item's getParkname value in a freshly
 * inflated row. onlyAddAll appends data and clearAndAddAll replaces it, and both refresh the list.
 * setSelectedPosition stores an index, but getView draws every row the same way.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.Util.CarYardMemberBean;
import com.example.view.OnInitSelectedPosition;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;

public class TagCarYardAdapter extends BaseAdapter  implements OnInitSelectedPosition {
	private final Context mContext;
	private final List<CarYardMemberBean.list> mDataList;
	
	private int selectedPosition = -1;

	public TagCarYardAdapter(Context context) {
		mContext = context;
		mDataList = new ArrayList<CarYardMemberBean.list>();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a new row from the layout.
		View holder = LayoutInflater.from(mContext).inflate(R.layout.tag_caryarditem,null);
		TextView tageView = (TextView) holder.findViewById(R.id.tv_tag_caryard);
		tageView.setText(mDataList.get(position).getParkname());
		return holder;
	}

	/**
	 * Appends to the existing items, so calling it twice with the same list shows each entry
	 * twice.
	 */
	public void onlyAddAll(List<CarYardMemberBean.list> datas) {
		mDataList.addAll(datas);
		notifyDataSetChanged();
	}

	public void clearAndAddAll(List<CarYardMemberBean.list> datas) {
		mDataList.clear();
		onlyAddAll(datas);
	}

	/**
	 * Every even position counts as selected, whatever setSelectedPosition stored.
	 */
	@Override
	public boolean isSelectedPosition(int position) {
		//TODO 这里写死了,可以根据某个条件来废除
		return position % 2 == 0 ? true : false;
	}

}
