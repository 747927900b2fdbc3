/*
 * Covers the fee screens. A logged-in member opens the fee project grid and goes either to the
 * property bill, its checkout and its payment history, or to the electricity card, its top-up and
 * its records. Each test checks toasts, totals and on-screen texts. The helpers tap, next, signIn,
 * fees and shows carry these steps: next checks which screen was started before it follows it, and
 * shows searches every text under an activity's window.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zilayout.ConfirmOrderActivity;
import com.example.zilayout.DianKaActivity;
import com.example.zilayout.DianKaJiLuActivity;
import com.example.zilayout.DianKaXiangQingActivity;
import com.example.zilayout.JiaoFeiJiLuActivity;
import com.example.zilayout.JiaoFeiXiangQingActivity;
import com.example.zilayout.JiaofeiActivity;
import com.example.zilayout.JiaofeileixingActivity;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.Arrays;

/** Fees: the fee projects, the property bill and its checkout, payment history, the electricity card. */
public class PayFeeTest extends AppTest {

    /** Taps a row of a list or grid as a user would, on the row's own view. */
    static void tap(AdapterView<?> list, int position) {
        // Only laid-out rows are children, counted from the first visible one: row 5 with row 3
        // first visible is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
    }

    /**
     * Waits until from has started something, checks that it is cls, then follows it and casts the
     * result.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(cls.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        return cls.cast(follow(from));
    }

    /** Logs in and leaves the screen the login started unopened. */
    static void signIn(String phone) throws Exception {
        shadowOf(login(phone, PASSWORD)).clearNextStartedActivities();
    }

    static JiaofeiActivity fees(String phone) throws Exception {
        signIn(phone);
        return start(JiaofeiActivity.class, null);
    }

    static boolean shows(Activity a, String... what) {
        // True only when every given text appears somewhere under the window; order and any other
        // texts do not matter.
        return texts(a.getWindow().getDecorView()).containsAll(Arrays.asList(what));
    }

    @Test
    public void feeProjectsOpenTheirScreens() throws Exception {
        JiaofeiActivity fees = fees(OWNER);
        AdapterView<?> grid = fees.findViewById(R.id.jiaofei_gridview);
        waitFor("the projects", () -> grid.getChildCount() == 3 && shows(fees, "物业费", "电卡充值"));
        // Three projects are laid out: the first two open screens with product ids 1 and 4, and
        // the third opens nothing.
        tap(grid, 0);
        assertEquals("1", next(fees, JiaofeileixingActivity.class).getIntent().getStringExtra("ProductId"));
        tap(grid, 1);
        assertEquals("4", next(fees, DianKaActivity.class).getIntent().getStringExtra("ProductId"));
        tap(grid, 2);
        assertNull(shadowOf(fees).getNextStartedActivity());
    }

    @Test
    public void propertyBillChecksOutTheArrearsAndTheChosenMonths() throws Exception {
        JiaofeiActivity fees = fees(OWNER);
        waitFor("the projects", () -> shows(fees, "物业费"));
        tap(fees.findViewById(R.id.jiaofei_gridview), 0);
        JiaofeileixingActivity bill = next(fees, JiaofeileixingActivity.class);
        waitFor("the bill", () -> shows(bill, "阳光花园1号楼2单元301", "物业服务费", "2024.04.01-2024.06.30 物业费", "¥ 180.00"));
        ListView groups = bill.findViewById(R.id.jiaofeileixing_lixtview);
        // Each group row nests its own list of months.
        ListView months = (ListView) ((ViewGroup) groups.getChildAt(0)).findViewById(R.id.jiaofei_listview_item_listview);
        TextView total = bill.findViewById(R.id.jiaofeileixing_relative_jiesuan_money);
        assertEquals("¥ 180.00", total.getText().toString());
        // The first month is arrears, which stays chosen when tapped; tapping the second month
        // adds 180.00, for a total of 360.00.
        tap(months, 0);
        assertEquals("arrears stay chosen", "¥ 180.00", total.getText().toString());
        tap(months, 1);
        assertEquals("¥ 360.00", total.getText().toString());
        bill.findViewById(R.id.jiaofeileixing_relative_jiesuan_relative).performClick();
        ConfirmOrderActivity confirm = next(bill, ConfirmOrderActivity.class);
        // The checkout receives the ids of the chosen bill.
        assertEquals("P13-B1", confirm.getIntent().getStringExtra("ids"));
        // Both chosen periods are listed, and the total is 360.0.
        waitFor("the checkout", () -> shows(confirm, "物业服务费 [2024.01.01-2024.03.31,2024.04.01-2024.06.30]", "¥360.0"));
    }

    @Test
    public void paymentHistoryOpensARecordsDetail() throws Exception {
        JiaofeiActivity fees = fees(OWNER);
        waitFor("the projects", () -> shows(fees, "物业费"));
        tap(fees.findViewById(R.id.jiaofei_gridview), 0);
        JiaofeileixingActivity bill = next(fees, JiaofeileixingActivity.class);
        bill.findViewById(R.id.jiaofeileixing_jilu).performClick();
        JiaoFeiJiLuActivity history = next(bill, JiaoFeiJiLuActivity.class);
        ListView list = history.findViewById(R.id.jiaofeijilu_list);
        waitFor("the records", () -> list.getChildCount() == 2 && shows(history, "阳光花园1号楼2单元301",
                "订单编号：2023100910002", "支付方式：微信", "¥ 404.30", "支付方式：支付宝"));
        // Pulling up asks for more records; with only two, the toast says none are left and the
        // count stays 2.
        pull(history.findViewById(R.id.jiaofeijilu_scrollview), false);
        waitFor("the end of the records", () -> "没有更多记录".equals(lastToast()));
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 0);
        JiaoFeiXiangQingActivity detail = next(history, JiaoFeiXiangQingActivity.class);
        waitFor("the detail", () -> shows(detail, "订单编号：2023100910002", "应付金额：¥ 405.50", "¥1.20",
                "公共能耗费", "2023.07.01-2023.12.31 电梯运行费", "¥ 45.50"));
    }

    @Test
    public void electricityTopUpOrdersTheAmountAndTheRecordsShowItWaiting() throws Exception {
        JiaofeiActivity fees = fees(OWNER);
        AdapterView<?> grid = fees.findViewById(R.id.jiaofei_gridview);
        waitFor("the projects", () -> shows(fees, "电卡充值"));
        tap(grid, 1);
        DianKaActivity card = next(fees, DianKaActivity.class);
        waitFor("the card", () -> shows(card, "张伟", "DB-101-0301", "0.52元/度"));
        EditText money = card.findViewById(R.id.dianka_edittext);
        // Validation runs in order: an empty amount is refused, then an amount under 100, and then
        // 300 goes on to checkout.
        card.findViewById(R.id.dianka_button).performClick();
        assertEquals("请输入购电金额", lastToast());
        money.setText("50");
        card.findViewById(R.id.dianka_button).performClick();
        assertEquals("输入金额不能小于100", lastToast());
        money.setText("300");
        card.findViewById(R.id.dianka_button).performClick();
        ConfirmOrderActivity confirm = next(card, ConfirmOrderActivity.class);
        waitFor("the checkout", () -> shows(confirm, "居民生活用电", "¥300.0"));
        // The checkout for an electricity top-up hides the invoice row.
        assertEquals(View.GONE, confirm.findViewById(R.id.querendingdan_relative_relative_fapiao).getVisibility());
        confirm.findViewById(R.id.querendingdan_relative_jiesuan_relative).performClick();
        // Settling the checkout starts the next screen, which shows that the order was made.
        waitFor("the order", () -> shadowOf(confirm).getNextStartedActivity() != null);
        // Reopening the card through the grid lists the new 300 record waiting for payment,
        // together with the earlier paid 200.
        tap(grid, 1);
        DianKaActivity again = next(fees, DianKaActivity.class);
        again.findViewById(R.id.dianka_jilu).performClick();
        DianKaJiLuActivity records = next(again, DianKaJiLuActivity.class);
        waitFor("the new record", () -> shows(records, "购电金额： ¥300", "等待缴费", "购电金额： ¥200", "缴费成功"));
    }

    @Test
    public void electricityRecordsOpenARecordsDetail() throws Exception {
        signIn(OWNER);
        // Product id 4 is passed in directly, as the grid would pass it.
        DianKaActivity card = start(DianKaActivity.class, new Intent().putExtra("ProductId", "4"));
        card.findViewById(R.id.dianka_jilu).performClick();
        DianKaJiLuActivity records = next(card, DianKaJiLuActivity.class);
        waitFor("the records", () -> shows(records, "2024年", "缴费时间： 2024-03-08", "购电金额： ¥200", "缴费成功"));
        // The record is tapped on the inner ListView that the sticky-header view wraps.
        tap(((StickyListHeadersListView) records.findViewById(R.id.diankajilu_list)).getWrappedList(), 0);
        DianKaXiangQingActivity detail = next(records, DianKaXiangQingActivity.class);
        waitFor("the detail", () -> shows(detail, "¥ 200", "缴费成功", "386.4度", "DB-101-0301", "2024-03-08", "2 积分"));
    }

    @Test
    public void aHouseWithoutAnElectricityCardIsRefused() throws Exception {
        // This member's house has no electricity card, so the card screen refuses with a toast.
        signIn(FIRST);
        start(DianKaActivity.class, new Intent().putExtra("ProductId", "4"));
        waitFor("the refusal", () -> "该房屋未开通电卡".equals(lastToast()));
    }
}
