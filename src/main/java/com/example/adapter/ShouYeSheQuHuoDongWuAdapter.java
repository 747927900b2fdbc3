/*
 * Binds community activity entries to list rows, each with a cover image, a title, a sign-up count
 * and a button. The button reports its row position through `OnItemClickListener`. When the list
 * holds more than one entry, every row container is resized relative to the screen width.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShouYeSheQuHuoDongWuAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Map<String, String>> mList=new ArrayList<Map<String,String>>();
	ImageTool image=new ImageTool();
	
	/**
	 * Set this before any button can be tapped: the click handler calls it without a null check.
	 */
	private OnItemClickListener mItemClickListener;

	public interface OnItemClickListener {
		public void OnItemHuoDongClick(int position);
	}
	
	 public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
         this.mItemClickListener = mItemClickListener;
     }

	
	public ShouYeSheQuHuoDongWuAdapter(Context context,List<Map<String, String>> list){
		mContext=context;
		mList=list;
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
		  View view=null;
			if(convertView == null) {
				view=LayoutInflater.from(mContext).inflate(R.layout.shouyeshequhuodong_item, parent, false);
			}else {
				view = convertView;
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				//获取控件
				holder.imageView=(ImageView) view.findViewById(R.id.shouye_shequhuodong_image1);
				holder.textViewTitle=(TextView) view.findViewById(R.id.shouye_shequhuodong_title);
				holder.textViewNum=(TextView) view.findViewById(R.id.shouye_shequhuodong_num);
				holder.button=(Button) view.findViewById(R.id.shouye_shequhuodong_button);
				
				
				holder.relativeLayout=(RelativeLayout) view.findViewById(R.id.shouye_shequhuodong);
			}
			
			
			// A single entry keeps its layout's own size; with two or more entries, each container
			// is sized from the screen width.
			if(getCount()!=1){
				int width=mContext.getResources().getDisplayMetrics().widthPixels;
				int height=mContext.getResources().getDisplayMetrics().heightPixels;
				
				// Width is 85% of the screen width and height is 70% of it; on a 1080-pixel-wide
				// screen that is 918 by 756 pixels, and `(int)` drops any fraction.
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams((int)(width*0.85f),(int)(0.7f*width) );

				holder.relativeLayout.setLayoutParams(layoutParams);
			}

						
			// The cover URL goes to `ImageTool`, with `zhanwei` passed as its drawable resource.
			ImageTool.getNewPicassoPicture(mContext, mList.get(position).get("cover"), holder.imageView, R.drawable.zhanwei);	
			
			// A count of 12 shows as "已有12人报名".
			holder.textViewNum.setText("已有"+mList.get(position).get("count")+"人报名");
			holder.textViewTitle.setText(mList.get(position).get("name"));
			
			// A new listener is set on every bind so that it captures this call's final
			// `position`, which a recycled button must not keep from an earlier row.
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mItemClickListener.OnItemHuoDongClick(position);
				}
			});
			
	        view.setTag(holder);
	        return view;
	    }
	
	  
	  class ViewHolder {		
			RelativeLayout relativeLayout;
			ImageView imageView;
			TextView textViewTitle;
			TextView textViewNum;
			Button button;
		}

}
