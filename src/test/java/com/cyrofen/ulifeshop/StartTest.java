/*
 * Checks where StartActivity goes after its version check. Each test changes the Backend editions
 * table or the saved preferences in MyApp.editor before starting it. next() reads the class of the
 * next started activity without consuming it.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.example.app.MyApp;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** App start: the version check, then the guide, the login screen or the start-page ad. */
public class StartTest extends AppTest {

    private static String next(Activity a) {
        Intent i = shadowOf(a).peekNextStartedActivity();
        // Null while nothing has started yet, so it can serve as a waitFor condition.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheGuide() throws Exception {
        StartActivity start = start(StartActivity.class, null);
        // Waits for both the guide start and finishing, because they may not happen at the same
        // time.
        waitFor("the guide", () -> next(start) != null && start.isFinishing());
        assertEquals(LaunchGuideViewActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void anOlderAppGetsTheUpdateDialog() throws Exception {
        // A newer version on the server brings up the update dialog with its notes ("fixes known
        // issues"), and nothing is started while it shows.
        Backend.table("editions").get(0).put("editionNo", "2.0");
        StartActivity start = start(StartActivity.class, null);
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).toString().contains("修复已知问题"));
        assertEquals(null, next(start));
    }

    @Test
    public void aRefusedVersionCheckStillGoesOn() throws Exception {
        // With no edition rows the check gives no answer, but the start still falls through to the
        // guide.
        Backend.table("editions").clear();
        StartActivity start = start(StartActivity.class, null);
        waitFor("the guide", () -> next(start) != null);
        assertEquals(LaunchGuideViewActivity.class.getName(), next(start));
    }

    @Test
    public void savedLoginShowsTheAdThenTheMainScreen() throws Exception {
        // The key "fristload" is used as it stands; false skips the guide, and the saved account
        // and password lead to the ad with its "skip" counter, then MainActivity.
        MyApp.editor.putBoolean("fristload", false).putString("Zhanghao", OWNER).putString("Mima", PASSWORD).commit();
        StartActivity start = start(StartActivity.class, null);
        waitFor("the skip counter", () -> texts(start.findViewById(R.id.start_relative)).toString().contains("跳过"));
        waitFor("the main screen", () -> next(start) != null);
        assertEquals(MainActivity.class.getName(), next(start));
    }

    @Test
    public void noSavedLoginOpensTheLoginScreen() throws Exception {
        // Without saved credentials the start goes to the login screen.
        MyApp.editor.putBoolean("fristload", false).commit();
        StartActivity start = start(StartActivity.class, null);
        waitFor("the login screen", () -> next(start) != null);
        assertEquals(LoginActivity.class.getName(), next(start));
    }
}
