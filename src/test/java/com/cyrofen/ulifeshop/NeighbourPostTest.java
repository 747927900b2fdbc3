/*
 * Tests a post's page. open loads the feed, taps row i and follows the started page until the
 * author name is bound; text joins the texts under a view; comments reads the visible comment
 * rows; confirm accepts the delete dialog; and send types into the comment box and presses send
 * without waiting. The tests check counters and lists after each action, reopen a post by id to
 * see saved like and favourite state, and replay a delete result to the main screen so the feed
 * reloads without the post.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.example.zilayout.NeighboursXiangQiangActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A post's page: the post, its likers and comments; comment, reply, like, favourite, delete. */
public class NeighbourPostTest extends AppTest {

    /** Opens a post from the neighbours tab (row i of the first page) and waits for its comments. */
    static NeighboursXiangQiangActivity open(MainActivity main, int i) throws Exception {
        View feed = NeighbourFeedTest.feed(main);
        NeighbourFeedTest.row(feed, i).findViewById(R.id.neighbourstiezi_item_relative).performClick();
        NeighboursXiangQiangActivity post = (NeighboursXiangQiangActivity) follow(main);
        // The name is the first field bound from the post answer; comments may still be loading
        // when this returns.
        waitFor("the post", () -> text(post, R.id.neighboursxiangqing_relative_name).length() > 0);
        return post;
    }

    static String text(Activity a, int id) {
        // Joins every text under the view with "|", so it reads both single TextViews and
        // containers; a view with no text gives an empty string.
        return String.join("|", texts(a.findViewById(id)));
    }

    static List<String> comments(Activity a) {
        ListView list = a.findViewById(R.id.gerenneighboursxiangqiang_list);
        List<String> out = new ArrayList<>();
        // As in the other row readers, a hidden list gives an empty result, and only laid-out rows
        // are read.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            out.add(String.join("|", texts(list.getChildAt(i))));
        }
        return out;
    }

    static void confirm() {
        // Acts on the latest dialog, so it must be called straight after the tap that opens the
        // delete prompt.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除吗？", texts(d.getWindow().getDecorView()).get(0));
        d.getWindow().getDecorView().findViewById(R.id.dialog_relative_yes).performClick();
    }

    static void send(Activity a, String comment) {
        ((EditText) a.findViewById(R.id.gerenneighboursxiangqiang_dibu_edit)).setText(comment);
        // Does not wait; callers wait on the list or toast that the send produces.
        a.findViewById(R.id.gerenneighboursxiangqiang_dibu_text).performClick();
    }

    @Test
    public void postShowsItsCommentsAndTakesACommentAndAReply() throws Exception {
        NeighboursXiangQiangActivity post = open(loginToMain(), 1);
        assertEquals("阿伟", text(post, R.id.neighboursxiangqing_relative_name));
        assertEquals("#邻里闲聊#周末小区篮球赛，有没有一起的？", text(post, R.id.neighboursxiangqing_content));
        assertEquals("21次浏览", text(post, R.id.neighbourstiezi_item_liulan));
        assertEquals("小美， 娜娜", text(post, R.id.gerenneighboursxiangqiang_dianzanname));
        // Comments arrive after the post itself, hence this second wait.
        waitFor("the comments", () -> comments(post).size() == 2);
        // Comments are newest first, and a reply shows "回复" with the replied name before its text.
        assertEquals("[阿伟|2024-05-19 19:00:00|回复老陈: 好的，周六下午三点, 老陈|2024-05-19 18:30:00|算我一个]",
                comments(post).toString());

        send(post, "我也去");
        // The new comment appears at index 0, and the comment counter rises from 2 to 3.
        waitFor("the new comment", () -> comments(post).size() == 3 && comments(post).get(0).endsWith("|我也去"));
        assertEquals("3", text(post, R.id.neighboursxiangqing_pinglun));

        ListView list = post.findViewById(R.id.gerenneighboursxiangqiang_list);
        // Row 2 is another user's comment; clicking it turns the input hint into a reply prompt,
        // so the next send becomes a reply to that user.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("回复 老陈 :", ((EditText) post.findViewById(R.id.gerenneighboursxiangqiang_dibu_edit)).getHint().toString());
        send(post, "几点集合？");
        waitFor("the reply", () -> comments(post).size() == 4 && comments(post).get(0).endsWith("|回复老陈: 几点集合？"));
        assertEquals("4", text(post, R.id.neighboursxiangqing_pinglun));
    }

    @Test
    public void likeAndFavouriteToggleAndTheNextOpeningShowsThem() throws Exception {
        NeighboursXiangQiangActivity post = open(loginToMain(), 2);
        assertEquals("小美", text(post, R.id.neighboursxiangqing_relative_name));
        // This post starts out favourited by the logged-in user, so the favourite tap below
        // removes it.
        assertTrue(((CheckBox) post.findViewById(R.id.neighboursxiangqing_check_shoucang)).isChecked());
        post.findViewById(R.id.neighboursxiangqing_dianzanlinear).performClick();
        waitFor("the like", () -> ShadowToast.showedToast("点赞成功"));
        assertEquals("1", text(post, R.id.neighboursxiangqing_dianzan));
        assertEquals("阿伟", text(post, R.id.gerenneighboursxiangqiang_dianzanname));
        post.findViewById(R.id.neighboursxiangqing_shoucanglinear).performClick();
        waitFor("the favourite", () -> ShadowToast.showedToast("已取消收藏"));
        assertFalse(((CheckBox) post.findViewById(R.id.neighboursxiangqing_check_shoucang)).isChecked());

        // Reopening the same post by id checks that the like and the removed favourite were
        // stored, not just shown.
        NeighboursXiangQiangActivity again = start(NeighboursXiangQiangActivity.class, new Intent().putExtra("postsId", "N3"));
        waitFor("the post again", () -> text(again, R.id.neighboursxiangqing_relative_name).length() > 0);
        assertTrue(((CheckBox) again.findViewById(R.id.neighboursxiangqing_check_dianzan)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.neighboursxiangqing_check_shoucang)).isChecked());
        assertEquals("60次浏览", text(again, R.id.neighbourstiezi_item_liulan));
    }

    @Test
    public void ownCommentAndOwnPostCanBeDeletedAndTheFeedDropsThePost() throws Exception {
        MainActivity main = loginToMain();
        NeighboursXiangQiangActivity post = open(main, 1);
        assertEquals(View.VISIBLE, post.findViewById(R.id.neighboursxiangqing_shanchu).getVisibility());
        waitFor("the comments", () -> comments(post).size() == 2);
        ListView list = post.findViewById(R.id.gerenneighboursxiangqiang_list);
        // Tapping one's own comment at row 0 opens the delete prompt instead of starting a reply.
        list.performItemClick(list.getChildAt(0), 0, 0);
        confirm();
        waitFor("the comment gone", () -> ShadowToast.showedToast("删除成功") && comments(post).size() == 1);
        assertTrue(comments(post).get(0).endsWith("|算我一个"));

        post.findViewById(R.id.neighboursxiangqing_shanchu).performClick();
        confirm();
        waitFor("the post gone", post::isFinishing);
        // The page finishes with code 1, which the test replays to the main screen so the feed
        // reloads.
        assertEquals(1, shadowOf(post).getResultCode());
        shadowOf(main).receiveResult(post.getIntent(), 1, null);
        View root = main.getWindow().getDecorView();
        // Five rows remain, and the fifth now holds a post that was lower before the deleted one
        // left the first page.
        waitFor("the feed without the post", () -> NeighbourFeedTest.rows(root).size() == 5
                && NeighbourFeedTest.rows(root).get(4).contains("转让一台八成新的洗衣机"));
        assertFalse(NeighbourFeedTest.rows(root).toString().contains("周末小区篮球赛"));
    }

    @Test
    public void emptyCommentIsRefusedOthersPostsHaveNoDeleteAndAGonePostIsToldSo() throws Exception {
        NeighboursXiangQiangActivity post = open(loginToMain(), 0);
        // The delete button is hidden on another user's post.
        assertEquals(View.GONE, post.findViewById(R.id.neighboursxiangqing_shanchu).getVisibility());
        send(post, "");
        // An empty comment is refused with a toast before anything is sent.
        assertEquals("评论内容不能为空", lastToast());

        NeighboursXiangQiangActivity gone = start(NeighboursXiangQiangActivity.class, new Intent().putExtra("postsId", "N404"));
        waitFor("the refusal", () -> ShadowToast.showedToast("该帖子已被删除"));
        // After the refusal the author field stays empty, so no post data was bound.
        assertEquals("", text(gone, R.id.neighboursxiangqing_relative_name));
    }
}
