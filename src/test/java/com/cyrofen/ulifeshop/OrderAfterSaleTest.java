/*
 * Walks the after-sale flows of the orders screen against backend tables: a return request with a
 * photo, refusal of a missing reason or of an item already under after-sale, a batch refund from
 * the item picker, courier and tracking entry for an agreed return, modifying and revoking a
 * pending request, re-applying after a refusal, and the after-sale list. The requests already in
 * the table have ids starting with A16-, so newAfterSales counts only what a test created. reason
 * reads the form's yuanYinList field by reflection to wait for a reason and find its position, and
 * the courier menu comes from a static DialogManager field.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.Backend;

import com.example.Util.DialogManager;
import com.example.zilayout.DingdanActivity;
import com.example.zilayout.FaHuoActivity;
import com.example.zilayout.NewDingDanXiangQingActivity;
import com.example.zilayout.ShouHouActivity;
import com.example.zilayout.ShouHouXiangQingActivity;
import com.example.zilayout.ShouHuoActivity;
import com.example.zilayout.TuiKuanShouHouActivity;
import com.example.zilayout.XuanZeLeiXingActivity;
import com.example.zilayout.XuanZeLieBiaoActivity;
import com.example.zxing.activity.CaptureActivity;
import com.imageselect.utils.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Refund and after-sale requests, the after-sale detail with revoke and return shipping, the after-sale list. */
public class OrderAfterSaleTest extends OrderAppTest {

    /** The detail of the order in a row of the "to receive" or "to ship" page, and the button of one of its items. */
    private static Activity itemButton(DingdanActivity d, ListView lv, int row, int button, Class<? extends Activity> next) throws Exception {
        // Taps the order row, opens its detail screen, waits for its item list and presses the
        // given button on the first item; the row parameter picks the order, not the item.
        tap(lv, row);
        NewDingDanXiangQingActivity a = open(d, NewDingDanXiangQingActivity.class);
        ListView items = a.findViewById(R.id.newdingdan_listview);
        waitFor("the items", () -> items.getAdapter() != null);
        row(items, 0).findViewById(button).performClick();
        return open(a, next);
    }

    private static String shown(Activity a) {
        return texts(a.getWindow().getDecorView()).toString();
    }

    /** Picks a reason in the reasons dialog once they have loaded. */
    private static void reason(TuiKuanShouHouActivity t, String name) throws Exception {
        // The reason must be in yuanYinList before the dialog opens; its index is then taken from
        // the same list so the clicked dialog row matches the named reason.
        waitFor("the reasons", () -> ((List<?>) ReflectionHelpers.getField(t, "yuanYinList")).contains(name));
        t.findViewById(R.id.tuikuanshouhou_tuikuanyuanyin).performClick();
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.tuikuanshouhou_dialog_listview);
        int i = ((List<?>) ReflectionHelpers.getField(t, "yuanYinList")).indexOf(name);
        lv.performItemClick(row(lv, i), i, i);
    }

    private static List<Map<String, Object>> newAfterSales() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : Backend.table("afterSales")) {
            // Keeps rows whose id does not start with "A16-"; a missing id becomes "null" through
            // String.valueOf and is kept.
            if (!String.valueOf(a.get("id")).startsWith("A16-")) {
                out.add(a);
            }
        }
        return out;
    }

    @Test
    public void afterSaleRequestWithAPhotoIsStoredAndShown() throws Exception {
        DingdanActivity d = orders();
        ListView shipped = page(d, R.id.radiogroup_shouhuo_button, ShouHuoActivity.class, R.id.shouhuo_listview);
        XuanZeLeiXingActivity kind = (XuanZeLeiXingActivity) itemButton(d, shipped, 1,
                R.id.neworderdetails_relative2_shenqingshouhou, XuanZeLeiXingActivity.class);
        // The service-type screen shows the item of the second order on the shipped page.
        assertTrue(shown(kind), shown(kind).contains("洗衣液 [2kg]"));
        kind.findViewById(R.id.xuanzefuwuleixing_relative2).performClick();
        TuiKuanShouHouActivity t = open(kind, TuiKuanShouHouActivity.class);
        waitFor("the item", () -> shown(t).contains("×2"));
        // Submitting before a goods status is chosen is refused first; status, reason, description
        // and a photo are then filled in.
        t.findViewById(R.id.tuikuanshouhou_tijiao).performClick();
        assertEquals("请选择货物状态", lastToast());
        t.findViewById(R.id.tuikuanshouhou_huowuzhuangtai).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.xingbie_dialog_yi).performClick();
        reason(t, "商品质量问题");
        ((EditText) t.findViewById(R.id.tuikuanshouhou_tuikuanshuoming_edittext)).setText("瓶盖破损");
        RecyclerView photos = t.findViewById(R.id.tuikuanshouhou_rv_image);
        // The first cell of the photo grid opens the image picker; its answer is the path of a
        // small file written to the cache directory, sent as select_result.
        photos.getChildAt(0).findViewById(R.id.image_item_image).performClick();
        Intent pick = started(t, ImageSelectorActivity.class);
        File photo = new File(t.getCacheDir(), "leak.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
        shadowOf(t).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        t.findViewById(R.id.tuikuanshouhou_tijiao).performClick();
        waitFor("the submit", t::isFinishing);
        assertEquals("提交成功", lastToast());
        // Destroying the form by hand must leave no receiver registered.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(t);
        assertFalse(listening(TuiKuanShouHouActivity.class));
        Map<String, Object> a = newAfterSales().get(0);
        // The new request stores item O16-4-1, a return of goods marked received, the chosen
        // reason, the typed text and pending status; the photo is stored as an uploaded URL, not
        // the local path.
        assertEquals(Arrays.asList("O16-4-1", "returnGoods", "true", "商品质量问题", "瓶盖破损", "pending"), Arrays.asList(a.get("orderItemId"),
                a.get("serviceType"), a.get("isReceived"), a.get("reason"), a.get("description"), a.get("handleStatus")));
        assertTrue(String.valueOf(a.get("image")), String.valueOf(a.get("image")).matches("http://upload\\.shop\\.example/upload/\\d+\\.jpg"));

        // The same item's other button now leads to the detail of the new request, matched through
        // the ID extra.
        ShouHouXiangQingActivity s = (ShouHouXiangQingActivity) itemButton(d, shipped, 1,
                R.id.neworderdetails_relative2_tuikuan, ShouHouXiangQingActivity.class);
        assertEquals(a.get("id"), s.getIntent().getStringExtra("ID"));
        waitFor("the after-sale", () -> shown(s).contains("请等待商家处理") && shown(s).contains("商品质量问题"));
    }

    @Test
    public void refundFormRefusesAMissingReasonAndAnItemAlreadyInAfterSale() throws Exception {
        DingdanActivity d = orders();
        ListView unshipped = page(d, R.id.radiogroup_fahuo_button, FaHuoActivity.class, R.id.fahuo_listview);
        tap(unshipped, 0);
        NewDingDanXiangQingActivity a = open(d, NewDingDanXiangQingActivity.class);
        ListView items = a.findViewById(R.id.newdingdan_listview);
        waitFor("the items", () -> items.getAdapter() != null);
        // The second item of the first unshipped order opens the refund form.
        row(items, 1).findViewById(R.id.neworderdetails_relative2_tuikuan).performClick();
        TuiKuanShouHouActivity t = open(a, TuiKuanShouHouActivity.class);
        waitFor("the item", () -> shown(t).contains("红富士苹果 [3斤装]"));
        t.findViewById(R.id.tuikuanshouhou_tijiao).performClick();
        assertEquals("请选择退款原因", lastToast());

        // A second form started directly for item O16-2-1, which the backend already holds under
        // after-sale: the reason is picked, the submit is refused, and no request is stored.
        TuiKuanShouHouActivity stale = start(TuiKuanShouHouActivity.class, new Intent().putExtra("type", "申请退款")
                .putExtra("yeMian", "new").putExtra("orderItemIds", "O16-2-1").putExtra("ID", "").putExtra("xianShi", "false"));
        reason(stale, "拍错了/多拍了");
        stale.findViewById(R.id.tuikuanshouhou_tijiao).performClick();
        waitToast("该商品已在售后处理中");
        assertTrue(newAfterSales().isEmpty());
    }

    @Test
    public void batchRefundPicksTheItemsStillRefundable() throws Exception {
        login(OWNER, PASSWORD);
        // In batch mode the picker for order O16-2 lists a single item; O16-2-1 is left out, and
        // the request created is for O16-2-2.
        XuanZeLieBiaoActivity pick = start(XuanZeLieBiaoActivity.class,
                new Intent().putExtra("sn", sn("O16-2")).putExtra("type", "批量"));
        ListView lv = pick.findViewById(R.id.xuaneliebiao_listview);
        waitFor("the items", () -> lv.getAdapter() != null);
        assertEquals(Arrays.asList("红富士苹果 [3斤装]|×1"), rows(lv));
        // Submitting with nothing ticked is refused; select-all then ticks the one item.
        pick.findViewById(R.id.xuaneliebiao_settlement).performClick();
        assertEquals("请选择要退款的商品", lastToast());
        pick.findViewById(R.id.xuaneliebiao_ck_all).performClick();
        pick.findViewById(R.id.xuaneliebiao_settlement).performClick();
        TuiKuanShouHouActivity t = open(pick, TuiKuanShouHouActivity.class);
        waitFor("the items", () -> t.findViewById(R.id.tuikuanshouhou_relative1_duo).getVisibility() == View.VISIBLE);
        reason(t, "商家缺货");
        t.findViewById(R.id.tuikuanshouhou_tijiao).performClick();
        // A batch submit shows a confirmation dialog instead of finishing; its button closes the
        // form.
        waitFor("the batch dialog", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("退款申请已提交"));
        ShadowDialog.getLatestDialog().findViewById(R.id.piliangtuikuan_dialog_relative).performClick();
        assertTrue(t.isFinishing());
        assertEquals(1, newAfterSales().size());
        assertEquals("O16-2-2", newAfterSales().get(0).get("orderItemId"));
    }

    @Test
    public void agreedReturnTakesTheCourierAndAScannedOrTypedNumber() throws Exception {
        DingdanActivity d = orders();
        ListView shipped = page(d, R.id.radiogroup_shouhuo_button, ShouHuoActivity.class, R.id.shouhuo_listview);
        ShouHouXiangQingActivity s = (ShouHouXiangQingActivity) itemButton(d, shipped, 0,
                R.id.neworderdetails_relative2_shenqingshouhou, ShouHouXiangQingActivity.class);
        waitFor("the after-sale", () -> shown(s).contains("请退货并填写物流信息") && shown(s).contains("退货退款详情"));
        // The courier list must be loaded into listGongSi before the form opens, or the menu has
        // no entry to pick.
        waitFor("the couriers", () -> !((List<?>) ReflectionHelpers.getField(s, "listGongSi")).isEmpty());
        s.findViewById(R.id.shouhouxiangqing_tianxiewuliu).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.dialog_wuliu_spinner_relative).performClick();
        ListView corps = ReflectionHelpers.getStaticField(DialogManager.class, "menulistLeft");
        corps.performItemClick(row(corps, 0), 0, 0);
        // Confirming with a courier but no tracking number is refused.
        form.findViewById(R.id.dialog_wuliu_relative_yes).performClick();
        assertEquals("请输入物流单号", lastToast());
        form.findViewById(R.id.dialog_wuliu_spinner_relative_image).performClick();
        // The scan answer (result code 2, "result" extra) fills the number field; the number is
        // then typed over, and the typed value is what A16-1 stores.
        shadowOf(s).receiveResult(started(s, CaptureActivity.class), 2, new Intent().putExtra("result", "SF9"));
        EditText number = form.findViewById(R.id.dialog_wuliu_spinner_relative_text1);
        assertEquals("SF9", number.getText().toString());
        number.setText("SF1603999999");
        form.findViewById(R.id.dialog_wuliu_relative_yes).performClick();
        waitToast("添加成功");
        waitFor("the return shipment", () -> shown(s).contains("请等待商家收货并退款") && shown(s).contains("SF1603999999"));
        assertTrue(shown(s), shown(s).contains("顺丰速运"));
        assertEquals("SF1603999999", Backend.find("afterSales", "id", "A16-1").get("trackingNo"));
    }

    @Test
    public void pendingRequestCanBeModifiedAndRevoked() throws Exception {
        DingdanActivity d = orders();
        ListView unshipped = page(d, R.id.radiogroup_fahuo_button, FaHuoActivity.class, R.id.fahuo_listview);
        ShouHouXiangQingActivity s = (ShouHouXiangQingActivity) itemButton(d, unshipped, 0,
                R.id.neworderdetails_relative2_tuikuan, ShouHouXiangQingActivity.class);
        waitFor("the after-sale", () -> shown(s).contains("请等待商家处理") && shown(s).contains("不想要了"));
        s.findViewById(R.id.shouhouxiangqing_xiugaishenqing).performClick();
        // Modify reopens the form for A16-2; the new reason is written onto that same row.
        TuiKuanShouHouActivity t = open(s, TuiKuanShouHouActivity.class);
        reason(t, "商家缺货");
        t.findViewById(R.id.tuikuanshouhou_tijiao).performClick();
        waitFor("the update", t::isFinishing);
        assertEquals("商家缺货", Backend.find("afterSales", "id", "A16-2").get("reason"));
        s.findViewById(R.id.shouhouxiangqing_chexiaoshenqing).performClick();
        // Revoke asks for confirmation; after yes the status becomes revoke and the detail shows
        // the closed request.
        yes("确认要撤销本次申请吗");
        waitToast("撤销成功");
        waitFor("the closed request", () -> shown(s).contains("退款关闭"));
        assertEquals("revoke", Backend.find("afterSales", "id", "A16-2").get("handleStatus"));
    }

    @Test
    public void refusedRequestCanBeAppliedForAgainUnlessTheOrderIsCompleted() throws Exception {
        // The existing request A16-1 is set to refused with a reason before any screen loads, so
        // its detail shows the refusal and offers to apply again.
        Backend.find("afterSales", "id", "A16-1").put("handleStatus", "refuse");
        Backend.find("afterSales", "id", "A16-1").put("refuse", "超过退货期限");
        DingdanActivity d = orders();
        ListView shipped = page(d, R.id.radiogroup_shouhuo_button, ShouHuoActivity.class, R.id.shouhuo_listview);
        ShouHouXiangQingActivity s = (ShouHouXiangQingActivity) itemButton(d, shipped, 0,
                R.id.neworderdetails_relative2_shenqingshouhou, ShouHouXiangQingActivity.class);
        waitFor("the refusal", () -> shown(s).contains("商家已拒绝退货退款") && shown(s).contains("拒绝理由： 超过退货期限"));
        s.findViewById(R.id.shouhouxiangqing_zaicishenqing).performClick();
        TuiKuanShouHouActivity t = open(s, TuiKuanShouHouActivity.class);
        waitFor("the item", () -> shown(t).contains("电热水壶 [1.7L 白色]") && shown(t).contains("申请售后"));

        // A16-3's refusal is shown but its re-apply button stays hidden; the test name ties this
        // to a completed order.
        ShouHouXiangQingActivity done = start(ShouHouXiangQingActivity.class, new Intent().putExtra("ID", "A16-3"));
        waitFor("the refusal", () -> shown(done).contains("拒绝理由： 已签收超过7天"));
        assertEquals(View.GONE, done.findViewById(R.id.shouhouxiangqing_zaicishenqing).getVisibility());
    }

    @Test
    public void afterSaleListShowsTheRequestsAndOpensOne() throws Exception {
        login(OWNER, PASSWORD);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // ShouHouActivity is added as a fragment to a plain host and marked visible, which loads
        // the three existing requests.
        ShouHouActivity list = new ShouHouActivity();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        list.setUserVisibleHint(true);
        ListView lv = list.getView().findViewById(R.id.tuihuo_listview);
        waitFor("the requests", () -> lv.getAdapter() != null);
        List<String> rows = rows(lv);
        assertEquals(3, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("退货退款  已拒绝退货退款") && rows.get(1).contains("仅退款  退款待处理")
                && rows.get(2).contains("电热水壶 [1.7L 白色]") && rows.get(2).contains("实付:¥129.00"));
        // Both the detail button and a tap on the row open the detail of A16-2, the second
        // request, through the ID extra.
        row(lv, 1).findViewById(R.id.shouhoudingdan_item_relative4_xiangqing).performClick();
        assertEquals("A16-2", started(host, ShouHouXiangQingActivity.class).getStringExtra("ID"));
        tap(lv, 1);
        assertEquals("A16-2", started(host, ShouHouXiangQingActivity.class).getStringExtra("ID"));
    }
}
