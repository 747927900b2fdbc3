/*
 * Follows an electricity-card top-up from the card screen through checkout to payment, then checks
 * each payment route. On the PaymentActivity screen these are a cancelled payment_weixin answer
 * through its callback activity, a paid PayTask answer reaching the success screen, a missing
 * method, a failed answer and a cancelled order. On the bank's web page, the JavaScript bridge
 * scans, calls and uploads a photo. The custom Runner adds ExitInterceptor, so the success
 * screen's System.exit call lands in Exits.STATUS and the JVM keeps running. The member's phone
 * picks the route: NATIVE ends on PaymentActivity, OWNER on GuangDaPayActivity.
 */
package com.cyrofen.ulifeshop;

import static com.cyrofen.ulifeshop.PayFeeTest.next;
import static com.cyrofen.ulifeshop.PayFeeTest.shows;
import static com.cyrofen.ulifeshop.PayFeeTest.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;

import backend.Backend;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.cyrofen.ulifeshop.wxapi.WXPayEntryActivity;
import com.example.zilayout.ConfirmOrderActivity;
import com.example.zilayout.DianKaActivity;
import com.example.zilayout.DingdanActivity;
import com.example.zilayout.GuangDaPayActivity;
import com.example.zilayout.PaymentActivity;
import com.example.zilayout.ZhiFuChengGongActivity;
import com.example.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.Function;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Payment: Alipay and WeChat through their stand-ins, the success screen, and the bank's web payment. */
@RunWith(PayPaymentTest.Runner.class)
public class PayPaymentTest extends AppTest {
    /**
     * This member's checkout leads to PaymentActivity, as pay() relies on by casting topUp's
     * result.
     */
    static final String NATIVE = "13800000013";

    /** The app's System.exit calls, by status; the JVM goes on. */
    public static final class Exits {
        /**
         * Tests clear it just before the action they measure. A CopyOnWriteArrayList lets
         * additions from any thread be read by the test.
         */
        public static final List<Integer> STATUS = new CopyOnWriteArrayList<>();

        /**
         * Must keep the (int)void signature, because getMethodHandle looks it up with the
         * intercepted call's own MethodType.
         */
        public static void exit(int status) {
            STATUS.add(status);
        }
    }

    /** Sends System.exit(status) to Exits.exit(status). */
    public static final class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            // Targets System.exit in every instrumented class.
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // Unboxes the status and returns null, since exit returns nothing.
            return (cls, self, args) -> {
                Exits.exit((Integer) args[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // The invokedynamic path resolves Exits.exit with the same type as the intercepted
            // call.
            return MethodHandles.lookup().findStatic(Exits.class, "exit", type);
        }
    }

    /**
     * AppTestRunner that also instruments the success screen's home-button listener, so that Robolectric sends its
     * System.exit call to ExitInterceptor; Exits stays outside the sandbox for the test to read.
     */
    public static class Runner extends AppTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // Keeps the base runner's interceptors and appends the exit one.
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new ExitInterceptor());
            return all;
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // "$1" is ZhiFuChengGongActivity's first anonymous inner class. If the listener moves
            // to another class, its exit call is no longer intercepted.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquireClass(Exits.class)
                    .addInstrumentedClass(ZhiFuChengGongActivity.class.getName() + "$1").build();
        }
    }

    /** Tops up the electricity card through the app and submits the order; returns the payment screen it leads to. */
    static Activity topUp(String phone) throws Exception {
        // The value typed is a money amount, since the checkout then shows ¥200.0 and not a price
        // per unit.
        signIn(phone);
        DianKaActivity card = start(DianKaActivity.class, new Intent().putExtra("ProductId", "4"));
        waitFor("the card", () -> shows(card, "0.52元/度"));
        ((EditText) card.findViewById(R.id.dianka_edittext)).setText("200");
        card.findViewById(R.id.dianka_button).performClick();
        ConfirmOrderActivity confirm = next(card, ConfirmOrderActivity.class);
        waitFor("the checkout", () -> shows(confirm, "¥200.0"));
        confirm.findViewById(R.id.querendingdan_relative_jiesuan_relative).performClick();
        // The order is created asynchronously. follow() then returns whichever screen the checkout
        // actually started, which depends on the member.
        waitFor("the order", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        return follow(confirm);
    }

    static PaymentActivity pay(int method) throws Exception {
        // method is the view id of the payment choice to tick.
        PaymentActivity pay = (PaymentActivity) topUp(NATIVE);
        waitFor("the amount", () -> shows(pay, "¥ 200.0"));
        pay.findViewById(method).performClick();
        pay.findViewById(R.id.payment_button).performClick();
        return pay;
    }

    static Map<String, Object> order(Activity a) {
        return Backend.find("orders", "sn", a.getIntent().getStringExtra("sn"));
    }

    static String started(Activity a) {
        // Pops the next started intent, so a second call sees the one after it.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Calls the app's JavaScript bridge as the bank page's script does. */
    static void bridge(WebView web, String name, Object arg) throws Exception {
        Object js = shadowOf(web).getJavascriptInterface("jsObj");
        // Picks the overload by argument type: an Integer looks up an int parameter and anything
        // else a String. setAccessible allows a bridge class that is not public.
        Method m = js.getClass().getMethod(name, arg instanceof Integer ? int.class : String.class);
        m.setAccessible(true);
        m.invoke(js, arg);
    }

    static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read returns no more bytes; try-with-resources
            // closes the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void weChatAnswersCancelledThroughItsCallbackAndTheOrderStaysUnpaid() throws Exception {
        PaymentActivity pay = pay(R.id.payment_weixin);
        waitFor("WeChat's answer", () -> shadowOf(pay).peekNextStartedActivity() != null);
        // The started intent must resolve to an activity the package manager knows.
        assertNotNull(pay.getPackageManager().resolveActivity(shadowOf(pay).peekNextStartedActivity(), 0));
        WXPayEntryActivity wx = next(pay, WXPayEntryActivity.class);
        waitFor("the answer", () -> "支付取消".equals(lastToast()));
        // The callback activity finishes itself after giving its toast.
        assertTrue(wx.isFinishing());
        assertEquals(DingdanActivity.class.getName(), started(pay));
        assertEquals("unpaid", order(pay).get("status"));
        // A payment record was still made, tagged with that route's plugin.
        assertEquals("wechatPayPlugin", Backend.where("payments", "orderSns", order(pay).get("sn")).get(0).get("plugin"));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(pay);
        // Destroying the payment screen must leave it no longer listening.
        assertFalse(listening(PaymentActivity.class));
    }

    @Test
    public void aPaidAlipayAnswerReachesTheSuccessScreenWhoseHomeButtonExits() throws Exception {
        // Primes PayTask with the answer that, as the next steps show, leads to the success
        // screen.
        PayTask.setNextAnswer("9000", "", "");
        PaymentActivity pay = pay(R.id.payment_zhifubao);
        ZhiFuChengGongActivity done = next(pay, ZhiFuChengGongActivity.class);
        // Clears exits from earlier steps, so only the home button's call is counted.
        Exits.STATUS.clear();
        done.findViewById(R.id.zhifuchenggong_shouye).performClick();
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Exactly one exit, with status 0.
        assertEquals(Arrays.asList(0), Exits.STATUS);
    }

    @Test
    public void unpaidAndRefusedPaymentsGoNoFurther() throws Exception {
        PaymentActivity pay = (PaymentActivity) topUp(NATIVE);
        waitFor("the amount", () -> shows(pay, "¥ 200.0"));
        pay.findViewById(R.id.payment_button).performClick();
        // Paying with no method chosen only gives a toast.
        assertEquals("请选择支付方式", lastToast());
        pay.findViewById(R.id.payment_zhifubao_checkbox).performClick();
        pay.findViewById(R.id.payment_button).performClick();
        // With no answer primed here, the payment ends in the failure toast and the app moves on
        // to the orders screen.
        waitFor("the answer", () -> "支付失败".equals(lastToast()));
        assertEquals(DingdanActivity.class.getName(), started(pay));
        assertEquals("unpaid", order(pay).get("status"));
        order(pay).put("status", "cancelled");
        // Once the order is cancelled in Backend, reopening payment with the same intent is
        // refused.
        start(PaymentActivity.class, pay.getIntent());
        waitFor("the refusal", () -> "订单已支付或已取消".equals(lastToast()));
    }

    @Test
    public void bankPaymentOpensTheBankPageAndItsBridgeScansAndCalls() throws Exception {
        // The '&' in the password must reach the URL encoded as %26.
        Backend.find("members", "id", "1").put("uhomePassword", "u1&pass");
        GuangDaPayActivity bank = (GuangDaPayActivity) topUp(OWNER);
        WebView web = bank.findViewById(R.id.guangdawebview_webview);
        waitFor("the bank page", () -> shadowOf(web).getLastLoadedUrl() != null);
        Map<String, Object> payment = Backend.where("payments", "orderSns", order(bank).get("sn")).get(0);
        String url = "https://bank.shop.example/bankPay/bankLogin.jhtml?sn=" + payment.get("sn")
                + "&phone=13800000001&password=u1%26pass&clientId=&clientSecret=&projectSn=PRJ1";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page actually served shows the amount to two decimals.
        assertTrue(new String(fetch(url), "UTF-8").contains("支付金额：¥200.00"));
        bridge(web, "Scan", "");
        ShadowActivity.IntentForResult scan = shadowOf(bank).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Result code 2 with a "result" extra makes the app pass the scanned text to the page
        // through receiveFromHtml.
        shadowOf(bank).receiveResult(scan.intent, 2, new Intent().putExtra("result", "6222-0001"));
        assertEquals("javascript:receiveFromHtml(\"6222-0001\")", shadowOf(web).getLastLoadedUrl());
        bridge(web, "CallPhone", "95595");
        // The call waits for the dialog's yes; only then does the app start ACTION_CALL with a
        // tel: URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_relative_yes).performClick();
        Intent call = shadowOf(bank).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:95595"), call.getData());
    }

    @Test
    public void bankPageUploadsAPhotoToTheImageServer() throws Exception {
        // External storage must be mounted for the app's photo path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GuangDaPayActivity bank = (GuangDaPayActivity) topUp(OWNER);
        WebView web = bank.findViewById(R.id.guangdawebview_webview);
        waitFor("the bank page", () -> shadowOf(web).getLastLoadedUrl() != null);
        bridge(web, "UploadImgs", 1);
        // The dialog's first option starts the camera for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_dialog1).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(bank).getNextStartedActivityForResult();
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes a 40×30 JPEG to the camera's EXTRA_OUTPUT path, so the app finds an image there
        // when the result arrives.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Prepares the shadow resolver so the app's insert into MediaStore images can be opened
        // for writing.
        shadowOf(bank.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(bank.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                new ByteArrayOutputStream());
        shadowOf(bank).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor("the upload", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:uploadImgsBack('"));
        // Strips the uploadImgsBack('...') wrapper to leave the uploaded image's URL.
        String image = shadowOf(web).getLastLoadedUrl().replaceAll("javascript:uploadImgsBack\\('(.*)'\\)", "$1");
        assertTrue(image.startsWith("https://img.shop.example/images/upload_mobile/"));
        File sent = new File(Environment.getExternalStorageDirectory(), "ULife/compress.jpg");
        // The server must hold exactly the bytes of the compressed copy the app wrote under
        // ULife/compress.jpg.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), fetch(image));
    }
}
