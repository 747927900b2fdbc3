/*
 * Fills a list of comments, each a map of strings, with avatar, name, time and either plain text
 * or a reply line. getView reuses a row and its ViewHolder through the view's tag and re-applies
 * every field on each call. Avatar and name clicks go to the listener given to setTouXiang, and
 * reply-line clicks go to the one given to setName. These listeners are attached only when a
 * holder is first built, so both setters must be called before rows are created.
 */
package com.example.adapter;

import android.content.Context;
import android.text.Html;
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

public class NeighbourspinglunAdapter extends BaseAdapter {

    private Context context;

    private List<Map<String ,String>> comment ;

    public NeighbourspinglunAdapter(Context context, List<Map<String, String>> comment) {
        this.context = context;
        this.comment = comment;
    }

    @Override
    public int getCount() {
        return comment.size();
    }

    @Override
    public Object getItem(int position) {
        return comment.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View.OnClickListener Name;

    public void setName(View.OnClickListener itemName) {
        this.Name = itemName;
    }

    private View.OnClickListener touXiang;
    public void setTouXiang(View.OnClickListener itemTouXiang) {
        this.touXiang = itemTouXiang;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            // Inflating with the parent, but not attaching, keeps the row's XML layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.neighbourspinglun_item,parent,false);
        }
        // A new view has no tag yet, so the holder is built below. A recycled view returns the
        // holder saved at the end of the previous call.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        if (viewHolder == null){
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.neighbourspinglun_item_relative_image);
            viewHolder.textViewName = (TextView) convertView.findViewById(R.id.neighbourspinglun_item_relative_name);
            viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.neighbourspinglun_item_relative_time);
            viewHolder.textViewContent = (TextView) convertView.findViewById(R.id.neighbourspinglun_item_relative_relative2_content);
            viewHolder.textViewHfContent = (TextView) convertView.findViewById(R.id.neighbourspinglun_item_relative_relative2_huifucontent);

            // These shared listeners tell rows apart by the position tags set further down.
            viewHolder.imageView.setOnClickListener(touXiang);
            viewHolder.textViewName.setOnClickListener(touXiang);
            viewHolder.textViewHfContent.setOnClickListener(Name);
        }

        viewHolder.textViewName.setText(comment.get(position).get("userNickName"));
        viewHolder.textViewTime.setText(comment.get(position).get("commentDate"));
        String image_url = comment.get(position).get("userPhoto");

        ImageTool.getNewPicassoPicture(context,image_url,viewHolder.imageView, R.drawable.zhanwei);

        // Each map needs a non-null "type". "toTopic" shows the plain content, and any other value
        // shows the reply form; for example, toUserNickName "X" with content "ok" gives "回复X: ok",
        // with the name in its own colour.
        if (comment.get(position).get("type").equals("toTopic")){
            viewHolder.textViewHfContent.setVisibility(View.GONE);
            viewHolder.textViewContent.setVisibility(View.VISIBLE);
            viewHolder.textViewContent.setText(comment.get(position).get("content"));
        }else {
            viewHolder.textViewContent.setVisibility(View.GONE);
            viewHolder.textViewHfContent.setVisibility(View.VISIBLE);

            String content1 ="<font color='#333333'>回复</font>";
            String content2 = "<font color='#ff9845'>"+comment.get(position).get("toUserNickName")+"</font>";
            String content3 = "<font color='#333333'>: "+comment.get(position).get("content")+"</font>";
            viewHolder.textViewHfContent.setText(Html.fromHtml(content1+content2+content3));
        }
        // Tags are refreshed on every call because a recycled row may now show a different
        // position.
        viewHolder.imageView.setTag(position);
        viewHolder.textViewName.setTag(position);
        viewHolder.textViewHfContent.setTag(position);
        // Setting the tag each time does no harm for recycled rows and is needed for new ones.
        convertView.setTag(viewHolder);
        return convertView;
    }

    class ViewHolder {
        ImageView imageView; //头像
        TextView textViewName; //人物
        TextView textViewTime; //时间
        TextView textViewContent; //回复内容
        TextView textViewHfContent; //回复谁的内容
    }
}
