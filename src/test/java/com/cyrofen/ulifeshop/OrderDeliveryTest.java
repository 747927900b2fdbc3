/*
 * Drives the orders screen's shipped tab to check two things. First, the pick-up code screen must
 * print the order's code and render it as a QR code that ZXing decodes back to the same digits,
 * alongside a barcode. Second, the tracking screens must list a courier trace, offer a chooser
 * when an order has several shipments, and show a placeholder for an unknown tracking number.
 * Inherited helpers do the navigation and waiting; the private ones here decode an image, reach
 * the shipped list and read a trace as one string.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.app.MyApp;
import com.example.zilayout.DingdanActivity;
import com.example.zilayout.NewDingDanXiangQingActivity;
import com.example.zilayout.QuHuoMaActivity;
import com.example.zilayout.ShouHuoActivity;
import com.example.zilayout.WuLiuXiangQingActivity;
import com.example.zilayout.WuLiuXuanZeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The pick-up code of a shipped order, and its delivery tracking through the courier's query. */
public class OrderDeliveryTest extends OrderAppTest {

    /**
     * Copies the bitmap's ARGB pixels into one row-major array (stride equals width), binarizes
     * them and returns the QR text. A drawable that is not a BitmapDrawable fails the cast, and an
     * image without a readable code makes QRCodeReader throw; either way the test fails.
     */
    private static String decode(ImageView v) throws Exception {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    private static ListView shipped(DingdanActivity d) throws Exception {
        // Selects the tab by its radio button and returns the list of the page that
        // ShouHuoActivity hosts.
        return page(d, R.id.radiogroup_shouhuo_button, ShouHuoActivity.class, R.id.shouhuo_listview);
    }

    private static String timeline(WuLiuXiangQingActivity w) throws Exception {
        ListView lv = w.findViewById(R.id.wuliuxiangqing_mylistview);
        // The trace arrives asynchronously, so rows are read only once an adapter is set. The
        // result has List.toString form, such as "[a, b]", which callers search with indexOf or
        // startsWith.
        waitFor("the trace", () -> lv.getAdapter() != null);
        return rows(lv).toString();
    }

    @Test
    public void pickUpCodeShowsTheOrdersCodeAsQrAndBarCode() throws Exception {
        DingdanActivity d = orders();
        row(shipped(d), 0).findViewById(R.id.dingdan_item_relative4_quhuoma).performClick();
        QuHuoMaActivity q = open(d, QuHuoMaActivity.class);
        assertTrue(texts(q.getWindow().getDecorView()).contains("取 货 码: 60318852"));
        // The QR image must carry exactly the digits printed in the label above.
        assertEquals("60318852", decode(q.findViewById(R.id.quhuoma_qrcode)));
        // The barcode is only required to exist; it is not decoded.
        assertTrue(((ImageView) q.findViewById(R.id.quhuoma_barcode)).getDrawable() != null);

        tap(shipped(d), 1);
        NewDingDanXiangQingActivity a = open(d, NewDingDanXiangQingActivity.class);
        // The bottom bar becomes visible once the detail has loaded; only then is its pick-up code
        // button pressed.
        waitFor("the detail", () -> a.findViewById(R.id.newdingdan_relative_down).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.newdingdan_relative_querenshouhuo_quhuoma).performClick();
        // The order in row 1 has no code, so the detail gives a toast instead of opening the code
        // screen.
        assertEquals("暂无取货码", lastToast());
        // Starts the screen directly with an empty pickCode to check its own empty-state view.
        QuHuoMaActivity empty = start(QuHuoMaActivity.class, new Intent().putExtra("pickCode", ""));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.quhuoma_zanwu).getVisibility());
    }

    @Test
    public void oneShipmentOpensItsTraceAndSeveralOpenTheChooser() throws Exception {
        DingdanActivity d = orders();
        ListView lv = shipped(d);
        row(lv, 0).findViewById(R.id.dingdan_item_relative4_wuliu).performClick();
        WuLiuXiangQingActivity one = open(d, WuLiuXiangQingActivity.class);
        assertTrue(texts(one.getWindow().getDecorView()).contains("SF1603000001"));
        String trace = timeline(one);
        // The delivery line must come before the pickup line. The whole trace is the failure
        // message.
        assertTrue(trace, trace.indexOf("快件派送中") < trace.indexOf("顺丰速运已揽收，运单号SF1603000001"));

        row(lv, 1).findViewById(R.id.dingdan_item_relative4_wuliu).performClick();
        WuLiuXuanZeActivity two = open(d, WuLiuXuanZeActivity.class);
        ListView corps = two.findViewById(R.id.wuliuxuanze_listview);
        waitFor("the shipments' latest lines", () -> corps.getAdapter() != null);
        // One row per shipment of the second order.
        assertEquals(2, corps.getAdapter().getCount());
        String session = MyApp.sharepreferences.getString("sessionId", "");
        assertTrue(ShadowLog.getLogsForTag("WuLiuXuanZeActivity").stream().noneMatch(l -> l.msg.contains(session)));
        // A row joins the carrier name and tracking number with two tabs, followed by that
        // shipment's latest line.
        assertTrue(rows(corps).toString(), rows(corps).get(1).contains("中通快递\t\tZT1604000002")
                && rows(corps).get(1).contains("快件派送中，请保持电话畅通"));
        tap(corps, 1);
        assertTrue(timeline(open(two, WuLiuXiangQingActivity.class)).contains("中通快递已揽收，运单号ZT1604000002"));
    }

    @Test
    public void courierTracesFollowTheOrderAndUnknownNumbersHaveNone() throws Exception {
        login(OWNER, PASSWORD);
        // A base intent carrying the carrier's name, code and query URL prefix; each start copies
        // it with new Intent(sf) and adds its own trackingNo.
        Intent sf = new Intent().putExtra("deliveryCorp", "顺丰速运").putExtra("deliveryCorpCode", "SF")
                .putExtra("deliveryCorpUrl", "http://api.example/express/query.jhtml?com=");
        // Completing order O16-3 with a completion date is what the next assertion relies on for
        // the signed-for line at the head of the trace.
        order("O16-3").put("status", "completed");
        order("O16-3").put("completeDate", "2025-05-31 12:00:00");
        assertTrue(timeline(start(WuLiuXiangQingActivity.class, new Intent(sf).putExtra("trackingNo", "SF1603000001")))
                .startsWith("[已签收，签收人：张伟"));
        // An unknown number yields exactly one placeholder row.
        assertEquals("[暂无物流信息]", timeline(start(WuLiuXiangQingActivity.class, new Intent(sf).putExtra("trackingNo", "SF0"))));
    }
}
