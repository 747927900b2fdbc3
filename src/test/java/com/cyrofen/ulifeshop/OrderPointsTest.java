/*
 * Robolectric tests for the personal tab's points area: the balance, the rule link and the coupon
 * links with the pages they serve, and the redemption records with their load-more end. They also
 * check that confirming receipt from an order row adds that order's points to the balance shown on
 * the points page. points opens the page from the personal tab and waits for a given balance, so a
 * test can read it before and after a change.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.app.MyApp;
import com.example.zilayout.DingdanActivity;
import com.example.zilayout.DuihuanJiluActivity;
import com.example.zilayout.JifenActivity;
import com.example.zilayout.ShouHuoActivity;
import com.example.zilayout.WebviewActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Points: the balance, the rule and coupon links, the redemption records; a received order's points. */
public class OrderPointsTest extends OrderAppTest {

    /**
     * The balance loads asynchronously, so the wait on the exact text is what checks its value.
     */
    private static JifenActivity points(MainActivity main, String balance) throws Exception {
        JifenActivity j = open(personal(main, R.id.geren_mypoint), JifenActivity.class);
        TextView shown = j.findViewById(R.id.jifen_text2);
        waitFor("the balance " + balance, () -> shown.getText().toString().equals(balance));
        return j;
    }

    @Test
    public void pointsShowTheBalanceTheRuleAndTheRedemptions() throws Exception {
        JifenActivity j = points(loginToMain(), "120");
        // The rule link is only usable once the activity's rule field has been filled in by its
        // load.
        waitFor("the rule", () -> !ReflectionHelpers.getField(j, "rule").equals(""));
        j.findViewById(R.id.jifen_linear4).performClick();
        Intent rule = started(j, WebviewActivity.class);
        assertEquals(Arrays.asList("积分规则", "http://app.shop.example/integral/rule.html"),
                Arrays.asList(rule.getStringExtra("name"), rule.getStringExtra("link")));
        // Besides the intent, the page behind each link is fetched to check it serves the expected
        // content.
        assertTrue(AccountSettingsTest.get("/integral/rule.html").contains("积分可兑换优惠券"));
        assertTrue(AccountSettingsTest.get("/exchange/coupon.html").contains("满50减10优惠券 200积分"));
        j.findViewById(R.id.jifen_linear1).performClick();
        // The coupon exchange link appends the session id kept in the app's shared preferences.
        assertEquals("http://app.shop.example/exchange/coupon.html?sessionId=" + MyApp.sharepreferences.getString("sessionId", ""),
                started(j, WebviewActivity.class).getStringExtra("link"));
        assertTrue(AccountSettingsTest.get("/exchange/myCoupon.html?sessionId=" + MyApp.sharepreferences.getString("sessionId", ""))
                .contains("5元无门槛优惠券 2025-05-10 20:15:00"));
        j.findViewById(R.id.jifen_linear3).performClick();
        DuihuanJiluActivity r = open(j, DuihuanJiluActivity.class);
        ListView lv = r.findViewById(R.id.duihuanjilu_listview);
        waitFor("the records", () -> lv.getAdapter() != null);
        // Each record row reads name, time and points spent, joined by "|", with the newest first:
        // 200, then 100.
        assertEquals(Arrays.asList("满50减10优惠券|2025-05-22 08:40:00|- 200", "5元无门槛优惠券|2025-05-10 20:15:00|- 100"), rows(lv));
        // Pulling up asks for the next page. There is none, so a toast says so and the list keeps
        // its two rows.
        pull(r.findViewById(R.id.duihuanjilu_scrollview), false);
        waitToast("没有更多记录");
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void receiptConfirmedFromTheListAddsTheOrdersPoints() throws Exception {
        MainActivity main = loginToMain();
        DingdanActivity d = open(personal(main, R.id.geren_mydingdan), DingdanActivity.class);
        ListView lv = page(d, R.id.radiogroup_shouhuo_button, ShouHuoActivity.class, R.id.shouhuo_listview);
        row(lv, 0).findViewById(R.id.dingdan_item_relative4_queren).performClick();
        // Row 0 has an open after-sales case, so the receipt is refused with a toast and no dialog
        // appears.
        assertEquals("当前有未完成的售后单", lastToast());
        row(lv, 1).findViewById(R.id.dingdan_item_relative4_queren).performClick();
        yes("确定您已收到货");
        waitToast("确认收货成功");
        assertEquals(1, lv.getAdapter().getCount());
        // The same main screen is reused, and the balance that was 120 must now read 230.
        points(main, "230");
    }
}
