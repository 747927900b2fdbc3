/*
 * Robolectric tests for the settings screen reached through the main screen's personal tab. They
 * cover changing the password there and on a first login, refusing a bad change, logging out,
 * clearing the cache, the agreement and about rows, and unregistering receivers when settings is
 * destroyed. Each test drives real activities through AppTest's helpers: login and loginToMain
 * sign in, settings and openRow tap through the personal tab, follow starts whatever the last
 * screen asked for, and waitFor runs the main looper until asynchronous answers have been handled.
 * get asks the backend directly, to check server-side state such as whether a session still works.
 */
package com.cyrofen.ulifeshop;

import static com.cyrofen.ulifeshop.AccountCodeTest.dialogTexts;
import static com.cyrofen.ulifeshop.AccountCodeTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.example.app.MyApp;
import com.example.zhuye.GerenActivity;
import com.example.zilayout.GuanyuActivity;
import com.example.zilayout.SetUpActivity;
import com.example.zilayout.WebviewActivity;
import com.example.zilayout.XiugaiActivity;

import backend.Backend;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings with logout, about, and the change of password from settings and from a first login. */
public class AccountSettingsTest extends AppTest {

    @Test
    public void changePasswordFromSettingsLogsOut() throws Exception {
        MainActivity main = loginToMain();
        SetUpActivity setUp = settings(main);
        setUp.findViewById(R.id.setup_mima).performClick();
        // follow starts whatever the password row requested, so the click has to come first.
        XiugaiActivity change = (XiugaiActivity) follow(setUp);
        // The two new values are equal, so nothing is refused locally and the change reaches the
        // server.
        fill(change, PASSWORD, "abcdef1", "abcdef1");
        // Settings finishing marks the logout that follows a successful change. Asserting before
        // this point would race the HTTP answer.
        waitFor("the logout", setUp::isFinishing);
        assertTrue(ShadowToast.showedToast("修改密码成功!"));
        assertTrue(change.isFinishing() && main.isFinishing());
        // The login screen is started from main, not from settings or the change screen, so the
        // next started intent is read from main.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // login returns only after the answer has been handled, so the refusal dialog for the old
        // password is already up.
        login(OWNER, PASSWORD);
        assertTrue(dialogTexts().contains("账号或密码输入错误"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(login(OWNER, "abcdef1")).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLoginChangesThePasswordThenReachesTheMainScreen() throws Exception {
        // The FIRST user is led by the login itself to the change screen instead of the main
        // screen.
        XiugaiActivity change = (XiugaiActivity) follow(login(FIRST, PASSWORD));
        fill(change, PASSWORD, "abcdef1", "abcdef1");
        waitFor("the change", change::isFinishing);
        // With "x" as the default, an absent key fails the check. Only a stored empty password
        // passes.
        assertEquals("", MyApp.sharepreferences.getString("Mima", "x"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(login(FIRST, "abcdef1")).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordRefusesAWrongOldOneOrAMismatch() throws Exception {
        XiugaiActivity change = (XiugaiActivity) follow(login(FIRST, PASSWORD));
        fill(change, PASSWORD, "abcdef1", "abcdef2");
        // A mismatch between the two new values is refused locally, so the toast is there right
        // away and no wait is needed.
        assertEquals("重复密码不一致", lastToast());
        fill(change, "000000", "abcdef1", "abcdef1");
        // A wrong old password is only refused by the server, hence the wait for the toast.
        waitFor("the refusal", () -> ShadowToast.showedToast("原密码错误"));
        assertFalse(change.isFinishing());
        // After both refusals, the stored password in the backend's members table is still the
        // seeded one.
        assertEquals(PASSWORD, Backend.find("members", "username", FIRST).get("password"));
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        MainActivity main = loginToMain();
        String session = MyApp.sharepreferences.getString("sessionId", "");
        // This checks with the server itself that the session is valid before logout, so the later
        // check proves that logout ended it.
        assertTrue(get("/member/member.jhtml?sessionId=" + session).contains("success"));
        SetUpActivity setUp = settings(main);
        setUp.findViewById(R.id.setup_denglu).performClick();
        assertTrue(dialogTexts().contains("确定退出？"));
        // Logout only proceeds after the yes button of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_relative_yes).performClick();
        waitFor("the logout", setUp::isFinishing);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", MyApp.sharepreferences.getString("Mima", "x"));
        // The same session id that worked before is now refused by the server.
        assertTrue(get("/member/member.jhtml?sessionId=" + session).contains("请重新登录"));
    }

    @Test
    public void leftSettingsStopListening() throws Exception {
        loginToMain();
        // This activity is built and taken through its full lifecycle to destroy. Any receiver it
        // registered must be gone afterwards.
        Robolectric.buildActivity(SetUpActivity.class).setup().pause().stop().destroy();
        assertFalse(listening(SetUpActivity.class));
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        SetUpActivity setUp = settings(loginToMain());
        setUp.findViewById(R.id.setup_xieyi).performClick();
        Intent protocol = shadowOf(setUp).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals("https://app.shop.example/protocol.html", protocol.getStringExtra("link"));
        assertTrue(get("/protocol.html").contains("注册并使用本应用即表示您同意遵守本协议"));
        // Clearing the cache also asks for confirmation through the same yes button.
        setUp.findViewById(R.id.setup_huancun).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_relative_yes).performClick();
        waitFor("the cache cleared", () -> ShadowToast.showedToast("清除缓存成功"));
        // Unlike logout, clearing the cache leaves settings open.
        assertFalse(setUp.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        SetUpActivity setUp = settings(loginToMain());
        setUp.findViewById(R.id.setup_guanyu).performClick();
        Activity about = follow(setUp);
        assertTrue(about instanceof GuanyuActivity);
        // The version is read from the package manager, so the test follows whatever versionName
        // the build carries.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(texts(about.getWindow().getDecorView()).contains("当前版本:" + version));
    }

    /** Opens the personal tab of the main screen and its settings row. */
    static SetUpActivity settings(MainActivity main) throws Exception {
        return (SetUpActivity) openRow(main, R.id.geren_myshezhi);
    }

    /**
     * The tab button is clicked first so that the personal fragment's view exists. Then the row is
     * clicked, and the screen it requested is started.
     */
    static Activity openRow(MainActivity main, int row) throws Exception {
        main.findViewById(R.id.radiogroup_geren_button).performClick();
        geren(main).getView().findViewById(row).performClick();
        return follow(main);
    }

    /**
     * Finds the personal tab among main's fragments by type. If it is not there, it fails with an
     * AssertionError instead of returning null.
     */
    static GerenActivity geren(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GerenActivity) {
                return (GerenActivity) f;
            }
        }
        throw new AssertionError("no personal tab");
    }

    /**
     * Fills the old, new and repeat fields in that order with set, imported from AccountCodeTest,
     * then taps submit.
     */
    private static void fill(XiugaiActivity change, String old, String new1, String new2) {
        set(change, R.id.xiugai_edit1, old);
        set(change, R.id.xiugai_edit2, new1);
        set(change, R.id.xiugai_edit3, new2);
        change.findViewById(R.id.xiugai_button).performClick();
    }

    /** What the stand-in answers to a GET, as the app's host would ask it. */
    static String get(String path) throws Exception {
        // A fresh OkHttpClient has its own dispatcher, so these checks never count toward the
        // app's running calls that AppTest's settle waits on.
        return new OkHttpClient().newCall(new Request.Builder().url("https://app.shop.example" + path).build())
                .execute().body().string();
    }
}
