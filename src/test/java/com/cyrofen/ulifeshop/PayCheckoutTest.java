/*
 * Checks the buying path from the product page. A service product shows an agreement dialog, adds
 * insurance in ¥10 steps and buys directly; a monthly product charges for each chosen month. The
 * checkout applies points and an invoice, creates one unpaid order in Backend, and refuses a
 * second submit. product() and buy() are static so other tests can reuse them: product() signs in
 * and waits for the page content, and buy() presses the settle bar and waits for the confirm
 * screen. next, shows and signIn come from PayFeeTest.
 */
package com.cyrofen.ulifeshop;

import static com.cyrofen.ulifeshop.PayFeeTest.next;
import static com.cyrofen.ulifeshop.PayFeeTest.shows;
import static com.cyrofen.ulifeshop.PayFeeTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import backend.Backend;

import com.example.zilayout.ConfirmOrderActivity;
import com.example.zilayout.GuangDaPayActivity;
import com.example.zilayout.InvoiceActivity;
import com.example.zilayout.ShangpinxiangqingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The service product's direct buy and the single-order checkout. */
public class PayCheckoutTest extends AppTest {

    /**
     * Opens product P13-1 as the owner and waits until the title, price, description and note all
     * show; the agreement dialog opened on arrival is left showing for the caller.
     */
    static ShangpinxiangqingActivity product() throws Exception {
        signIn(OWNER);
        ShangpinxiangqingActivity p = start(ShangpinxiangqingActivity.class,
                new Intent().putExtra("title", "家庭保洁").putExtra("productid", "P13-1"));
        waitFor("the product", () -> shows(p, "家庭保洁（2小时）", "¥120", "专业保洁人员上门，\n含厨房、卫生间深度清洁。",
                "注释:10元/份 根据自身情况 可叠加购买 "));
        return p;
    }

    static ConfirmOrderActivity buy(ShangpinxiangqingActivity p) throws Exception {
        p.findViewById(R.id.shangpinxiangqing_relative_jiesuan_relative).performClick();
        // next() picks up the ConfirmOrderActivity that the click started.
        ConfirmOrderActivity confirm = next(p, ConfirmOrderActivity.class);
        waitFor("the checkout", () -> shows(confirm, "家庭保洁（2小时）"));
        return confirm;
    }

    @Test
    public void serviceProductAgreesAddsInsuranceAndBuysDirectly() throws Exception {
        ShangpinxiangqingActivity p = product();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(texts(agreement.getWindow().getDecorView()).contains("服务协议：请确认服务时间有人在家，取消服务需提前24小时。"));
        agreement.findViewById(R.id.dialog_xieyi_button2).performClick();
        // Agreeing before ticking dialog_text only asks the question again; after the tick, the
        // same button closes the dialog.
        assertEquals("是否同意此协议？", lastToast());
        agreement.findViewById(R.id.dialog_text).performClick();
        agreement.findViewById(R.id.dialog_xieyi_button2).performClick();
        assertFalse(agreement.isShowing());
        p.findViewById(R.id.shangpinxiangqing_relat_baoxian_jia).performClick();
        p.findViewById(R.id.shangpinxiangqing_relat_baoxian_jia).performClick();
        p.findViewById(R.id.shangpinxiangqing_relat_baoxian_jian).performClick();
        // Two adds and one remove leave one insurance unit: 120 + 10 = 130.
        assertTrue(shows(p, "¥130"));
        ConfirmOrderActivity confirm = buy(p);
        // A direct buy hands the product id to the checkout as the "ids" extra.
        assertEquals("P13-1", confirm.getIntent().getStringExtra("ids"));
        // The checkout total carries the insurance for a quantity of 1.
        waitFor("the total", () -> shows(confirm, "¥130.0", "×1"));
    }

    @Test
    public void monthProductChargesEachChosenMonthAndTheInsurance() throws Exception {
        signIn(OWNER);
        ShangpinxiangqingActivity p = start(ShangpinxiangqingActivity.class,
                new Intent().putExtra("title", "地暖").putExtra("productid", "1017"));
        waitFor("the product", () -> shows(p, "地暖按月服务", "¥50"));
        p.findViewById(R.id.shangpinxiangqing_linear_rela1_button1).performClick();
        p.findViewById(R.id.shangpinxiangqing_linear_rela1_button2).performClick();
        // Each chosen month costs ¥50, so two months give 50 × 2 = 100.
        assertTrue(shows(p, "¥100"));
        p.findViewById(R.id.shangpinxiangqing_relat_baoxian_jia).performClick();
        // One insurance unit adds ¥10: 100 + 10 = 110.
        assertTrue(shows(p, "¥110"));
    }

    @Test
    public void checkoutUsesPointsAndAnInvoiceAndCreatesTheOrder() throws Exception {
        ConfirmOrderActivity confirm = buy(product());
        // 120 points are worth ¥1.2, so applying them takes 120.0 − 1.2 = 118.8.
        waitFor("the points", () -> shows(confirm, "阳光花园1号楼2单元301", "可用积分共120,本单可用120积分,可抵扣¥1.2", "¥120.0"));
        confirm.findViewById(R.id.confirmorder_relative_jifen_btn).performClick();
        waitFor("the points taken off", () -> shows(confirm, "¥118.8"));
        confirm.findViewById(R.id.querendingdan_relative_relative_fapiao).performClick();
        // The invoice screen is started for a result. The test takes that intent and clears the
        // queue so that next() later finds the pay screen. It then runs InvoiceActivity itself and
        // passes its result back with receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(confirm).getNextStartedActivityForResult();
        shadowOf(confirm).clearNextStartedActivities();
        InvoiceActivity invoice = start(InvoiceActivity.class, asked.intent);
        invoice.findViewById(R.id.invoice_relative_inv_rdbtn2).performClick();
        ((EditText) invoice.findViewById(R.id.invoice_relative_invoice_xinxi_relative_email2)).setText("zw@mail.example");
        invoice.findViewById(R.id.invoice_relative_invoice_ok).performClick();
        shadowOf(confirm).receiveResult(asked.intent, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
        // rdbtn2 chose the electronic personal invoice, which the checkout then names.
        assertTrue(shows(confirm, "电子(个人)"));
        confirm.findViewById(R.id.querendingdan_relative_jiesuan_relative).performClick();
        GuangDaPayActivity bank = next(confirm, GuangDaPayActivity.class);
        // The order is found through the sn extra handed to the bank screen.
        Map<String, Object> order = Backend.find("orders", "sn", bank.getIntent().getStringExtra("sn"));
        assertEquals("unpaid", order.get("status"));
        // The amount is stored as a Double equal to the discounted total.
        assertEquals(118.8, order.get("amount"));
        assertEquals("electron", ((Map<?, ?>) order.get("invoice")).get("invoiceType"));
        assertEquals("zw@mail.example", ((Map<?, ?>) order.get("invoice")).get("mail"));
        // All 120 points are spent; the member's point field is a String.
        assertEquals("0", Backend.find("members", "id", "1").get("point"));
    }

    @Test
    public void aCheckoutIsOrderedOnceOnly() throws Exception {
        // Counts member 1's orders first, so that exactly one new order can be checked at the end.
        int before = Backend.where("orders", "memberId", "1").size();
        ConfirmOrderActivity confirm = buy(product());
        waitFor("the total", () -> shows(confirm, "¥120.0"));
        confirm.findViewById(R.id.querendingdan_relative_jiesuan_relative).performClick();
        // The first press has created the order once the next screen is started; only then is the
        // second press made.
        waitFor("the order", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        confirm.findViewById(R.id.querendingdan_relative_jiesuan_relative).performClick();
        waitFor("the refusal", () -> "订单已失效，请重新下单".equals(lastToast()));
        assertEquals(before + 1, Backend.where("orders", "memberId", "1").size());
    }
}
