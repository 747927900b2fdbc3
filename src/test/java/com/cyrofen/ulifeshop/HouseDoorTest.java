/*
 * Tests door opening by QR code and by Bluetooth lock against the backend's qrCodes and
 * cardRecords tables. Locks in reach come from BlueLockPub's registered devices, which noLocks
 * clears after each test so none carries into the next. showsQr recognises a drawn code by its
 * bitmap width of 240 pixels. retry reruns a scan by tapping the lock button twice.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import backend.Backend;

import com.dh.bluelock.pub.BlueLockPub;
import com.example.app.MyApp;
import com.example.zilayout.BluetoothActivity;
import com.example.zilayout.ErweimaActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Door opening: the door QR code and the Bluetooth locks. */
public class HouseDoorTest extends AppTest {

    @After
    public void noLocks() {
        BlueLockPub.clearDevices();
    }

    static boolean showsQr(ImageView image) {
        Drawable d = image.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 240;
    }

    /**
     * The owner's codes, member id 1.
     */
    static List<Map<String, Object>> codes() {
        return Backend.where("qrCodes", "memberId", "1");
    }

    /** Taps the lock twice within half a second, which scans and opens again. */
    private static void retry(BluetoothActivity door, String toast) throws Exception {
        // Clearing toasts first keeps a toast from an earlier attempt from satisfying the wait.
        ShadowToast.reset();
        door.findViewById(R.id.bluetooth_bluetooth).performClick();
        door.findViewById(R.id.bluetooth_bluetooth).performClick();
        waitFor(toast, () -> ShadowToast.showedToast(toast));
    }

    @Test
    public void theDoorCodeShowsAsAQrAndACardMessageRenewsIt() throws Exception {
        MainActivity main = loginToMain();
        // Without an open-door mode set, the door tab leads to the QR screen.
        main.findViewById(R.id.radiogroup_kaimen).performClick();
        ErweimaActivity door = (ErweimaActivity) HouseManageTest.followTo(main, ErweimaActivity.class);
        ImageView qr = door.findViewById(R.id.erweima_erweima);
        waitFor("the QR code", () -> showsQr(qr));
        assertEquals(1, codes().size());
        assertEquals("valid", codes().get(0).get("status"));
        assertEquals(View.VISIBLE, door.findViewById(R.id.erweima_relative_guanggao).getVisibility());
        // A broadcast with action erweima and msg 1 makes the screen ask for a new code; the old
        // one is marked expired and the new one differs.
        door.sendBroadcast(new Intent("erweima").putExtra("msg", "1"));
        waitFor("a new code", () -> codes().size() == 2);
        assertEquals("expired", codes().get(0).get("status"));
        assertEquals("valid", codes().get(1).get("status"));
        assertNotEquals(codes().get(0).get("code"), codes().get(1).get("code"));
    }

    @Test
    public void aLapsedSessionGetsNoDoorCode() throws Exception {
        login(OWNER, PASSWORD);
        // Closing the session on the backend after login leaves the device holding a dead session
        // for the next call.
        Backend.closeSession(MyApp.sharepreferences.getString("sessionId", ""));
        ErweimaActivity door = start(ErweimaActivity.class, null);
        waitFor("the refusal", () -> ShadowToast.showedToast("请重新登录"));
        // A refused request stores no code and draws no QR bitmap.
        assertTrue(codes().isEmpty());
        assertFalse(showsQr(door.findViewById(R.id.erweima_erweima)));
    }

    @Test
    public void aLockInReachOpensAndTheOpeningIsRecorded() throws Exception {
        MainActivity main = loginToMain();
        // Mode 2 is written to the app's own preferences after login, so the door tab opens the
        // Bluetooth screen instead.
        MyApp.editor.putString("openDoorMode", "2").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Puts lock BT11-1 with its password in reach of the scan.
        BlueLockPub.registerDevice("BT11-1", "pw0101");
        main.findViewById(R.id.radiogroup_kaimen).performClick();
        HouseManageTest.followTo(main, BluetoothActivity.class);
        waitFor("the door to open", () -> ShadowToast.showedToast("开门成功"));
        waitFor("the record", () -> Backend.where("cardRecords", "memberId", "1").size() == 1);
        // The opening is recorded against the lock that was opened.
        assertEquals("BT11-1", Backend.where("cardRecords", "memberId", "1").get(0).get("blueToothId"));
    }

    @Test
    public void noLockAWrongPasswordAnotherBuildingOrBluetoothOffOpenNothing() throws Exception {
        login(OWNER, PASSWORD);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothActivity door = start(BluetoothActivity.class, null);
        // With no registered device, the first scan finds nothing.
        waitFor("no lock found", () -> ShadowToast.showedToast("没有扫描到门禁设备"));
        BlueLockPub.registerDevice("BT11-1", "wrong");
        // The right lock with a wrong password.
        retry(door, "用户密码错误");
        BlueLockPub.clearDevices();
        // A lock the owner's house has no access to.
        BlueLockPub.registerDevice("BT11-3", "pw0707");
        retry(door, "设备为未注册");
        // None of these failures writes an opening record.
        assertTrue(Backend.table("cardRecords").isEmpty());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        start(BluetoothActivity.class, null);
        // With Bluetooth off, a fresh screen shows the turn-on popup instead of scanning, with the
        // same text as on the share path.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请打开蓝牙进行快捷开门"));
    }
}
