/*
 * Lists electricity purchase records under sticky headers grouped by year. `setBodyList` must be
 * called before the list draws, since `getCount` reads the list without a null check. For each
 * row, `getHeaderId` parses the "payDate" value into a year. Rows that share a year share one
 * header, which `getHeaderView` labels with that year. Body rows show the date part of "payDate",
 * the amount, and a coloured status label.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;
    private List<Map<String, String>> bodyList;

     public StickyListAdapter(Context context) {
         this.context = context;
    }


    /**
     * Replaces the rows and redraws, which also refreshes the headers worked out from each row's
     * "payDate".
     */
    public void setBodyList(List<Map<String, String>> bodyList) {
        this.bodyList = bodyList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bodyList.size();
    }

    @Override
    public Object getItem(int position) {
        return bodyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class BodyHolder{
        private TextView bodyTv;
        private TextView qianTv;
        private TextView zhuangTaiTv;

        public BodyHolder(View view) {
            bodyTv = (TextView) view.findViewById(R.id.diankejilu_item_yuefen);
            qianTv = (TextView) view.findViewById(R.id.diankejilu_item_jiaqian);
            zhuangTaiTv = (TextView) view.findViewById(R.id.diankejilu_item_zhuangtai);

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       BodyHolder holder;
        // Here the holder is created and tagged as soon as a view is inflated, so a recycled view
        // always carries a `BodyHolder`.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.diankajilu_item, parent, false);
            holder = new BodyHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (BodyHolder) convertView.getTag();
        }

       
        // Keeps the first ten characters, the "yyyy-MM-dd" part of a "yyyy-MM-dd HH:mm:ss" value.
        // A string shorter than ten characters throws `StringIndexOutOfBoundsException`.
        String riQi=bodyList.get(position).get("payDate").substring(0, 10);


        holder.bodyTv.setText("缴费时间： "+riQi);

        holder.qianTv.setText("购电金额： ¥"+bodyList.get(position).get("amount"));
        String zhuangtai=bodyList.get(position).get("status");
        // Only "success" (green) and "wait" (red) set text and colour; any other status leaves
        // what the recycled view last showed.
        if(zhuangtai.equals("success")) {
        	holder.zhuangTaiTv.setText("缴费成功");
        	holder.zhuangTaiTv.setTextColor(context.getResources().getColor(R.color.green));
        }else if(zhuangtai.equals("wait")) {
        	holder.zhuangTaiTv.setText("等待缴费");
        	holder.zhuangTaiTv.setTextColor(context.getResources().getColor(R.color.red));
        }
        
        return convertView;
    }

    class HeadHolder{
        private TextView headTv;

        public HeadHolder(View view) {
            headTv = (TextView) view.findViewById(R.id.diankayuefen_item_text);
        }
    }

    /**
     * headerview的布局
     */
    int year,month;
    /**
     * The year is kept in the `year` field between calls, so a value that fails to parse shows the
     * year from the previous call, or 0 on the first call.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
     HeadHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.diankayuefen_item, parent, false);
            holder = new HeadHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (HeadHolder) convertView.getTag();

        }

        
        String yuefen=bodyList.get(position).get("payDate");
        
        // The value must match "yyyy-MM-dd HH:mm:ss", the same pattern `getHeaderId` uses, so a
        // header's label and its grouping come from one parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(yuefen);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			year=calendar.get(Calendar.YEAR);
			
			
		} catch (ParseException e) {
			e.printStackTrace();
		}

        // A parsed year of 2020 is shown as "2020年".
        holder.headTv.setText(year+"年");
        return convertView;
    }

    /**
     * 返回headerview的头id，只要HEADID相同就只显示一个HEADVIEW
     */
    long mon;
    @Override
    public long getHeaderId(int position) {
        // The header id is the year number, so any two rows with the same year share one header,
        // whatever their month or day.
        String yuefen=bodyList.get(position).get("payDate");
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(yuefen);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// On a `ParseException` the stack trace is printed and the `mon` field keeps its
			// previous value, so the row joins the last header id returned.
			mon=calendar.get(Calendar.YEAR);

		} catch (ParseException e) {
			e.printStackTrace();
		}
        return mon;
    }

}
