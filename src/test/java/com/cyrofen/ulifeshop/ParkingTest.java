/*
 * Drives the parking screens end to end under Robolectric against the Backend tables. Each test
 * logs a member in, opens a screen, waits for its adapters to fill, then clicks rows, buttons and
 * dialogs and checks the texts, toasts and stored rows. A screen opened by another is reached
 * through follow or by starting the queued intent. A result passed between screens is delivered by
 * hand with receiveResult. The row, rows and records helpers build item views straight from an
 * adapter, so checks read views bound from the data rather than children the list laid out.
 */
package com.cyrofen.ulifeshop;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.example.zilayout.AddCarNoActivity;
import com.example.zilayout.AddCarYardActivity;
import com.example.zilayout.AddFixedCarActivity;
import com.example.zilayout.AddTemporaryCarActivity;
import com.example.zilayout.FixedParkingActivity;
import com.example.zilayout.FixedPaymentDetailsActivity;
import com.example.zilayout.FixedPaymentrecordActivity;
import com.example.zilayout.FixedVehicleInformationActivity;
import com.example.zilayout.PaymentActivity;
import com.example.zilayout.TemporaryParkingActivity;
import com.example.zilayout.TemporaryPaymentDetailsActivity;
import com.example.zilayout.TemporaryPaymentrecordActivity;
import com.example.zilayout.TemporaryVehicleInformationActivity;
import com.example.view.FlowTagLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Parking: monthly-card cars, their renewal, records and binding; temporary cars, their fee, records and adding. */
public class ParkingTest extends AppTest {

    @Test
    public void myCarRowListsTheMonthlyCardsAndALongPressDeletesOne() throws Exception {
        FixedParkingActivity park = myCars();
        ListView list = rows(park, R.id.fixedpark_listview, 2);
        // The first card ends 20 days from today, so its row shows that date with the expiry
        // suffix; the second card has lapsed and its row asks for payment.
        assertEquals(asList("粤B12345", "阳光花园地下车库", LocalDate.now().plusDays(20) + "到期"), texts(row(list, 0)));
        assertEquals(asList("粤B54321", "北门地面停车场", "已到期 请缴费"), texts(row(list, 1)));
        longPress(list, 1);
        // The delete completes asynchronously, so the test waits for the adapter to drop from 2
        // rows to 1 before it checks the toast and the table.
        waitFor("the delete", () -> list.getAdapter().getCount() == 1);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertNull(Backend.find("parkingCars", "id", "14-C2"));
    }

    @Test
    public void renewingACardOrdersTheChosenMonthsAndOncePaidExtendsIt() throws Exception {
        FixedParkingActivity park = myCars();
        ListView list = rows(park, R.id.fixedpark_listview, 2);
        list.performItemClick(row(list, 0), 0, 0);
        FixedVehicleInformationActivity info = (FixedVehicleInformationActivity) follow(park);
        // Waiting on the owner's name makes sure the card details have loaded before the other
        // fields are read.
        waitFor("the card", () -> "张伟".equals(text(info, R.id.fixedvehicle_name)));
        LocalDate end = LocalDate.now().plusDays(20);
        // The shown period starts one month before the card end, plus a day: an end of 2025-07-20
        // gives a start of 2025-06-21. The last field is the monthly price, 300.0.
        assertEquals(asList("粤B12345", "阳光花园地下车库", end.minusMonths(1).plusDays(1).toString(), end.toString(), "300.0"),
                asList(text(info, R.id.fixedvehicle_carno), text(info, R.id.fixedvehicle_caryard),
                        text(info, R.id.fixedvehicle_starttime), text(info, R.id.fixedvehicle_stoptime), text(info, R.id.fixedvehicle_month)));
        // Pressing renew before a duration is chosen is refused with a toast and starts nothing.
        info.findViewById(R.id.fixedvehicle_button).performClick();
        assertEquals("请选择您要续费的时长", lastToast());

        info.findViewById(R.id.fixedvehicle_spinner_relative).performClick();
        // The duration menu is a popup window, so it is looked up through the application's shadow
        // rather than through the activity.
        ListView months = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menulist);
        assertEquals("1个月 3个月 6个月 12个月", labels(months));
        // Index 1 is the 3-month entry, so the fee becomes 3 × 300.0 = 900.0.
        months.performItemClick(row(months, 1), 1, 1);
        waitFor("the fee", () -> "¥ 900.0".equals(text(info, R.id.fixedvehicle_money)));
        info.findViewById(R.id.fixedvehicle_button).performClick();
        waitFor("the payment", () -> shadowOf(info).peekNextStartedActivity() != null);
        // The info screen closes itself once it hands off to payment.
        assertTrue(info.isFinishing());
        PaymentActivity pay = (PaymentActivity) follow(info);
        Map<String, Object> order = Backend.find("orders", "sn", pay.getIntent().getStringExtra("sn"));
        // The order is stored unpaid as a service order for member 1, at the same 900.0.
        assertEquals(asList("unpaid", "service", 900.0, "1"), asList(order.get("status"), order.get("kind"), order.get("amount"), order.get("memberId")));
        waitFor("the amount", () -> "¥ 900.0".equals(text(pay, R.id.payment_jine)));
        // Paying with the first payment option gets an unpaid answer, so the stored order keeps
        // its unpaid status.
        pay.findViewById(R.id.payment_zhifubao_checkbox).performClick();
        pay.findViewById(R.id.payment_button).performClick();
        waitFor("the unpaid answer", () -> "支付失败".equals(lastToast()));
        assertEquals("unpaid", order.get("status"));

        // The expected renewed end is the day after the old end, plus 3 months, less a day:
        // 2025-07-20 becomes 2025-07-21, then 2025-10-21, then 2025-10-20.
        String renewed = end.plusDays(1).plusMonths(3).minusDays(1).toString();
        park.findViewById(R.id.fixedpark_jilu).performClick();
        // The new renewal record is listed at once, first of 3, with the renewed end, even though
        // its order is still unpaid.
        StickyListHeadersListView records = records(follow(park), R.id.fixedpaymentrecord_list, 3);
        assertEquals(asList("车牌号: 粤B12345", "延期时长: 3个月", "有效期至: " + renewed), texts(row(records, 0)).subList(0, 3));
        // The card's own end moves only when the order counts as completed, so here it still shows
        // the old end.
        assertEquals(end + "到期", cardEnd());
        order.put("status", "completed"); // the order paid elsewhere: the payment stand-ins here answer unpaid
        // A freshly opened list now reads the renewed end.
        assertEquals(renewed + "到期", cardEnd());
    }

    @Test
    public void paymentRecordsShowTheirDetailAndCheckedOnesAreDeleted() throws Exception {
        FixedParkingActivity park = myCars();
        park.findViewById(R.id.fixedpark_jilu).performClick();
        FixedPaymentrecordActivity screen = (FixedPaymentrecordActivity) follow(park);
        StickyListHeadersListView records = records(screen, R.id.fixedpaymentrecord_list, 2);
        // The newest record comes first, with labelled fields and an amount shown to two decimals.
        assertEquals(asList("车牌号: 粤B12345", "延期时长: 3个月", "有效期至: 2025-06-30", "缴费时间: 2025-03-28 10:12:00", "¥: 900.00"),
                texts(row(records, 0)));
        // Sticky headers group the records by year, newest year first.
        assertEquals(asList("2025年", "2024年"), asList(header(records, 0), header(records, 1)));
        // The click goes to the inner ListView that the sticky-header view wraps.
        records.getWrappedList().performItemClick(row(records, 1), 1, 1);
        FixedPaymentDetailsActivity detail = (FixedPaymentDetailsActivity) follow(screen);
        waitFor("the detail", () -> "粤B54321".equals(text(detail, R.id.fixedpaymentdetails_carno)));
        assertEquals(asList("¥ 450.00", "支付宝", "北门地面停车场", "3个月", "2024-12-31", "2024-09-30 18:40:00", "TC2024093001"),
                asList(text(detail, R.id.fixedpaymentdetails_textmoney), text(detail, R.id.fixedpaymentdetails_fangshi),
                        text(detail, R.id.fixedpaymentdetails_caryard), text(detail, R.id.fixedpaymentdetails_yanqi),
                        text(detail, R.id.fixedpaymentdetails_youxiaoqi), text(detail, R.id.fixedpaymentdetails_chuangjian),
                        text(detail, R.id.fixedpaymentdetails_dingdanhao)));

        // Edit mode shows the check boxes, and only the checked second record is deleted when the
        // button is pressed.
        screen.findViewById(R.id.fixedpaymentrecord_bianji).performClick();
        row(records, 1).findViewById(R.id.fixedpayment_item_check).performClick();
        screen.findViewById(R.id.fixedpaymentrecord_button).performClick();
        // The list reloads after the delete, so the wait covers both the toast and the smaller
        // count.
        waitFor("the reload", () -> ShadowToast.showedToast("删除成功") && records.getAdapter().getCount() == 1);
        assertEquals("车牌号: 粤B12345", texts(row(records, 0)).get(0));
        assertNull(Backend.find("parkingRecords", "id", "14-R2"));
    }

    @Test
    public void bindingACarPicksAPlateAndAYardAndTheCarJoinsTheList() throws Exception {
        FixedParkingActivity park = myCars();
        ListView list = rows(park, R.id.fixedpark_listview, 2);
        // The add button queues an intent. Starting the form from that same intent keeps its
        // extras and lets the form's result be routed back to the list later.
        park.findViewById(R.id.fixedpark_button).performClick();
        Intent adding = shadowOf(park).getNextStartedActivity();
        AddFixedCarActivity add = start(AddFixedCarActivity.class, adding);
        assertEquals("张伟", text(add, R.id.addcar_textname));
        // Spaces and a lower-case letter are typed on purpose: the form shows the plate trimmed
        // and upper-cased.
        plate(add, R.id.addcar_relative2, " 粤b77889 ");
        assertEquals("粤B77889", text(add, R.id.addcar_textcarno));

        add.findViewById(R.id.addcar_relative3).performClick();
        Intent picking = shadowOf(add).getNextStartedActivity();
        AddCarYardActivity yard = start(AddCarYardActivity.class, picking);
        ListView all = rows(yard, R.id.addcaryard_listview, 3);
        FlowTagLayout bound = yard.findViewById(R.id.addcaryard_flowtag);
        // The tag row holds the yards the member's cars already use. The full list is grouped
        // under index letters, which labels reads as row text.
        assertEquals(asList("阳光花园地下车库", "北门地面停车场"), asList(tag(bound, 0), tag(bound, 1)));
        assertEquals("B 北门地面停车场 C 翠湖商业广场停车场 Y 阳光花园地下车库", labels(all));
        // Row 1 is the second yard in the full list, and picking it closes the picker.
        all.performItemClick(row(all, 1), 1, 1);
        assertTrue(yard.isFinishing());
        // Robolectric does not carry a finished activity's result to the activity that started it,
        // so the result is delivered by hand.
        shadowOf(add).receiveResult(picking, shadowOf(yard).getResultCode(), shadowOf(yard).getResultIntent());
        assertEquals("翠湖商业广场停车场", text(add, R.id.addcar_textcarchang));

        add.findViewById(R.id.addcar_button).performClick();
        waitFor("the binding", add::isFinishing);
        assertTrue(ShadowToast.showedToast("添加成功"));
        shadowOf(park).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor("the new car", () -> list.getAdapter().getCount() == 3);
        // The new car joins as the third row, with no paid card yet.
        assertEquals(asList("粤B77889", "翠湖商业广场停车场", "已到期 请缴费"), texts(row(list, 2)));
    }

    @Test
    public void bindingNeedsAPlateAndAYardAndRefusesABadOrBoundPlate() throws Exception {
        owner();
        AddFixedCarActivity add = start(AddFixedCarActivity.class, null);
        // The checks run in order: the plate first, then the yard, then the server's answers on
        // binding and on plate format.
        add.findViewById(R.id.addcar_button).performClick();
        assertEquals("请添加车牌号", lastToast());
        plate(add, R.id.addcar_relative2, "粤B12345");
        add.findViewById(R.id.addcar_button).performClick();
        assertEquals("请添加车场", lastToast());
        add.findViewById(R.id.addcar_relative3).performClick();
        // Result code 2 with a yard name and id is handed to the form directly, without opening
        // the picker screen.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 2,
                new Intent().putExtra("carYard", "阳光花园地下车库").putExtra("carYardId", "14-1"));
        add.findViewById(R.id.addcar_button).performClick();
        // That plate is already bound to this yard, so the binding is refused.
        waitFor("the refusal", () -> "该车辆已绑定此车场".equals(lastToast()));
        // A plate without its leading region character fails the format check.
        plate(add, R.id.addcar_relative2, "B12345");
        add.findViewById(R.id.addcar_button).performClick();
        waitFor("the refusal", () -> "车牌号格式不正确".equals(lastToast()));
        assertFalse(add.isFinishing());
        // None of the refusals wrote anything: the parkingCars table keeps its 5 rows.
        assertEquals(5, Backend.table("parkingCars").size());
    }

    @Test
    public void aMemberWithoutAHouseIsToldToBindOne() throws Exception {
        // This member has no bound house, so after the toast the car list shows its empty
        // placeholder.
        login(NO_HOUSE, PASSWORD);
        FixedParkingActivity park = start(FixedParkingActivity.class, null);
        waitFor("the refusal", () -> "请先绑定房屋".equals(lastToast()));
        assertEquals(View.VISIBLE, park.findViewById(R.id.fixedpark_relative_zanwu).getVisibility());
    }

    @Test
    public void temporaryCarsShowTheirFeeAndPayingItMakesAnOrderThatSettlesIt() throws Exception {
        owner();
        TemporaryParkingActivity temp = start(TemporaryParkingActivity.class, null);
        ListView list = rows(temp, R.id.temporarypark_listview, 2);
        // A car in the lot shows its plate and the 9.0 owed; the parked time appears elsewhere in
        // the same row.
        assertEquals(asList("粤B67890", "代缴费 ¥9.0"), texts(row(list, 0)).subList(0, 2));
        assertTrue(texts(row(list, 0)).contains("2小时15分钟"));
        assertEquals(asList("粤BD1234", "车辆未在停车场内"), texts(row(list, 1)));
        // A car outside the lot has nothing to pay, so clicking it opens no screen.
        list.performItemClick(row(list, 1), 1, 1);
        assertNull(shadowOf(temp).peekNextStartedActivity());

        list.performItemClick(row(list, 0), 0, 0);
        TemporaryVehicleInformationActivity info = (TemporaryVehicleInformationActivity) follow(temp);
        // The fee loads asynchronously; waiting for it makes sure the other fields are set.
        waitFor("the fee", () -> "9.0".equals(text(info, R.id.temporaryvehicle_money)));
        assertEquals(asList("张伟", "粤B67890", "北门地面停车场", "2小时15分钟"), asList(text(info, R.id.temporaryvehicle_name),
                text(info, R.id.temporaryvehicle_carno), text(info, R.id.temporaryvehicle_didian), text(info, R.id.temporaryvehicle_month)));
        info.findViewById(R.id.temporaryvehicle_button).performClick();
        waitFor("the payment", () -> shadowOf(info).peekNextStartedActivity() != null);
        // The payment intent is taken off the queue without starting the payment screen; its sn
        // extra names the stored order.
        Intent pay = shadowOf(info).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        Map<String, Object> order = Backend.find("orders", "sn", pay.getStringExtra("sn"));
        assertEquals(asList("unpaid", 9.0), asList(order.get("status"), order.get("amount")));

        // Marking the order completed and reopening the list shows the car as paid and due to
        // leave.
        order.put("status", "completed");
        ListView again = rows(start(TemporaryParkingActivity.class, null), R.id.temporarypark_listview, 2);
        assertEquals(asList("粤B67890", "已缴费，请及时离场"), texts(row(again, 0)));
    }

    @Test
    public void temporaryRecordsShowTheirDetailAndOnlyCheckedOnesAreDeleted() throws Exception {
        owner();
        TemporaryParkingActivity temp = start(TemporaryParkingActivity.class, null);
        temp.findViewById(R.id.temporarypark_jilu).performClick();
        TemporaryPaymentrecordActivity screen = (TemporaryPaymentrecordActivity) follow(temp);
        // Only one temporary record belongs to this member.
        StickyListHeadersListView records = records(screen, R.id.temporarypaymentrecord_list, 1);
        assertEquals(asList("车牌号: 粤B67890", "停车地点: 翠湖商业广场停车场", "驶入时间: 2025-05-01 09:05:00", "¥: 24.00"), texts(row(records, 0)));
        records.getWrappedList().performItemClick(row(records, 0), 0, 0);
        TemporaryPaymentDetailsActivity detail = (TemporaryPaymentDetailsActivity) follow(screen);
        waitFor("the detail", () -> "粤B67890".equals(text(detail, R.id.temporarypaymentdetails_carno)));
        // The parked time of 2 hours 45 minutes matches entry at 09:05 and exit at 11:50.
        assertEquals(asList("¥ 24.00", "张伟", "翠湖商业广场停车场", "2025-05-01 09:05:00", "2025-05-01 11:50:00", "2小时45分钟", "微信支付", "TC2025050101"),
                asList(text(detail, R.id.temporarypaymentdetails_textmoney), text(detail, R.id.temporarypaymentdetails_user),
                        text(detail, R.id.temporarypaymentdetails_didian), text(detail, R.id.temporarypaymentdetails_shiru),
                        text(detail, R.id.temporarypaymentdetails_shichu), text(detail, R.id.temporarypaymentdetails_longtime),
                        text(detail, R.id.temporarypaymentdetails_pay), text(detail, R.id.temporarypaymentdetails_dingdanhao)));

        screen.findViewById(R.id.temporarypaymentrecord_bianji).performClick();
        // Pressing delete in edit mode with nothing checked is refused.
        screen.findViewById(R.id.temporarypaymentrecord_button).performClick();
        waitFor("the refusal", () -> "请选择要删除的记录".equals(lastToast()));
        row(records, 0).findViewById(R.id.temporarypayment_item_check).performClick();
        screen.findViewById(R.id.temporarypaymentrecord_button).performClick();
        // Removing the only record empties the list, so the empty placeholder shows.
        waitFor("the empty list", () -> screen.findViewById(R.id.temporarypaymentrecord_zanwu).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertNull(Backend.find("parkingRecords", "id", "14-R3"));
        // Only that record is gone, and 3 rows remain in the table.
        assertEquals(3, Backend.table("parkingRecords").size());
    }

    @Test
    public void addingATemporaryCarOverHttpsListsItAndALongPressDeletesIt() throws Exception {
        owner();
        TemporaryParkingActivity temp = start(TemporaryParkingActivity.class, null);
        ListView list = rows(temp, R.id.temporarypark_listview, 2);
        temp.findViewById(R.id.temporarypark_button).performClick();
        Intent adding = shadowOf(temp).getNextStartedActivity();
        // The add screen is started from the intent that the list queued.
        AddTemporaryCarActivity add = start(AddTemporaryCarActivity.class, adding);
        assertEquals("张伟", text(add, R.id.addtemporcarcar_textname));
        plate(add, R.id.addtemporcarcar_relative2, "粤B9988F");
        add.findViewById(R.id.addtemporcarcar_button).performClick();
        waitFor("the new car", add::isFinishing);
        assertTrue(ShadowToast.showedToast("添加成功"));
        // Once the result is delivered, the list reloads and shows the new car as a third row that
        // is not in the lot.
        shadowOf(temp).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor("the list", () -> list.getAdapter().getCount() == 3);
        assertEquals(asList("粤B9988F", "车辆未在停车场内"), texts(row(list, 2)));

        // Long-pressing the new row and confirming removes it from the list and removes its plate
        // from parkingCars.
        longPress(list, 2);
        waitFor("the delete", () -> list.getAdapter().getCount() == 2);
        assertNull(Backend.find("parkingCars", "carno", "粤B9988F"));
    }

    @Test
    public void aTemporaryCarNeedsANewPlate() throws Exception {
        owner();
        AddTemporaryCarActivity add = start(AddTemporaryCarActivity.class, null);
        add.findViewById(R.id.addtemporcarcar_button).performClick();
        assertEquals("请添加车牌号", lastToast());
        // A plate already added as a temporary car is refused, and the form stays open.
        plate(add, R.id.addtemporcarcar_relative2, "粤B67890");
        add.findViewById(R.id.addtemporcarcar_button).performClick();
        waitFor("the refusal", () -> "该车辆已添加".equals(lastToast()));
        assertFalse(add.isFinishing());
    }

    /**
     * Logs in, opens the personal tab and its my-car entry, and follows to the car list. The entry
     * exists only once the tab is built, so the test waits for it before clicking. Main's queue is
     * cleared afterwards so that no leftover intent is taken for a later one.
     */
    private static FixedParkingActivity myCars() throws Exception {
        MainActivity main = loginToMain();
        main.findViewById(R.id.radiogroup_geren_button).performClick();
        waitFor("the personal tab", () -> main.findViewById(R.id.geren_mycar) != null);
        main.findViewById(R.id.geren_mycar).performClick();
        FixedParkingActivity park = (FixedParkingActivity) follow(main);
        shadowOf(main).clearNextStartedActivities();
        return park;
    }

    /** Logs the owner in, leaving the main screen that the login asks for unstarted. */
    private static void owner() throws Exception {
        shadowOf(login(OWNER, PASSWORD)).clearNextStartedActivities();
    }

    /** The first car's card end on a freshly opened list of monthly-card cars. */
    private static String cardEnd() throws Exception {
        // A newly started list reads the card end as the stored data has it now; the third text of
        // the first row is that end.
        ListView list = rows(start(FixedParkingActivity.class, null), R.id.fixedpark_listview, 2);
        return texts(row(list, 0)).get(2);
    }

    /** Types a plate on the plate screen the row opens and hands its answer back. */
    private static void plate(Activity screen, int rowId, String plate) {
        screen.findViewById(rowId).performClick();
        // The entry screen is started from the intent the row queued, so receiveResult can match
        // it to that request.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        AddCarNoActivity entry = start(AddCarNoActivity.class, asked);
        ((EditText) entry.findViewById(R.id.addcarno_edittext)).setText(plate);
        entry.findViewById(R.id.addcarno_queren).performClick();
        shadowOf(screen).receiveResult(asked, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
    }

    private static void longPress(ListView list, int position) {
        // The long-click listener is called directly with a freshly built row view. The confirm
        // dialog must ask about deleting the car record before its second button is pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("确定删除这条车辆记录？"));
        dialog.findViewById(R.id.dialog_button2).performClick();
    }

    private static ListView rows(Activity screen, int id, int count) throws Exception {
        ListView list = screen.findViewById(id);
        // Waits for exactly count rows; if the list settles at any other count, the wait does not
        // succeed.
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static StickyListHeadersListView records(Activity screen, int id, int count) throws Exception {
        StickyListHeadersListView list = screen.findViewById(id);
        waitFor(count + " records", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Asks the adapter for a view with nothing to reuse, so the row is read from its bound
        // data rather than from what the list laid out.
        return adapter.getView(position, null, list);
    }

    private static View row(StickyListHeadersListView list, int position) {
        // Builds the row against the wrapped ListView, which is the parent that the adapter's
        // views belong in.
        return list.getAdapter().getView(position, null, list.getWrappedList());
    }

    private static String header(StickyListHeadersListView list, int position) {
        // A header's first text is its label, such as a year.
        return texts(list.getAdapter().getHeaderView(position, null, list.getWrappedList())).get(0);
    }

    private static String labels(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are separated by one space, and so are the texts within a row: rows with texts
            // [B, X] and [C, Y] give "B X C Y".
            out.append(i == 0 ? "" : " ").append(String.join(" ", texts(row(list, i))));
        }
        return out.toString();
    }

    private static String tag(FlowTagLayout tags, int i) {
        // Each child of the tag layout is one tag, and its first text is the label.
        return texts(tags.getChildAt(i)).get(0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
