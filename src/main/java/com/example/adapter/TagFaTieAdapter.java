/*
 * Shows a generic list as text tags and highlights the row whose index was last given to
 * setSelectedPosition. getView inflates a fresh row on each call and sets its text only when the
 * item is a String. It then picks one of two backgrounds by comparing the position with
 * selectedPosition. onlyAddAll appends and clearAndAddAll replaces, and both trigger a redraw.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.view.OnInitSelectedPosition;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;

public class TagFaTieAdapter<T> extends BaseAdapter  implements OnInitSelectedPosition {
	private final Context mContext;
	private final List<T> mDataList;
	private int selectedPosition = -1;

	public TagFaTieAdapter(Context context) {
		mContext = context;
		mDataList = new ArrayList<T>();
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
		View holder = LayoutInflater.from(mContext).inflate(R.layout.tag_fatie_item,null);
		TextView tageView = (TextView) holder.findViewById(R.id.tv_fatie_tag);
		T s = mDataList.get(position);
		// A non-String item leaves the layout's own text in place.
		if (s instanceof String) {
			String ss = (String) s;
			tageView.setText(ss);
		}
		// With the starting value -1, no row matches; setSelectedPosition does not redraw, so the
		// caller must refresh to show a change.
		if (selectedPosition == position) {
		    tageView.setBackgroundResource(R.drawable.round_fatie_bg_lan);
		    tageView.setTextColor(Color.WHITE);
		} else {
			tageView.setBackgroundResource(R.drawable.round_fatie_bg_bai);
		}
		return holder;
	}

	public void onlyAddAll(List<T> datas) {
		mDataList.addAll(datas);
		notifyDataSetChanged();
	}

	public void clearAndAddAll(List<T> datas) {
		mDataList.clear();
		onlyAddAll(datas);
	}

	/**
	 * Even positions are reported as selected, independent of selectedPosition.
	 */
	@Override
	public boolean isSelectedPosition(int position) {
		//TODO 这里写死了,可以根据某个条件来废除
		return position % 2 == 0 ? true : false;
	}

}
