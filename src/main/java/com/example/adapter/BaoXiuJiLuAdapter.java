/*
 * Lists repair records, each a map with "repairDate", "repairContent", "repairStatus", "payStatus"
 * and "amountPayable", showing a status label whose text and colour come from repairStatus and,
 * for maintenance records, also from payment state and amount. Only completed records show
 * textViewPingJia, whose tap goes to OnItemPingJia with the row position; the listener must be set
 * first. Row views are recycled with a ViewHolder stored as the view's tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.util.List;
import java.util.Map;

public class BaoXiuJiLuAdapter extends BaseAdapter {

    protected LayoutInflater layoutInflater=null;
    private List<Map<String,Object>> mList ;
    private Context mContext;

    public BaoXiuJiLuAdapter( Context mContext,List<Map<String, Object>> mList)
    {
        this.mContext = mContext;
        this.mList = mList;

    }

    /**
     * Null until setOnItemClickListener; a tap on textViewPingJia before that throws
     * NullPointerException.
     */
    private OnItemClickListener mItemClickListener;//item点击监听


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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.baoxiujilu_item, parent, false);
        }
        // The holder is read from the tag each time; a freshly inflated view has none, so its
        // views are found once and the holder is saved at the end of getView.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.textViewZhuangTai = (TextView) convertView.findViewById(R.id.baoxiujilu_zhuangtai);
            viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.baoxiujilu_time);
            viewHolder.textViewContent = (TextView) convertView.findViewById(R.id.baoxiujilu_content);
            viewHolder.textViewPingJia = (TextView) convertView.findViewById(R.id.baoxiujilu_pingjia);
        }

        //报修时间
        viewHolder.textViewTime.setText("报修时间 :"+mList.get(position).get("repairDate"));
        //故障描述
        viewHolder.textViewContent.setText(""+mList.get(position).get("repairContent"));

        // Both statuses are cast to String and must be present in every map, or the equals calls
        // below throw.
        String repairStatus=(String)mList.get(position).get("repairStatus") ;
        String payStatus=(String)mList.get(position).get("payStatus");
        // amountPayable must be stored as a Double: the cast unboxes it, so a missing value throws
        // NullPointerException and an Integer throws ClassCastException.
        double amountPayable=(Double)mList.get(position).get("amountPayable");

        // An unknown repairStatus matches no branch and leaves the label text, colour and
        // textViewPingJia visibility from whatever row the recycled view showed before.
        if(repairStatus.equals("newreport")){
            viewHolder.textViewZhuangTai.setText("新报修");
            viewHolder.textViewPingJia.setVisibility(View.GONE);
            viewHolder.textViewZhuangTai.setTextColor(mContext.getResources().getColor(R.color.red));
        }else if(repairStatus.equals("dispatched")){
            viewHolder.textViewZhuangTai.setText("已派单");
            viewHolder.textViewPingJia.setVisibility(View.GONE);
            viewHolder.textViewZhuangTai.setTextColor(mContext.getResources().getColor(R.color.appzhuyanse));
        }else if(repairStatus.equals("receipt")){
            viewHolder.textViewZhuangTai.setText("已接单");
            viewHolder.textViewPingJia.setVisibility(View.GONE);
            viewHolder.textViewZhuangTai.setTextColor(mContext.getResources().getColor(R.color.appzhuyanse));
        }else if(repairStatus.equals("maintenance")){
            // Example: maintenance with wait and amount 0 shows 维修中; amount 12.5 shows 待支付 in red;
            // success shows 已支付 whatever the amount. Any other payStatus leaves the label
            // unchanged.
            if (payStatus.equals("wait")) {
                // Adding 0 does not change the value; the two tests cover every amount except NaN,
                // which matches neither.
                if (amountPayable + 0 <= 0) {
                    viewHolder.textViewZhuangTai.setText("维修中");
                    viewHolder.textViewPingJia.setVisibility(View.GONE);
                    viewHolder.textViewZhuangTai.setTextColor(mContext.getResources().getColor(R.color.appzhuyanse));
                } else if (amountPayable + 0 > 0) {
                    viewHolder.textViewZhuangTai.setText("待支付");
                    viewHolder.textViewPingJia.setVisibility(View.GONE);
                    viewHolder.textViewZhuangTai.setTextColor(mContext.getResources().getColor(R.color.red));
                }
            } else if (payStatus.equals("success")) {
                viewHolder.textViewZhuangTai.setText("已支付");
                viewHolder.textViewPingJia.setVisibility(View.GONE);
                viewHolder.textViewZhuangTai.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        }else if(repairStatus.equals("completed")){

            // This is the only branch that shows textViewPingJia.
            viewHolder.textViewPingJia.setVisibility(View.VISIBLE);
            viewHolder.textViewZhuangTai.setText("已完工");
            viewHolder.textViewZhuangTai.setTextColor(mContext.getResources().getColor(R.color.green));
        } else if(repairStatus.equals("uncompleted")){
            viewHolder.textViewZhuangTai.setText("未完成完工");
            viewHolder.textViewPingJia.setVisibility(View.GONE);
            viewHolder.textViewZhuangTai.setTextColor(mContext.getResources().getColor(R.color.green));
        } else if(repairStatus.equals("visit")){
            viewHolder.textViewPingJia.setVisibility(View.GONE);
            viewHolder.textViewZhuangTai.setText("已评价");
            viewHolder.textViewZhuangTai.setTextColor(mContext.getResources().getColor(R.color.appzhuyanse));
        }


        // The listener is set on every row, but only completed rows make the view visible to tap.
        viewHolder.textViewPingJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnItemPingJia(position);
            }
        });


        // Saved after binding so a recycled convertView returns this holder.
        convertView.setTag(viewHolder);

        return convertView;
    }

    class ViewHolder{

        TextView textViewZhuangTai;
        TextView textViewTime;
        TextView textViewContent;
        TextView textViewPingJia;





    }

    /**
     * item点击事件
     */
    public interface OnItemClickListener {
        void OnItemPingJia(int Position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

}
