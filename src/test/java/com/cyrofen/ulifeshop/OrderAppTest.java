package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.example.zilayout.DingdanActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The orders area's ways to drive the app: the order pages, their rows, the confirm dialog. */
public abstract class OrderAppTest extends AppTest {

    /** The personal tab's "my orders", as the owner reaches it after logging in. */
    static DingdanActivity orders() throws Exception {
        // Logs the owner in, opens the personal tab and taps "my orders".
        return open(personal(loginToMain(), R.id.geren_mydingdan), DingdanActivity.class);
    }

    /** Taps a row of the personal tab. */
    static MainActivity personal(MainActivity main, int row) {
        main.findViewById(R.id.radiogroup_geren_button).performClick();
        // The personal tab is the fourth fragment of the main screen; the index breaks if
        // fragments are added in another order.
        main.getSupportFragmentManager().getFragments().get(3).getView().findViewById(row).performClick();
        return main;
    }

    /** Switches the order pager with its radio button and waits for that page's list. */
    static ListView page(DingdanActivity d, int radio, Class<? extends Fragment> cls, int list) throws Exception {
        d.findViewById(radio).performClick();
        Fragment f = fragment(d, cls);
        ListView lv = f.getView().findViewById(list);
        // The page's list has no adapter until its orders load.
        waitFor("the orders of " + cls.getSimpleName(), () -> lv.getAdapter() != null);
        return lv;
    }

    /**
     * The first fragment of that class in the activity; AssertionError if there is none.
     */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** A list's row as its adapter builds it, with its listeners and tags. */
    static View row(ListView lv, int i) {
        // A fresh view each call, as convertView is null: clicks reach the adapter's listeners,
        // but the view is not attached to the list.
        return lv.getAdapter().getView(i, null, lv);
    }

    static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A row's texts joined with "|", e.g. "红富士苹果 [3斤装]|×1".
            out.add(String.join("|", texts(row(lv, i))));
        }
        return out;
    }

    /** Taps a row as a user would. */
    static void tap(ListView lv, int i) {
        // Position and id are both i.
        lv.performItemClick(row(lv, i), i, i);
    }

    /** Answers the latest confirm dialog (DialogManager.showPopupDialog) with yes. */
    static void yes(String question) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The question is checked first so a different dialog is never answered.
        assertEquals(question, ((android.widget.TextView) d.findViewById(R.id.dialog_relative_title)).getText().toString());
        d.findViewById(R.id.dialog_relative_yes).performClick();
    }

    static void waitToast(String text) throws Exception {
        waitFor("the toast " + text, () -> org.robolectric.shadows.ShadowToast.showedToast(text));
    }

    /** The intent the app asked to start for this class (other starts, e.g. permission requests, pass by). */
    static Intent started(Activity from, Class<?> cls) throws Exception {
        Intent[] hit = new Intent[1];
        waitFor("the start of " + cls.getSimpleName(), () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Starts of other classes are consumed and lost here; a later call cannot find them.
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
                i = shadowOf(from).getNextStartedActivity();
            }
            hit[0] = i;
            return i != null;
        });
        return hit[0];
    }

    /** Starts the screen the app asked for, as Android would. */
    static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        // Starts the very intent the app sent, so its extras arrive.
        return start(cls, started(from, cls));
    }

    static Map<String, Object> order(String id) {
        return Backend.find("orders", "id", id);
    }

    static String sn(String id) {
        return (String) order(id).get("sn");
    }
}
