/*
 * Backs a list of text tags and highlights one of them. The highlighted tag is chosen either by
 * index through setSelectedPosition or by matching text through the id given to setSelectedId or
 * onlyAddAll. getView inflates a fresh row on every call, so no state from an earlier row carries
 * over. When a row's text equals xzId, that row becomes selectedPosition and xzId is emptied, so
 * the text match selects once and the index holds after that.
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

public class TagAdapter<T> extends BaseAdapter  implements OnInitSelectedPosition {
	private final Context mContext;
	private final List<String> mDataList;
	private String xzId = "";
	private int selectedPosition = -1;

	public TagAdapter(Context context) {
		mContext = context;
		mDataList = new ArrayList<String>();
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
		View holder = LayoutInflater.from(mContext).inflate(R.layout.tag_item,null);
		TextView tageView = (TextView) holder.findViewById(R.id.tv_tag);
		String s = mDataList.get(position);
		tageView.setText(s);
		// A row whose text equals xzId takes over the selection; with data [A, B, C] and id "B",
		// drawing row 1 sets selectedPosition to 1.
		if (xzId.equals(s)) {
		    selectedPosition = position;
		}
		if (selectedPosition == position) {
		    tageView.setBackgroundResource(R.drawable.yuanjiao_time_hong);
		    tageView.setTextColor(Color.WHITE);
		    xzId = "";
		} else {
			tageView.setBackgroundResource(R.drawable.yuanjiao_time_hui);
		}
		return holder;
	}
	
	public void setSelectedId(String s) {
	    xzId = s;
	}

	/**
	 * The text to match is set before appending, so the rows redrawn by notifyDataSetChanged can
	 * pick it up.
	 */
	public void onlyAddAll(List<String> datas, String id) {
	    xzId = id;
		mDataList.addAll(datas);
		notifyDataSetChanged();
	}

	public void clearAndAddAll(List<String> datas) {
		mDataList.clear();
		onlyAddAll(datas, "");
	}

	/**
	 * Every even position (0, 2, 4…) is reported as selected, independent of selectedPosition.
	 */
	@Override
	public boolean isSelectedPosition(int position) {
		//TODO 这里写死了,可以根据某个条件来废除
		return position % 2 == 0 ? true : false;
	}

}
