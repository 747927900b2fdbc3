/*
 * Drives the services tab of the main screen through the backend tables and the UI. The first test
 * checks the grouped channel list and the two-item banner, edits the channels and adverts tables,
 * then pulls the scroll view and expects the list and banner to follow the tables. The second ends
 * the session before opening the tab and expects a re-login toast with no list rendered.
 */
package com.cyrofen.ulifeshop;

import static backend.Backend.map;
import static org.junit.Assert.assertEquals;

import android.view.View;

import backend.Backend;

import com.example.app.MyApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Services catalogue: the channel groups and the banner from the stand-in, reloaded by a pull. */
public class HomeServicesTest extends HomeTest {

    @Test
    public void catalogueShowsTheGroupsAndAPullReloadsThem() throws Exception {
        View services = services(loginToMain());
        View list = services.findViewById(R.id.service_listview);
        waitFor("the groups", () -> texts(list).toString().equals("[物业服务, 我要报修, 物业缴费, 建议投诉, 物业电话, 邀请开门, 邀请家人, "
                + "社区服务, 扫一扫, 社区公告, 社区活动, APP下载, 地暖报停, 生活服务, 家政保洁, 优优好家, 银行服务, 快递查询, 敬请期待]"));
        waitFor("the banner", () -> banner(services, R.id.service_banneer).getAdapter().getCount() == 2);
        // The new channel is in group G3, and after the reload it is the last entry, which the
        // endsWith check below relies on.
        Backend.table("channels").add(map("id", "25", "name", "洗衣服务", "nature", "h5", "link", "http://web.shop.example/h5/wash.html",
                "clientId", "", "clientSecret", "", "groupId", "G3", "icon", "http://portal.community.example/icons/xiyi.png",
                "iconNavigation", "", "iconLife", ""));
        // Removing advert 7 leaves one advert, so the banner should shrink from two pages to one.
        Backend.table("adverts").removeIf(a -> "7".equals(a.get("id")));
        pull(services.findViewById(R.id.service_scrollview), true);
        waitFor("the new channel", () -> texts(list).toString().endsWith("快递查询, 敬请期待, 洗衣服务]"));
        // Unlike the first banner wait, the adapter is null-checked here, so the condition stays
        // false while the banner has none.
        waitFor("one banner left", () -> banner(services, R.id.service_banneer).getAdapter() != null
                && banner(services, R.id.service_banneer).getAdapter().getCount() == 1);
    }

    @Test
    public void catalogueIsRefusedOnceTheSessionHasEnded() throws Exception {
        MainActivity main = loginToMain();
        Backend.closeSession(MyApp.sharepreferences.getString("sessionId", ""));
        main.findViewById(R.id.radiogroup_servicer_button).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("请重新登录"));
        assertEquals(0, count(tab(main, com.example.zhuye.ServiceActivity.class).getView(), R.id.service_listview));
    }
}
