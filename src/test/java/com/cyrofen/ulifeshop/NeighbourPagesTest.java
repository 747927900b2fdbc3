/*
 * Covers the screens reached from the neighbours feed: a user's page of posts, the message list,
 * the image viewer and the favourites. rows reads the visible rows of any list by id and is shared
 * with the other feed tests' style of joining each row's texts with "|". Each test logs in, loads
 * the feed, taps a view in it, follows the started activity and then checks rows, counters and the
 * intents the next taps start; results that update the feed are replayed or reloaded by pulling.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.zilayout.GeRenNeighboursActivity;
import com.example.zilayout.ImagePagerActivity;
import com.example.zilayout.NeighboursXiangQiangActivity;
import com.example.zilayout.NeighboursXiaoXiActivity;
import com.example.zilayout.ShouCangActivity;
import com.example.zilayout.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The pages around the feed: a user's posts, the messages, the image viewer and the favourites. */
public class NeighbourPagesTest extends AppTest {

    /** The texts of each row of a list (a RecyclerView or a ListView), joined with "|". */
    static List<String> rows(Activity a, int listId) {
        // Typed as ViewGroup so the same reader serves both RecyclerView and ListView.
        android.view.ViewGroup list = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        // isShown in the loop condition makes a hidden list yield an empty result; only laid-out
        // children are read, so rows scrolled off are left out.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            out.add(String.join("|", texts(list.getChildAt(i))));
        }
        return out;
    }

    @Test
    public void aNeighboursPageListsTheirPostsAndOwnPageOpensTheMessages() throws Exception {
        MainActivity main = loginToMain();
        View feed = NeighbourFeedTest.feed(main);
        // Tapping the avatar of feed row 0 opens that author's page, not the post.
        NeighbourFeedTest.row(feed, 0).findViewById(R.id.neighbourstiezi_item_relative_image).performClick();
        GeRenNeighboursActivity page = (GeRenNeighboursActivity) follow(main);
        waitFor("the posts", () -> rows(page, R.id.gerenneighbours_recycler).size() == 2);
        assertEquals("老陈", NeighbourPostTest.text(page, R.id.gerenneighbours_name));
        assertEquals("2", NeighbourPostTest.text(page, R.id.gerenneighbours_tiezi));
        assertEquals("75", NeighbourPostTest.text(page, R.id.gerenneighbours_liulanliang));
        assertTrue(rows(page, R.id.gerenneighbours_recycler).get(1).contains("#邻里闲聊#物业说下周二上午停水"));
        // On another user's page the messages entry is hidden; the own page below shows it.
        assertEquals(View.GONE, page.findViewById(R.id.gerenneighbours_relative_xiaoxi).getVisibility());
        RecyclerView list = page.findViewById(R.id.gerenneighbours_recycler);
        list.getChildAt(1).findViewById(R.id.neighbourstiezi_item_check_dianzan).performClick();
        // The row text ends with the like label, its count of 1 and the favourite label, proving
        // the count updated in place after the toast.
        waitFor("the like", () -> ShadowToast.showedToast("点赞成功") && rows(page, R.id.gerenneighbours_recycler).get(1).endsWith("|点赞|1|收藏"));

        // The header avatar of the feed opens the logged-in user's own page.
        feed.findViewById(R.id.linli_pulltorefreshscrollview_geren_image).performClick();
        GeRenNeighboursActivity own = (GeRenNeighboursActivity) follow(main);
        waitFor("the own posts", () -> rows(own, R.id.gerenneighbours_recycler).size() == 2);
        assertEquals("阿伟", NeighbourPostTest.text(own, R.id.gerenneighbours_name));
        own.findViewById(R.id.gerenneighbours_relative_xiaoxi).performClick();
        NeighboursXiaoXiActivity all = (NeighboursXiaoXiActivity) follow(own);
        waitFor("all messages", () -> rows(all, R.id.neighboursxiaoxi_listview).size() == 3);
        // All three messages are listed, newest first, each as sender, action or comment, time and
        // the post it belongs to.
        assertEquals("[小美|赞了你|2024-05-19 20:00:00|周末小区篮球赛，有没有一起的？, 老陈|算我一个|2024-05-19 18:30:00|周末小区篮球赛，有没有一起的？, "
                + "娜娜|赞了你|2024-05-19 18:10:00|周末小区篮球赛，有没有一起的？]", rows(all, R.id.neighboursxiaoxi_listview).toString());
    }

    @Test
    public void unreadBarOpensTheNewMessagesWhichThenCountAsRead() throws Exception {
        MainActivity main = loginToMain();
        View feed = NeighbourFeedTest.feed(main);
        View bar = feed.findViewById(R.id.linli_pulltorefreshscrollview_geren_xiaoxi);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar text carries the unread count that the screen it opens is expected to list.
        assertEquals("[2条消息未读]", texts(bar).toString());
        bar.performClick();
        NeighboursXiaoXiActivity news = (NeighboursXiaoXiActivity) follow(main);
        waitFor("the new messages", () -> rows(news, R.id.neighboursxiaoxi_listview).size() == 2);
        assertTrue(rows(news, R.id.neighboursxiaoxi_listview).get(1).startsWith("老陈|算我一个|"));
        ListView list = news.findViewById(R.id.neighboursxiaoxi_listview);
        // Row 1 is the comment message; clicking it starts the post page for that message's post
        // id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent post = shadowOf(news).getNextStartedActivity();
        assertEquals(NeighboursXiangQiangActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("N2", post.getStringExtra("postsId"));

        // The same extras are replayed, and the test expects the empty marker because the first
        // viewing counted the messages as read.
        NeighboursXiaoXiActivity again = start(NeighboursXiaoXiActivity.class,
                new Intent().putExtra("newsNum", "2").putExtra("type", "new"));
        waitFor("no new messages", () -> again.findViewById(R.id.neighboursxiaoxi_zanwu).getVisibility() == View.VISIBLE);
        // After a pull to refresh reloads five rows, the bar becomes INVISIBLE rather than GONE.
        pull(feed.findViewById(R.id.linli_pulltorefreshscrollview), true);
        waitFor("the reload", () -> NeighbourFeedTest.rows(feed).size() == 5);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void imageViewerOpensAtTheTappedImageAndPagesThroughThePost() throws Exception {
        MainActivity main = loginToMain();
        View feed = NeighbourFeedTest.feed(main);
        GridView grid = NeighbourFeedTest.row(feed, 0).findViewById(R.id.neighbourstiezi_item_gridview);
        // Tapping image 1 opens the viewer at index 1, so the indicator reads its one-based
        // position over the post's two images.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ImagePagerActivity viewer = (ImagePagerActivity) follow(main);
        ViewPager pager = viewer.findViewById(R.id.imagepager_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", NeighbourPostTest.text(viewer, R.id.imagepager_indicator));
        String shown = null;
        // The fragment whose user-visible hint is set is the page on screen; its "image" argument
        // gives the URL shown, and the last visible one found wins.
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            shown = f.getUserVisibleHint() ? f.getArguments().getString("image") : shown;
        }
        assertEquals("http://img.shop.example/space/bike2.png", shown);
        pager.setCurrentItem(0);
        // The indicator is read right after setCurrentItem, so it must update synchronously on the
        // page change.
        assertEquals("1/2", NeighbourPostTest.text(viewer, R.id.imagepager_indicator));
        viewer.findViewById(R.id.imagepager_hui).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void favouritesListWhatTheUserKeptNewestFirstAndOpenThem() throws Exception {
        MainActivity main = loginToMain();
        View feed = NeighbourFeedTest.feed(main);
        // Favouriting feed row 3 adds a post that should then head the favourites list.
        NeighbourFeedTest.row(feed, 3).findViewById(R.id.neighbourstiezi_item_check_shoucang).performClick();
        waitFor("the favourite", () -> ShadowToast.showedToast("收藏成功"));
        // Switching tabs first is needed so the favourites row of the personal tab exists before
        // it is clicked.
        main.findViewById(R.id.radiogroup_geren_button).performClick();
        main.findViewById(R.id.geren_myshoucang).performClick();
        ShouCangActivity kept = (ShouCangActivity) follow(main);
        waitFor("the favourites", () -> rows(kept, R.id.shoucang_recyclerview).size() == 3);
        List<String> rows = rows(kept, R.id.shoucang_recyclerview);
        // The row list is the failure message, so a mismatch shows all rows; the newest favourite
        // comes first.
        assertTrue(rows.toString(), rows.get(0).contains("谁家的猫咪跑到我家阳台了") && rows.get(0).contains("娜娜"));
        assertTrue(rows.toString(), rows.get(1).contains("在3号楼门口捡到一串钥匙") && rows.get(1).contains("小美"));
        assertTrue(rows.toString(), rows.get(2).contains("垃圾分类新规下月施行"));

        RecyclerView list = kept.findViewById(R.id.shoucang_recyclerview);
        // Row 1 is a post and starts the post page with its id, while row 2 is a news item that
        // starts the web view with its link.
        list.getChildAt(1).performClick();
        assertEquals("N3", shadowOf(kept).getNextStartedActivity().getStringExtra("postsId"));
        list.getChildAt(2).performClick();
        Intent web = shadowOf(kept).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://community.example/news/garbage.html", web.getStringExtra("link"));
    }

    @Test
    public void unknownUsersPageIsRefused() throws Exception {
        loginToMain();
        // An unknown user id makes the page show a refusal toast instead of content.
        start(GeRenNeighboursActivity.class, new Intent().putExtra("toUserCudtId", "C404"));
        waitFor("the refusal", () -> ShadowToast.showedToast("该用户不存在"));
    }
}
