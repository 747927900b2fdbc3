/*
 * Fills a ListView with addresses from maps keyed "consignee", "phone", "areaName", "address",
 * "isDefault" and "id". getView reuses row views through a ViewHolder kept as the view's tag,
 * shows the default marker only when "isDefault" is "true", and sends taps on either the edit area
 * or the edit image to the ModifyEdit callback with that row's "id". setModifyEdit must be called
 * before any such tap.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

import java.util.List;
import java.util.Map;

public class AddressListAdapter extends BaseAdapter {

    protected LayoutInflater layoutInflater=null;
    private List<Map<String,String>> mList ;
    private Context mContext;

    /**
     * Receives the row id on edit taps; null until setModifyEdit, so a tap before that throws
     * NullPointerException.
     */
    private ModifyEdit edit;
    public AddressListAdapter( Context mContext,List<Map<String, String>> mList)
    {
        this.mContext = mContext;
        this.mList = mList;

    }


    @Override
    public int getCount() {
        // The constructor's list is kept by reference, so changes made to it appear after
        // notifyDataSetChanged; a null list throws here.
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

    public void setModifyEdit(ModifyEdit edit) {
        this.edit = edit;
    }

    public interface ModifyEdit{
        public void doEdit(String str);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(null == convertView)
        {
            LayoutInflater layoutInflater = null;
            // from is static, so calling it through the null local still works; the row is
            // inflated without a parent.
            convertView = layoutInflater.from(mContext).inflate(R.layout.addresslist_item,null);
            viewHolder = new ViewHolder();
            viewHolder.textview_name = (TextView) convertView.findViewById(R.id.receipt_item_relative_name);
            viewHolder.textview_phone = (TextView) convertView.findViewById(R.id.receipt_item_relative_phone);
            viewHolder.textview_address = (TextView) convertView.findViewById(R.id.receipt_item_relative_address);
            viewHolder.imageview_mo =(ImageView)convertView.findViewById(R.id.receipt_item_relative_moren);
            viewHolder.imageview_edit =(ImageView)convertView.findViewById(R.id.receipt_item_relative_editimage);
            viewHolder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.receipt_item_relative_edit);
            // The holder is stored as the tag so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Every map must hold "isDefault", or equals throws. Both branches set visibility, so a
        // recycled row never keeps the marker of the row it showed before.
        if (mList.get(position).get("isDefault").equals("true")){
            viewHolder.imageview_mo.setVisibility(View.VISIBLE);
            System.out.println("33333333");
        }else {
            viewHolder.imageview_mo.setVisibility(View.GONE);
            System.out.println("44444");
        }
        viewHolder.textview_name.setText(mList.get(position).get("consignee"));
        viewHolder.textview_phone.setText(mList.get(position).get("phone"));
        // Area and street are joined with one space; a missing key is printed as "null" by string
        // concatenation.
        viewHolder.textview_address.setText(mList.get(position).get("areaName")+" "+mList.get(position).get("address"));
        // Both listeners are replaced on every bind so a recycled row reports its current
        // position.
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read at tap time from the current list at the captured position.
                String str = mList.get(position).get("id");
                edit.doEdit(str);
            }
        });
        viewHolder.imageview_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = mList.get(position).get("id");
                edit.doEdit(str);
            }
        });

        return convertView;
    }

    class ViewHolder{


        TextView textview_name;
        TextView textview_phone;
        TextView textview_address;
        ImageView imageview_edit;
        ImageView imageview_mo;
        RelativeLayout relativeLayout;
    }


}
