/*
 * Robolectric tests of the texted-code flows: registering, logging in with a code, and resetting a
 * forgotten password. Each is checked against toasts, dialogs, started activities and rows in the
 * Backend tables. The tests never type a known code. askCode and code() read the one the request
 * stored in smsCodes for that phone, and wrong() derives one that cannot match. ShadowToast.reset
 * is called before several waits so that an older toast cannot satisfy them.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.example.Util.DialogManager;
import com.example.app.MyApp;
import com.example.zilayout.DuanxinActivity;
import com.example.zilayout.RegisterActivity;
import com.example.zilayout.WangjiActivity;
import com.example.zilayout.XiugaiActivity;

import backend.Backend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that rest on a texted code: register, SMS-code login, forgot password. */
public class AccountCodeTest extends AppTest {
    /**
     * A phone number the tests expect to be unregistered at the start.
     */
    private static final String NEW = "13900000009";

    @Test
    public void registerWithTheTextedCodeThenLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login_zhuce).performClick();
        RegisterActivity reg = (RegisterActivity) follow(login);
        set(reg, R.id.register_relative_editxingming, "赵敏");
        set(reg, R.id.register_relative_editzhanghao, NEW);
        reg.findViewById(R.id.register_yanzheng).performClick();
        waitFor("the code", () -> ShadowToast.showedToast("发送验证码成功!"));
        set(reg, R.id.register_relative_edityanzhengma, code(NEW));
        set(reg, R.id.register_relative3_editmima, "abc12345");
        reg.findViewById(R.id.register_denglu).performClick();
        waitFor("the new account", reg::isFinishing);
        assertEquals("注册成功", lastToast());
        assertEquals("赵敏", Backend.find("members", "username", NEW).get("name"));
        // Logging in with the new account is expected to end in a dialog containing "用户数据错误".
        login(NEW, "abc12345");
        assertTrue(dialogTexts().contains("用户数据错误"));
    }

    @Test
    public void registerRefusesATakenPhoneAndAWrongCode() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class, null);
        set(reg, R.id.register_relative_editzhanghao, OWNER);
        // OWNER is already a member, so asking for a code for it must be refused.
        reg.findViewById(R.id.register_yanzheng).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("该手机号已注册"));
        set(reg, R.id.register_relative_editzhanghao, NEW);
        // Confirming without a name is refused before any request, so lastToast can be read at
        // once without waiting.
        reg.findViewById(R.id.register_denglu).performClick();
        assertEquals("请输入姓名", lastToast());
        set(reg, R.id.register_relative_editxingming, "赵敏");
        reg.findViewById(R.id.register_yanzheng).performClick();
        waitFor("the code", () -> ShadowToast.showedToast("发送验证码成功!"));
        set(reg, R.id.register_relative_edityanzhengma, wrong(code(NEW)));
        set(reg, R.id.register_relative3_editmima, "abc12345");
        reg.findViewById(R.id.register_denglu).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("验证码错误"));
        assertFalse(reg.isFinishing());
        assertNull(Backend.find("members", "username", NEW));
    }

    @Test
    public void smsCodeLoginReachesTheMainScreen() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login_duanxin).performClick();
        DuanxinActivity sms = (DuanxinActivity) follow(login);
        String code = askCode(sms, OWNER);
        set(sms, R.id.duanxin_relative_edityanzhengma, code);
        sms.findViewById(R.id.duanxin_denglu).performClick();
        waitFor("the main screen", sms::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
        // A successful code login stores houseId "101" in shared preferences and removes the used
        // code from smsCodes.
        assertEquals("101", MyApp.sharepreferences.getString("houseId", ""));
        assertTrue(Backend.table("smsCodes").isEmpty());
    }

    @Test
    public void smsCodeFirstLoginOpensChangePassword() throws Exception {
        DuanxinActivity sms = start(DuanxinActivity.class, null);
        set(sms, R.id.duanxin_relative_edityanzhengma, askCode(sms, FIRST));
        sms.findViewById(R.id.duanxin_denglu).performClick();
        // The FIRST account must go to XiugaiActivity instead of the main screen, and
        // DialogManager's dialog must no longer be showing by then.
        waitFor("the change-password screen", () -> shadowOf(sms).peekNextStartedActivity() != null);
        assertEquals(XiugaiActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DialogManager.dialog.isShowing());
    }

    @Test
    public void forgotPasswordSetsANewOneAndTheOldStops() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login_wangji).performClick();
        WangjiActivity forgot = (WangjiActivity) follow(login);
        set(forgot, R.id.wangji_relative3_editmima, "654321");
        set(forgot, R.id.wangji_relative_edityanzhengma, askCode(forgot, OWNER));
        forgot.findViewById(R.id.wangji_denglu).performClick();
        waitFor("the new password", forgot::isFinishing);
        assertEquals("修改成功!", lastToast());
        // The old password must now fail with the "账号或密码输入错误" dialog, and the new one must reach
        // MainActivity.
        login(OWNER, PASSWORD);
        assertTrue(dialogTexts().contains("账号或密码输入错误"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(login(OWNER, "654321")).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownPhonesAndWrongCodesAreRefused() throws Exception {
        DuanxinActivity sms = start(DuanxinActivity.class, null);
        set(sms, R.id.duanxin_relative_editzhanghao, NEW);
        sms.findViewById(R.id.duanxin_yanzheng).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("该手机号未注册"));
        set(sms, R.id.duanxin_relative_edityanzhengma, wrong(askCode(sms, OWNER)));
        sms.findViewById(R.id.duanxin_denglu).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("验证码错误"));
        assertNull(shadowOf(sms).getNextStartedActivity());
        assertFalse(DialogManager.dialog.isShowing());

        WangjiActivity forgot = start(WangjiActivity.class, null);
        set(forgot, R.id.wangji_relative3_editmima, "654321");
        set(forgot, R.id.wangji_relative_edityanzhengma, wrong(askCode(forgot, OWNER)));
        // Clears the "验证码错误" toast from the DuanxinActivity part, so the wait below only sees the
        // one WangjiActivity shows.
        ShadowToast.reset();
        forgot.findViewById(R.id.wangji_denglu).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("验证码错误"));
        assertFalse(forgot.isFinishing());
        assertEquals(PASSWORD, Backend.find("members", "username", OWNER).get("password"));
    }

    /** Types the phone, asks for a code and returns the one the stand-in texted. */
    private static String askCode(Activity a, String phone) throws Exception {
        // DuanxinActivity and WangjiActivity use different view ids for the same phone field and
        // send button; any other activity is treated as WangjiActivity.
        boolean sms = a instanceof DuanxinActivity;
        set(a, sms ? R.id.duanxin_relative_editzhanghao : R.id.wangji_relative_editzhanghao, phone);
        // Without this reset the wait could match an earlier "发送验证码成功" toast.
        ShadowToast.reset();
        a.findViewById(sms ? R.id.duanxin_yanzheng : R.id.wangji_yanzheng).performClick();
        waitFor("the code", () -> lastToast() != null && lastToast().startsWith("发送验证码成功"));
        return code(phone);
    }

    private static String code(String phone) {
        Map<String, Object> c = Backend.find("smsCodes", "mobile", phone);
        return (String) c.get("code");
    }

    private static String wrong(String code) {
        // Keeps the first five characters and adds one to the sixth digit modulo 10, dropping
        // anything after it; "482915" becomes "482916" and "482919" becomes "482910". The code
        // must have a digit at index 5.
        return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
    }

    /**
     * Package-private so the other test classes can import it statically.
     */
    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String dialogTexts() {
        // Joins the texts of the latest dialog's window into one string, so callers can test for a
        // message with contains.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }
}
