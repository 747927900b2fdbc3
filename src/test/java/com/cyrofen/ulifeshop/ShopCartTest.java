/*
 * Drives the cart screen over the owner's cart lines, which fall into two shops. The tests tick
 * lines and shops, change quantities, delete lines and settle. After each step they read the total
 * text, and they also check the backend's cart table where the screen alone cannot show that an
 * edit was stored. The shops, line and text helpers wait for the outer shop list, reach into each
 * shop's inner line list, and read text views.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zilayout.QueRenDingDanActivity;
import com.example.zilayout.ShoppingCartActivity;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The cart: its shops and lines, quantities, choice, totals, delete and the way to checkout. */
public class ShopCartTest extends AppTest {

    @Test
    public void cartEditsSelectsDeletesAndGoesToCheckout() throws Exception {
        MainActivity main = loginToMain();
        main.findViewById(R.id.radiogroup_geren_button).performClick();
        main.findViewById(R.id.geren_myshopcar).performClick();
        ShoppingCartActivity cart = (ShoppingCartActivity) follow(main);
        // Two shops with one line each: rice at ¥39.9 × 1, and oranges at ¥29.9 × 2.
        ListView shops = shops(cart, 2);
        assertTrue(texts(shops).toString(), texts(shops).containsAll(Arrays.asList("优家超市", "满59元免配送费", "五常大米 [5kg]",
                "[5kg]", "¥39.9", "1", "绿源果蔬", "满99元免配送费", "赣南脐橙 [5斤装]", "¥29.9", "2")));
        TextView total = cart.findViewById(R.id.gouwuche_price);

        line(shops, 0, 0).findViewById(R.id.gouwuche_item_check).performClick();
        waitFor("the line's total", () -> total.getText().toString().equals("¥39.90"));
        shops.getChildAt(1).findViewById(R.id.gouwuchedianpu_item_check).performClick();
        // Ticking the second shop ticks its line too: 39.90 + 2 × 29.90 = 99.70.
        waitFor("both shops' total", () -> total.getText().toString().equals("¥99.70"));
        line(shops, 0, 0).findViewById(R.id.btnIncrease).performClick();
        // The app sends the edit and a recalculation at once, so the total shown last depends on which answers first;
        // the edited quantity is counted in the total further down.
        waitFor("the new quantity", () -> "2".equals(text(line(shops, 0, 0), R.id.Amount))
                && Long.valueOf(2).equals(ShopOfferTest.line("15101").get("quantity")));

        // With the edit toggle on, a tick marks the orange line for the delete button.
        cart.findViewById(R.id.gouwuche_edit).performClick();
        line(shops, 1, 0).findViewById(R.id.gouwuche_item_check).performClick();
        waitFor("the choice", () -> ((android.widget.CheckBox) line(shops, 1, 0).findViewById(R.id.gouwuche_item_check)).isChecked());
        cart.findViewById(R.id.gouwuche_delete).performClick();
        // The confirmation names one item. After it, the cart shows one shop and the backend line
        // is gone.
        NoticeTest.confirm("确定要删除1件商品");
        shops(cart, 1);
        assertEquals(null, ShopOfferTest.line("15301"));

        // A second toggle click leaves edit mode. Ticking all leaves only the rice line at
        // quantity 2, so the total is 2 × 39.9 = 79.80, which shows the earlier increase was
        // counted.
        cart.findViewById(R.id.gouwuche_edit).performClick();
        cart.findViewById(R.id.gouwuche_ck_all).performClick();
        waitFor("the total", () -> total.getText().toString().equals("¥79.80"));
        // Clears older starts, so the next start read is the one from the settle click.
        shadowOf(cart).clearNextStartedActivities();
        cart.findViewById(R.id.gouwuche_settlement).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(QueRenDingDanActivity.class.getName(), next.getComponent().getClassName());
        // Checkout receives the remaining line's cart id, product id and shop id.
        assertEquals(Arrays.asList("15901", "15101", "1501"),
                Arrays.asList(next.getStringExtra("ids"), next.getStringExtra("pid"), next.getStringExtra("supplierId")));
    }

    @Test
    public void stockAndPromotionRulesHoldInTheCart() throws Exception {
        login(OWNER, PASSWORD);
        // Stock for the oranges is cut to 2, and the first shop's line is turned into three
        // cartons of milk.
        Backend.find("products", "id", "15301").put("stock", 2L);
        ShopOfferTest.line("15101").put("productId", "15201");
        ShopOfferTest.line("15201").put("quantity", 3L);
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, null);
        ListView shops = shops(cart, 2);
        assertTrue(texts(shops).containsAll(Arrays.asList("纯牛奶 [250ml×12]", "¥39.9", "3", "每人限购2件")));
        TextView total = cart.findViewById(R.id.gouwuche_price);
        line(shops, 0, 0).findViewById(R.id.gouwuche_item_check).performClick();
        // The expected ¥124.80 is not 3 × 39.9 = 119.7; the figure checks the backend's promotion
        // pricing for this line.
        waitFor("the promotion's total", () -> total.getText().toString().equals("¥124.80"));

        // Raising the oranges to 3 against a stock of 2 is refused. The screen rolls back to 2,
        // and the stored quantity stays 2.
        line(shops, 1, 0).findViewById(R.id.btnIncrease).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("库存不足"));
        waitFor("the rollback", () -> "2".equals(text(line(shops, 1, 0), R.id.Amount)));
        assertEquals(2L, ShopOfferTest.line("15301").get("quantity"));

        // Stock 1 is now below the stored quantity of 2, and a fresh cart screen marks the line.
        Backend.find("products", "id", "15301").put("stock", 1L);
        ShoppingCartActivity again = start(ShoppingCartActivity.class, null);
        ListView rows = shops(again, 2);
        assertTrue(line(rows, 1, 0).findViewById(R.id.gouwuche_image_item2).isShown());
        // Settling with nothing ticked is refused with a toast. With everything ticked, the short
        // line stops it in a dialog.
        again.findViewById(R.id.gouwuche_settlement).performClick();
        assertEquals("请选择您要购买得商品", lastToast());
        again.findViewById(R.id.gouwuche_ck_all).performClick();
        again.findViewById(R.id.gouwuche_settlement).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您本单商品中有库存不足商品，请修改"));
    }

    @Test
    public void untickingAllLeavesNothingToCheckOut() throws Exception {
        login(OWNER, PASSWORD);
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, null);
        shops(cart, 2);
        TextView total = cart.findViewById(R.id.gouwuche_price);
        // The first click ticks everything (99.70) and the second unticks it all. Settling then
        // shows the toast and starts no screen.
        cart.findViewById(R.id.gouwuche_ck_all).performClick();
        waitFor("the total", () -> total.getText().toString().equals("¥99.70"));
        cart.findViewById(R.id.gouwuche_ck_all).performClick();
        shadowOf(cart).clearNextStartedActivities();
        cart.findViewById(R.id.gouwuche_settlement).performClick();
        assertEquals("请选择您要购买得商品", lastToast());
        assertEquals(null, shadowOf(cart).getNextStartedActivity());
    }

    /** The cart's shop rows once the list has come. */
    static ListView shops(ShoppingCartActivity cart, int count) throws Exception {
        ListView shops = cart.findViewById(R.id.gouwuche_listview);
        // Waits for both the adapter count and the laid-out children, so getChildAt works on every
        // shop row.
        waitFor("the shops", () -> shops.getAdapter() != null && shops.getAdapter().getCount() == count
                && shops.getChildCount() == count);
        return shops;
    }

    static View line(ListView shops, int shop, int line) {
        // Each line sits in its shop row's inner list; getChildAt gives null for a line that is
        // not laid out.
        return ((ListView) shops.getChildAt(shop).findViewById(R.id.dianpu_listview)).getChildAt(line);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
