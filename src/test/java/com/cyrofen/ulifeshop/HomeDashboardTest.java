package com.cyrofen.ulifeshop;

import static backend.Backend.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import backend.Backend;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Home dashboard: every section comes from the stand-in's records for the member's house. */
public class HomeDashboardTest extends HomeTest {

    @Test
    public void dashboardShowsTheHousesCommunityRecords() throws Exception {
        LocationClient.setLocation(new BDLocation(39.9, 116.4, "中国", "北京市", "北京市", "朝阳区", "建国路"));
        View home = home(loginToMain());
        waitTexts(home, "阳光花园", "北京", "晴", "26℃", "我要报修", "社区公告", "#二手闲置#", "#邻里互助#", "[图片]",
                "#宠物之家#", "亲子运动会", "已有12人报名", "有机大米5kg", "¥ 39.9", "土鸡蛋30枚", "¥ 25");
        List<String> all = texts(home);
        assertFalse("sold out", all.contains("压榨菜籽油5L"));
        assertFalse("older than the three newest", all.contains("一箱旧书免费送"));
        assertEquals(3, count(home, R.id.shouye_linli_listview));
        assertEquals(4, count(home, R.id.shouye_shenghuofuwu_gridview));
        assertEquals(2, banner(home, R.id.shouye_banneer).getAdapter().getCount());
        assertEquals(java.util.Arrays.asList("6月12日停水通知 unread", "电梯年检安排 read", "端午节活动报名 unread"), marquee(home));
    }

    @Test
    public void pullDownShowsWhatChangedSince() throws Exception {
        View home = home(loginToMain());
        waitTexts(home, "土鸡蛋30枚");
        Backend.table("notices").add(map("id", "N8-9", "communityId", 1, "title", "今晚消防演练", "date", "2024-06-11", "content", "19:00"));
        Backend.find("products", "id", "P8-2").put("stock", 0);
        pullDown(home.findViewById(R.id.shouye_scrollview));
        waitFor("the new notice", () -> marquee(home).size() == 4 && marquee(home).get(0).equals("今晚消防演练 unread"));
        waitFor("the offers hidden with one left", () -> home.findViewById(R.id.shouye_shequtegong).getVisibility() == View.GONE);
        assertEquals(3, count(home, R.id.shouye_linli_listview));
    }

    @Test
    public void unknownCityAndEmptySectionsAreToldOrHidden() throws Exception {
        LocationClient.setLocation(new BDLocation(29.6, 91.1, "中国", "西藏", "拉萨市", "城关区", ""));
        Backend.table("notices").clear();
        Backend.table("activities").clear();
        View home = home(loginToMain());
        waitFor("the weather refusal", () -> ShadowToast.showedToast("暂无拉萨的天气"));
        waitFor("no headlines", () -> home.findViewById(R.id.shouye_relative_toutiao).getVisibility() == View.GONE);
        waitFor("no activities", () -> home.findViewById(R.id.shouye_shequhuodong).getVisibility() == View.GONE);
        assertTrue(texts(home).contains("我要报修"));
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
