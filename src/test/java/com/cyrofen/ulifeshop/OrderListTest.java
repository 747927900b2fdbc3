/*
 * Robolectric tests for the orders screen's five pages, all, unpaid, unshipped, shipped and
 * completed, each listing the logged-in member's orders in that state. Rows are built through the
 * adapter by the inherited row and rows helpers, so buttons inside a row keep their listeners. The
 * pay and cancel tests also change an order in the backend mid-test, to check what a row action
 * does to the list and to the stored status.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.zilayout.DingdanActivity;
import com.example.zilayout.FaHuoActivity;
import com.example.zilayout.FuKuanActivity;
import com.example.zilayout.PaymentActivity;
import com.example.zilayout.ShouHuoActivity;
import com.example.zilayout.SuoYouActivity;
import com.example.zilayout.WanChengActivity;

import org.junit.Test;

import java.util.List;

/** Order history: the five pages list the member's orders by state; pay and cancel from a row. */
public class OrderListTest extends OrderAppTest {

    @Test
    public void eachPageListsTheMembersOrdersInItsState() throws Exception {
        DingdanActivity d = orders();
        List<String> all = rows(page(d, R.id.radiogroup_suoyou_button, SuoYouActivity.class, R.id.dingdan_listview));
        // The member has eight orders. The newest, an unpaid one, comes first and the closed one
        // comes last.
        assertEquals(8, all.size());
        assertTrue(all.get(0), all.get(0).contains("有机纯牛奶250ml") && all.get(0).contains("订单未支付"));
        assertTrue(all.get(7), all.get(7).contains("香蕉") && all.get(7).contains("交易关闭"));
        List<String> unpaid = rows(page(d, R.id.radiogroup_fukuan_button, FuKuanActivity.class, R.id.fukuan_listview));
        assertEquals(2, unpaid.size());
        // The second unpaid order is a service order, which has no pay button.
        assertTrue(unpaid.get(1), unpaid.get(1).contains("家电清洗服务") && !unpaid.get(1).contains("去支付"));
        ListView toShip = page(d, R.id.radiogroup_fahuo_button, FaHuoActivity.class, R.id.fahuo_listview);
        List<String> unshipped = rows(toShip);
        assertEquals(1, unshipped.size());
        // The unshipped order holds two goods whose quantities add up to 3, so its grid has two
        // cells while the row says 共计3件商品.
        assertEquals(2, ((GridView) row(toShip, 0).findViewById(R.id.dingdan_gridview)).getAdapter().getCount());
        assertTrue(unshipped.get(0), unshipped.get(0).contains("买家已付款") && unshipped.get(0).contains("共计3件商品"));
        List<String> shipped = rows(page(d, R.id.radiogroup_shouhuo_button, ShouHuoActivity.class, R.id.shouhuo_listview));
        assertEquals(2, shipped.size());
        assertTrue(shipped.get(0), shipped.get(0).contains("电热水壶") && shipped.get(0).contains("卖家已发货"));
        List<String> done = rows(page(d, R.id.radiogroup_wancheng_button, WanChengActivity.class, R.id.pingjia_listview));
        assertEquals(2, done.size());
        assertTrue(done.get(0), done.get(0).contains("实付款:¥80.00") && done.get(0).contains("买家已签收"));
    }

    @Test
    public void cancelFromARowClosesTheOrder() throws Exception {
        DingdanActivity d = orders();
        ListView lv = page(d, R.id.radiogroup_fukuan_button, FuKuanActivity.class, R.id.fukuan_listview);
        // The cancel button is found on a row built by the adapter, so tapping it runs the row's
        // real listener.
        row(lv, 0).findViewById(R.id.dingdan_item_relative4_quxaiodingdan).performClick();
        yes("确定取消该订单");
        waitToast("取消订单成功");
        assertEquals("cancelled", order("O16-1").get("status"));
        // The cancelled order leaves the open unpaid list, which drops from 2 rows to 1.
        assertEquals(1, lv.getAdapter().getCount());
        // A second orders screen reloads from the backend, which proves the cancel was stored and
        // did not only change the list.
        ListView fresh = page(orders(), R.id.radiogroup_fukuan_button, FuKuanActivity.class, R.id.fukuan_listview);
        assertEquals(1, fresh.getAdapter().getCount());
    }

    @Test
    public void cancelOfAnOrderPaidMeanwhileIsRefused() throws Exception {
        DingdanActivity d = orders();
        ListView lv = page(d, R.id.radiogroup_fukuan_button, FuKuanActivity.class, R.id.fukuan_listview);
        // The order is marked paid behind the list's back, so the row still shows it as unpaid
        // when cancel is tapped.
        order("O16-1").put("status", "unshipped");
        row(lv, 0).findViewById(R.id.dingdan_item_relative4_quxaiodingdan).performClick();
        yes("确定取消该订单");
        waitToast("订单已支付，不能取消");
        assertEquals("unshipped", order("O16-1").get("status"));
        // A refused cancel changes neither the stored status nor the list.
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void payFromARowOpensThePaymentOfThatOrder() throws Exception {
        DingdanActivity d = orders();
        View pay = row(page(d, R.id.radiogroup_fukuan_button, FuKuanActivity.class, R.id.fukuan_listview), 0)
                .findViewById(R.id.dingdan_item_relative4_quzhifu);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        Intent next = started(d, PaymentActivity.class);
        assertEquals(sn("O16-1"), next.getStringExtra("sn"));
        assertEquals("dingdan", next.getStringExtra("dingdan"));
        // Starting payment from a row also closes the orders screen.
        assertTrue(d.isFinishing());
    }
}
