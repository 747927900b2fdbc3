/*
 * Robolectric tests that drive the community notices, the notification categories and the
 * community activities through the app's own screens, and check what they show against the backend
 * tables. The tests follow the user's path, for example home icon to list to detail, or bell to
 * categories to messages. They also change the backend directly, adding rows or deleting through
 * the UI, to see what the next load shows. Three helpers at the end carry the shared steps: rows
 * waits until a list is fully laid out, confirm answers the confirm dialog, and back returns a
 * screen's result to the screen that started it.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.view.UPMarqueeView;
import com.example.zilayout.GongGaoXiangQingActivity;
import com.example.zilayout.GonggaoActivity;
import com.example.zilayout.HuodongActivity;
import com.example.zilayout.NoticeActivity;
import com.example.zilayout.NotificationListActivity;
import com.example.zilayout.WebviewActivity;

import backend.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Announcements, notifications with their read state and deletes, and the community activities. */
public class NoticeTest extends AppTest {

    /**
     * The headline icon and the marquee both lead to the same notice detail screen, so both paths
     * are checked in one test.
     */
    @Test
    public void headlineIconAndMarqueeOpenTheCommunityNotices() throws Exception {
        MainActivity main = loginToMain();
        main.findViewById(R.id.shouye_shequtoutiao).performClick();
        GonggaoActivity list = (GonggaoActivity) follow(main);
        ListView rows = list.findViewById(R.id.gonggao_listview);
        List<String> shown = rows(rows);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("6月12日停水通知", "2024-06-10", "端午节活动报名", "2024-06-05")));
        // Each notice row gives two texts, its title and its date, so the title's index halved is
        // its row. For example, a title at text index 2 is row 1.
        int row = shown.indexOf("端午节活动报名") / 2;
        // The row is passed as both the position and the id.
        rows.performItemClick(rows.getChildAt(row), row, row);
        GongGaoXiangQingActivity detail = (GongGaoXiangQingActivity) follow(list);
        waitFor("the notice", () -> texts(detail.getWindow().getDecorView()).contains("端午节活动报名"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("端午包粽子活动开始报名，地点在社区活动中心。"));

        UPMarqueeView marquee = main.findViewById(R.id.upview);
        waitFor("the marquee", () -> marquee.getChildCount() > 0);
        // The marquee is filled asynchronously, so its first item's title is read only after the
        // wait above. The detail opened from it must then show that same title.
        String title = ((TextView) marquee.getChildAt(0).findViewById(R.id.flipper_text1)).getText().toString();
        marquee.getChildAt(0).performClick();
        GongGaoXiangQingActivity fromMarquee = (GongGaoXiangQingActivity) follow(main);
        waitFor("the notice", () -> texts(fromMarquee.getWindow().getDecorView()).contains(title));
    }

    @Test
    public void noticeMissingFromTheCommunityIsSaidSo() throws Exception {
        login(OWNER, PASSWORD);
        // The id is one with no notice in the backend, so the detail screen should report a
        // missing notice instead of showing one.
        start(GongGaoXiangQingActivity.class, new Intent().putExtra("id", "N9-404"));
        waitFor("the toast", () -> ShadowToast.showedToast("该公告不存在"));
    }

    @Test
    public void readingACategoryClearsItsCountAndTheBell() throws Exception {
        MainActivity main = loginToMain();
        View bell = main.findViewById(R.id.shouye_notice);
        // The bell's drawable tells the read state: msg_new while something is unread, msg once
        // all has been read.
        waitFor("the unread bell", () -> shadowOf(bell.getBackground()).getCreatedFromResId() == R.drawable.msg_new);
        bell.performClick();
        NoticeActivity notice = (NoticeActivity) follow(main);
        ListView types = notice.findViewById(R.id.notice_listview);
        List<String> shown = rows(types);
        // Each category row shows its name, its latest title and, when there are unread messages,
        // their count. Here the property category shows 2.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("系统通知", "欢迎使用优家助手", "物业通知", "电梯维保通知", "2")));
        // The system category has no unread count, so its badge is hidden.
        assertFalse(types.getChildAt(0).findViewById(R.id.notice_item_num).isShown());

        types.performItemClick(types.getChildAt(1), 1, 1);
        NotificationListActivity list = (NotificationListActivity) follow(notice);
        ListView items = list.findViewById(R.id.notificationlist_listview);
        assertTrue(rows(items).containsAll(Arrays.asList("电梯维保通知", "1号楼电梯周三维保。", "物业费缴纳提醒")));
        items.performItemClick(items.getChildAt(0), 0, 0);
        // getNextStartedActivity reads the intent the tap asked for without launching it. The link
        // carries the tapped message's id.
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals("通知详情", page.getStringExtra("name"));
        assertEquals("http://shop.example/news/detail.jhtml?id=M9-3", page.getStringExtra("link"));

        back(list, R.id.notificationlist_fanhui, notice);
        // The categories reload after the result comes back, so the count is awaited rather than
        // asserted at once.
        waitFor("the cleared count", () -> !types.getChildAt(1).findViewById(R.id.notice_item_num).isShown());
        back(notice, R.id.notice_fanhui, main);
        waitFor("the read bell", () -> shadowOf(bell.getBackground()).getCreatedFromResId() == R.drawable.msg);
    }

    @Test
    public void deletingOneAndAllChangesTheNextLoad() throws Exception {
        login(OWNER, PASSWORD);
        NoticeActivity notice = start(NoticeActivity.class, null);
        ListView types = notice.findViewById(R.id.notice_listview);
        rows(types);
        types.performItemClick(types.getChildAt(1), 1, 1);
        NotificationListActivity list = (NotificationListActivity) follow(notice);
        ListView items = list.findViewById(R.id.notificationlist_listview);
        rows(items);
        // The category starts with two messages. Each pass long-presses the top row and confirms,
        // and the count must then drop to left: 2 becomes 1, then 1 becomes 0.
        for (int left = 1; left >= 0; left--) {
            items.getOnItemLongClickListener().onItemLongClick(items, items.getChildAt(0), 0, 0);
            confirm("确定删除这条通知？");
            // The lambda needs an effectively final copy of the loop variable.
            int n = left;
            waitFor("the delete", () -> items.getAdapter().getCount() == n);
        }
        assertEquals("删除成功", lastToast());
        // Once the list is empty, its "none" view takes its place.
        assertTrue(list.findViewById(R.id.notificationlist_zanwu).isShown());
        back(list, R.id.notificationlist_fanhui, notice);
        // With its last message deleted, the property category no longer appears, and only the
        // system category is left.
        assertEquals(1, types.getAdapter().getCount());
        assertEquals(Arrays.asList("系统通知", "2024-05-01 09:00:00", "欢迎使用优家助手"), rows(types).subList(0, 3));

        // A long press on a category row deletes the whole category rather than a single message.
        types.getOnItemLongClickListener().onItemLongClick(types, types.getChildAt(0), 0, 0);
        confirm("确定删除这条通知列表？");
        waitFor("the delete", () -> types.getAdapter().getCount() == 0);
        // A new screen loads from the backend, so an empty result here proves the delete was
        // stored. It shows the empty view and never sets an adapter.
        NoticeActivity again = start(NoticeActivity.class, null);
        waitFor("the empty list", () -> again.findViewById(R.id.notice_zanwu).isShown());
        assertEquals(null, ((ListView) again.findViewById(R.id.notice_listview)).getAdapter());
    }

    @Test
    public void aPushedNotificationReloadsTheCategories() throws Exception {
        login(OWNER, PASSWORD);
        NoticeActivity notice = start(NoticeActivity.class, null);
        ListView types = notice.findViewById(R.id.notice_listview);
        rows(types);
        // The unread message is put straight into the backend for member 1 in category T9-1, as a
        // push would announce it.
        Backend.table("messages").add(Backend.map("id", "M9-9", "memberId", "1", "typeId", "T9-1", "title", "新版本上线",
                "content", "优家助手已更新。", "date", "2024-06-02 08:00:00", "photoUrl", "", "read", false));
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the JPush notification broadcast inside this app, and the extra is an
        // empty JSON object. Receiving it should be enough to make the open category screen
        // reload.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{}"));
        waitFor("the reload", () -> texts(types).contains("新版本上线"));
        // The system category's row now shows the new message's date, its title and an unread
        // count of 1.
        assertEquals(Arrays.asList("系统通知", "2024-06-02 08:00:00", "新版本上线", "1"), rows(types).subList(0, 4));
    }

    @Test
    public void notificationsWithoutAMemberAreRefused() throws Exception {
        // No login happens first, so there is no member to load notifications for.
        NoticeActivity notice = start(NoticeActivity.class, null);
        waitFor("the refusal", () -> ShadowToast.showedToast("请重新登录"));
        assertTrue(notice.findViewById(R.id.notice_zanwu).isShown());
    }

    @Test
    public void activitiesShowTheirStateAndOpenTheirPage() throws Exception {
        MainActivity main = loginToMain();
        main.findViewById(R.id.shouye_shequhuodong).performClick();
        HuodongActivity huodong = (HuodongActivity) follow(main);
        ListView rows = huodong.findViewById(R.id.huodong_listview);
        // Each activity row gives four texts: name, time, state label and button label. Only the
        // activity still taking sign-ups has the "去报名" button.
        assertEquals(Arrays.asList(
                "亲子运动会", "活动时间：2099-05-02 09:00:00", "活动报名中", "去报名",
                "跳蚤市场", "活动时间：2098-03-01 09:00:00", "活动即将开始", "查看",
                "社区书法展", "活动时间：2024-01-10 09:00:00", "活动进行中", "查看",
                "夏日纳凉晚会", "活动时间：2023-07-01 19:00:00", "活动已结束", "查看"), rows(rows));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        WebviewActivity web = (WebviewActivity) follow(huodong);
        assertEquals("活动详情", ((TextView) web.findViewById(R.id.webview_text)).getText().toString());
        // The detail page URL carries the activity id plus the logged-in member's custId and
        // houseId.
        assertEquals("http://uhome.example/activity/detail.jhtml?id=A9-1&custId=C1&houseId=101",
                shadowOf((WebView) web.findViewById(R.id.webview_webview)).getLastLoadedUrl());
        // The row's own button leads to the same page as tapping the row, here for the third
        // activity.
        rows.getChildAt(2).findViewById(R.id.huodongleibiao_button).performClick();
        Intent byButton = shadowOf(huodong).getNextStartedActivity();
        assertEquals("社区书法展", byButton.getStringExtra("name"));
        assertEquals("http://uhome.example/activity/detail.jhtml?id=A9-2&custId=C1&houseId=101", byButton.getStringExtra("link"));
    }

    /** The texts of a list's rows, once it has them. */
    static List<String> rows(ListView list) throws Exception {
        // The wait lasts until every adapter item is laid out as a child, so texts sees all rows.
        // An empty adapter passes at once, because 0 equals 0.
        waitFor("the rows", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return texts(list);
    }

    static void confirm(String question) {
        // Only the most recently shown dialog is checked, so the question must belong to it.
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(d).contains(question));
        d.findViewById(R.id.dialog_relative_yes).performClick();
    }

    /** Leaves a screen by its back button and hands its result to the screen that started it. */
    static void back(Activity from, int button, Activity to) {
        // The back button is expected to finish the screen after setting its result.
        from.findViewById(button).performClick();
        assertTrue(from.isFinishing());
        // Robolectric does not hand results back on its own, so the test delivers them.
        // receiveResult matches from's intent to the request that to recorded, so from must have
        // been started with the intent to asked for.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
