/*
 * Covers house management from the personal tab: the member list of the current house with removal
 * by the owner, binding a house by scanning an invite code, listing, switching and defaulting the
 * member's other houses, closing through the "close" broadcast, and generating an
 * identity-specific invite QR. Static helpers open screens and wait for their loads so tests can
 * chain them: myHouse feeds otherHouses and scan, and row scrolls a list until a position has a
 * view. Each test checks the UI and then the backend tables (members, houseInvites, memberHouses)
 * or the saved houseId.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Backend;

import com.example.app.MyApp;
import com.example.zilayout.AddMembersActivity;
import com.example.zilayout.ErweimaActivity;
import com.example.zilayout.HouseQRcodeActivity;
import com.example.zilayout.HousingManagementActivity;
import com.example.zilayout.OtherHousesActivity;
import com.example.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

/** The house's members, binding a house by scan, the member's other houses, and the invite QR code. */
public class HouseManageTest extends AppTest {

    /**
     * Opens the house screen from the personal tab's my-house entry and returns only once the
     * house block is visible and the house name is non-empty, so callers can read the title and
     * list straight away.
     */
    static HousingManagementActivity myHouse(MainActivity main) throws Exception {
        HouseTabTest.personal(main).findViewById(R.id.geren_myhouse).performClick();
        HousingManagementActivity house = (HousingManagementActivity) follow(main);
        waitFor("the house", () -> house.findViewById(R.id.housingmanagement_relative2).getVisibility() == View.VISIBLE
                && !HouseTabTest.text(house.getWindow().getDecorView(), R.id.housingmanagement_house).isEmpty());
        return house;
    }

    /** Waits until the screen has asked for the given one, then starts it. */
    static Activity followTo(Activity from, Class<?> cls) throws Exception {
        // The next started intent is only peeked, not taken, so follow can still start it
        // afterwards; a missing component keeps the wait going instead of throwing.
        waitFor(cls.getSimpleName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
        });
        return follow(from);
    }

    /**
     * Logs in with the given phone and the shared PASSWORD and waits until the main screen holds
     * four fragments, one per tab, which the tab helpers assume.
     */
    static MainActivity mainOf(String phone) throws Exception {
        MainActivity main = (MainActivity) follow(login(phone, PASSWORD));
        waitFor("the tabs", () -> main.getSupportFragmentManager().getFragments().size() == 4);
        return main;
    }

    /**
     * A ListView has child views only for visible positions, so this waits for the adapter to
     * reach index i, scrolls there, waits until i is inside the visible range, then maps it to a
     * child index; with first visible position 3, row 5 is getChildAt(2).
     */
    static View row(ListView list, int i) throws Exception {
        waitFor("row " + i, () -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        list.setSelection(i);
        waitFor("row " + i + " shown", () -> list.getFirstVisiblePosition() <= i && list.getLastVisiblePosition() >= i);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    static OtherHousesActivity otherHouses(MainActivity main) throws Exception {
        HousingManagementActivity house = myHouse(main);
        house.findViewById(R.id.housingmanagement_qita).performClick();
        return (OtherHousesActivity) follow(house);
    }

    /**
     * Taps the scan button, checks that a capture screen was requested for a result, and answers
     * it directly with result code 2 and the code in the "result" extra. The toast is reset first,
     * so the final wait only sees the toast this code produced; callers read it with lastToast.
     */
    static void scan(HousingManagementActivity house, String code) throws Exception {
        house.findViewById(R.id.housingmanagement_relative3_erweima).performClick();
        Intent asked = shadowOf(house).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), asked.getComponent().getClassName());
        ShadowToast.reset();
        shadowOf(house).receiveResult(asked, 2, new Intent().putExtra("result", code));
        waitFor("the answer to " + code, () -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void membersShowAndTheOwnerRemovesOne() throws Exception {
        HousingManagementActivity house = myHouse(loginToMain());
        ListView list = house.findViewById(R.id.housingmanagement_listview);
        assertEquals("阳光花园", HouseTabTest.text(house.getWindow().getDecorView(), R.id.housingmanagement_title));
        assertEquals("1号楼2单元301", HouseTabTest.text(house.getWindow().getDecorView(), R.id.housingmanagement_house));
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("张伟", "业主", "13800000001", "永久有效")));
        // The owner's row, first in the list, shows no delete control, while the nanny row below
        // uses its one.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.housingmanagement_item_shanchu).getVisibility());
        assertTrue(texts(row(list, 1)).containsAll(Arrays.asList("李娜", "家人")));
        View nanny = row(list, 2);
        assertTrue(texts(nanny).containsAll(Arrays.asList("赵阿姨", "保姆", "2030-06-30")));
        nanny.findViewById(R.id.housingmanagement_item_shanchu).performClick();
        // Removal goes through a confirmation dialog; tapping yes on the latest dialog makes the
        // call, after which the list drops from three rows to two.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_relative_yes).performClick();
        waitFor("the removal", () -> list.getAdapter().getCount() == 2);
        assertEquals("删除成功", lastToast());
        // The member record stays in the table but loses its houseId, so removal unbinds the
        // member rather than deleting it.
        assertNull(Backend.find("members", "id", "M11-2").get("houseId"));
        // A fresh screen reloads from the backend, so the count of two proves the removal was
        // stored, not just dropped from the adapter.
        HousingManagementActivity again = start(HousingManagementActivity.class, null);
        ListView now = again.findViewById(R.id.housingmanagement_listview);
        waitFor("the list", () -> now.getAdapter() != null);
        assertEquals(2, now.getAdapter().getCount());
    }

    @Test
    public void scannedInviteBindsTheHouseWithItsIdentity() throws Exception {
        // Signs in as another member rather than the owner; a successful bind finishes the house
        // screen.
        HousingManagementActivity house = myHouse(mainOf("13800000011"));
        scan(house, "INV11-1");
        assertEquals("绑定成功", lastToast());
        assertTrue(house.isFinishing());
        // The used invite is removed from houseInvites once the bind succeeds.
        assertNull(Backend.find("houseInvites", "code", "INV11-1"));
        // The bound house then appears on the other-houses screen with the identity the invite
        // carried.
        OtherHousesActivity other = start(OtherHousesActivity.class, new Intent().putExtra("houseId", "H11-1"));
        View bound = row(other.findViewById(R.id.otherhouses_listview), 0);
        assertTrue(texts(bound).containsAll(Arrays.asList("阳光花园", "朋友", "1号楼2单元301", "永久有效")));
    }

    @Test
    public void wrongExpiredOrAlreadyBoundCodesAreRefused() throws Exception {
        HousingManagementActivity house = myHouse(loginToMain());
        // Three refusals on one screen: an unknown code, an expired invite, and HC101, which
        // points at a house this owner already holds. None finishes the screen or adds a
        // memberHouses row, which stays at two.
        scan(house, "NO-SUCH");
        assertEquals("房屋码无效", lastToast());
        scan(house, "INV11-2");
        assertEquals("二维码已过期", lastToast());
        scan(house, "HC101");
        assertEquals("您已绑定该房屋", lastToast());
        assertFalse(house.isFinishing());
        assertEquals(2, Backend.where("memberHouses", "memberId", "1").size());
    }

    @Test
    public void switchingToAnotherHouseChangesTheHouseTheAppShows() throws Exception {
        MainActivity main = loginToMain();
        OtherHousesActivity other = otherHouses(main);
        ListView list = other.findViewById(R.id.otherhouses_listview);
        View row = row(list, 0);
        // Checked after row, which has already waited for the adapter; the owner has exactly one
        // other house listed.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(row).contains("5号楼1单元101"));
        // The row must be ticked before switch is pressed; without a pick the switch is refused,
        // as the last switch test shows.
        row.findViewById(R.id.otherhouses_item_check).performClick();
        other.findViewById(R.id.otherhouses_qiehuan).performClick();
        waitFor("the switch", other::isFinishing);
        assertTrue(ShadowToast.showedToast("切换成功"));
        // Switching rewrites houseId in shared preferences to 103 and finishes the main screen as
        // well, so the house screen opened next shows the new house.
        assertEquals("103", MyApp.sharepreferences.getString("houseId", ""));
        assertTrue(main.isFinishing());
        HousingManagementActivity now = start(HousingManagementActivity.class, null);
        waitFor("the new house", () -> texts(now.getWindow().getDecorView()).contains("5号楼1单元101"));
    }

    @Test
    public void coveredScreenStillClosesAndStopsListeningOnceGone() throws Exception {
        loginToMain();
        // Builds the house screen directly and drives it to stopped, so the "close" broadcast
        // arrives while it is not in front and must still finish it; destroying it must then leave
        // no receiver registered, which listening checks.
        ActivityController<HousingManagementActivity> house = Robolectric.buildActivity(HousingManagementActivity.class).setup();
        house.pause().stop();
        house.get().sendBroadcast(new Intent("close"));
        waitFor("the close", house.get()::isFinishing);
        house.destroy();
        assertFalse(listening(HousingManagementActivity.class));
    }

    @Test
    public void theDefaultHouseIsMarkedAndOpensAtTheNextLogin() throws Exception {
        OtherHousesActivity other = otherHouses(loginToMain());
        ListView list = other.findViewById(R.id.otherhouses_listview);
        View row = row(list, 0);
        // The default marker is hidden until the default button is tapped; afterwards the first
        // row shows the marker and hides the button.
        assertEquals(View.GONE, row.findViewById(R.id.otherhouses_item_moren).getVisibility());
        row.findViewById(R.id.otherhouses_item_button).performClick();
        waitFor("the default mark", () -> list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.otherhouses_item_moren).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.otherhouses_item_button).getVisibility());
        // houseId stays 101 in this session; the door-code screen confirms it still uses 101, and
        // only the next login switches to 103.
        assertEquals("101", MyApp.sharepreferences.getString("houseId", ""));
        start(ErweimaActivity.class, null);
        waitFor("the door code", () -> !HouseDoorTest.codes().isEmpty());
        assertEquals("101", HouseDoorTest.codes().get(0).get("houseId"));
        // Logs out by calling the logout path with the current session id, then logs in again so
        // the new session picks the default house.
        AccountSettingsTest.get("/logout/logout.jhtml?sessionId=" + MyApp.sharepreferences.getString("sessionId", ""));
        login(OWNER, PASSWORD);
        assertEquals("103", MyApp.sharepreferences.getString("houseId", ""));
    }

    @Test
    public void switchingNeedsAPickedHouseAndALiveSession() throws Exception {
        OtherHousesActivity other = otherHouses(loginToMain());
        View row = row(other.findViewById(R.id.otherhouses_listview), 0);
        // Pressing switch with nothing ticked only gives a toast.
        other.findViewById(R.id.otherhouses_qiehuan).performClick();
        assertEquals("请选择要切换的房产", lastToast());
        row.findViewById(R.id.otherhouses_item_check).performClick();
        // Closing the session after the pick makes the switch call fail; the screen stays open and
        // houseId keeps 101.
        Backend.closeSession(MyApp.sharepreferences.getString("sessionId", ""));
        other.findViewById(R.id.otherhouses_qiehuan).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("请重新登录"));
        assertFalse(other.isFinishing());
        assertEquals("101", MyApp.sharepreferences.getString("houseId", ""));
    }

    @Test
    public void theInviteCodeOfThePickedIdentityShowsAsAQrToSaveAndShare() throws Exception {
        HousingManagementActivity house = myHouse(loginToMain());
        house.findViewById(R.id.housingmanagement_chengyuan).performClick();
        AddMembersActivity add = (AddMembersActivity) follow(house);
        assertTrue(texts(add.getWindow().getDecorView()).containsAll(Arrays.asList("1号楼2单元301", "张伟", "家人", "永久有效")));
        // Opens the identity popup; item 4 of its menu is the nanny identity, as the label below
        // and the stored invite's "nanny" identity confirm.
        add.findViewById(R.id.addmembers_spinner_relative).performClick();
        ListView menu = shadowOf(add.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menulist);
        menu.performItemClick(null, 4, 4);
        assertEquals("保姆", HouseTabTest.text(add.getWindow().getDecorView(), R.id.addmembers_spinner_text));
        add.findViewById(R.id.addmembers_shengcheng).performClick();
        // followTo waits until the QR screen is actually requested; the invite created for it is
        // then found through the "code" extra.
        HouseQRcodeActivity qr = (HouseQRcodeActivity) followTo(add, HouseQRcodeActivity.class);
        Map<String, Object> invite = Backend.find("houseInvites", "code", qr.getIntent().getStringExtra("code"));
        assertEquals("nanny", invite.get("identity"));
        assertEquals("101", invite.get("houseId"));
        ImageView image = qr.findViewById(R.id.houseqrcode_relative2_erweima);
        waitFor("the QR image", () -> HouseDoorTest.showsQr(image));
        qr.findViewById(R.id.houseqrcode_btnbaocun).performClick();
        assertEquals("图片保存成功", lastToast());
        // Saving writes the image into the YoujiaYezhu folder of external storage, which must hold
        // exactly one file afterwards.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "YoujiaYezhu").listFiles().length);
        // The share button is pressed only once the screen's static appid has been set.
        waitFor("the WeChat app id", () -> HouseQRcodeActivity.appid != null);
        qr.findViewById(R.id.houseqrcode_btnshare).performClick();
    }
}
