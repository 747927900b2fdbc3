/*
 * Robolectric tests for the goods order detail and the service order detail, each reached by
 * tapping a row on one of the order pages. They cover the unpaid countdown, paying, cancelling,
 * confirming receipt, deleting and adding an invoice. detail taps a row, opens the screen the tap
 * asked for, and waits for the order-number label, which marks a finished load. Several tests set
 * up a case by changing an order's backend map before acting, then read the map again to see the
 * stored outcome.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.example.zilayout.DingdanActivity;
import com.example.zilayout.DingdanxiangqingActivity;
import com.example.zilayout.FuKuanActivity;
import com.example.zilayout.InvoiceActivity;
import com.example.zilayout.NewDingDanXiangQingActivity;
import com.example.zilayout.PaymentActivity;
import com.example.zilayout.ShouHuoActivity;
import com.example.zilayout.SuoYouActivity;
import com.example.zilayout.WanChengActivity;

import org.junit.Test;

import java.util.List;

/** The goods order detail (countdown, pay, cancel, delete, confirm receipt) and the service order detail. */
public class OrderDetailTest extends OrderAppTest {

    /**
     * The detail loads asynchronously. The "订  单  号 :" label appears only once the order has been
     * fetched, so waiting for it means the screen is ready.
     */
    private static NewDingDanXiangQingActivity detail(DingdanActivity d, ListView lv, int row) throws Exception {
        tap(lv, row);
        NewDingDanXiangQingActivity a = open(d, NewDingDanXiangQingActivity.class);
        waitFor("the detail", () -> texts(a.getWindow().getDecorView()).toString().contains("订  单  号 :"));
        return a;
    }

    /**
     * All texts of the window are joined into one string, which serves both for substring checks
     * and as the failure message.
     */
    private static String shown(android.app.Activity a) {
        return texts(a.getWindow().getDecorView()).toString();
    }

    @Test
    public void unpaidOrderCountsDownAndPaysOrCancels() throws Exception {
        DingdanActivity d = orders();
        // Row 0 of the all-orders page is the unpaid order O16-1.
        NewDingDanXiangQingActivity a = detail(d, page(d, R.id.radiogroup_suoyou_button, SuoYouActivity.class, R.id.dingdan_listview), 0);
        assertTrue(shown(a), shown(a).contains("订  单  号 : " + sn("O16-1")) && shown(a).contains("¥ 59.90")
                && shown(a).contains("订单备注：工作日送货"));
        TextView left = a.findViewById(R.id.shengyu_time);
        // The countdown text is rewritten while the screen is open. The pattern accepts any whole
        // number of minutes left.
        waitFor("the countdown", () -> left.getText().toString().matches("剩余\\d+分自动关闭"));
        a.findViewById(R.id.newdingdan_relative_daifukuan_quzhifu).performClick();
        Intent pay = started(a, PaymentActivity.class);
        assertEquals(sn("O16-1"), pay.getStringExtra("sn"));
        // From the detail, the payment intent carries "Hui" as its dingdan extra, while a pay
        // started from a list row carries "dingdan".
        assertEquals("Hui", pay.getStringExtra("dingdan"));
        a.findViewById(R.id.newdingdan_relative_daifukuan_quxaiodingdan).performClick();
        yes("确定取消该订单");
        waitToast("取消订单成功");
        // After a cancel, the screen shows the closed-order panel in place of the pay actions, and
        // the backend status becomes cancelled.
        waitFor("the closed order", () -> a.findViewById(R.id.guanbi_relative).getVisibility() == View.VISIBLE);
        assertEquals("cancelled", order("O16-1").get("status"));
        a.findViewById(R.id.xiangqing_relative).performClick();
        // Leaving this way sets result code 1, which the orders screen uses as its cue to reload.
        assertEquals(1, shadowOf(a).getResultCode());
    }

    @Test
    public void confirmingReceiptCompletesTheOrderAndCreditsItsPoints() throws Exception {
        DingdanActivity d = orders();
        ListView lv = page(d, R.id.radiogroup_shouhuo_button, ShouHuoActivity.class, R.id.shouhuo_listview);
        // Row 1 of the shipped page is O16-4. Row 0 has an open after-sales case and is refused,
        // as rulesOfTheDetail shows.
        NewDingDanXiangQingActivity a = detail(d, lv, 1);
        TextView left = a.findViewById(R.id.yifahuo_time);
        waitFor("the receipt countdown", () -> left.getText().toString().endsWith("自动确认"));
        a.findViewById(R.id.newdingdan_relative_querenshouhuo_button).performClick();
        yes("确定您已收到货");
        waitToast("确认收货成功");
        assertTrue(a.isFinishing());
        assertEquals("completed", order("O16-4").get("status"));
        // The points test shows a balance of 120 before the receipt and 230 after, so this order
        // credits 110.
        assertEquals("230", Backend.find("members", "id", "1").get("point"));
        // The orders screen is handed the detail's result code, with no result intent. Its shipped
        // list then reloads from 2 rows to 1.
        shadowOf(d).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), null);
        waitFor("the reloaded list", () -> lv.getAdapter().getCount() == 1);
    }

    @Test
    public void completedOrderShowsItsPickUpAndInvoiceAndCanBeDeleted() throws Exception {
        DingdanActivity d = orders();
        // Row 1 of the completed page is O16-5, a pick-up order with an invoice.
        NewDingDanXiangQingActivity a = detail(d, page(d, R.id.radiogroup_wancheng_button, WanChengActivity.class, R.id.pingjia_listview), 1);
        assertTrue(shown(a), shown(a).contains("取 货 码 ：51207736") && shown(a).contains("自提地址：阳光花园南门自提点")
                && shown(a).contains("个人    商品明细") && shown(a).contains("配送方式：到店自提"));
        a.findViewById(R.id.newdingdan_relative_shanchu_button).performClick();
        yes("确定删除该订单");
        waitToast("删除订单成功");
        assertTrue(a.isFinishing());
        assertEquals(null, order("O16-5"));
    }

    @Test
    public void rulesOfTheDetail() throws Exception {
        DingdanActivity d = orders();
        NewDingDanXiangQingActivity open = detail(d, page(d, R.id.radiogroup_shouhuo_button, ShouHuoActivity.class, R.id.shouhuo_listview), 0);
        open.findViewById(R.id.newdingdan_relative_querenshouhuo_button).performClick();
        assertEquals("当前有未完成的售后单", lastToast());
        // A refused receipt leaves the order's status as it was.
        assertEquals("shipped", order("O16-3").get("status"));

        // A tiny expire value on O16-7 makes the unpaid list label it expired when the page loads.
        order("O16-7").put("expire", 1000L);
        List<String> unpaid = rows(page(d, R.id.radiogroup_fukuan_button, FuKuanActivity.class, R.id.fukuan_listview));
        assertTrue(unpaid.get(1), unpaid.get(1).contains("订单已过期"));

        // An order number the backend has no order for; the detail must hide its bottom action
        // bar.
        NewDingDanXiangQingActivity none = start(NewDingDanXiangQingActivity.class, new Intent().putExtra("dingdanhao", "404"));
        waitToast("订单不存在");
        assertEquals(View.GONE, none.findViewById(R.id.newdingdan_relative_down).getVisibility());
    }

    @Test
    public void serviceOrderShowsItsDetailAndTakesAnInvoice() throws Exception {
        DingdanActivity d = orders();
        // Row 0 of the completed page is the service order O16-8, which opens the service detail
        // screen instead.
        tap(page(d, R.id.radiogroup_wancheng_button, WanChengActivity.class, R.id.pingjia_listview), 0);
        DingdanxiangqingActivity a = open(d, DingdanxiangqingActivity.class);
        View ask = a.findViewById(R.id.dingdanxaingqing_shenqing);
        waitFor("the detail", () -> ask.getVisibility() == View.VISIBLE);
        assertTrue(shown(a), shown(a).contains("张伟") && shown(a).contains("80.00元") && shown(a).contains("订单已完成")
                && shown(a).contains(sn("O16-8")));
        ask.performClick();
        Intent invoice = started(a, InvoiceActivity.class);
        assertEquals(sn("O16-8"), invoice.getStringExtra("sn"));
        // The invoice is stored on the order before the result arrives, so the detail's reload
        // finds it.
        order("O16-8").put("invoice", Backend.map("invoiceType", "electron", "invoiceTitle", "优家科技有限公司",
                "taxNo", "91310000MA1K", "invoiceContent", "category", "mail", "zw@example.com"));
        // Result code 1 stands in for the invoice screen returning.
        shadowOf(a).receiveResult(invoice, 1, new Intent().putExtra("type_title", ""));
        waitFor("the invoice", () -> a.findViewById(R.id.dingdanxaingqing_fapiao).getVisibility() == View.VISIBLE);
        // The electron type is shown as "电子" before the title, and the category content as "商品类别".
        assertTrue(shown(a), shown(a).contains("电子-优家科技有限公司") && shown(a).contains("91310000MA1K")
                && shown(a).contains("zw@example.com") && shown(a).contains("商品类别"));
        assertEquals(View.GONE, ask.getVisibility());
    }
}
