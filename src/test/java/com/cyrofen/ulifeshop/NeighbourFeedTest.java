/*
 * Tests the neighbours tab: the board grid, the post list in a RecyclerView, liking and
 * favouriting, pull-down reload, pull-up paging and board filtering, and the news board, including
 * a MyListFragment hosted on its own. Helpers read each laid-out row as its texts joined by "|",
 * so a whole post is asserted as one string and counts come from the visible children. feed opens
 * the tab and waits for the first page of five posts, which the other tests build on.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.example.view.MyListFragment;
import com.example.zhuye.LinLiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The neighbours tab: boards, posts and news, like and favourite, paging and pull-down. */
public class NeighbourFeedTest extends AppTest {

    /** Opens the neighbours tab of the main screen and waits for its first page of posts. */
    static View feed(MainActivity main) throws Exception {
        main.findViewById(R.id.radiogroup_linli_button).performClick();
        // The tab's fragment is found by type among the main screen's fragments; root stays null
        // if no LinLiActivity is among them.
        View root = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            root = f instanceof LinLiActivity ? f.getView() : root;
        }
        // Copied into a local that is never reassigned so the lambda below can capture it, since
        // root changes inside the loop.
        View feed = root;
        waitFor("the posts", () -> rows(feed).size() == 5);
        return feed;
    }

    /** The texts of each row of a screen's list, joined with "|". */
    static List<String> rows(View root) {
        RecyclerView list = root.findViewById(R.id.linli_recycler);
        List<String> out = new ArrayList<>();
        // Only attached children are read, so the result reflects what is laid out, not the
        // adapter's full item count.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(String.join("|", texts(list.getChildAt(i))));
        }
        return out;
    }

    static View row(View root, int i) {
        // Index i is a child position, which equals the adapter position only while the list is
        // scrolled to its top.
        return ((RecyclerView) root.findViewById(R.id.linli_recycler)).getChildAt(i);
    }

    static void tapBoard(View root, int position) {
        GridView boards = root.findViewById(R.id.linli_pulltorefreshscrollview_relative2_gridview);
        // The clicked child and its position are passed together, so the grid's item listener gets
        // the same position as a real tap.
        boards.performItemClick(boards.getChildAt(position), position, position);
    }

    @Test
    public void feedShowsBoardsAndPostsAndLikeAndFavouriteHoldOnTheNextLoad() throws Exception {
        View root = feed(loginToMain());
        assertEquals("[阿伟]", texts(root.findViewById(R.id.linli_pulltorefreshscrollview_geren_name)).toString());
        assertEquals("[全部, 最热, 资讯, 邻里闲聊, 二手闲置, 失物招领]",
                texts(root.findViewById(R.id.linli_pulltorefreshscrollview_relative2_gridview)).toString());
        assertEquals("老陈|2024-05-20 09:30:00|#二手闲置#出一辆九成新儿童自行车，孩子长高了骑不了，有需要的邻居联系我。|35次浏览|评论|1|点赞|1|收藏",
                rows(root).get(0));
        // The fourth post starts with zero comments and zero likes, so a stored like should show
        // one after the reload.
        assertTrue(rows(root).get(3), rows(root).get(3).endsWith("|评论|0|点赞|0|收藏"));
        row(root, 3).findViewById(R.id.neighbourstiezi_item_check_dianzan).performClick();
        waitFor("the like", () -> ShadowToast.showedToast("点赞成功"));
        row(root, 3).findViewById(R.id.neighbourstiezi_item_check_shoucang).performClick();
        waitFor("the favourite", () -> ShadowToast.showedToast("收藏成功"));

        RecyclerView list = root.findViewById(R.id.linli_recycler);
        // The old adapter is kept to tell the reload apart: a new adapter with five rows, whose
        // fourth row now has one like and both boxes checked, shows the like and the favourite
        // were saved, not only toggled on screen.
        RecyclerView.Adapter<?> before = list.getAdapter();
        pull(root.findViewById(R.id.linli_pulltorefreshscrollview), true);
        waitFor("the reload", () -> list.getAdapter() != before && rows(root).size() == 5);
        assertTrue(rows(root).get(3), rows(root).get(3).startsWith("娜娜|") && rows(root).get(3).endsWith("|评论|0|点赞|1|收藏"));
        assertTrue(((CheckBox) row(root, 3).findViewById(R.id.neighbourstiezi_item_check_dianzan)).isChecked());
        assertTrue(((CheckBox) row(root, 3).findViewById(R.id.neighbourstiezi_item_check_shoucang)).isChecked());
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void pullUpLoadsTheNextPageUntilNoneIsLeftAndBoardsFilter() throws Exception {
        View root = feed(loginToMain());
        View pullView = root.findViewById(R.id.linli_pulltorefreshscrollview);
        // Pull-up (false) appends the second page, which holds one more post for six in all; a
        // second pull-up finds none, gives a toast and leaves six rows.
        pull(pullView, false);
        waitFor("the second page", () -> rows(root).size() == 6);
        assertTrue(rows(root).get(5), rows(root).get(5).contains("转让一台八成新的洗衣机"));
        pull(pullView, false);
        waitFor("the end of the list", () -> ShadowToast.showedToast("没有更多帖子了"));
        assertEquals(6, rows(root).size());

        // Board 4 narrows the list to its two posts; board 1 reloads five posts with a different
        // post first, the hottest ordering.
        tapBoard(root, 4);
        waitFor("the board's posts", () -> rows(root).size() == 2);
        assertTrue(rows(root).toString(), rows(root).get(0).contains("#二手闲置#出一辆") && rows(root).get(1).contains("#二手闲置#转让"));
        tapBoard(root, 1);
        waitFor("the hottest first", () -> rows(root).size() == 5 && rows(root).get(0).contains("捡到一串钥匙"));
    }

    @Test
    public void newsTabListsTheCommunityNewsAndKeepsAFavourite() throws Exception {
        View root = feed(loginToMain());
        tapBoard(root, 2);
        waitFor("the news", () -> rows(root).size() == 3);
        assertEquals("[垃圾分类新规下月施行|社区服务中心|收藏, 夏季用电安全提醒|阳光花园物业|收藏, 社区义诊本周六举行|街道卫生站|收藏]",
                rows(root).toString());
        // The first news item is already a favourite when loaded; the favourite on the second is
        // checked by reopening the news board and reading its box from a new adapter.
        assertTrue(((CheckBox) row(root, 0).findViewById(R.id.neighbourstiezi_consultationitem_check_shoucang)).isChecked());
        row(root, 1).findViewById(R.id.neighbourstiezi_consultationitem_check_shoucang).performClick();
        waitFor("the favourite", () -> ShadowToast.showedToast("收藏成功"));
        RecyclerView.Adapter<?> before = ((RecyclerView) root.findViewById(R.id.linli_recycler)).getAdapter();
        tapBoard(root, 2);
        waitFor("the news again", () -> ((RecyclerView) root.findViewById(R.id.linli_recycler)).getAdapter() != before
                && rows(root).size() == 3 && ((CheckBox) row(root, 1).findViewById(R.id.neighbourstiezi_consultationitem_check_shoucang)).isChecked());
    }

    @Test
    public void aBoardPageOfNewsShowsTheNews() throws Exception {
        login(OWNER, PASSWORD);
        // MyListFragment is hosted in a plain FragmentActivity; the ifNew argument of "true" gives
        // it the news rows, and it is marked visible after commitNow, as a pager page would be.
        MyListFragment page = new MyListFragment();
        Bundle args = new Bundle();
        args.putString("ifNew", "true");
        page.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        waitFor("the news", () -> rows(page.getView()).size() == 3);
        assertEquals("垃圾分类新规下月施行|社区服务中心|收藏", rows(page.getView()).get(0));
    }
}
