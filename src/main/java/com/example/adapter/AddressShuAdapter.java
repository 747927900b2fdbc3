/*
 * Lists address choices by the "name" entry of each map, one TextView per row, reusing inflated
 * rows through a ViewHolder kept as the view's tag. The list is held as given and there is no
 * method to replace it, so changes must go into that same list before the adapter is notified.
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

public class AddressShuAdapter extends BaseAdapter {

    protected LayoutInflater layoutInflater=null;
    private List<Map<String,String>> mList ;
    private Context mContext;

    public AddressShuAdapter( Context mContext,List<Map<String, String>> mList)
    {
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
        ViewHolder viewHolder;
        if(null == convertView)
        {
            LayoutInflater layoutInflater = null;
            // from is static, so the null local does not matter; rows inflate without a parent.
            convertView = layoutInflater.from(mContext).inflate(R.layout.address_shu_item,null);
            viewHolder = new ViewHolder();
            viewHolder.textview_value = (TextView)convertView.findViewById(R.id.address_shu_item_value);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // A map without "name" passes null to setText, which leaves the row text empty.
        viewHolder.textview_value.setText(mList.get(position).get("name"));

        return convertView;
    }

    class ViewHolder{


        TextView textview_value;





    }


}
