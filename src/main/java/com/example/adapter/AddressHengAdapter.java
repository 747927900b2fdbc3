/*
 * Shows a RecyclerView row of address entries, each a map with a "name" and a "dianji" flag, and
 * decides for each row whether its extra view is visible. refresh replaces the list and resets
 * clickState, which onBindViewHolder shares across bindings: once a flagged row binds, later
 * unflagged rows hide their view. Taps on a row's text go to the listener set through
 * setOnItemClickListener, which must be set before any tap.
 */
package com.example.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.util.List;
import java.util.Map;

public class AddressHengAdapter extends RecyclerView.Adapter<AddressHengAdapter.ViewHolder> {

    /**
     * Empty until a row whose "dianji" is "true" binds, then "0"; only refresh sets it back to
     * empty. Binding order follows scrolling, so an unflagged row's visibility depends on which
     * rows were bound before it.
     */
    String clickState = "";

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Map<String, String>> mList;
    private OnItemClickListener mItemClickListener;//item点击监听
    private View.OnClickListener onClose;//图片x的监听
    public void setImageClose(View.OnClickListener onClose) {
        this.onClose = onClose;
    }


    public AddressHengAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public List<Map<String, String>> getImages() {
        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = this.mInflater.inflate(R.layout.address_heng_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.textView.setTag(position);
        viewHolder.view.setTag(position);


       final  String name=mList.get(position).get("name");
        // Every map needs a "dianji" entry, or toString throws NullPointerException. Example:
        // three rows with row 1 flagged bind in order; row 0 sees clickState empty and shows its
        // view only if named "请选择" or last, row 1 shows and sets "0", and row 2 hides.
        if (mList.get(position).get("dianji").toString().equals("true")) {
            viewHolder.view.setVisibility(View.VISIBLE);
            clickState="0";
        } else if (clickState.equals("")){
            if (name.equals("请选择")){
                clickState="";
                viewHolder.view.setVisibility(View.VISIBLE);
            }else {
                // While nothing flagged has bound yet, only the last row shows its view, besides
                // rows named "请选择".
                if (position==mList.size()-1){
                    viewHolder.view.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.view.setVisibility(View.GONE);
                }
            }


        } else{
            viewHolder.view.setVisibility(View.GONE);
        }

        viewHolder.textView.setText(name);

        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time; mItemClickListener is null until set, so a
                // tap before setOnItemClickListener throws.
                mItemClickListener.OnItemClick(position);
            }
        });

    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.address_heng_item_value);
            view = (View) itemView.findViewById(R.id.address_heng_item_view);

        }

    }


    @Override
    public int getItemCount() {
        // A null list, before the first refresh, counts as empty.
        return mList == null ? 0 : mList.size();
    }


    public void refresh(List<Map<String, String>> data) {

        mList = data;
        clickState="";
        notifyDataSetChanged();
    }

    /**
     * item点击事件
     */
    public interface OnItemClickListener {
        void OnItemClick(int position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
