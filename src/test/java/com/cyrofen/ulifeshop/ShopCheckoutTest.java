/*
 * Opens the order confirmation screen, either from the cart or directly with comma lists of cart
 * ids, product ids and shop ids, and checks its sums, choices and the orders it writes. Every shop
 * row needs a delivery method, chosen through deliver, which opens that row's dialog with dialog
 * and confirms it; pick-up also needs a point. Submitting starts the payment screen with the new
 * order numbers, or shows a toast naming what blocks it. orders() reads back the member's goods
 * orders whose ids are all digits.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.zilayout.GuangDaPayActivity;
import com.example.zilayout.InvoiceActivity;
import com.example.zilayout.OrderShopActivity;
import com.example.zilayout.QueRenDingDanActivity;
import com.example.zilayout.ShoppingCartActivity;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The mall checkout: delivery per shop, pick-up points, points, the orders it makes and the way to payment. */
public class ShopCheckoutTest extends AppTest {

    @Test
    public void cartCheckoutMakesAnOrderPerShopAndGoesToPayment() throws Exception {
        login(OWNER, PASSWORD);
        // Adds a second line to the first shop, so that shop holds two goods and checkout groups
        // them in one row.
        Backend.table("cartItems").add(Backend.map("id", "15903", "memberId", "1", "productId", "15201", "quantity", 1L, "direct", false));
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, null);
        ListView lines = cart.findViewById(R.id.gouwuche_listview);
        waitFor("the cart", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2);
        cart.findViewById(R.id.gouwuche_ck_all).performClick();
        cart.findViewById(R.id.gouwuche_settlement).performClick();
        QueRenDingDanActivity checkout = (QueRenDingDanActivity) follow(cart);
        ListView shops = shops(checkout);
        View page = checkout.getWindow().getDecorView();
        // The goods total 39.9 + 39.9 + 2 × 29.9 = 139.6, with no freight yet; the 120 points are
        // worth ¥1.2.
        assertTrue(texts(page).toString(), texts(page).containsAll(Arrays.asList("张伟", "13800000001", "浙江省杭州市西湖区",
                "优家超市", "共2件 >", "绿源果蔬", "赣南脐橙 [5斤装]", "¥29.9", "×2", "¥139.6", "¥0.0", " ¥139.6",
                "可用积分共120,本单可用120积分,可抵扣¥1.2")));

        // Using the points takes ¥1.2 off: 139.6 − 1.2 = 138.4.
        checkout.findViewById(R.id.confirmorder_relative_jifen_btn).performClick();
        waitFor("the points", () -> texts(page).contains("¥138.4"));
        deliver(checkout, 0, R.id.rl_peisongfangshi_item_one);
        waitFor("the pick-up row", () -> texts(page).contains("请选择自提点 >"));
        // The pick-up points dialog appears only after the backend answers, hence dialog(). The
        // second point is chosen and then confirmed.
        View points = dialog(shops.getChildAt(0).findViewById(R.id.querendingdan_zitidian));
        ((ListView) points.findViewById(R.id.redianxiangqing_canshu_list)).getChildAt(1).findViewById(R.id.relative).performClick();
        points.findViewById(R.id.redianxiangqing_canshu_queding).performClick();
        deliver(checkout, 1, R.id.rl_peisongfangshi_item_three);
        // Express delivery on the second shop adds ¥8.0 freight: 138.4 + 8.0 = 146.4.
        waitFor("the freight", () -> texts(page).containsAll(Arrays.asList("自提 >", "文三路门店 >", "快递 >", "¥8.0", "¥146.4")));
        ((EditText) shops.getChildAt(1).findViewById(R.id.item_querendingdan_edit)).setText("请放门口");

        // The first shop's goods summary opens a screen that lists both of its lines.
        shops.getChildAt(0).findViewById(R.id.item_querendingdan_duo).performClick();
        OrderShopActivity goods = (OrderShopActivity) follow(checkout);
        assertTrue(texts(goods.getWindow().getDecorView()).containsAll(Arrays.asList("共2件", "五常大米 [5kg]", "¥39.9", "×1", "纯牛奶 [250ml×12]")));

        // Clears older starts, so the wait sees only the start of the payment screen.
        shadowOf(checkout).clearNextStartedActivities();
        checkout.findViewById(R.id.querendingdan_relative_tijiao).performClick();
        waitFor("the payment", () -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent pay = shadowOf(checkout).getNextStartedActivity();
        List<Map<String, Object>> orders = orders();
        assertEquals(GuangDaPayActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen gets both order numbers joined by a comma, the first shop's order
        // first.
        assertEquals(Arrays.asList("在线支付", orders.get(0).get("sn") + "," + orders.get(1).get("sn")),
                Arrays.asList(pay.getStringExtra("leixing"), pay.getStringExtra("sn")));
        // The first order is 39.9 + 39.9 − 1.2 = 78.6. It carries all 120 points and the chosen
        // pick-up point's address.
        assertEquals(Arrays.asList("unpaid", 78.6, "到店自提", "文三路门店 文三路100号优家超市", 2, 120L),
                Arrays.asList(orders.get(0).get("status"), orders.get(0).get("amount"), orders.get(0).get("shippingMethod"),
                        orders.get(0).get("deliveryAddress"), ((List<?>) orders.get(0).get("items")).size(), orders.get(0).get("integral")));
        // The second order is 2 × 29.9 + 8.0 = 67.8, with the note typed on its row.
        assertEquals(Arrays.asList("1502", 67.8, 8.0, "快递配送", "请放门口"), Arrays.asList(orders.get(1).get("shopId"),
                orders.get(1).get("amount"), orders.get(1).get("freight"), orders.get(1).get("shippingMethod"), orders.get(1).get("memo")));
        // The member's points are spent down to "0", stored as a string, and the rice's stock
        // reads 49.
        assertEquals(Arrays.asList("0", 49L), Arrays.asList(Backend.find("members", "id", "1").get("point"),
                Backend.find("products", "id", "15101").get("stock")));
        // The cart screen, still open, refreshes to its empty view after the order.
        waitFor("the emptied cart", () -> cart.findViewById(R.id.gouwuche_zanwu).isShown());
    }

    @Test
    public void invoiceChosenAtCheckoutGoesOnTheOrder() throws Exception {
        // A single line of oranges from the second shop.
        QueRenDingDanActivity checkout = checkout("15902", "15301", "1502");
        checkout.findViewById(R.id.querendingdan_linear_fapiao).performClick();
        InvoiceActivity form = (InvoiceActivity) follow(checkout);
        // Electronic invoice with a company title. The form asks first for the company name, then
        // for the recipient's mail.
        form.findViewById(R.id.invoice_relative_inv_rdbtn2).performClick();
        form.findViewById(R.id.invoice_relative_invoicetitle_radio_btn2).performClick();
        form.findViewById(R.id.invoice_relative_invoice_ok).performClick();
        assertEquals("请输入单位名称", lastToast());
        ((EditText) form.findViewById(R.id.invoice_relative_invoicetitle_paragraph_danwei)).setText("杭州优家科技有限公司");
        ((EditText) form.findViewById(R.id.invoice_relative_invoicetitle_paragraph_num)).setText("91330100MA2H000001");
        form.findViewById(R.id.invoice_relative_invoice_ok).performClick();
        assertEquals("请输入收票人邮箱", lastToast());
        ((EditText) form.findViewById(R.id.invoice_relative_invoice_xinxi_relative_email2)).setText("fapiao@yjzs.example");
        form.findViewById(R.id.invoice_relative_invoice_ok).performClick();
        // The form finishes on a valid save. Its result is handed back, so checkout shows the
        // chosen invoice kind.
        ShopAddressTest.handBack(form, checkout);
        assertTrue(texts(checkout.getWindow().getDecorView()).contains("电子(单位)"));
        // A delivery method is still needed before submit; express adds ¥8.0 freight.
        deliver(checkout, 0, R.id.rl_peisongfangshi_item_three);
        waitFor("the freight", () -> texts(checkout.getWindow().getDecorView()).contains("¥8.0"));
        checkout.findViewById(R.id.querendingdan_relative_tijiao).performClick();
        waitFor("the order", () -> orders().size() == 1);
        assertEquals(Backend.map("invoiceType", "electron", "invoiceTitle", "杭州优家科技有限公司", "invoiceContent", "detailed",
                "taxNo", "91330100MA2H000001", "mail", "fapiao@yjzs.example"), orders().get(0).get("invoice"));
    }

    @Test
    public void invoiceOfAnOrderIsAskedForOnce() throws Exception {
        login(OWNER, PASSWORD);
        // An unshipped order with no invoice. Its id contains letters, so orders() never returns
        // it.
        Map<String, Object> order = Backend.map("id", "O15-1", "sn", "150601000001", "memberId", "1", "kind", "goods", "status", "unshipped",
                "amount", 59.8, "items", new ArrayList<>(), "invoice", null);
        Backend.table("orders").add(order);
        // The same form is opened twice for one order. The first save is accepted and closes the
        // form; the second is refused and the form stays open.
        for (String answer : new String[] {"发票申请已提交", "该订单已申请发票"}) {
            InvoiceActivity form = start(InvoiceActivity.class, new Intent().putExtra("sn", "150601000001"));
            form.findViewById(R.id.invoice_relative_invoice_ok).performClick();
            waitFor(answer, () -> answer.equals(lastToast()));
            assertEquals(answer.startsWith("发票"), form.isFinishing());
        }
        // Saving the untouched form stores a paper invoice for a person, with an empty tax number
        // and mail.
        assertEquals(Backend.map("invoiceType", "paper", "invoiceTitle", "个人", "invoiceContent", "detailed", "taxNo", "", "mail", ""),
                order.get("invoice"));
    }

    @Test
    public void submitIsRefusedUntilItCanBeShipped() throws Exception {
        QueRenDingDanActivity checkout = checkout("15901,15902", "15101,15301", "1501,1502");
        View submit = checkout.findViewById(R.id.querendingdan_relative_tijiao);
        // Submit is refused for four reasons, in this order: no delivery method, no pick-up point,
        // too little stock, and a cart line that changed after checkout opened.
        submit.performClick();
        assertEquals("请选择配送方式", lastToast());
        deliver(checkout, 0, R.id.rl_peisongfangshi_item_one);
        waitFor("the pick-up", () -> texts(checkout.getWindow().getDecorView()).contains("请选择自提点 >"));
        submit.performClick();
        assertEquals("请选择自提点", lastToast());
        deliver(checkout, 0, R.id.rl_peisongfangshi_item_two);
        // The shop's own delivery costs ¥5.0; express on the second shop adds 8.0, giving 5.0 +
        // 8.0 = 13.0.
        waitFor("the shop's freight", () -> texts(checkout.getWindow().getDecorView()).containsAll(Arrays.asList("商家配送 >", "¥5.0")));
        deliver(checkout, 1, R.id.rl_peisongfangshi_item_three);
        waitFor("the freight", () -> texts(checkout.getWindow().getDecorView()).contains("¥13.0"));
        // Two oranges are in the order, so a stock of 1 blocks submit. Stock is restored
        // afterwards.
        Backend.find("products", "id", "15301").put("stock", 1L);
        submit.performClick();
        waitFor("the stock refusal", () -> "赣南脐橙库存不足".equals(lastToast()));
        Backend.find("products", "id", "15301").put("stock", 30L);
        // Changing a stored quantity after checkout has loaded makes the submit refuse the
        // checkout as out of date.
        ShopOfferTest.line("15101").put("quantity", 2L);
        submit.performClick();
        waitFor("the stale checkout", () -> "订单信息已过期，请重新结算".equals(lastToast()));
        // None of the refused submits left an order behind.
        assertEquals(0, orders().size());
    }

    /** Logs the owner in and opens the checkout as the cart does, for these cart lines. */
    static QueRenDingDanActivity checkout(String ids, String pid, String supplierId) throws Exception {
        login(OWNER, PASSWORD);
        QueRenDingDanActivity checkout = start(QueRenDingDanActivity.class, new Intent().putExtra("ids", ids)
                .putExtra("pid", pid).putExtra("supplierId", supplierId));
        // Returns only once the shop rows are laid out.
        shops(checkout);
        return checkout;
    }

    /** The member's goods orders made in this test, oldest first. */
    static List<Map<String, Object>> orders() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : Backend.where("orders", "memberId", "1")) {
            // Skips orders whose ids contain anything other than digits, and orders of any kind
            // other than goods.
            if (o.get("id").toString().matches("\\d+") && "goods".equals(o.get("kind"))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Waits for the checkout's shop rows. */
    static ListView shops(QueRenDingDanActivity checkout) throws Exception {
        ListView shops = checkout.findViewById(R.id.qurendingdan_listview);
        // Any number of shops is accepted, but every row must be laid out before callers use
        // getChildAt.
        waitFor("the shops", () -> shops.getAdapter() != null && shops.getAdapter().getCount() > 0
                && shops.getChildCount() == shops.getAdapter().getCount());
        return shops;
    }

    /** Clicks a view and returns the dialog that opens once the backend has answered. */
    static View dialog(View button) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        // Compares by identity with the dialog that was latest before the click, so an older
        // dialog that is still showing is never returned.
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Picks a shop row's delivery method in its dialog: one pick-up, two the shop's delivery, three express. */
    static void deliver(QueRenDingDanActivity checkout, int row, int method) throws Exception {
        ListView shops = checkout.findViewById(R.id.qurendingdan_listview);
        View d = dialog(shops.getChildAt(row).findViewById(R.id.querendingdan_peisong));
        // Clicks the method's view, then the dialog's confirm button applies the choice.
        d.findViewById(method).performClick();
        d.findViewById(R.id.redianxiangqing_canshu_queding).performClick();
    }
}
