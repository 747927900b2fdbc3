/*
 * Lists parks by park name with a catalog header above the first item of each pinyin initial. The
 * constructor walks the list once, recording in alphaIndexer the first position of each initial
 * and in sections the initial at that position; getView repeats the same neighbour comparison to
 * decide whether to show the header. Since headers only compare with the previous item, the list
 * needs to be sorted by initial for each letter to appear once.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.Util.CarYardMemberBean;
import com.example.Util.GetHeadPin;
import com.cyrofen.ulifeshop.R;

import java.util.HashMap;
import java.util.List;

public class AllCarYardAdapter extends BaseAdapter {

    private Context mContext;// 上下文对象

    private List<CarYardMemberBean.listAll> list = null;
    /**
     * Maps each initial to the position where its run starts; if an initial occurs in two separate
     * runs, the later position overwrites the earlier one.
     */
    public HashMap<String, Integer> alphaIndexer = new HashMap<>();
    /**
     * Same length as the list; entries are null except at positions where a new initial begins.
     */
    private String[] sections;// 存放存在的汉语拼音首字母


    /**
     * 构造方法
     */
    public AllCarYardAdapter(Context mContext, List<CarYardMemberBean.listAll> list) {
        this.mContext = mContext;
        this.list = list;
        sections = new String[list.size()];
        String currentStr;
        String previousStr;

        // Example: initials A, A, B give alphaIndexer {A=0, B=2} and sections [A, null, B].
        for (int i = 0; i < list.size(); i++) {
            //当前汉语拼音首字母
            currentStr = GetHeadPin.getPinYinHeadChar(GetHeadPin.getPinYin(list.get(i).getParkname()));
            //上一个汉语拼音首字母，如果不存在为“”
            previousStr = ((i - 1) >= 0) ? GetHeadPin.getPinYinHeadChar(GetHeadPin.getPinYin(list.get(i - 1).getParkname())) : "";
            if (!previousStr.equals(currentStr)) {
                String name = GetHeadPin.getPinYinHeadChar(GetHeadPin.getPinYin(list.get(i).getParkname()));
                alphaIndexer.put(name, i);
                sections[i] = name;
            }
        }

    }

    /**
     * Only the list is replaced; alphaIndexer and sections still describe the list given to the
     * constructor.
     */
    public void updateListView(List<CarYardMemberBean.listAll> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.allcaryard_item, null);
            viewHolder.tvLetter = (TextView) convertView
                    .findViewById(R.id.catalog);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 数据分类绑定
        String currentStr = GetHeadPin.getPinYinHeadChar(GetHeadPin.getPinYin(list.get(position).getParkname()));
        String previousStr = (position - 1) >= 0 ? GetHeadPin.getPinYinHeadChar(GetHeadPin.getPinYin(list.get(position - 1).getParkname())) : "";
        // A header shows when the item's initial differs from the previous one; position 0
        // compares with "", so it shows its header unless its own initial is empty.
        if (!previousStr.equals(currentStr)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(currentStr);

        } else {
            // Hidden explicitly because a recycled row may have shown a header before.
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(this.list.get(position).getParkname());

        return convertView;
    }

    /**
     * 获取首字母，若不是字母则为“#”
     */
    private String getAlpha(String str) {
        // Takes the first character after trimming, upper-cased; a blank string makes substring
        // throw StringIndexOutOfBoundsException.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            // Only the ASCII letters A to Z count; any other first character, such as a Chinese
            // one, gives "#".
            return sortStr;
        } else {
            return "#";
        }
    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }

}
