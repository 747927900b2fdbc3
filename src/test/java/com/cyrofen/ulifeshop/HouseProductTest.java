/*
 * Drives the channel product list: it logs in, starts the list screen with a category name and a
 * link as extras, waits for two bound rows, checks the titles and prices shown, then taps the
 * second row and inspects the detail intent it starts.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.example.zilayout.DiwenActivity;
import com.example.zilayout.ShangpinxiangqingActivity;

import org.junit.Test;

import java.util.Arrays;

/** The service product list of a channel (ids 14 and 15), started with the channel's name and link. */
public class HouseProductTest extends AppTest {

    @Test
    public void theChannelListsTheProductsOfItsCategoryAndOneOpensItsDetail() throws Exception {
        login(OWNER, PASSWORD);
        DiwenActivity list = start(DiwenActivity.class,
                new Intent().putExtra("leixing", "地暖").putExtra("link", "/productCategory/diwen.jhtml"));
        RecyclerView grid = list.findViewById(R.id.diwenchuishui_recyclerview);
        // Both counts must reach two, because the adapter can report its items before the
        // RecyclerView has laid out the rows that getChildAt returns and that can be clicked.
        waitFor("the products", () -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        assertTrue(texts(list.getWindow().getDecorView()).containsAll(Arrays.asList("地暖",
                "地暖清洗（100㎡内）", "¥ 199", "地暖分水器更换", "¥ 380")));
        // Index 1 is the second product, so the id and title extras checked below belong to that
        // row.
        grid.getChildAt(1).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ShangpinxiangqingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P11-2", detail.getStringExtra("productid"));
        assertEquals("地暖分水器更换", detail.getStringExtra("title"));
    }
}
