/*
 * Exercises the main screen after login: the tab buttons and the "Service" and "Linli" broadcasts
 * move the view pager, the open-door button picks a screen from the openDoorMode preference, and a
 * "removeHouse" broadcast shows its message in a dialog. The last two tests seed saved credentials
 * (Zhanghao, Mima) and start the screen directly, expecting it to request the login screen and
 * finish when the auto-login is rejected or its call fails.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import backend.Backend;

import com.example.Util.DialogManager;
import com.example.app.MyApp;
import com.example.zilayout.BluetoothActivity;
import com.example.zilayout.ErweimaActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: https auto-login, the four tabs, the open-door button and the broadcasts. */
public class MainTest extends AppTest {

    @Test
    public void autoLoginBuildsTheTabsAndTheButtonsSwitchThem() throws Exception {
        MainActivity main = loginToMain();
        ViewPager pager = main.findViewById(R.id.viewpager_main);
        main.findViewById(R.id.radiogroup_geren_button).performClick();
        // The personal button maps to pager page 3, and the two broadcasts to pages 1 and 2.
        assertEquals(3, pager.getCurrentItem());
        main.sendBroadcast(new Intent("Service"));
        waitFor("the services tab", () -> pager.getCurrentItem() == 1);
        main.sendBroadcast(new Intent("Linli"));
        waitFor("the neighbours tab", () -> pager.getCurrentItem() == 2);
    }

    @Test
    public void openDoorFollowsTheMode() throws Exception {
        MainActivity main = loginToMain();
        main.findViewById(R.id.radiogroup_kaimen).performClick();
        // With the mode left as login set it, the button opens the QR door screen; "2" selects the
        // Bluetooth screen, and "0" gives a no-house toast instead of starting anything.
        assertEquals(ErweimaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MyApp.editor.putString("openDoorMode", "2").commit();
        main.findViewById(R.id.radiogroup_kaimen).performClick();
        assertEquals(BluetoothActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MyApp.editor.putString("openDoorMode", "0").commit();
        main.findViewById(R.id.radiogroup_kaimen).performClick();
        assertEquals("暂无绑定房屋  请绑定", lastToast());
    }

    @Test
    public void removedHouseMessageShowsItsDialog() throws Exception {
        MainActivity main = loginToMain();
        main.sendBroadcast(new Intent("removeHouse").putExtra("remove", "您已被移出1号楼2单元301"));
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您已被移出1号楼2单元301"));
    }

    @Test
    public void wrongSavedPasswordGoesBackToLogin() throws Exception {
        // The saved password is wrong, so the auto-login is refused; the screen then requests the
        // login screen and finishes itself.
        MyApp.editor.putString("Zhanghao", OWNER).putString("Mima", "000000").commit();
        MainActivity main = start(MainActivity.class, null);
        waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedAutoLoginGoesBackToLogin() throws Exception {
        MyApp.editor.putString("Zhanghao", OWNER).putString("Mima", PASSWORD).commit();
        MainActivity main;
        synchronized (Backend.class) { // the backend answers nothing until the call is dropped
            main = start(MainActivity.class, null);
            // cancelAll runs inside the same block, so the pending login call is dropped before
            // any answer; the failure path must show the network toast and leave the DialogManager
            // progress dialog closed.
            calls().cancelAll();
        }
        waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("网络异常，请重试", lastToast());
        assertFalse(DialogManager.dialog.isShowing());
        assertTrue(main.isFinishing());
    }
}
