/*
 * Checks what the home tab shows and opens after login, built from the backend's records for the
 * member's house. Tests seed or change backend tables and the location reported by LocationClient,
 * then wait for texts or views, since each section fills from its own asynchronous answer. marquee
 * turns the headline flipper into "title read" or "title unread" strings, and bell returns the
 * resource id the message icon was created from. Both can therefore be compared as plain values.
 * Pulling the scroll view down reloads the sections, which shows how later changes to the backend
 * reach the screen.
 */
package com.cyrofen.ulifeshop;

import static backend.Backend.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import backend.Backend;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.example.zilayout.NeighboursXiangQiangActivity;
import com.example.zilayout.ReDianXiangQingActivity;
import com.example.zilayout.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Home dashboard: every section comes from the stand-in's records for the member's house. */
public class HomeDashboardTest extends HomeTest {

    @Test
    public void dashboardShowsTheHousesCommunityRecords() throws Exception {
        // The location is set before login so that the city and weather lookups on the home tab
        // see Beijing.
        LocationClient.setLocation(new BDLocation(39.9, 116.4, "中国", "北京市", "北京市", "朝阳区", "建国路"));
        View home = home(loginToMain());
        waitTexts(home, "阳光花园", "北京", "晴", "26℃", "我要报修", "社区公告", "#二手闲置#", "#邻里闲聊#",
                "#失物招领#", "亲子运动会", "已有12人报名", "有机大米5kg", "¥ 39.9", "土鸡蛋30枚", "¥ 25", "6月12日停水通知");
        waitFor("the banners", () -> banner(home, R.id.shouye_banneer).getAdapter() != null);
        List<String> all = texts(home);
        // These are negative checks: a sold-out product and a post older than the three newest
        // must not appear.
        assertFalse("sold out", all.contains("压榨菜籽油5L"));
        assertFalse("older than the three newest", all.contains("一箱旧书免费送"));
        assertEquals(3, count(home, R.id.shouye_linli_listview));
        assertEquals(4, count(home, R.id.shouye_shenghuofuwu_gridview));
        assertEquals(2, banner(home, R.id.shouye_banneer).getAdapter().getCount());
        // The order and the red dots follow the notices records for this member. For example, only
        // the second headline is read.
        assertEquals(java.util.Arrays.asList("6月12日停水通知 unread", "电梯年检安排 read", "端午节活动报名 unread"), marquee(home));
        waitFor("an unread message", () -> bell(home) == R.drawable.msg_new);
    }

    @Test
    public void rowsOpenTheRecordsTheyShow() throws Exception {
        MainActivity main = loginToMain();
        View home = home(main);
        // Each list is waited on until it is bound with its expected count, so the child tapped
        // next exists.
        waitFor("the rows", () -> ((ViewGroup) home.findViewById(R.id.shouye_shequtegong_recyclerview)).getChildCount() == 2
                && count(home, R.id.shouye_gallery) == 4 && count(home, R.id.shouye_linli_listview) == 3);
        ((ViewGroup) home.findViewById(R.id.shouye_shequtegong_recyclerview)).getChildAt(0).performClick();
        // Extras carry record ids: the first offer row opens product 8101, and the second post
        // opens N2.
        assertEquals("8101", started(main, ReDianXiangQingActivity.class).getStringExtra("id"));
        tapAt(home, R.id.shouye_linli_listview, 1);
        assertEquals("N2", started(main, NeighboursXiangQiangActivity.class).getStringExtra("postsId"));
        tapAt(home, R.id.shouye_gallery, 1);
        // The activity link carries the house's custId and houseId after the activity id.
        assertEquals("http://portal.community.example/activity/detail.jhtml?id=A9-2&custId=C1&houseId=101",
                started(main, WebviewActivity.class).getStringExtra("link"));
    }

    @Test
    public void headlineOpensItsNotice() throws Exception {
        MainActivity main = loginToMain();
        View home = home(main);
        waitFor("the headlines", () -> marquee(home).size() == 3);
        ((ViewGroup) home.findViewById(R.id.upview)).getChildAt(0).performClick();
        // The tapped headline shows as read immediately, before the detail screen has loaded.
        assertEquals("6月12日停水通知 read", marquee(home).get(0));
        View notice = follow(main).getWindow().getDecorView();
        waitTexts(notice, "6月12日停水通知", "2024-06-10", "因管网检修，6月12日9:00-15:00全小区停水，请提前储水。");
        // A newer notice in the same community should come first after the pull and push the
        // tapped one to index 1. It is still read there, so the read state survived the reload.
        Backend.table("notices").add(map("id", "N8-9", "communityId", 1, "title", "今晚消防演练", "date", "2024-06-11", "content", "19:00"));
        pull(home.findViewById(R.id.shouye_scrollview), true);
        waitFor("the reloaded headlines", () -> marquee(home).size() == 4);
        assertEquals("6月12日停水通知 read", marquee(home).get(1));
    }

    @Test
    public void pullDownShowsWhatChangedSince() throws Exception {
        View home = home(loginToMain());
        waitTexts(home, "土鸡蛋30枚");
        waitFor("an unread message", () -> bell(home) == R.drawable.msg_new);
        Backend.table("notices").add(map("id", "N8-9", "communityId", 1, "title", "今晚消防演练", "date", "2024-06-11", "content", "19:00"));
        // With 8102 out of stock only one offer is left, and the offers section is expected to
        // hide.
        Backend.find("products", "id", "8102").put("stock", 0);
        // Once every message of member 1 is read, the bell should return to the plain drawable
        // after the reload.
        Backend.where("messages", "memberId", "1").forEach(n -> n.put("read", true));
        pull(home.findViewById(R.id.shouye_scrollview), true);
        waitFor("the new notice", () -> marquee(home).size() == 4 && marquee(home).get(0).equals("今晚消防演练 unread"));
        waitFor("the offers hidden with one left", () -> home.findViewById(R.id.shouye_shequtegong).getVisibility() == View.GONE);
        waitFor("the three posts", () -> count(home, R.id.shouye_linli_listview) == 3);
        waitFor("no unread message", () -> bell(home) == R.drawable.msg);
    }

    @Test
    public void unknownCityAndEmptySectionsAreToldOrHidden() throws Exception {
        // The street is empty, and the city has no weather data. The refusal toast names 拉萨
        // without its 市 suffix.
        LocationClient.setLocation(new BDLocation(29.6, 91.1, "中国", "西藏", "拉萨市", "城关区", ""));
        // Emptying these tables hides the headline and activity sections, while the rest of the
        // page, such as 我要报修, still shows.
        Backend.table("notices").clear();
        Backend.table("activities").clear();
        View home = home(loginToMain());
        waitFor("the weather refusal", () -> ShadowToast.showedToast("暂无拉萨的天气"));
        waitFor("no headlines", () -> home.findViewById(R.id.shouye_relative_toutiao).getVisibility() == View.GONE);
        waitFor("no activities", () -> home.findViewById(R.id.shouye_shequhuodong).getVisibility() == View.GONE);
        assertTrue(texts(home).contains("我要报修"));
    }

    /**
     * Returns the drawable resource the bell's background was created from, which the tests
     * compare with msg or msg_new.
     */
    static int bell(View home) {
        return shadowOf(home.findViewById(R.id.shouye_notice).getBackground()).getCreatedFromResId();
    }

    /** Each headline of the marquee, with whether its red dot says unread. */
    static List<String> marquee(View home) {
        ViewGroup flipper = home.findViewById(R.id.upview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            View item = flipper.getChildAt(i);
            out.add(((android.widget.TextView) item.findViewById(R.id.flipper_text1)).getText()
                    + (item.findViewById(R.id.flipper_dian).getVisibility() == View.VISIBLE ? " unread" : " read"));
        }
        return out;
    }
}
