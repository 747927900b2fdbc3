/*
 * Exercises the personal tab and the family photo screen. personal switches to the tab and finds
 * its fragment, text reads a TextView, tap waits for a RecyclerView row to be bound before
 * clicking a view inside it, and pick writes small files to the cache directory and returns their
 * paths as the result of the image selector the screen last started for a result. The tests chain
 * these steps: open the tab, open the family screen, fill its grids through tap and pick, submit,
 * then check the backend record and the status shown after the result is handed back to the main
 * screen.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.example.zhuye.GerenActivity;
import com.example.zilayout.DingdanActivity;
import com.example.zilayout.FamilyActivity;
import com.example.zilayout.HousingManagementActivity;
import com.example.zilayout.JifenActivity;
import com.example.zilayout.MyXinXiActivity;
import com.example.zilayout.SetUpActivity;
import com.example.zilayout.ShoppingCartActivity;
import com.example.zilayout.ShouCangActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The personal tab: the profile, its rows, and the family photos with their review status. */
public class HouseTabTest extends AppTest {

    /** Opens the personal tab and waits for the profile that member.jhtml answers. */
    static View personal(MainActivity main) throws Exception {
        // The click must come first, because the fragment is looked up among those the manager
        // holds once the tab has been switched.
        main.findViewById(R.id.radiogroup_geren_button).performClick();
        Fragment tab = null;
        // Keeps the last GerenActivity found; if none matches, tab stays null and getView below
        // throws NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof GerenActivity ? f : tab;
        }
        View v = tab.getView();
        // A non-empty name shows the member answer has been bound, so callers get a view that
        // already holds the profile.
        waitFor("the profile", () -> text(v, R.id.geren_name).length() > 0);
        return v;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view under root has that id.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void tap(RecyclerView list, int position, int id) throws Exception {
        // findViewHolderForAdapterPosition returns null until the row is laid out, so this wait
        // guards the second lookup that performs the click.
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /** Picks files for the image selector that the screen opened, as a user would. */
    static void pick(Activity screen, String... names) throws Exception {
        // Paths are collected in the order of the names, which is the order the selector result
        // hands them to the screen.
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File f = new File(screen.getCacheDir(), name);
            // Each file holds "photo " plus its own name, so two picks never write identical
            // content; try-with-resources closes the stream before the path is used.
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(("photo " + name).getBytes());
            }
            paths.add(f.getPath());
        }
        // Consumes the next started-for-result intent, so each pick must follow the tap that
        // opened the selector; a second pick with no new tap finds no pending request.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    @Test
    public void profileAndFamilyStatusShowAndEachRowOpensItsScreen() throws Exception {
        MainActivity main = loginToMain();
        View tab = personal(main);
        assertEquals("阿伟", text(tab, R.id.geren_name));
        assertEquals("积分: 120", text(tab, R.id.geren_point));
        // The family status comes in a separate answer from the profile, so it needs its own wait.
        waitFor("the family status", () -> text(tab, R.id.geren_myfamily_text).equals("请上传照片"));
        int[] rows = {R.id.geren_xinxi, R.id.geren_myfamily, R.id.geren_myhouse, R.id.geren_mypoint,
                R.id.geren_myshopcar, R.id.geren_myshoucang, R.id.geren_mydingdan, R.id.geren_myshezhi};
        List<Class<?>> screens = Arrays.asList(MyXinXiActivity.class, FamilyActivity.class, HousingManagementActivity.class,
                JifenActivity.class, ShoppingCartActivity.class, ShouCangActivity.class, DingdanActivity.class, SetUpActivity.class);
        // rows and screens are parallel: the row at index i must open the screen at index i, so
        // both must keep the same order and the same length of eight.
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            // Only the first row, the profile screen, is checked for extras taken from the loaded
            // profile.
            if (i == 0) {
                assertEquals("阿伟", next.getStringExtra("nickname"));
                assertEquals("1985-06-01", next.getStringExtra("birth"));
            }
        }
        tab.findViewById(R.id.geren_mykefu).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定拨打: 55501234"));
    }

    @Test
    public void uploadedFamilyPhotosAreSubmittedAndShowOnTheTabAndTheNextLoad() throws Exception {
        MainActivity main = loginToMain();
        View tab = personal(main);
        waitFor("the family status", () -> text(tab, R.id.geren_myfamily_text).equals("请上传照片"));
        tab.findViewById(R.id.geren_myfamily).performClick();
        // peekNextStartedActivity leaves the intent queued so follow can still consume it, while
        // the test keeps it to answer the request later.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        FamilyActivity family = (FamilyActivity) follow(main);
        RecyclerView owner = family.findViewById(R.id.family_yezhu_rv_image);
        RecyclerView others = family.findViewById(R.id.family_chengyuan_rv_image);
        tap(owner, 0, R.id.image_item_image);
        pick(family, "owner.jpg");
        tap(others, 0, R.id.image_item_image);
        pick(family, "son.jpg", "mother.jpg");
        // Two member photos were picked in one call, and the test pins that grid at three items;
        // the owner grid is not counted here.
        assertEquals(3, others.getAdapter().getItemCount());
        family.findViewById(R.id.family_tijiao).performClick();
        waitFor("the submit", family::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功"));
        // The record is looked up by the member id of the logged-in account; three photos means
        // the owner photo plus both member photos were sent.
        Map<String, Object> sent = Backend.find("familyPhotos", "memberId", "1");
        assertEquals("审核中", sent.get("status"));
        assertEquals(3, ((List<?>) sent.get("photos")).size());

        // Robolectric does not pass FamilyActivity's result to MainActivity by itself, so the test
        // replays the result code and intent against the request peeked earlier, which lets the
        // tab refresh its status.
        shadowOf(main).receiveResult(asked, shadowOf(family).getResultCode(), shadowOf(family).getResultIntent());
        waitFor("the new status", () -> text(tab, R.id.geren_myfamily_text).equals("审核中"));
        tab.findViewById(R.id.geren_myfamily).performClick();
        FamilyActivity again = (FamilyActivity) follow(main);
        waitFor("the photos", () -> texts(again.getWindow().getDecorView()).contains("审核中"));
        // While under review, reopening shows the saved photos in both grids and hides the submit
        // button, so nothing can be sent twice.
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.family_yezhu_rv_image)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.family_chengyuan_rv_image)).getAdapter().getItemCount());
        assertEquals(View.GONE, again.findViewById(R.id.family_tijiao).getVisibility());
    }

    @Test
    public void ownerPhotoIsRequiredAndARefusedOwnerPhotoCanBeReplaced() throws Exception {
        login(OWNER, PASSWORD);
        FamilyActivity empty = start(FamilyActivity.class, null);
        waitFor("the add tiles", () -> ((RecyclerView) empty.findViewById(R.id.family_yezhu_rv_image)).getAdapter().getItemCount() == 1);
        empty.findViewById(R.id.family_tijiao).performClick();
        // With only the add tile in the owner grid, submitting is refused with a toast before any
        // request is made.
        assertEquals("请先上传业主照片", lastToast());

        // Logging in as a second account switches the session to a member whose saved photos were
        // refused with a reason.
        login("13800000011", PASSWORD);
        FamilyActivity refused = start(FamilyActivity.class, null);
        waitFor("the review", () -> texts(refused.getWindow().getDecorView()).contains("业主照片不清晰，请重新上传"));
        assertTrue(texts(refused.getWindow().getDecorView()).contains("审核未通过"));
        // The edit button comes first; then tapping the checkbox of owner tile 0 and its image
        // leads to a picker whose result becomes the new owner photo.
        refused.findViewById(R.id.family_xiugai).performClick();
        RecyclerView owner = refused.findViewById(R.id.family_yezhu_rv_image);
        tap(owner, 0, R.id.image_item_cb);
        tap(owner, 0, R.id.image_item_image);
        pick(refused, "clearer.jpg");
        refused.findViewById(R.id.family_tijiao).performClick();
        waitFor("the resubmit", refused::isFinishing);
        Map<String, Object> sent = Backend.find("familyPhotos", "memberId", "M11-1");
        assertEquals("审核中", sent.get("status"));
        List<?> photos = (List<?>) sent.get("photos");
        // Two photos remain: the freshly uploaded owner photo first, identified by its upload
        // path, and the kept member photo URL second, unchanged.
        assertEquals(2, photos.size());
        assertTrue(photos.get(0).toString().contains("/upload/"));
        assertEquals("http://uhome.example/images/family-c11-1.png", photos.get(1));
    }
}
