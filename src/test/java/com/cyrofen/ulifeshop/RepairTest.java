/*
 * Exercises the repair screens under Robolectric against the Backend tables. A member reaches the
 * form from the main screen, picks a type from a dialog list, sets a time with number pickers,
 * adds a photo and submits through a confirm dialog. The photo is added by returning a written
 * cache file as the picker's result. Records, detail, rating and checkout are reached by following
 * started intents and handing results back with receiveResult. The view helpers walk view trees
 * depth first and build list rows straight from adapters.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import backend.Backend;

import com.example.zilayout.BaoXiuMapActivity;
import com.example.zilayout.BaoxiuActivity;
import com.example.zilayout.BaoxiuJiluActivity;
import com.example.zilayout.BaoxiuxiangqingActivity;
import com.example.zilayout.ConfirmOrderActivity;
import com.example.zilayout.PingJiaActivity;
import com.example.zilayout.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Repairs: the form and its submit, the records and detail with the fee's checkout, the rating, the map. */
public class RepairTest extends AppTest {

    @Test
    public void formLoadsTypesDatesAndChargesThenSubmitsWithAPhoto() throws Exception {
        BaoxiuActivity form = openForm();
        assertEquals("1号楼2单元301", ((EditText) form.findViewById(R.id.baoxiu_dizhi_edit)).getText().toString());
        assertEquals("阳光花园", ((TextView) form.findViewById(R.id.baoxiu_dizhi_shequ)).getText().toString());
        pickType(form, 0);
        assertEquals("水电维修", ((TextView) form.findViewById(R.id.baoxiu_spinner_text)).getText().toString());
        // The charges link starts nothing until the chosen type's data has loaded, so the test
        // clicks again on each poll until a screen is queued.
        waitFor("the charges standard", () -> {
            form.findViewById(R.id.baoxiu_relative_zifei).performClick();
            return shadowOf(form).peekNextStartedActivity() != null;
        });
        Intent charges = shadowOf(form).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), charges.getComponent().getClassName());
        // The first type carries profession id W1 in the charges link.
        assertTrue(charges.getStringExtra("link").endsWith("/repair/charges.jhtml?professionId=W1"));

        form.findViewById(R.id.baoxiu_weixiushijian_group_yuyue).performClick();
        form.findViewById(R.id.baoxiu_image_xuanzeshijian).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = views(picker, NumberPicker.class);
        // As the asserts show, the first wheel at 1 picks the day two days ahead and the second
        // wheel at 2 picks the 16:00-18:00 slot. The form puts two spaces before the slot, while
        // the stored row has one.
        wheels.get(0).setValue(1);
        wheels.get(1).setValue(2);
        click(picker, "确定");
        String day = LocalDate.now().plusDays(2).toString();
        assertEquals(day + "  16:00-18:00", ((TextView) form.findViewById(R.id.baoxiu_xuanzeshijian)).getText().toString());

        addPhoto(form, R.id.rv_image);
        ((EditText) form.findViewById(R.id.baoxiu_ediytext)).setText("卫生间灯不亮");
        submit(form);
        waitFor("the records", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("报修成功，我们会尽快安排师傅上门"));
        Map<String, Object> saved = last("repairs");
        assertEquals(day + " 16:00-18:00", saved.get("reservation"));
        // The stored photo URL points at the upload host.
        assertTrue(saved.get("photoUrl").toString().contains("http://api.repairs.example/upload/"));

        BaoxiuJiluActivity records = (BaoxiuJiluActivity) follow(form);
        ListView list = rows(records, R.id.baoxiujilu_listview, 5);
        // The first text of the newest row is skipped; texts 1 and 2 are its status and its
        // description.
        assertEquals(Arrays.asList("新报修", "卫生间灯不亮"), texts(row(list, 0)).subList(1, 3));
        BaoxiuxiangqingActivity detail = openDetail(records, list, 0);
        RecyclerView photos = detail.findViewById(R.id.baoxiuxiangqing_xiangqingrecycler);
        // The one uploaded photo shows in the detail, and the reservation line matches the stored
        // one.
        waitFor("the photo", () -> photos.getAdapter().getItemCount() == 1);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("维修时间： " + day + " 16:00-18:00"));
    }

    @Test
    public void recordsShowEachStateAndADetailWithAFeeGoesToCheckout() throws Exception {
        BaoxiuJiluActivity records = openRecords();
        ListView list = rows(records, R.id.baoxiujilu_listview, 5);
        // The first page holds five records, one for each state shown.
        assertEquals("已评价 未完成完工 已完工 已支付 待支付", labels(list, R.id.baoxiujilu_zhuangtai));
        BaoxiuxiangqingActivity detail = openDetail(records, list, 4);
        waitFor("the detail", () -> texts(detail.getWindow().getDecorView()).contains("状态： 待支付"));
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("维修人员：李强", "维修时间： 2024-05-05 09:00-11:00", "待支付 60.0元")));
        // This record has two photos.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.baoxiuxiangqing_xiangqingrecycler)).getAdapter().getItemCount());

        detail.findViewById(R.id.baoxiuxiangqing_zhifu).performClick();
        waitFor("the checkout", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), checkout.getComponent().getClassName());
        // The checkout receives this repair's fee id and a receiver, and the detail screen closes
        // behind it.
        assertEquals("P12-1", checkout.getStringExtra("ids"));
        assertTrue(checkout.hasExtra("receiverId"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void recordsArePagedAndOnlyTheMembersOwn() throws Exception {
        BaoxiuJiluActivity records = openRecords();
        ListView list = rows(records, R.id.baoxiujilu_listview, 5);
        pull(records.findViewById(R.id.baoxiujilu_scrollview), false);
        // Pulling up loads the next page, so the 5 rows grow to 8, with the three new ones after
        // the first five.
        rows(records, R.id.baoxiujilu_listview, 8);
        assertEquals("已评价 未完成完工 已完工 已支付 待支付 已接单 已派单 新报修", labels(list, R.id.baoxiujilu_zhuangtai));
        // A further pull finds nothing more, and the list keeps its 8 rows.
        pull(records.findViewById(R.id.baoxiujilu_scrollview), false);
        waitFor("the end of the list", () -> ShadowToast.showedToast("没有更多记录了"));
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void ratingACompletedRepairShowsInItsDetail() throws Exception {
        BaoxiuJiluActivity records = openRecords();
        ListView list = rows(records, R.id.baoxiujilu_listview, 5);
        row(list, 2).findViewById(R.id.baoxiujilu_pingjia).performClick();
        Intent rate = shadowOf(records).getNextStartedActivity();
        PingJiaActivity ping = start(PingJiaActivity.class, rate);
        // Clicking star child i gives i + 1 stars. Two bars get 5 stars and the attitude bar gets
        // 2, which the stored evaluation and the low-rating label reflect.
        for (int bar : new int[] {R.id.pingjia_jishiratingbar, R.id.pingjia_xiaoguoratingbar, R.id.pingjia_taiduratingbar}) {
            ((ViewGroup) ping.findViewById(bar)).getChildAt(bar == R.id.pingjia_taiduratingbar ? 1 : 4).performClick();
        }
        ((EditText) ping.findViewById(R.id.pingjia_ediytext)).setText("来得很快");
        addPhoto(ping, R.id.pingjiarv_image);
        ping.findViewById(R.id.pingjia_fabu).performClick();
        waitFor("the thanks", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("评价成功，感谢您的评价"));
        // Closing the thanks dialog finishes the rating screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.pingjia_dialog_relative).performClick();
        assertTrue(ping.isFinishing());

        // Only the result code is handed back; the records list then reloads, and row 2 turns from
        // completed to rated.
        shadowOf(records).receiveResult(rate, shadowOf(ping).getResultCode(), null);
        waitFor("the rated row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5
                && labels(list, R.id.baoxiujilu_zhuangtai).equals("已评价 未完成完工 已评价 已支付 待支付"));
        BaoxiuxiangqingActivity detail = openDetail(records, list, 2);
        waitFor("the rating", () -> texts(detail.getWindow().getDecorView()).contains("状态： 已评价"));
        assertEquals("【差评】来得很快", ((TextView) detail.findViewById(R.id.baoxiuxiangqing_pingjia_text)).getText().toString());
        // The rating photo and the completion photo each show once.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.baoxiuxiangqing_pingjiarecycler)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.baoxiuxiangqing_wangongrecycler)).getAdapter().getItemCount());
        assertEquals(2, ((Map<?, ?>) Backend.find("repairs", "id", "6").get("evaluation")).get("attitudeStar"));
    }

    @Test
    public void ratingNeedsEveryStarAndARepairThatIsCompleted() throws Exception {
        // Only one bar is rated, so submitting asks for a rating of the whole service.
        PingJiaActivity ping = start(PingJiaActivity.class, new Intent().putExtra("ID", "6"));
        ((ViewGroup) ping.findViewById(R.id.pingjia_jishiratingbar)).getChildAt(2).performClick();
        ping.findViewById(R.id.pingjia_fabu).performClick();
        assertEquals("请评价本次服务", lastToast());

        // Record 8 is already rated, so the server refuses, and its stored content is left
        // unchanged.
        PingJiaActivity again = start(PingJiaActivity.class, new Intent().putExtra("ID", "8"));
        for (int bar : new int[] {R.id.pingjia_jishiratingbar, R.id.pingjia_xiaoguoratingbar, R.id.pingjia_taiduratingbar}) {
            ((ViewGroup) again.findViewById(bar)).getChildAt(3).performClick();
        }
        again.findViewById(R.id.pingjia_fabu).performClick();
        waitFor("the refusal", () -> "该报修单暂不能评价".equals(lastToast()));
        assertEquals("师傅很专业", ((Map<?, ?>) Backend.find("repairs", "id", "8").get("evaluation")).get("content"));
    }

    @Test
    public void formRefusesMissingTypeOrDescription() throws Exception {
        BaoxiuActivity form = openForm();
        // Neither refusal adds a row to repairs.
        int before = Backend.table("repairs").size();
        ((EditText) form.findViewById(R.id.baoxiu_ediytext)).setText("门铃坏了");
        // The type is checked before the description: with text but no type, the type toast comes
        // first.
        form.findViewById(R.id.baoxiu_tijiao).performClick();
        assertEquals("请选择维修种类", lastToast());
        pickType(form, 1);
        ((EditText) form.findViewById(R.id.baoxiu_ediytext)).setText("");
        form.findViewById(R.id.baoxiu_tijiao).performClick();
        assertEquals("报修内容不能为空", lastToast());
        assertEquals(before, Backend.table("repairs").size());
    }

    @Test
    public void refreshingTheFormKeepsEachTypeOnce() throws Exception {
        BaoxiuActivity form = openForm();
        View scroll = form.findViewById(R.id.baoxiu_pulltorefresh);
        // Pulling down refreshes the form; afterwards the types dialog still lists 3 types, with
        // none repeated.
        pull(scroll, true);
        waitFor("the refresh", () -> !texts(scroll).contains("正在刷新~"));
        form.findViewById(R.id.baoxiu_relative_spinner).performClick();
        ListView kinds = ShadowDialog.getLatestDialog().findViewById(R.id.tuikuanshouhou_dialog_listview);
        assertEquals(3, kinds.getAdapter().getCount());
    }

    @Test
    public void outOfHoursRepairIsStoredAndOffersTheRepairLine() throws Exception {
        // Business hours from midnight to midnight place any submit time outside them.
        Backend.table("repairSettings").get(0).put("businessHours", "00:00-00:00");
        BaoxiuActivity form = openForm();
        pickType(form, 2);
        ((EditText) form.findViewById(R.id.baoxiu_ediytext)).setText("楼道水管爆裂");
        submit(form);
        waitFor("the out-of-hours dialog", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("超出营业时间的报修建议您拨打电话报修，给您带来的不便敬请谅解"));
        assertEquals("楼道水管爆裂", last("repairs").get("repairContent"));
        // An out-of-hours repair is stored with no reservation.
        assertEquals("", last("repairs").get("reservation"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_baoxiu_button2).performClick();
        // Two intents are queued in no fixed order: the one with no component is the dial intent,
        // and the other opens the records.
        Intent one = shadowOf(form).getNextStartedActivity(), two = shadowOf(form).getNextStartedActivity();
        Intent call = one.getComponent() == null ? one : two;
        assertEquals("tel:0755-86000110", call.getDataString());
        assertEquals(BaoxiuJiluActivity.class.getName(), (call == one ? two : one).getComponent().getClassName());
    }

    @Test
    public void aFormWithoutDatesStillTakesTheAppointmentChoice() throws Exception {
        // Without a house no dates load, yet choosing an appointment still shows the time row.
        login(NO_HOUSE, PASSWORD);
        BaoxiuActivity form = start(BaoxiuActivity.class, null);
        waitFor("the refusal", () -> ShadowToast.showedToast("请先绑定房屋"));
        form.findViewById(R.id.baoxiu_weixiushijian_group_yuyue).performClick();
        form.findViewById(R.id.baoxiu_image_xuanzeshijian).performClick();
        assertTrue(form.findViewById(R.id.baoxiu_relative_yuyueshijian).isShown());
    }

    @Test
    public void mapShowsTheWorkerOnHisWay() {
        BaoXiuMapActivity map = start(BaoXiuMapActivity.class, null);
        assertTrue(texts(map.findViewById(R.id.bmapView)).contains("师傅正在赶往维修点"));
    }

    private static BaoxiuActivity openForm() throws Exception {
        MainActivity main = loginToMain();
        // Drains every intent that main queued, so that none is taken for one the form starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's permission request
        }
        BaoxiuActivity form = start(BaoxiuActivity.class, null);
        // The contact field filling in shows that the member's data has loaded.
        waitFor("the form", () -> ((EditText) form.findViewById(R.id.baoxiu_lianxiren_edit)).getText().toString().equals("张伟"));
        return form;
    }

    private static BaoxiuJiluActivity openRecords() throws Exception {
        BaoxiuActivity form = openForm();
        form.findViewById(R.id.baoxiu_jilu).performClick();
        return (BaoxiuJiluActivity) follow(form);
    }

    private static BaoxiuxiangqingActivity openDetail(Activity records, ListView list, int position) throws Exception {
        list.performItemClick(row(list, position), position, position);
        return (BaoxiuxiangqingActivity) follow(records);
    }

    private static void pickType(BaoxiuActivity form, int position) {
        form.findViewById(R.id.baoxiu_relative_spinner).performClick();
        ListView kinds = ShadowDialog.getLatestDialog().findViewById(R.id.tuikuanshouhou_dialog_listview);
        // The item click is sent with no view; only the position picks the type.
        kinds.performItemClick(null, position, position);
    }

    private static void submit(BaoxiuActivity form) {
        form.findViewById(R.id.baoxiu_tijiao).performClick();
        // Submitting asks for confirmation, which the test accepts at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_relative_yes).performClick();
    }

    /** Taps the add tile of a photo grid and hands back one picked image file. */
    static void addPhoto(Activity screen, int grid) throws Exception {
        RecyclerView rv = screen.findViewById(grid);
        // The add tile is the last child, so it is clicked once at least one child has been laid
        // out.
        waitFor("the add tile", () -> rv.getChildCount() > 0);
        rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.image_item_image).performClick();
        Intent selector = shadowOf(screen).getNextStartedActivity();
        // A name that is new on each call lets several photos sit in the cache dir side by side.
        File photo = new File(screen.getCacheDir(), "photo" + System.nanoTime() + ".png");
        // Only a few header bytes are written, since the file just has to exist and be readable.
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(photo.getPath()));
        // The picker's answer is a list of paths under the select_result extra.
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
    }

    static ListView rows(Activity screen, int id, int count) throws Exception {
        ListView list = screen.findViewById(id);
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String labels(ListView list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads one TextView per row by id and separates the rows with single spaces.
            out.append(i == 0 ? "" : " ").append(((TextView) row(list, i).findViewById(id)).getText());
        }
        return out.toString();
    }

    static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = Backend.table(table);
        // Takes the last row of the table, where the tests expect the repair that was just
        // submitted.
        return rows.get(rows.size() - 1);
    }

    private static void click(View root, String text) {
        for (TextView v : views(root, TextView.class)) {
            // contentEquals compares the wanted string with the view's CharSequence, so styled
            // text matches too.
            if (text.contentEquals(v.getText())) {
                v.performClick();
                return;
            }
        }
        // Fails the test when no TextView shows the text.
        throw new AssertionError("no " + text);
    }

    /**
     * Walks depth first with the root first, so matches come back in child order.
     */
    private static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }
}
