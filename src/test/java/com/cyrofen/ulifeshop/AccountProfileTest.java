/*
 * Robolectric tests of MyXinXiActivity, the profile screen opened from the personal tab. Each edit
 * goes through a child screen or dialog, is saved through the backend, and must show on the tab
 * and on a reopened profile. answer and handBack pass a child screen's result back by hand with
 * receiveResult. saved waits for the "信息修改成功" toast after each change, and backToTheTab makes the
 * main screen reload the tab.
 */
package com.cyrofen.ulifeshop;

import static com.cyrofen.ulifeshop.AccountCodeTest.set;
import static com.cyrofen.ulifeshop.AccountSettingsTest.geren;
import static com.cyrofen.ulifeshop.AccountSettingsTest.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.zilayout.MyXinXiActivity;
import com.imageselect.utils.ImageSelectorActivity;

import backend.Backend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile: each change is saved by the stand-in and shows on the personal tab and the next profile screen. */
public class AccountProfileTest extends AppTest {

    @Test
    public void profileChangesShowOnThePersonalTab() throws Exception {
        MainActivity main = loginToMain();
        MyXinXiActivity profile = profile(main);
        List<String> shown = texts(profile.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("阿伟", "张伟", "男", "1985-06-01")));

        profile.findViewById(R.id.myxinxi_name).performClick();
        answer(profile, a -> set(a, R.id.nicehng_edittext, "伟哥"), R.id.nicheng_quren);
        saved();
        profile.findViewById(R.id.myxinxi_yonghuname).performClick();
        answer(profile, a -> set(a, R.id.name_edittext, "张大伟"), R.id.name_quren);
        saved();
        profile.findViewById(R.id.myxinxi_xingbie).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.xingbie_dialog_nv).performClick();
        saved();
        profile.findViewById(R.id.myxinxi_shengri).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 is May and the profile is expected to show "1990-05-20".
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        saved();
        profile.findViewById(R.id.myxinxi_family).performClick();
        // Tapping family_button_jiayou is expected to save the family status shown later as
        // "家有儿女".
        answer(profile, a -> a.findViewById(R.id.family_button_jiayou).performClick(), R.id.family_button_quren);
        saved();

        assertEquals("伟哥", backToTheTab(main));
        shown = texts(profile(main).getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("伟哥", "张大伟", "女", "1990-05-20", "家有儿女")));
    }

    @Test
    public void avatarIsUploadedAndSaved() throws Exception {
        MainActivity main = loginToMain();
        MyXinXiActivity profile = profile(main);
        profile.findViewById(R.id.myxinxi_touxaing).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        File photo = new File(profile.getCacheDir(), "me.jpg");
        // The file content is checked again below, after the upload.
        Files.write(photo.toPath(), "a picture".getBytes());
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(photo.getPath()));
        // Hands the picked path back under "select_result", the key the profile reads for the
        // selected images.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        saved();
        String url = (String) Backend.find("members", "id", "1").get("photoPath");
        // The saved photoPath must be a .jpg under /upload/ with a numeric name, and the path part
        // after the host must give back the same bytes that were picked.
        assertTrue(url, url.matches("http://upload\\.shop\\.example/upload/\\d+\\.jpg"));
        assertEquals("a picture", AccountSettingsTest.get(url.substring("http://upload.shop.example".length())));
        backToTheTab(main);
        geren(main).getView().findViewById(R.id.geren_xinxi).performClick();
        // Opening the profile again must pass the new address in the "photoPath" extra.
        assertEquals(url, shadowOf(main).getNextStartedActivity().getStringExtra("photoPath"));
    }

    @Test
    public void emptyChoicesAndBackSendNothing() throws Exception {
        MyXinXiActivity profile = profile(loginToMain());
        profile.findViewById(R.id.myxinxi_name).performClick();
        Activity nickname = follow(profile);
        nickname.findViewById(R.id.nicheng_quren).performClick();
        assertEquals("请输入新的昵称", lastToast());
        assertFalse(nickname.isFinishing());
        profile.findViewById(R.id.myxinxi_family).performClick();
        Activity family = follow(profile);
        family.findViewById(R.id.family_button_quren).performClick();
        assertEquals("请选择家庭状态", lastToast());
        family.findViewById(R.id.family_hui).performClick();
        // The hui buttons close the child screens without a choice, and handing their results back
        // must not change anything saved.
        handBack(profile, family);
        nickname.findViewById(R.id.nicehng_hui).performClick();
        handBack(profile, nickname);
        // A gender change then forces one save, whose row must show the nickname and family status
        // untouched.
        profile.findViewById(R.id.myxinxi_xingbie).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.xingbie_dialog_nv).performClick();
        saved();
        Map<String, Object> m = Backend.find("members", "id", "1");
        assertEquals(Arrays.asList("阿伟", "", "female"), Arrays.asList(m.get("nickName"), m.get("familyStatus"), m.get("gender")));
    }

    /** Opens the profile from the personal tab once the tab has the member's data. */
    private static MyXinXiActivity profile(MainActivity main) throws Exception {
        main.findViewById(R.id.radiogroup_geren_button).performClick();
        // The wait is for geren_name to have text, which the tab is expected to set once the
        // member data has loaded.
        TextView name = geren(main).getView().findViewById(R.id.geren_name);
        waitFor("the personal tab", () -> name.getText().length() > 0);
        MyXinXiActivity profile = (MyXinXiActivity) openRow(main, R.id.geren_xinxi);
        // Clears toasts so that saved() and lastToast only see what happens on the profile.
        ShadowToast.reset();
        return profile;
    }

    /** Comes back to the main screen, which reloads the personal tab; returns the name the tab shows. */
    private static String backToTheTab(MainActivity main) throws Exception {
        TextView name = geren(main).getView().findViewById(R.id.geren_name);
        // Clearing the name first means the wait below succeeds only after a reload has written it
        // again.
        name.setText("");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor("the personal tab", () -> name.getText().length() > 0);
        return name.getText().toString();
    }

    private interface Act {
        /**
         * Lets the lambdas passed to answer throw checked exceptions.
         */
        void on(Activity a) throws Exception;
    }

    /** Starts the screen the profile asked a result of, acts on it, confirms, and hands the result back. */
    private static void answer(Activity profile, Act act, int confirm) throws Exception {
        Activity child = follow(profile);
        act.on(child);
        child.findViewById(confirm).performClick();
        handBack(profile, child);
    }

    private static void handBack(Activity profile, Activity child) {
        // The confirm or hui click must already have finished the child before its result is read.
        assertTrue(child.isFinishing());
        // Delivers the child's result code and result intent to the profile, as if the child had
        // returned on its own.
        shadowOf(profile).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for the stand-in to have saved the last change. */
    private static void saved() throws Exception {
        waitFor("the change saved", () -> ShadowToast.showedToast("信息修改成功"));
        // Resetting makes the next saved() wait for a new toast, not this one.
        ShadowToast.reset();
    }
}
