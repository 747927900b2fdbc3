/*
 * Tests posting to the neighbours feed. compose opens the new-post screen from the tab and waits
 * for its three boards, photo writes a real 40 by 40 PNG so the screen can decode and upload it,
 * and submit presses send, waits for the screen to finish with result code 1 and replays that
 * result to the main screen, which then reloads the feed. The tests read the top feed row and the
 * last record of the backend posts table.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.example.zilayout.FaTieActivity;
import com.imageselect.utils.ImageSelectorActivity;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A new post: board, text and photos (uploaded first), then the post at the top of the feed. */
public class NeighbourNewPostTest extends AppTest {

    /** Opens the new-post screen from the neighbours tab and waits for its boards. */
    static FaTieActivity compose(MainActivity main) throws Exception {
        // The feed must be loaded first so the new-post button on the tab is present and active.
        NeighbourFeedTest.feed(main);
        main.findViewById(R.id.linli_relative_new).performClick();
        FaTieActivity fatie = (FaTieActivity) follow(main);
        GridView boards = fatie.findViewById(R.id.fatie_relative2_gridview);
        // Three children are the three boards; waiting for them lets position-based item clicks
        // land on real views.
        waitFor("the boards", () -> boards.getChildCount() == 3);
        return fatie;
    }

    static String photo(Activity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A decodable bitmap is written, unlike the plain text files of the family tests,
            // because these files are turned into uploads; PNG is lossless, so the quality
            // argument has no effect.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Submits the post and hands its result back to the main screen, as Android would. */
    static void submit(MainActivity main, FaTieActivity fatie) throws Exception {
        fatie.findViewById(R.id.fatie_tijiao).performClick();
        waitFor("the post to be saved", fatie::isFinishing);
        // The screen must finish with code 1; the next line replays that same code with a null
        // intent.
        assertEquals(1, shadowOf(fatie).getResultCode());
        // Answering with fatie.getIntent() matches the request MainActivity made, so its result
        // handler runs and reloads the feed.
        shadowOf(main).receiveResult(fatie.getIntent(), 1, null);
    }

    @Test
    public void postWithBoardTextAndPhotosShowsAtTheTopOfTheFeed() throws Exception {
        MainActivity main = loginToMain();
        FaTieActivity fatie = compose(main);
        GridView boards = fatie.findViewById(R.id.fatie_relative2_gridview);
        assertEquals("[邻里闲聊, 二手闲置, 失物招领]", texts(boards).toString());
        // Position 2 selects the third board, whose name then appears as the tag in front of the
        // post text.
        boards.performItemClick(boards.getChildAt(2), 2, 2);
        ((EditText) fatie.findViewById(R.id.fatie_content_edittext)).setText("捡到一只蓝色水杯");

        RecyclerView images = fatie.findViewById(R.id.fatie_recycler_image);
        // Tile 0 of the image grid starts the selector; its intent is read back both to check the
        // target class and to answer it.
        images.getChildAt(0).findViewById(R.id.image_item_image).performClick();
        Intent pick = shadowOf(fatie).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo(fatie, "cup1.png"));
        picked.add(photo(fatie, "cup2.png"));
        shadowOf(fatie).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        waitFor("the photos", () -> images.getChildCount() == 3);

        submit(main, fatie);
        assertTrue(ShadowToast.showedToast("发帖成功"));
        View root = main.getWindow().getDecorView();
        // The top row's text carries the board name between # signs directly before the content.
        waitFor("the new post on top", () -> NeighbourFeedTest.rows(root).get(0).contains("#失物招领#捡到一只蓝色水杯"));
        assertTrue(NeighbourFeedTest.rows(root).get(0).startsWith("阿伟|"));
        GridView grid = NeighbourFeedTest.row(root, 0).findViewById(R.id.neighbourstiezi_item_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // The newest post is the last entry of the posts table; its first attachment must be a
        // server upload URL, so photos are uploaded before the post is saved and the post keeps
        // the returned URL rather than the local path.
        List<?> acc = (List<?>) Backend.table("posts").get(Backend.table("posts").size() - 1).get("accessorys");
        assertTrue(String.valueOf(((Map<?, ?>) acc.get(0)).get("accessoryUri")).matches("http://api.example/upload/\\d+\\.jpg"));
    }

    @Test
    public void emptyPostSendsNothingAndTextAloneGoesToTheFirstBoard() throws Exception {
        MainActivity main = loginToMain();
        FaTieActivity fatie = compose(main);
        // The count is taken before the empty submit so the test can show that nothing was stored.
        int posts = Backend.table("posts").size();
        Dialog shown = ShadowDialog.getLatestDialog();
        fatie.findViewById(R.id.fatie_tijiao).performClick();
        // The same latest dialog means the empty submit opened no new dialog, and the screen stays
        // open.
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertFalse(fatie.isFinishing());
        assertEquals(posts, Backend.table("posts").size());

        ((EditText) fatie.findViewById(R.id.fatie_content_edittext)).setText("今晚小区广场有电影");
        // No board was clicked, so the post is expected under the first board, as the tag check
        // below shows.
        submit(main, fatie);
        View root = main.getWindow().getDecorView();
        waitFor("the new post on top", () -> NeighbourFeedTest.rows(root).get(0).contains("#邻里闲聊#今晚小区广场有电影"));
    }
}
