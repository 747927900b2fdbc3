/*
 * Shows one list row per order, reusing row views through a holder kept in each view's tag.
 * getView picks a single-item or multi-item layout from the order's "orderItem" list and fills in
 * the totals. It then makes one status panel visible, chosen from the order's expiry, payment,
 * shipping and order-status strings. The seven click listeners come in through the setters and are
 * attached only when a row's holder is first built. Each button is tagged with its row position so
 * a shared listener can tell which order was pressed. horizontal_layout sizes the item grid so all
 * of an order's item thumbnails sit side by side in one row.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.example.app.MyApp;
import com.example.view.MyGridView;
import com.example.zilayout.DingdanxiangqingActivity;
import com.example.zilayout.NewDingDanXiangQingActivity;
import com.example.zilayout.WebviewActivity;
import com.cyrofen.ulifeshop.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DingdanAddpter extends BaseAdapter {
    /**
     * Each map is one order: getView reads "orderItem", "quantitys", "amountPaid", "sn",
     * "isExpired", "supplierId", "supplierName", "orderStatus", "paymentStatus" and
     * "shippingStatus" from it.
     */
    private List<Map<String, Object>> mList;

    HashMap<Integer, View> mHashMap = new HashMap<Integer, View>();

    private Context mContext;
    protected LayoutInflater layoutInflater = null;
    private ModifyInterface modifyInterface;
    /**
     * Scale factor used by horizontal_layout to turn the fixed item and column widths into pixels;
     * at 2.0 each item slot is 200 px instead of 100.
     */
    private float density;
    /**
     * Keeps the caller's list reference, so the rows reflect whatever that list holds the next
     * time the list view asks for them.
     */
    public DingdanAddpter(Context context, List<Map<String, Object>> list, float density) {
        this.mContext = context;
        this.mList = list;
        this.density=density;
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
        // The row position doubles as the id, so ids shift when orders are inserted or removed.
        return position;
    }

    /**
     * Each listener receives the pressed button, whose tag holds the row position set near the end
     * of getView.
     */
    private View.OnClickListener onDoPay;
    private View.OnClickListener onDoDelete;
    private View.OnClickListener onDoCancel;
    private View.OnClickListener onDoQueRen;
    private View.OnClickListener onDoWuLiu;
    private View.OnClickListener onDoQuHuoMa;
    private View.OnClickListener onDoXiangQIng;
    public void setOnDoPay(View.OnClickListener onDoPay){
        this.onDoPay = onDoPay;
    }
    public void setOnDoDelete(View.OnClickListener onDoDelete){
        this.onDoDelete = onDoDelete;
    }
    public void setOnDoCancel(View.OnClickListener onDoCancel){
        this.onDoCancel = onDoCancel;
    }
    public void setOnDoQueRen(View.OnClickListener onDoQueRen){
        this.onDoQueRen = onDoQueRen;
    }
    public void setOnDoWuLiu(View.OnClickListener onDoWuLiu){
        this.onDoWuLiu = onDoWuLiu;
    }
    public void setOnDoQuHuoMa(View.OnClickListener onDoQuHuoMa){
        this.onDoQuHuoMa = onDoQuHuoMa;
    }
    public void setDoXiangQIng(View.OnClickListener onDoXiangQIng){
        this.onDoXiangQIng = onDoXiangQIng;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only freshly inflated views lack a holder; recycled ones already carry one in their tag
        // and skip the lookups below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.dingdan_item, null, false);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if(holder==null){
            holder=new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.dingdan_item_mingcheng);
            holder.danjian = (TextView) convertView.findViewById(R.id.dingdan_item_danjia);
            holder.shuliang = (TextView) convertView.findViewById(R.id.dingdan_item_shuliang);
            holder.zhuangtai = (TextView) convertView.findViewById(R.id.dingdan_item_zhuangtai);
            holder.shifu = (TextView) convertView.findViewById(R.id.dingdan_item_shifu);
            holder.zongliang = (TextView) convertView.findViewById(R.id.dingdan_item_zongshu);
            holder.gongyingshang = (TextView) convertView.findViewById(R.id.text_gongyingshang);
            holder.shifu2 = (TextView) convertView.findViewById(R.id.dingdan_item_shifu2);
            holder.zongliang2 = (TextView) convertView.findViewById(R.id.dingdan_item_zongshu2);
            holder.relativeLayoutDaiFuKuan = (RelativeLayout) convertView.findViewById(R.id.dingdan_item_relative_daifukuan);
            holder.relativeLayoutDaFaHuo = (RelativeLayout) convertView.findViewById(R.id.dingdan_item_relative_daifahuo);
            holder.relativeLayoutDaiShouHuo = (RelativeLayout) convertView.findViewById(R.id.dingdan_item_relative_daishouhuo);
            holder.relativeLayoutYiQianShou = (RelativeLayout) convertView.findViewById(R.id.dingdan_item_relative_yiqianshou);
            holder.relativeLayoutZhuangTai = (RelativeLayout) convertView.findViewById(R.id.dingdan_item_relative1);
            holder.relativeLayoutDanGe = (RelativeLayout) convertView.findViewById(R.id.dingdan_item_relative2_relative);
            holder.relativeLayoutDuoGe = (RelativeLayout) convertView.findViewById(R.id.dingdan_horizontal_relative);
            holder.pay_button = (Button) convertView.findViewById(R.id.dingdan_item_relative4_quzhifu);
            holder.deletle_button = (Button) convertView.findViewById(R.id.dingdan_item_relative4_shanchu);
            holder.quxiao_button = (Button) convertView.findViewById(R.id.dingdan_item_relative4_quxaiodingdan);
            holder.xiangqing_button = (Button) convertView.findViewById(R.id.dingdan_item_relative4_xiangqing);
            holder.queren_button = (Button) convertView.findViewById(R.id.dingdan_item_relative4_queren);
            holder.wuliu_button = (Button) convertView.findViewById(R.id.dingdan_item_relative4_wuliu);
            holder.buttonQuHuoMa= (Button) convertView.findViewById(R.id.dingdan_item_relative4_quhuoma);
            holder.buttonQuHuo= (Button) convertView.findViewById(R.id.dingdan_item_relative4_shanchu_quhuoma);
            holder.myGridView = (MyGridView) convertView.findViewById(R.id.dingdan_gridview);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.dingdan_linear);
            holder.image = (ImageView) convertView.findViewById(R.id.dingdan_itemm_image);
            // Listeners are attached once per row view, so the setters must be called before the
            // list is first drawn; rows built earlier keep whatever listener was current then.
            holder.pay_button.setOnClickListener(onDoPay);
            holder.deletle_button.setOnClickListener(onDoDelete);
            holder.quxiao_button.setOnClickListener(onDoCancel);
            holder.xiangqing_button.setOnClickListener(onDoXiangQIng);
            holder.wuliu_button.setOnClickListener(onDoWuLiu);
            holder.queren_button.setOnClickListener(onDoQueRen);
            // Both pickup buttons, the one shown for shipped orders and the one shown for signed
            // orders, share the same listener.
            holder.buttonQuHuoMa.setOnClickListener(onDoQuHuoMa);
            holder.buttonQuHuo.setOnClickListener(onDoQuHuoMa);
        }
        // The cast assumes the order map holds a List<Map<String,String>> under "orderItem". Each
        // order needs at least one item, because the status branches below read the first item's
        // "productType".
        final List<Map<String, String>> list=( List<Map<String, String>>)mList.get(position).get("orderItem");
        // One item shows its name, unit price, quantity and thumbnail inline; two or more switch
        // to the grid layout. With zero items neither layout is touched, and the recycled row
        // keeps its previous contents.
        if(list.size()==1){
            holder.relativeLayoutDanGe.setVisibility(View.VISIBLE);
            holder.relativeLayoutDuoGe.setVisibility(View.GONE);
            holder.title.setText(list.get(0).get("name"));
            holder.danjian.setText("¥"+list.get(0).get("price"));
            holder.shuliang.setText("×"+" "+list.get(0).get("quantity"));
            holder.zongliang.setText("共计"+mList.get(position).get("quantitys")+"件商品");
            holder.shifu.setText("实付款:¥"+mList.get(position).get("amountPaid"));
            //商品缩略图
            final String thumbnail = list.get(0).get("thumbnail");
            ImageTool.getPicassoPicture(mContext, thumbnail, holder.image, R.drawable.zhanwei);
        }else if(list.size()>1){
            holder.relativeLayoutDanGe.setVisibility(View.GONE);
            holder.relativeLayoutDuoGe.setVisibility(View.VISIBLE);
            holder.zongliang2.setText("共计"+mList.get(position).get("quantitys")+"件商品");
            holder.shifu2.setText("实付款:¥"+mList.get(position).get("amountPaid"));
            // A new item adapter is built on every bind, so a recycled grid always shows this
            // order's items rather than the previous order's.
            DingDanOrderAdapter adapter = new DingDanOrderAdapter(list,mContext);
            holder.myGridView.setAdapter(adapter);
            holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int datapostion, long id) {
                    //普通商品
                    String productType = (String) ((Map) ((List) mList.get(position).get("orderItem")).get(0)).get("productType");

                    // Any product type other than "ordinary" opens the other detail activity; the
                    // type must be present for this comparison.
                    if(productType.equals("ordinary")){
                        Intent intent = new Intent(mContext,NewDingDanXiangQingActivity.class);
                        intent.putExtra("dingdanhao", (String) mList.get(position).get("sn"));
                        mContext.startActivity(intent);
                    }else {
                        Intent intent = new Intent(mContext,DingdanxiangqingActivity.class);
                        intent.putExtra("dingdanhao", (String) mList.get(position).get("sn"));
                        mContext.startActivity(intent);
                    }
                }
            });
            // Called after the adapter is set so the grid's width and column count match this
            // order's item count.
            horizontal_layout(list,holder.myGridView);
        }
        //点击订单item
        holder.relativeLayoutDuoGe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //普通商品
                String productType = (String) ((Map) ((List) mList.get(position).get("orderItem")).get(0)).get("productType");

                if(productType.equals("ordinary")){
                    Intent intent = new Intent(mContext,NewDingDanXiangQingActivity.class);
                    intent.putExtra("dingdanhao", (String) mList.get(position).get("sn"));
                    mContext.startActivity(intent);
                }else {
                    Intent intent = new Intent(mContext,DingdanxiangqingActivity.class);
                    intent.putExtra("dingdanhao", (String) mList.get(position).get("sn"));
                    mContext.startActivity(intent);
                }
            }
        });
        // Compared against the string "false"; any other value takes the expired branch at the
        // end, and the key must be present.
        final String isExpired = (String) mList.get(position).get("isExpired");//订单是否过期
        holder.gongyingshang.setText((String) mList.get(position).get("supplierName"));//供应商
        // Tapping the status bar opens the supplier's shop page in WebviewActivity. The link
        // carries the session id stored in MyApp's shared preferences (empty if none), plus this
        // order's supplier id and name.
        holder.relativeLayoutZhuangTai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,WebviewActivity.class);
                intent.putExtra("name","店铺列表");
                intent.putExtra("link","https://shop.example/dist/shop/index?sessionId="+MyApp.sharepreferences.getString("sessionId","")+"&supplierId="+mList.get(position).get("supplierId")+"&supplierName="+mList.get(position).get("supplierName"));
                mContext.startActivity(intent);
            }
        });
        // The branches are tested in order, the first match wins, and each makes one status panel
        // visible. Example: "paid" with "confirmed" and "unshipped" fails the unpaid test and
        // lands in the second branch. "unpaid" with "confirmed" fails all four tests and ends in
        // the closed branch.
        if (isExpired.equals("false")) {
            String orderStatus = (String) mList.get(position).get("orderStatus");
            String paymentStatus = (String) mList.get(position).get("paymentStatus");
            String shippingStatus = (String) mList.get(position).get("shippingStatus");
            if (paymentStatus.equals("unpaid")&&orderStatus.equals("unconfirmed")) {
                holder.zhuangtai.setText("订单未支付");
                holder.zhuangtai.setTextColor(mContext.getResources().getColor(R.color.red));
                String productType = list.get(0).get("productType");
                // Service orders hide the pay button. A product type other than "service" or
                // "ordinary" leaves the button as the recycled row had it.
                if (productType.equals("service")) {
                    holder.pay_button.setVisibility(View.GONE);
                } else if (productType.equals("ordinary")) {
                    holder.pay_button.setVisibility(View.VISIBLE);
                }
                holder.relativeLayoutDaiFuKuan.setVisibility(View.VISIBLE);
                holder.relativeLayoutDaFaHuo.setVisibility(View.GONE);
                holder.relativeLayoutDaiShouHuo.setVisibility(View.GONE);
                holder.relativeLayoutYiQianShou.setVisibility(View.GONE);
            }else if(shippingStatus.equals("unshipped")&& (paymentStatus.equals("partialPayment") || paymentStatus.equals("paid") || paymentStatus.equals("partialRefunds")) && (orderStatus.equals("unconfirmed") || orderStatus.equals("confirmed"))){
                holder.zhuangtai.setText("买家已付款");
                holder.zhuangtai.setTextColor(mContext.getResources().getColor(R.color.appzhuyanse));
                holder.relativeLayoutDaiFuKuan.setVisibility(View.GONE);
                holder.relativeLayoutDaFaHuo.setVisibility(View.VISIBLE);
                holder.relativeLayoutDaiShouHuo.setVisibility(View.GONE);
                holder.relativeLayoutYiQianShou.setVisibility(View.GONE);
            }else if((shippingStatus.equals("partialShipment") || shippingStatus.equals("shipped") || shippingStatus.equals("partialReturns")) && (paymentStatus.equals("partialPayment") || paymentStatus.equals("paid") || paymentStatus.equals("partialRefunds")) && orderStatus.equals("confirmed")){
                holder.zhuangtai.setText("卖家已发货");
                holder.zhuangtai.setTextColor(mContext.getResources().getColor(R.color.appzhuyanse));
                holder.relativeLayoutDaiFuKuan.setVisibility(View.GONE);
                holder.relativeLayoutDaFaHuo.setVisibility(View.GONE);
                holder.relativeLayoutDaiShouHuo.setVisibility(View.VISIBLE);
                holder.relativeLayoutYiQianShou.setVisibility(View.GONE);
                String productType = list.get(0).get("productType");
                if (productType.equals("ordinary")) {
                    holder.buttonQuHuoMa.setVisibility(View.VISIBLE);
                } else{
                    holder.buttonQuHuoMa.setVisibility(View.GONE);
                }
            }else if(!shippingStatus.equals("unshipped") && !shippingStatus.equals("returned") && orderStatus.equals("completed")){
                holder.zhuangtai.setText("买家已签收");
                holder.zhuangtai.setTextColor(mContext.getResources().getColor(R.color.appzhuyanse));
                holder.relativeLayoutDaiFuKuan.setVisibility(View.GONE);
                holder.relativeLayoutDaFaHuo.setVisibility(View.GONE);
                holder.relativeLayoutDaiShouHuo.setVisibility(View.GONE);
                holder.relativeLayoutYiQianShou.setVisibility(View.VISIBLE);
                String productType = list.get(0).get("productType");
                if (productType.equals("ordinary")) {
                    holder.buttonQuHuo.setVisibility(View.VISIBLE);
                } else{
                    holder.buttonQuHuo.setVisibility(View.GONE);
                }
            }else{
                holder.zhuangtai.setText("交易关闭");
                holder.zhuangtai.setTextColor(mContext.getResources().getColor(R.color.yanzhengno));
                holder.relativeLayoutDaiFuKuan.setVisibility(View.GONE);
                holder.relativeLayoutDaFaHuo.setVisibility(View.GONE);
                holder.relativeLayoutDaiShouHuo.setVisibility(View.GONE);
                holder.buttonQuHuo.setVisibility(View.GONE);
                holder.relativeLayoutYiQianShou.setVisibility(View.VISIBLE);
            }
        } else {
            // Expired orders get the same panel arrangement as closed ones, whatever their payment
            // or shipping status.
            holder.zhuangtai.setTextColor(mContext.getResources().getColor(R.color.yanzhengno));
            holder.zhuangtai.setText("订单已过期");
            holder.relativeLayoutDaiFuKuan.setVisibility(View.GONE);
            holder.relativeLayoutDaFaHuo.setVisibility(View.GONE);
            holder.relativeLayoutDaiShouHuo.setVisibility(View.GONE);
            holder.buttonQuHuo.setVisibility(View.GONE);
            holder.relativeLayoutYiQianShou.setVisibility(View.VISIBLE);
        }
        // Tags are refreshed on every bind so a recycled button reports the row it now shows, not
        // the row it was first built for.
        holder.pay_button.setTag(position);
        holder.quxiao_button.setTag(position);
        holder.deletle_button.setTag(position);
        holder.xiangqing_button.setTag(position);
        holder.wuliu_button.setTag(position);
        holder.queren_button.setTag(position);
        holder.buttonQuHuoMa.setTag(position);
        holder.buttonQuHuo.setTag(position);
        // Stored on every bind, fresh rows included, so the next recycle of this view finds the
        // holder and skips the lookups.
        convertView.setTag(holder);
        return convertView;
    }
    /**
     * Caches the row's child views so that recycled rows avoid repeated findViewById calls.
     */
    class ViewHolder {
        TextView title,shifu,shuliang,zongliang,zhuangtai,danjian,gongyingshang,shifu2,zongliang2;
        Button pay_button,quxiao_button,deletle_button,xiangqing_button,wuliu_button,queren_button,buttonQuHuo,buttonQuHuoMa;
        MyGridView myGridView;
        LinearLayout linearLayout;
        RelativeLayout relativeLayoutDaiFuKuan,relativeLayoutDaFaHuo,relativeLayoutDaiShouHuo,relativeLayoutYiQianShou,relativeLayoutZhuangTai,relativeLayoutDanGe,relativeLayoutDuoGe;
        ImageView image;
    }
    //订单按钮回调接口
    public interface ModifyInterface {
        public void doDelete(int position);
        public void doPay(int position);
        public void doCancel(int position);
        public void doQueRen(int position);
        public void doWuLiu(int position);
        public void doQuHuoMa(int position);
        public void doXiangQing(int position);
    }

    /**
     * Sets the grid's width from the item count and makes one column per item, with the height
     * filling the parent. Only the item width is scaled by density; the padding and the extra 35
     * are raw pixels. Example: 3 items at density 2.0 give 100·3·2 + 20·2 = 640, plus 35, for a
     * width of 675 px, with columns 140 px wide. The parameter mList is the order's item list, not
     * the adapter's field of that name.
     */
    public void horizontal_layout(List<Map<String, String>> mList, GridView gridView) {
        int i = mList.size(); // 列表集合数
        int itemWidth = 100; // 每个item的宽度
        int itemPadding = 20; // 每个item的间隔
        int lastWidth =35; // 额外宽度
        // 按item数量计算GridView总宽度
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
                (int)((itemWidth *i*density)+(itemPadding * (i - 1))) + lastWidth,
                LinearLayout.LayoutParams.FILL_PARENT);
        gridView.setLayoutParams(itemParam);
        gridView.setColumnWidth((int) (70 * density)); // 设置列表项宽
        gridView.setHorizontalSpacing(10); // 设置列表项水平间距
        gridView.setStretchMode(GridView.NO_STRETCH);
        // One column per item keeps every item on a single row; the columns do not stretch to fill
        // spare width.
        gridView.setNumColumns(i); // 设置列数量=列表集合数
    }

}
