/*
 * Checks the first-run guide's pager. Reaching its fourth and last page, or clicking the handler
 * view on that page, must start the login screen, while earlier pages start nothing.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import org.junit.Test;

/** The first-run guide: four pages, and the last one leads to the login screen. */
public class GuideTest extends AppTest {

    @Test
    public void lastPageLeadsToLogin() throws Exception {
        LaunchGuideViewActivity guide = start(LaunchGuideViewActivity.class, null);
        ViewPager pager = guide.findViewById(R.id.viewpage1);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 2 is the third of four pages, so nothing may be started yet; index 3 is the last.
        pager.setCurrentItem(2);
        assertNull(shadowOf(guide).getNextStartedActivity());
        pager.setCurrentItem(3);
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLastPageButtonLeadsToLogin() throws Exception {
        LaunchGuideViewActivity guide = start(LaunchGuideViewActivity.class, null);
        ViewPager pager = guide.findViewById(R.id.viewpage1);
        // Index 3 of the adapter's page list is the last page; its handler comes from the layout,
        // so the helper looks for the view with a listener.
        clickOnClickHandler(((LaunchGuideViewActivity.MyAdapter) pager.getAdapter()).viewLists.get(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks the view of a page that declares android:onClick. */
    private static void clickOnClickHandler(android.view.View v) {
        // A view with a listener is clicked and not searched further, but its siblings are still
        // visited.
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                clickOnClickHandler(g.getChildAt(i));
            }
        }
    }
}
