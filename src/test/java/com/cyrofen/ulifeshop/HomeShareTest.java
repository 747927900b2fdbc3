/*
 * Exercises the door-invite share and the property phone list from the Home and Services tabs. The
 * owner's open-door mode, set on the backend's members row before login, decides the share. The
 * default QR mode stores a share code and hides the text-message option, and mode 2, Bluetooth,
 * shows that option and records a share. Bluetooth state is set through Robolectric's adapter
 * shadow. Results are read from the backend's qrCodes and blueShares tables, from toasts and from
 * started intents.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Door invites shared by the open-door mode, and the property's phone list. */
public class HomeShareTest extends HomeTest {

    @Test
    public void qrModeSharesAVisitorCodeMadeForThisDevice() throws Exception {
        MainActivity main = loginToMain();
        tap(home(main), R.id.shouye_wuyefuwu_gridview, "邀请开门");
        Dialog share = ShadowDialog.getLatestDialog();
        // In QR mode the text-message option is hidden.
        assertEquals(View.GONE, share.findViewById(R.id.share_duanxin).getVisibility());
        share.findViewById(R.id.share_qq).performClick();
        // No chat client is installed under Robolectric, so this share ends on the not-installed
        // toast; the code is in the table by then.
        waitFor("the QQ hand-over", () -> ShadowToast.showedToast("您还没有安装QQ客户端，请先安装QQ客户端"));
        Map<String, Object> code = Backend.table("qrCodes").get(0);
        assertEquals("1", code.get("memberId"));
        assertEquals("share", code.get("useType"));
        // The stored code is a share code of member 1 with an empty registration id.
        assertEquals("", code.get("registrationId"));
    }

    @Test
    public void bluetoothModeTextsAVisitCodeFromTheServicesTab() throws Exception {
        // Mode 2 is written on the backend before login, so this session runs in Bluetooth mode.
        Backend.find("members", "id", "1").put("openDoorMode", "2");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = loginToMain();
        tapService(services(main), "邀请开门");
        // The dialog appears only after a backend call, so the test waits until the latest dialog
        // is the share one.
        waitFor("the share dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.share_duanxin) != null);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_duanxin).getVisibility());
        share.findViewById(R.id.share_duanxin).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The body must hold an eight-digit code; on failure the actual message is shown.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").matches("门禁密码:\\d{8} 请输入密码按“#”键开门，感谢您使用优家助手服务"));
        waitFor("the share record", () -> Backend.where("blueShares", "memberId", "1").size() == 1);
    }

    @Test
    public void bluetoothOffIsToBeTurnedOnAndAHouseWithoutLocksIsRefused() throws Exception {
        Backend.find("members", "id", "1").put("openDoorMode", "2");
        // With every lock removed, the share-code request is bound to fail once Bluetooth is on.
        Backend.table("doorLocks").clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = loginToMain();
        tap(home(main), R.id.shouye_wuyefuwu_gridview, "邀请开门");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(texts(popup.getWindow().getDecorView()).contains("请打开蓝牙进行快捷开门"));
        // Confirming the popup asks the system to enable Bluetooth; the test then turns it on
        // itself, and the app goes on to the code request.
        popup.findViewById(R.id.dialog_relative_yes).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        waitFor("the refusal", () -> ShadowToast.showedToast("获取分享码失败"));
        // No share is recorded when the code request fails.
        assertEquals(0, Backend.table("blueShares").size());
    }

    @Test
    public void phoneListIsTheCommunitysAndATapCalls() throws Exception {
        MainActivity main = loginToMain();
        tap(home(main), R.id.shouye_wuyefuwu_gridview, "物业电话");
        waitFor("the phone dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dianhua_list) != null);
        AdapterView<?> list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dianhua_list);
        waitTexts(list, "物业前台 8:00-18:00", "01055501234", "夜间值班 18:00-8:00", "01055509999");
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second entry, the night line, so the call goes to its number.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent call = shadowOf(main).getNextStartedActivity();
        // ACTION_CALL dials at once rather than opening the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01055509999", call.getDataString());
    }
}
