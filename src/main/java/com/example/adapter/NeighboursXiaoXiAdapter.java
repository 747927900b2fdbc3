/*
 * Shows neighbour-activity messages from maps of objects: who acted and when, whether it was a
 * like or a comment, and a preview of the post it concerns as either an image or text. Each row's
 * holder is created with the inflated view and stored as its tag. Visibility is set in both
 * branches on every bind, so a recycled row never keeps the other branch's views showing.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;

import java.util.List;
import java.util.Map;

public class NeighboursXiaoXiAdapter extends BaseAdapter {
	private List<Map<String, Object>> mList;
	private Context mContext;
	protected LayoutInflater layoutInflater= null;
	
	public NeighboursXiaoXiAdapter(Context mContext, List<Map<String, Object>> mList) {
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
    		convertView = LayoutInflater.from(mContext).inflate(R.layout.neighboursxiaoxi_item, null);
    		holder = new ViewHolder();
    		holder.textViewName = (TextView) convertView.findViewById(R.id.neighboursxiaoxi_item_relative_name);
    		holder.textViewContent = (TextView) convertView.findViewById(R.id.neighboursxiaoxi_item_relative_content);
    		holder.textViewTime = (TextView) convertView.findViewById(R.id.neighboursxiaoxi_item_relative_time);
    		holder.textViewDianZan = (TextView) convertView.findViewById(R.id.neighboursxiaoxi_item_relative_dianzan);
    		holder.textViewTie = (TextView) convertView.findViewById(R.id.neighboursxiaoxi_item_tie);
    		holder.imageViewTouXiang = (ImageView) convertView.findViewById(R.id.neighboursxiaoxi_item_relative_image);
    		holder.imageViewTie = (ImageView) convertView.findViewById(R.id.neighboursxiaoxi_item_image);
    		convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder) convertView.getTag();
    	}
    	System.out.println("position:"+position);
    	// Text values are cast to String, so a key holding any other type throws
    	// ClassCastException.
    	String userNickName = (String) mList.get(position).get("userNickName");
    	holder.textViewName.setText(userNickName);
    	String commentDate = (String) mList.get(position).get("commentDate");
    	holder.textViewTime.setText(commentDate);
    	String newType = (String) mList.get(position).get("newsType");
    	// A "newsType" of "supports" shows the like marker and hides the comment text, and any
    	// other type shows "content" as the comment. The key must be present, because equals is
    	// called on its value.
    	if(newType.equals("supports")){
    		holder.textViewDianZan.setVisibility(View.VISIBLE);
    		holder.textViewContent.setVisibility(View.GONE);
    	}else{
    		holder.textViewContent.setVisibility(View.VISIBLE);
    		holder.textViewDianZan.setVisibility(View.GONE);
    		String content = (String) mList.get(position).get("content");
    		holder.textViewContent.setText(content);
    	}
    	//头像
    	String userPhoto = (String) mList.get(position).get("userPhoto");
		ImageTool.getPicassoPicture(mContext, userPhoto, holder.imageViewTouXiang,R.drawable.zhanwei);
		//帖子
		Boolean ifImg = (Boolean) mList.get(position).get("ifImg");
		if(ifImg){
			holder.textViewTie.setVisibility(View.GONE);
			holder.imageViewTie.setVisibility(View.VISIBLE);
			String postsImg = (String) mList.get(position).get("postsImg");
			System.out.println("ifImg"+ifImg);
			System.out.println("postsImg"+postsImg);
			ImageTool.getNewPicassoPicture(mContext, postsImg, holder.imageViewTie,R.drawable.zhanwei);
		}else{
			holder.textViewTie.setVisibility(View.VISIBLE);
			holder.imageViewTie.setVisibility(View.GONE);
			String postsContent = (String) mList.get(position).get("postsContent");
			holder.textViewTie.setText(postsContent);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView textViewName,textViewTime,textViewContent;
		TextView textViewTie,textViewDianZan;
		ImageView imageViewTouXiang,imageViewTie;
	}
}
