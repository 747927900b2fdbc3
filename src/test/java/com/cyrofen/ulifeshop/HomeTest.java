package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.location.LocationClient;
import com.example.zhuye.ServiceActivity;
import com.example.zhuye.ShouyeActivity;

import org.junit.After;

import java.util.Arrays;

/** The Home and Services tabs' tests: ways to reach the tabs and work them as a user would. */
public abstract class HomeTest extends AppTest {

    @After
    public void noFix() {
        // The location is static, so it is cleared to keep it from leaking into later tests.
        LocationClient.setLocation(null);
    }

    /** The Home tab of the main screen, once its grids have come. */
    static View home(MainActivity main) throws Exception {
        View v = tab(main, ShouyeActivity.class).getView();
        waitFor("the home grids", () -> count(v, R.id.shouye_wuyefuwu_gridview) > 0 && count(v, R.id.shouye_shenghuofuwu_gridview) > 0);
        // Drains the starts made at launch so started() sees only what the next tap starts.
        drain(main);
        return v;
    }

    /** The Services tab, selected as a user would, once its catalogue has come. */
    static View services(MainActivity main) throws Exception {
        main.findViewById(R.id.radiogroup_servicer_button).performClick();
        View v = tab(main, ServiceActivity.class).getView();
        waitFor("the catalogue", () -> count(v, R.id.service_listview) > 0);
        drain(main);
        return v;
    }

    /** Forgets what was started so far (the permission request of the start). */
    static void drain(MainActivity main) {
        // Each call pops one started intent, so the loop ends once none is left.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
    }

    static Fragment tab(MainActivity main, Class<?> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + cls);
    }

    static int count(View root, int id) {
        AdapterView<?> a = root.findViewById(id);
        // A list with no adapter yet counts as zero, so waits can poll before it loads.
        return a.getAdapter() == null ? 0 : a.getAdapter().getCount();
    }

    static void waitTexts(View root, String... wanted) throws Exception {
        waitFor(Arrays.toString(wanted), () -> texts(root).containsAll(Arrays.asList(wanted)));
    }

    static void tapAt(View root, int id, int position) {
        ((AdapterView<?>) root.findViewById(id)).performItemClick(null, position, position);
    }

    /** Taps the row of an AdapterView whose text is name. */
    static void tap(View root, int id, String name) {
        AdapterView<?> a = root.findViewById(id);
        for (int i = 0; i < a.getAdapter().getCount(); i++) {
            // With a null convertView a fresh row is built, only to read its text.
            View row = a.getAdapter().getView(i, null, a);
            if (texts(row).contains(name)) {
                a.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name + " in " + texts(a));
    }

    /** Taps a channel of the Services catalogue by its name. */
    static void tapService(View services, String name) {
        AdapterView<?> list = services.findViewById(R.id.service_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            AdapterView<?> grid = row.findViewById(R.id.item_service_listview_gridview);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                View cell = grid.getAdapter().getView(j, null, grid);
                if (texts(cell).contains(name)) {
                    grid.performItemClick(cell, j, j);
                    return;
                }
            }
        }
        throw new AssertionError("no " + name);
    }

    /** The banner's pages; the first two are its first two entries. */
    static ViewPager banner(View root, int id) {
        // The banner's ViewPager is the first child of the banner container.
        return (ViewPager) ((ViewGroup) root.findViewById(id)).getChildAt(0);
    }

    /** The next screen the main screen (or one of its tabs) started, checked by its class. */
    static Intent started(MainActivity main, Class<?> cls) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // When nothing or an implicit intent was started, its string is compared instead, so the
        // failure shows what came rather than throwing.
        assertEquals(cls.getName(), next == null || next.getComponent() == null ? String.valueOf(next) : next.getComponent().getClassName());
        return next;
    }
}
