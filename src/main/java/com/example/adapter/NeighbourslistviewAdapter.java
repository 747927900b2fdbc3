/*
 * Shows a feed of posts, each a map of values, in a RecyclerView. A row holds the author's name
 * and avatar, the time, a pinned marker, text that folds to five lines, view, comment and like
 * counts, collect and like checkboxes, and an image grid. Fold state is kept in each item's
 * "state" entry, so a row measured once is restored from that value when it is rebound. Taps on
 * images open ImagePagerActivity with every image URL of the post, and other taps go to the single
 * OnItemClickListener with the row position and an action string. refresh must supply the list
 * before any rows appear.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.example.zilayout.ImagePagerActivity;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NeighbourslistviewAdapter extends RecyclerView.Adapter<NeighbourslistviewAdapter.ViewHolder> {

    /**
     * Null until refresh. Each map must hold every key read in onBindViewHolder, with Integer,
     * Boolean and List values wherever the code casts to them.
     */
    private List<Map<String,Object>> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    private final int MAX_LINE_COUNT = 5;// 最大显示行数
    /**
     * A "state" of -1 means the text has not been measured yet. The first bind measures it and
     * replaces it with 1 or 2, and the 全文/收起 label then moves it between 2 and 3.
     */
    private final int STATE_UNKNOW = -1;// 未知状态

    private final int STATE_NOT_OVERFLOW = 1;// 文本行数没有超过最大显示行
    private final int STATE_COLLAPSED = 2;// 折叠状态，文本行数大于最大显示行
    private final int STATE_EXPANDED = 3;// 展开状态，文本行数大于最大显示行

    private View.OnClickListener onClose;
    /**
     * Every row handler calls this directly, so it must be set before the user taps a row.
     */
    private OnItemClickListener mItemClickListener; // 点击监听接口

    public NeighbourslistviewAdapter(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }
    public void setImageClose(View.OnClickListener listener){
        onClose = listener;
    }
    /**
     * Returns the list last passed to refresh, or null before the first refresh.
     */
    public List<Map<String, Object>> getImages() {

        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent keeps the row layout's own width and height params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.neighbourstiezi_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Log.d("onBindViewHolder","onBindViewHolder: "+position);

        // 添加tag值

        holder.image_touxiang.setTag(position);
        // Positions go into tags for any listener that reads getTag. The handlers set below use
        // the position captured at bind time instead.
        holder.shouCangLayout.setTag(position);
        holder.check_shoucang.setTag(position);
        holder.linearLayout.setTag(position);
        holder.text_dianzan.setTag(position);
        holder.check_dainzan.setTag(position);
        // These values are cast to String, so any other type fails here.
        holder.text_name.setText((String)mList.get(position).get("userNickName"));
        holder.text_time.setText((String)mList.get(position).get("postsCreateDate"));

        // Only the exact value "isTop" shows the pinned layout; otherwise GONE removes its space.
        if (((String)mList.get(position).get("postsTop")).equals("isTop")){
            holder.zhiDingLayout.setVisibility(View.VISIBLE);
        }else {
            holder.zhiDingLayout.setVisibility(View.GONE);
        }

        // The unboxing cast needs a non-null Integer in "state".
        int state = (int) mList.get(position).get("state");
        if (state == STATE_UNKNOW) {

            holder.text_biaoqian.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {

                            // Removed first so the check runs once per bind; left in place, it
                            // would run before every frame.
                            holder.text_biaoqian.getViewTreeObserver().removeOnPreDrawListener(this);
                            // 如果内容显示的行数大于最大显示行数，则需要隐藏多余内容并将按钮设为“全文”状态
                            if (holder.text_biaoqian.getLineCount() > MAX_LINE_COUNT) {
                                // Example: text that wraps to 8 lines is cut to 5 and marked
                                // collapsed, while text of 5 lines or fewer is marked as not
                                // overflowing.
                                holder.text_biaoqian.setMaxLines(MAX_LINE_COUNT);
                                holder.text_quanwen.setVisibility(View.VISIBLE);
                                holder.text_quanwen.setText("全文");
                                mList.get(position).put("state", STATE_COLLAPSED);
                            }
                            else {
                                holder.text_quanwen.setVisibility(View.GONE);
                                mList.get(position).put("state", STATE_NOT_OVERFLOW);
                            }

                            // Returning true lets this frame draw with the new line limit.
                            return true;
                        }
                    });
            // A recycled holder may still carry a limit of 5 from another row. Lifting the limit
            // before setting the text lets getLineCount report the full count in the pre-draw
            // check.
            holder.text_biaoqian.setMaxLines(Integer.MAX_VALUE);
            // Builds "#board#content" as HTML, with the board name in one font colour and the
            // content in another.
            holder.text_biaoqian.setText(Html.fromHtml("<font color='#ff9845'>#"+mList.get(position).get("boardName")+
                    "#</font><font color='#333333'>"+mList.get(position).get("postsContent")+ "</font>"));

        } else {
            // 如果之前已经初始化过了，则使用保存的state值
            switch (state) {
                // A short text only needs the label hidden.
                case STATE_NOT_OVERFLOW:
                    holder.text_quanwen.setVisibility(View.GONE);
                    break;
                case STATE_COLLAPSED:
                    holder.text_biaoqian.setMaxLines(MAX_LINE_COUNT);
                    holder.text_quanwen.setVisibility(View.VISIBLE);
                    holder.text_quanwen.setText("全文");
                    break;

                case STATE_EXPANDED:
                    holder.text_biaoqian.setMaxLines(Integer.MAX_VALUE);
                    holder.text_quanwen.setVisibility(View.VISIBLE);
                    holder.text_quanwen.setText("收起");
                    break;
            }
            // The text is set on every bind because the holder may have shown another post before.
            holder.text_biaoqian.setText(Html.fromHtml("<font color='#ff9845'>#"+mList.get(position).get("boardName")+
                    "#</font><font color='#333333'>"+mList.get(position).get("postsContent")+ "</font>"));

        }
        //全文和收起的点击事件
        holder.text_quanwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The new expanded or collapsed choice is stored in the item's "state", so a
                // rebind restores it.
                String string = holder.text_quanwen.getText().toString();
                // The label's own text tells the current fold state: 全文 expands to all lines, and
                // 收起 folds back to five.
                if (string.equals("全文")) {
                    holder.text_biaoqian.setMaxLines(Integer.MAX_VALUE);
                    holder.text_quanwen.setText("收起");
                    mList.get(position).put("state", STATE_EXPANDED);
                } else if (string.equals("收起")) {
                    holder.text_biaoqian.setMaxLines(MAX_LINE_COUNT);
                    holder.text_quanwen.setText("全文");
                    mList.get(position).put("state", STATE_COLLAPSED);
                }
            }
        });
        // Any value type works here because it is concatenated; 12 gives 12次浏览.
        holder.text_guankan.setText(mList.get(position).get("postsViews")+"次浏览");

        //评论
        int int_commentCount = (int)mList.get(position).get("postsCommentCount");
        // Counts above 1999 are capped in the label: 2500 shows 1999+, and 1999 shows 1999.
        if (int_commentCount>1999){
            holder.text_pinglun.setText("1999+");
        }else {
            holder.text_pinglun.setText(""+int_commentCount);
        }

        // Both flags need non-null Boolean values for the unboxing casts.
        boolean check_shoucang = (boolean)mList.get(position).get("postsIsCollect");
        holder.check_shoucang.setChecked(check_shoucang);

        boolean check_dianzan = (boolean)mList.get(position).get("postsIsSupports");
        holder.check_dainzan.setChecked(check_dianzan);

        int int_dianzanCount = (int)mList.get(position).get("postsSupportCount");

        if (int_dianzanCount>1999){
            holder.text_dianzan.setText("1999+");
        }else {
            holder.text_dianzan.setText(""+int_dianzanCount);
        }
        String string_image = (String)mList.get(position).get("userPhoto");
        ImageTool.getNewPicassoPicture(mContext,string_image,holder.image_touxiang, R.drawable.zhanwei);

        // "accessorys" must be a non-null List whose entries are Maps holding "accessoryUri".
        final List gricList = (List) mList.get(position).get("accessorys");
        // If the layout has no grid, gridView is null and the images are skipped.
        if (holder.gridView!=null){
            if (gricList.size()==0){
                holder.gridView.setVisibility(View.GONE);
            }else {
                holder.gridView.setVisibility(View.VISIBLE);
                // A single image gets a fixed 500 by 500 pixel grid; the layout's own size is
                // restored first, so a holder later bound with two or more images does not keep it.
                ViewGroup.LayoutParams gridParams = holder.gridView.getLayoutParams();
                gridParams.width = holder.gridWidth;
                gridParams.height = holder.gridHeight;
                holder.gridView.setLayoutParams(gridParams);
                // Example: 1 image gives one 500 by 500 pixel column, 2 images give two columns,
                // and 3 or more give three columns at the restored size.
                if (gricList.size()==1){
                    holder.gridView.setNumColumns(1); //一行显示一列
                    ViewGroup.LayoutParams linearParams =  holder.gridView.getLayoutParams(); //取控件当前的布局参数

                    linearParams.height = 500;// 控件的高强制设成500
                    linearParams.width = 500;// 控件的宽强制设成500

                    holder.gridView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件上
                }else if(gricList.size()==2){
                    holder.gridView.setNumColumns(2); //一行显示两列
                }else {
                    holder.gridView.setNumColumns(3); //一行显示三列
                }

                // A new adapter on each bind ties the grid to this post's images.
                ImageViewAdapter imageAdapter = new ImageViewAdapter(mContext,gricList);
                holder.gridView.setAdapter(imageAdapter);
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Here position is the tapped cell and shadows the row position. URLs are
                        // collected in grid order, so that index points at the tapped image.
                        ArrayList<Object> arrayList = new ArrayList<Object>();
                        for (int i=0;i<gricList.size();i++){
                            arrayList.add(((Map) gricList.get(i)).get("accessoryUri"));
                        }

                        Intent intent = new Intent(mContext,ImagePagerActivity.class);
                        intent.putExtra("image_urls",arrayList);
                        intent.putExtra("image_index",position);
                        mContext.startActivity(intent);
                    }
                });
            }
        }

        //各项点击事件
        holder.tiaoZhuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnItemClick(position,"跳转");
            }
        });
        holder.image_touxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnItemClick(position,"头像");
            }
        });
        // The layout and the checkbox both send 收藏, and three views send 点赞, so the listener gets
        // the same type whichever of them was tapped.
        holder.shouCangLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnItemClick(position,"收藏");
            }
        });
        holder.check_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnItemClick(position,"收藏");
            }
        });
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnItemClick(position,"点赞");
            }
        });
        holder.text_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnItemClick(position,"点赞");
            }
        });
        holder.check_dainzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnItemClick(position,"点赞");
            }
        });
    }

    @Override
    public int getItemCount() {

        return mList == null ? 0 : mList.size();
    }

    /**
     * 刷新数据
     */
    public void refresh(List<Map<String, Object>> list) {
        // The caller's list itself is kept, and every row is rebound.
        this.mList = list;
        notifyDataSetChanged();
    }

    //暴露接口
    public interface OnItemClickListener {
        /**
         * type is one of 跳转, 头像, 收藏 or 点赞, as sent by the row handlers.
         */
        void OnItemClick(int position,String type);
    }

    // 提供set方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView text_name;
        TextView text_time;
        TextView text_biaoqian;
        TextView text_quanwen;
        TextView text_guankan;
        TextView text_pinglun;
        TextView text_dianzan;
        ImageView image_touxiang;
        CheckBox check_dainzan;
        CheckBox check_shoucang;
        GridView gridView;
        /**
         * Size from the XML layout, read before any bind changes it, and used to undo the
         * single-image 500 by 500 override.
         */
        int gridWidth;
        int gridHeight;
        LinearLayout linearLayout;
        LinearLayout zhiDingLayout;
        LinearLayout shouCangLayout;
        LinearLayout tiaoZhuanLayout;

        public ViewHolder(View view){
            super(view);

            text_name = (TextView) view.findViewById(R.id.neighbourstiezi_item_relative_name);
            text_time = (TextView) view.findViewById(R.id.neighbourstiezi_item_relative_time);
            text_biaoqian = (TextView) view.findViewById(R.id.neighbourstiezi_item_biaoqian);
            text_quanwen = (TextView) view.findViewById(R.id.neighbourstiezi_item_quanwen);
            text_guankan = (TextView) view.findViewById(R.id.neighbourstiezi_item_liulan);
            text_pinglun = (TextView) view.findViewById(R.id.neighbourstiezi_item_pinglun);
            text_dianzan = (TextView) view.findViewById(R.id.neighbourstiezi_item_dianzan);
            image_touxiang = (ImageView) view.findViewById(R.id.neighbourstiezi_item_relative_image);

            check_dainzan = (CheckBox) view.findViewById(R.id.neighbourstiezi_item_check_dianzan);
            check_shoucang = (CheckBox) view.findViewById(R.id.neighbourstiezi_item_check_shoucang);

            gridView = (GridView) view.findViewById(R.id.neighbourstiezi_item_gridview);
            if (gridView != null) {
                gridWidth = gridView.getLayoutParams().width;
                gridHeight = gridView.getLayoutParams().height;
            }
            linearLayout = (LinearLayout) view.findViewById(R.id.neighbourstiezi_item_check_dianzanlinear);
            zhiDingLayout = (LinearLayout) view.findViewById(R.id.neighbourstiezi_item_relative_zhiding);
            shouCangLayout = (LinearLayout) view.findViewById(R.id.neighbourstiezi_item_check_shoucanglinear);
            tiaoZhuanLayout = (LinearLayout) view.findViewById(R.id.neighbourstiezi_item_relative);
        }

    }
}
