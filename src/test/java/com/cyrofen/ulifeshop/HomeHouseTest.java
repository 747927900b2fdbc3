package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import backend.Backend;

import com.example.app.MyApp;
import com.example.zilayout.AddMembersActivity;
import com.example.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The member's identity in the house (member invite), and binding a house by its code. */
public class HomeHouseTest extends HomeTest {

    @Test
    public void ownerInvitesFamilyForTheCurrentHouse() throws Exception {
        MainActivity main = loginToMain();
        tap(home(main), R.id.shouye_wuyefuwu_gridview, "邀请家人");
        waitFor("the invite screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent invite = started(main, AddMembersActivity.class);
        assertEquals("owner", invite.getStringExtra("identity"));
        assertEquals("101", invite.getStringExtra("houseId"));
        assertEquals("C1", invite.getStringExtra("custId"));
        View screen = start(AddMembersActivity.class, invite).getWindow().getDecorView();
        assertTrue(texts(screen).containsAll(java.util.Arrays.asList("张伟", "1号楼2单元301")));
    }

    @Test
    public void inviteNeedsAnOwnerOrFamilyTieToTheHouse() throws Exception {
        MainActivity main = loginToMain();
        View home = home(main);
        Backend.where("memberHouses", "memberId", "1").get(0).put("identity", "renter");
        tap(home, R.id.shouye_wuyefuwu_gridview, "邀请家人");
        waitFor("no right", () -> ShadowToast.showedToast("您暂无邀请权限"));
        Backend.table("memberHouses").removeIf(l -> "1".equals(l.get("memberId")) && "101".equals(l.get("houseId")));
        tap(home, R.id.shouye_wuyefuwu_gridview, "邀请家人");
        waitFor("no tie", () -> ShadowToast.showedToast("您不是该房屋的住户"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scannedCodeBindsTheHouseAndTheAppReloadsOnIt() throws Exception {
        MainActivity main = loginToMain();
        tap(home(main), R.id.shouye_wuyefuwu_gridview, "扫一扫");
        shadowOf(main).receiveResult(started(main, CaptureActivity.class), 2, new Intent().putExtra("result", "HC801"));
        waitFor("the reload", main::isFinishing);
        assertTrue(ShadowToast.showedToast("绑定房屋成功"));
        reloadedOnTheNewHouse(main);
    }

    @Test
    public void copiedCodeBindsTheHouseOnce() throws Exception {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("invite", "张伟邀请您入住『HC801』，复制本条打开优家助手"));
        MainActivity main = loginToMain();
        waitFor("the reload", main::isFinishing);
        assertEquals("HC801", MyApp.sharepreferences.getString("HouseCode", ""));
        MainActivity again = reloadedOnTheNewHouse(main);
        assertFalse(again.isFinishing());
        assertFalse(ShadowToast.showedToast("您已绑定该房屋"));
    }

    @Test
    public void unknownOrBoundCodesAreRefusedOnBothTabs() throws Exception {
        MainActivity main = loginToMain();
        tap(home(main), R.id.shouye_wuyefuwu_gridview, "扫一扫");
        shadowOf(main).receiveResult(started(main, CaptureActivity.class), 2, new Intent().putExtra("result", "HC101"));
        waitFor("already bound", () -> ShadowToast.showedToast("您已绑定该房屋"));
        View services = services(main);
        waitFor("the services banner", () -> banner(services, R.id.service_banneer).getChildCount() == 2);
        banner(services, R.id.service_banneer).getChildAt(0).performClick();
        shadowOf(main).receiveResult(started(main, CaptureActivity.class), 2, new Intent().putExtra("result", "HC999"));
        waitFor("unknown code", () -> ShadowToast.showedToast("房屋码无效"));
        assertFalse(main.isFinishing());
        assertEquals(2, Backend.where("memberHouses", "memberId", "1").size());
    }

    /** The main screen started again after a bind: its Home is on the new house's community. */
    static MainActivity reloadedOnTheNewHouse(MainActivity main) throws Exception {
        MainActivity again = (MainActivity) follow(main);
        waitFor("the tabs", () -> again.getSupportFragmentManager().getFragments().size() == 4);
        View home = home(again);
        waitTexts(home, "翠湖苑");
        waitFor("the new community's notice", () -> HomeDashboardTest.marquee(home).toString().equals("[翠湖苑业主大会 unread]"));
        assertEquals("801", MyApp.sharepreferences.getString("houseId", ""));
        return again;
    }
}
