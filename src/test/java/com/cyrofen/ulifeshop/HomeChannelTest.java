/*
 * Checks what the channel grids, the service rows and the banners on the home and services tabs
 * open, and that each channel use is recorded on the server. Each tap is checked at once against
 * the intent main was asked to start: started is used for native screens, and assertWeb for the
 * web view with its name and link extras. The home, services, tap, tapAt, tapService, banner and
 * started helpers are inherited from HomeTest. Recorded uses are read from the backend's
 * channelUses table after waitFor, because they arrive asynchronously.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import backend.Backend;

import com.example.app.MyApp;
import com.example.zilayout.AppDownloadActivity;
import com.example.zilayout.BaoxiuActivity;
import com.example.zilayout.DiwenActivity;
import com.example.zilayout.GonggaoActivity;
import com.example.zilayout.HuodongActivity;
import com.example.zilayout.JianyiTousuActivity;
import com.example.zilayout.JiaofeiActivity;
import com.example.zilayout.WebviewActivity;
import com.example.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Channel and banner dispatch on Home and Services, and the record of each channel's use. */
public class HomeChannelTest extends HomeTest {

    @Test
    public void homeChannelsOpenTheScreenTheirIdNamesAndTheUseIsRecorded() throws Exception {
        MainActivity main = loginToMain();
        View home = home(main);
        String session = MyApp.sharepreferences.getString("sessionId", "");
        // Entries of the property-service grid are tapped by label, each paired with the screen it
        // must start.
        Object[][] grid = {{"我要报修", BaoxiuActivity.class}, {"物业缴费", JiaofeiActivity.class},
                {"建议投诉", JianyiTousuActivity.class}, {"扫一扫", CaptureActivity.class}, {"社区公告", GonggaoActivity.class}};
        for (Object[] c : grid) {
            tap(home, R.id.shouye_wuyefuwu_gridview, (String) c[0]);
            // Each tap is checked right after it, so every started intent is matched to its own
            // tap.
            started(main, (Class<?>) c[1]);
        }
        // Entries of the life-service grid are tapped by position 0 to 3 instead of by label.
        tapAt(home, R.id.shouye_shenghuofuwu_gridview, 0);
        started(main, HuodongActivity.class);
        tapAt(home, R.id.shouye_shenghuofuwu_gridview, 1);
        assertWeb(main, "家政保洁", "http://web.shop.example/h5/clean.html?sessionId=" + session);
        tapAt(home, R.id.shouye_shenghuofuwu_gridview, 2);
        // The link carries the member's phone and password and the house's ids as query values.
        // The seeded password has no special characters here.
        assertWeb(main, "优优好家", "http://uhome.example/index.html?phone=13800000001&password=u1pass&custId=C1&houseId=101");
        tapAt(home, R.id.shouye_shenghuofuwu_gridview, 3);
        assertWeb(main, "银行服务", "http://portal.example/bank/index.html?phone=13800000001&password=u1pass&clientId=bank01&clientSecret=s3cr3t");
        // Nine uses come from five property taps plus four life taps. Waiting is needed because
        // each use is recorded asynchronously.
        waitFor("nine uses", () -> Backend.where("channelUses", "memberId", "1").size() == 9);
        List<String> uses = new ArrayList<>();
        for (Map<String, Object> u : Backend.where("channelUses", "memberId", "1")) {
            uses.add(u.get("channelId") + "/" + u.get("usePosition"));
        }
        // The entries are sorted as strings, so the tap order does not matter. "10/navigation"
        // sorts before "2/life" because '1' comes before '2'.
        java.util.Collections.sort(uses);
        assertEquals("[1/navigation, 10/navigation, 2/life, 20/life, 21/life, 22/life, 6/navigation, 7/navigation, 9/navigation]",
                uses.toString());
    }

    @Test
    public void serviceChannelsDispatchAndTheRecentOnesComeFirst() throws Exception {
        // An '&' in the password shows whether the bank link encodes it. The expected link below
        // carries %26.
        Backend.find("members", "id", "1").put("uhomePassword", "u1&pass");
        MainActivity main = loginToMain();
        View services = services(main);
        tapService(services, "快递查询");
        assertWeb(main, "快递查询", "http://service.example/express.html");
        View list = services.findViewById(R.id.service_listview);
        // After a use, a recent group appears at the top of the list ahead of the regular groups.
        waitFor("the recent group", () -> texts(list).toString().startsWith("[最近使用, 快递查询, 物业服务"));
        tapService(services, "APP下载");
        started(main, AppDownloadActivity.class);
        // A newer use goes to the front: APP下载 now comes before 快递查询.
        waitFor("the recent use first", () -> texts(list).toString().startsWith("[最近使用, APP下载, 快递查询, 物业服务"));
        tapService(services, "地暖报停");
        Intent diwen = started(main, DiwenActivity.class);
        assertEquals("地暖报停", diwen.getStringExtra("leixing"));
        // This link is a path, not a full URL. The screen receives it together with its leixing
        // extra.
        assertEquals("/productCategory/diwen.jhtml", diwen.getStringExtra("link"));
        waitFor("the recent order", () -> texts(list).toString().startsWith("[最近使用, 地暖报停, APP下载, 快递查询, 物业服务"));
        tapService(services, "银行服务");
        assertWeb(main, "银行服务", "http://portal.example/bank/index.html?phone=13800000001&password=u1%26pass&clientId=bank01&clientSecret=s3cr3t");
        tapService(services, "敬请期待");
        assertEquals("抱歉，暂无内容", lastToast());
        // A placeholder entry shows a toast and starts no screen at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bannersOpenWhatTheirNatureNames() throws Exception {
        Backend.find("members", "id", "1").put("uhomePassword", "u1&pass");
        MainActivity main = loginToMain();
        View home = home(main);
        // The wait is on the second home banner holding one entry, so the clicks below find their
        // children already bound.
        waitFor("the banners", () -> banner(home, R.id.shouye_banneer2).getChildCount() == 1);
        banner(home, R.id.shouye_banneer).getChildAt(0).performClick();
        assertWeb(main, "夏季家政优惠", "http://web.shop.example/h5/summer.html?sessionId=" + MyApp.sharepreferences.getString("sessionId", ""));
        banner(home, R.id.shouye_banneer).getChildAt(1).performClick();
        assertWeb(main, "银行开户礼", "http://portal.example/bank/gift.html?phone=13800000001&password=u1%26pass&clientId=bank01&clientSecret=s3cr3t");
        home.findViewById(R.id.shouye_pindao_image1).performClick();
        assertWeb(main, "优优好家", "http://uhome.example/mall.html?phone=13800000001&password=u1%26pass&custId=C1&houseId=101");
        home.findViewById(R.id.shouye_pindao_image2).performClick();
        assertWeb(main, "社区团购", "http://service.example/group.html");
        banner(home, R.id.shouye_banneer2).getChildAt(0).performClick();
        // An entry of the second home banner starts nothing from Home.
        assertNull("Home leaves app banners alone", shadowOf(main).getNextStartedActivity());
        View services = services(main);
        // The services banner has two entries, and each one opens a native screen instead of the
        // web view.
        waitFor("the services banner", () -> banner(services, R.id.service_banneer).getChildCount() == 2);
        banner(services, R.id.service_banneer).getChildAt(0).performClick();
        started(main, CaptureActivity.class);
        banner(services, R.id.service_banneer).getChildAt(1).performClick();
        started(main, BaoxiuActivity.class);
    }

    /**
     * Asserts that the next started screen is WebviewActivity and compares both extras exactly,
     * including how the query string is encoded.
     */
    static void assertWeb(MainActivity main, String name, String link) {
        Intent web = started(main, WebviewActivity.class);
        assertEquals(name, web.getStringExtra("name"));
        assertEquals(link, web.getStringExtra("link"));
    }
}
