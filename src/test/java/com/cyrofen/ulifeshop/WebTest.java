/*
 * Robolectric tests that drive the app's two web containers, WebviewActivity and
 * GuangGaoWebActivity, through the JavaScript bridge object the page reaches as "jsObj". The
 * helper web() logs in and opens a container on PAGE. The helper js() then calls a bridge method
 * by reflection, as the page would, and bridgeThread() makes the same call from a separate thread.
 * Results are read back in two ways: url() returns the last URL the WebView loaded, where answers
 * such as "javascript:payResult('0')" appear, and next() takes the next started activity off the
 * shadow's queue and checks its class. Effects that the containers post to the UI thread are
 * awaited with waitFor rather than asserted at once.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.app.MyApp;
import com.example.zilayout.GuangDaPayActivity;
import com.example.zilayout.GuangGaoWebActivity;
import com.example.zilayout.PaymentActivity;
import com.example.zilayout.ReDianXiangQingActivity;
import com.example.zilayout.ShoppingCartActivity;
import com.example.zilayout.WebviewActivity;
import com.example.zxing.activity.CaptureActivity;
import com.imageselect.utils.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The web container: its page and title, and what its JavaScript bridge does for the page. */
public class WebTest extends AppTest {
    /**
     * The link every container is opened on; url() still equals it until some bridge call loads a
     * javascript: answer.
     */
    static final String PAGE = "http://uhome.example/activity/detail.jhtml?id=A9-1";
    /** What the server answers the page for a WeChat payment. */
    static final String WECHAT = "{result:'true',paymentPluginId:'wechatPayPlugin',parameterMap:{sign:'s',timestamp:'1',"
            + "noncestr:'n',partnerid:'p',prepayid:'wx1',package:'Sign=WXPay',appid:'wx9c1e7d3b2f4a6058'}}";

    @Test
    public void bridgeOpensTheScreensItNames() throws Exception {
        // The name extra becomes the title text, which the next line checks.
        WebviewActivity web = web("通知详情");
        assertEquals("通知详情", ((TextView) web.findViewById(R.id.webview_text)).getText().toString());
        assertEquals(PAGE, url(web));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(web).getSettings().getMixedContentMode());
        // Every js call that opens a screen is followed by next(), which consumes started intents
        // in order; dropping one would make the following check see the wrong screen.
        js(web, "ProductDetail", "P15-1");
        assertEquals("P15-1", next(web, ReDianXiangQingActivity.class).getStringExtra("id"));
        js(web, "GoShoppingCart", "");
        next(web, ShoppingCartActivity.class);
        js(web, "PaymentWithSn", "SN9001");
        Intent pay = next(web, GuangDaPayActivity.class);
        // Without isNativePay set, PaymentWithSn goes to GuangDaPayActivity with the sn and a
        // fixed leixing; compare nativePayMemberPaysOnThePaymentScreen.
        assertEquals(Arrays.asList("SN9001", "在线支付"), Arrays.asList(pay.getStringExtra("sn"), pay.getStringExtra("leixing")));
        js(web, "CallPhone", "057188886666");
        // CallPhone first asks for confirmation; the ACTION_CALL intent is started only after the
        // dialog's confirm button is pressed.
        NoticeTest.confirm("确定拨打: 057188886666");
        Intent call = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:057188886666", call.getAction() + " " + call.getData());
        // newTitle is called off the main thread, so the title changes later and is awaited
        // instead of asserted.
        bridgeThread(web, "newTitle", "报名成功");
        waitFor("the title", () -> "报名成功".equals(((TextView) web.findViewById(R.id.webview_text)).getText().toString()));
        web.sendBroadcast(new Intent("webClose"));
        waitFor("the close", web::isFinishing);
    }

    @Test
    public void nativePayMemberPaysOnThePaymentScreen() throws Exception {
        login(OWNER, PASSWORD);
        // Committed before the activity starts, so PaymentWithSn reads "true" and opens
        // PaymentActivity instead.
        MyApp.editor.putString("isNativePay", "true").commit();
        WebviewActivity web = start(WebviewActivity.class, new Intent().putExtra("name", "订单").putExtra("link", PAGE));
        js(web, "PaymentWithSn", "SN9001");
        assertEquals("dingdan", next(web, PaymentActivity.class).getStringExtra("dingdan"));
    }

    @Test
    public void scanHandsTheCodeToThePage() throws Exception {
        WebviewActivity web = web("扫码");
        js(web, "Scan", "");
        Intent scan = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Result code 2 carries the scanned text; the embedded quote checks that the text is
        // escaped inside the JavaScript string literal.
        shadowOf(web).receiveResult(scan, 2, new Intent().putExtra("result", "HC\"101"));
        assertEquals("javascript:receiveFromHtml(\"HC\\\"101\")", url(web));
    }

    @Test
    public void shareAsksTheAppIdAndSaveWritesTheImage() throws Exception {
        WebviewActivity web = web("分享");
        // Cleared so that the wait below can only pass once ShareByWX has fetched the id again.
        WebviewActivity.appid = null;
        js(web, "ShareByWX", "http://img.shop.example/share/qr.png");
        waitFor("the app id", () -> "wx9c1e7d3b2f4a6058".equals(WebviewActivity.appid));
        js(web, "SaveImageToNative", "http://img.shop.example/share/qr.png");
        waitFor("the save", () -> ShadowToast.showedToast("图片保存成功"));
        // The saved file is expected under YoujiaYezhu on external storage, named .png and not
        // empty.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "YoujiaYezhu").listFiles();
        assertTrue(saved.length > 0 && saved[0].getName().endsWith(".png") && saved[0].length() > 0);
        // A path that is not an image must end in the failure toast, not a saved file.
        js(web, "SaveImageToNative", "http://img.shop.example/share/none.txt");
        waitFor("the failure", () -> ShadowToast.showedToast("二维码获取失败,请重试"));
    }

    @Test
    public void paymentsThroughTheStandInsAnswerUnpaid() throws Exception {
        WebviewActivity web = web("支付");
        // With no answer preset, the payment call reports payResult('2'); setNextAnswer("9000", …)
        // turns the next report into '0'.
        js(web, "CallPay", "{result:'true',paymentPluginId:'alipayDirectPlugin',parameterMap:{pay:'order=SN9001'}}");
        waitFor("the alipay answer", () -> "javascript:payResult('2')".equals(url(web)));
        PayTask.setNextAnswer("9000", "", "");
        js(web, "CallPay", "{result:'true',paymentPluginId:'alipayDirectPlugin',parameterMap:{pay:'order=SN9001'}}");
        waitFor("the paid answer", () -> "javascript:payResult('0')".equals(url(web)));
        js(web, "CallPay", WECHAT);
        // An errCode of -2 broadcast on RECEIVER_WX is reported to the page as payResult('3').
        web.sendBroadcast(new Intent(WebviewActivity.RECEIVER_WX).putExtra("errCode", -2));
        waitFor("the wechat answer", () -> "javascript:payResult('3')".equals(url(web)));
        js(web, "CallPay", "{result:'false'}");
        // A result of 'false' is refused at once with a toast, so no wait is needed.
        assertEquals("支付失败，无法跳转", lastToast());
    }

    @Test
    public void wechatPayListensOnceAndAClosedPageStopsListening() throws Exception {
        login(OWNER, PASSWORD);
        // The same checks run against both containers, each built and torn down through its own
        // controller.
        for (Class<? extends Activity> cls : Arrays.asList(WebviewActivity.class, GuangGaoWebActivity.class)) {
            ActivityController<? extends Activity> page = Robolectric.buildActivity(cls, new Intent(
                    RuntimeEnvironment.getApplication(), cls).putExtra("name", "支付").putExtra("link", PAGE)).setup();
            js(page.get(), "CallPay", WECHAT);
            js(page.get(), "CallPay", WECHAT);
            // After two CallPay calls receivers(cls) must count 2, and after destroy
            // listening(cls) must be false.
            assertEquals(2, receivers(cls));
            page.pause().stop().destroy();
            assertFalse(listening(cls));
        }
    }

    @Test
    public void uploadedImageGoesBackToThePage() throws Exception {
        WebviewActivity web = web("上传");
        // An Integer argument makes js() look up UploadImgs(int) rather than a String overload.
        js(web, "UploadImgs", 1);
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(web.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // The chosen file's path is returned under "select_result", as the image selector would
        // return it.
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // The page receives a portal URL with a numeric .jpg name, whatever the name of the picked
        // file.
        waitFor("the upload", () -> url(web).matches("javascript:uploadImgsBack\\('http://portal.example/upload/\\d+\\.jpg'\\)"));
    }

    @Test
    public void searchOpensTheMallSearchOfTheSession() throws Exception {
        WebviewActivity web = web("限时团购");
        web.findViewById(R.id.webview_suosu).performClick();
        // The session id stored at login is the one the search URL must carry.
        String session = MyApp.sharepreferences.getString("sessionId", "");
        waitFor("the search page", () -> url(web).equals("https://shop.mall.example/dist/search/index?sessionId=" + session));
        // A session id that the server never opened makes the search button refuse with a toast
        // and leaves the page on PAGE.
        MyApp.editor.putString("sessionId", "S0").commit();
        WebviewActivity stale = start(WebviewActivity.class, new Intent().putExtra("name", "优家鲜生").putExtra("link", PAGE));
        stale.findViewById(R.id.webview_suosu).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("请重新登录"));
        assertEquals(PAGE, url(stale));
    }

    @Test
    public void locationWithoutAFixGivesZero() throws Exception {
        loginToMain();
        // "4.9E-324" is the text of Double.MIN_VALUE, stored when there is no fix; Location then
        // answers locationBack(0,0).
        assertEquals("4.9E-324", MyApp.sharepreferences.getString("latitude", ""));
        WebviewActivity web = start(WebviewActivity.class, new Intent().putExtra("name", "附近").putExtra("link", PAGE));
        bridgeThread(web, "Location", "");
        waitFor("the location", () -> "javascript:locationBack(0,0)".equals(url(web)));
    }

    @Test
    public void bleScanTellsThePageWhenTheDeviceIsSeenOrTimesOut() throws Exception {
        // Run once on each container, since both expose BleScan.
        bleScan(web("蓝牙"));
        bleScan(start(GuangGaoWebActivity.class, new Intent().putExtra("name", "蓝牙").putExtra("link", PAGE)));
    }

    /** A scan that sees no device answers false once after five seconds; one that sees it answers true on the UI thread. */
    static void bleScan(Activity web) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        js(web, "BleScan", "00:11:22:33:44:55");
        // Five seconds on the main looper reach the scan's timeout: the page gets 'false' and the
        // scan callback is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("javascript:scanBle('false')", url(web));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        js(web, "BleScan", "00:11:22:33:44:55");
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        // A device with a different address must be ignored.
        callback.onLeScan(ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF"), -60, new byte[0]);
        // The matching device is reported from a thread named Binder, so the page's answer is
        // posted to the main looper and not loaded yet, as the next check shows.
        Thread binder = new Thread(() -> callback.onLeScan(
                ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"), -60, new byte[0]), "Binder");
        binder.start();
        binder.join();
        assertEquals("javascript:scanBle('false')", url(web));
        // Running the main looper delivers the posted 'true' and stops the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("javascript:scanBle('true')", url(web));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void adPageVersionClosesToTheMainScreen() throws Exception {
        login(OWNER, PASSWORD);
        GuangGaoWebActivity ad = start(GuangGaoWebActivity.class,
                new Intent().putExtra("name", "春季社区活动").putExtra("link", PAGE));
        assertEquals("春季社区活动", ((TextView) ad.findViewById(R.id.guanggaoweb_text)).getText().toString());
        assertEquals(PAGE, url(ad));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(ad).getSettings().getMixedContentMode());
        js(ad, "ProductDetail", "P15-1");
        assertEquals("P15-1", next(ad, ReDianXiangQingActivity.class).getStringExtra("id"));
        bridgeThread(ad, "newTitle", "活动报名");
        waitFor("the title", () -> "活动报名".equals(((TextView) ad.findViewById(R.id.guanggaoweb_text)).getText().toString()));
        // Two history entries let the WebView go back, so the back key calls goBack once instead
        // of finishing.
        shadowOf(webView(ad)).pushEntryToHistory(PAGE);
        shadowOf(webView(ad)).pushEntryToHistory("https://uhome.example/activity/signup.jhtml");
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView(ad)).getGoBackInvocations());
        assertFalse(ad.isFinishing());
        // The close button opens MainActivity and finishes the ad page.
        ad.findViewById(R.id.guanggaoweb_guanbi).performClick();
        next(ad, MainActivity.class);
        assertTrue(ad.isFinishing());
    }

    /** The web container as a logged-in owner reaches it, on an activity's page. */
    static WebviewActivity web(String name) throws Exception {
        login(OWNER, PASSWORD);
        return start(WebviewActivity.class, new Intent().putExtra("name", name).putExtra("link", PAGE));
    }

    /** Calls a bridge method as the page's JavaScript would. */
    static void js(Activity web, String method, Object arg) throws Exception {
        Object bridge = shadowOf(webView(web)).getJavascriptInterface("jsObj");
        // The parameter type follows the argument: Integer maps to int, anything else to String,
        // so only bridge methods taking one int or one String can be called; getMethod finds
        // public methods only.
        Method m = bridge.getClass().getMethod(method, arg instanceof Integer ? int.class : String.class);
        // Lets invoke reach a public method even when the bridge's class itself is not public.
        m.setAccessible(true);
        // Any exception thrown by the bridge method arrives wrapped in InvocationTargetException.
        m.invoke(bridge, arg);
    }

    /** Calls a bridge method from its own thread, as WebView's JavaBridge thread does. */
    static void bridgeThread(Activity web, String method, Object arg) throws Exception {
        // A one-element array, because the lambda may only capture effectively final locals; it
        // carries the bridge's exception back to the caller.
        Exception[] thrown = {null};
        Thread bridge = new Thread(() -> {
            try {
                js(web, method, arg);
            } catch (Exception e) {
                thrown[0] = e;
            }
        }, "JavaBridge");
        bridge.start();
        // join waits for the call itself, but work it posts to the UI thread may still be pending,
        // which is why callers use waitFor.
        bridge.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    static WebView webView(Activity web) {
        // Any activity that is not a WebviewActivity is taken to be the ad container and looked up
        // by its WebView id.
        return web.findViewById(web instanceof WebviewActivity ? R.id.webview_webview : R.id.guanggaoweb_webview);
    }

    static String url(Activity web) {
        // Only the latest load is kept, so each check sees just the most recent answer sent to the
        // page.
        return shadowOf(webView(web)).getLastLoadedUrl();
    }

    static Intent next(Activity from, Class<?> screen) {
        // This removes the intent from the shadow's queue; if none was started, the next line
        // fails on null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
