/*
 * Shows product maps (name, price, image) in a RecyclerView, starting empty until refresh hands it
 * a list. refresh swaps in the caller's list and redraws every row, and getImages returns that
 * same list. Row clicks go through one optional OnItemClickListener, which receives the clicked
 * row view rather than a position.
 */
package com.example.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiwenAdapter extends RecyclerView.Adapter<DiwenAdapter.ViewHolder> {
    /**
     * Starts empty so getItemCount is 0 before the first refresh; refresh replaces this reference
     * instead of copying into it.
     */
    private List<Map<String, String>> mList = new ArrayList<Map<String,String>>();
    private Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener onClose;
    public DiwenAdapter(Context context){
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }
    //设置删除图片监听
    public void setImageClose(View.OnClickListener onClose){
        this.onClose = onClose;
    }
    /*
     * 获得更新后的聚集
     */
    public List<Map<String, String>> getImages(){
        // Returns the adapter's own list, so changes made to it by the caller show up after the
        // next notify.
        return mList;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so inflate does not apply the layout's root layout
        // parameters.
        View view = mInflater.inflate(R.layout.diwen_item, null);
        // The listener is read when a click happens, so it can be set after the views exist.
        // Clicking before setOnItemClickListener does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v);
                }
            }
        });
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads "name", "price" and "image" from each map; a price of "12.5" shows as "¥ 12.5",
        // and a missing price shows as "¥ null".
        holder.text_mingcheng.setText(mList.get(position).get("name"));
        holder.text_jiaqian.setText("¥ "+mList.get(position).get("price"));
        ImageTool.getPicassoPicture(mContext, mList.get(position).get("image"), holder.tupian,R.drawable.zhanwei);
    }
    @Override
    public int getItemCount() {
        // A null list, as refresh(null) would leave, counts as zero rows here.
        return mList == null ? 0 : mList.size();
    }
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView tupian;
        TextView text_mingcheng,text_jifen,text_jiaqian;

        public ViewHolder(View view) {
            super(view);
            tupian = (ImageView)view.findViewById(R.id.chuishuidiwen_item_inage);
            text_mingcheng = (TextView)view.findViewById(R.id.chuishuidiwen_item_shangpin);
            text_jifen = (TextView)view.findViewById(R.id.chuishuidiwen_item_jifen);
            text_jiaqian = (TextView)view.findViewById(R.id.chuishuidiwen_item_money);
        }
    }
    /**
     * 刷新更新时使用的方法
     * @param list
     */
    public void refresh (List<Map<String, String>> list) {
        // Keeps the caller's list itself and redraws all rows at once, so there are no per-item
        // change animations.
        mList = list;
        notifyDataSetChanged();
    }

    //把RecyclerView 的监听给暴露出去，监听可以由调用者传入，这样调用者可以增加点击事件，也可以不传
    public interface OnItemClickListener{
        /**
         * Receives the row's root view; a caller that needs the position has to map the view back
         * through the RecyclerView.
         */
        void onItemClick(View view);
    }
    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        mItemClickListener = listener;
    }
}
