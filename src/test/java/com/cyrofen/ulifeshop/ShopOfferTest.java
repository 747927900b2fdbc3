/*
 * Checks the special-offers list and the product page against the rows of the in-memory Backend,
 * driving real activities through the AppTest helpers. The first test works out the expected offer
 * ids from the products table, pages through the offers grid until the "no more goods" toast, and
 * compares ids in order. The remaining tests use the detail page to choose a spec and add it to
 * the cart, buy directly, respect stock, show a tiered promotion and show the off-shelf state.
 * line() reads the resulting cart rows back from the Backend.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.ShouYeSheQuTeGongAdapter;
import com.example.view.FlowTagLayout;
import com.example.zilayout.QueRenDingDanActivity;
import com.example.zilayout.ReDianActivity;
import com.example.zilayout.ReDianXiangQingActivity;
import com.example.zilayout.ShoppingCartActivity;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The special offers and a product's page. */
public class ShopOfferTest extends AppTest {

    @Test
    public void offersPageByLastIdAndOpenTheProduct() throws Exception {
        // Expected ids in table order: a product counts when a tag equals 3 (compared as strings,
        // so "3" and 3 both match) and isMarketable is not explicitly false, so a missing flag
        // still counts.
        List<Object> offered = new ArrayList<>();
        for (Map<String, Object> p : Backend.table("products")) {
            if (((List<?>) p.get("tags")).stream().anyMatch(t -> "3".equals(String.valueOf(t))) && !Boolean.FALSE.equals(p.get("isMarketable"))) {
                offered.add(p.get("id"));
            }
        }
        // More than 3 so that at least one page beyond the first page of 3 must be loaded.
        assertTrue(offered.toString(), offered.size() > 3 && offered.contains("15401"));
        MainActivity main = loginToMain();
        main.findViewById(R.id.shouye_shequtegong).performClick();
        ReDianActivity offers = (ReDianActivity) follow(main);
        RecyclerView grid = offers.findViewById(R.id.reidan_recyclerview);
        waitFor("the first page", () -> grid.getAdapter().getItemCount() == 3);
        View scroll = offers.findViewById(R.id.rexiao_scrollview);
        // Each pull-up loads the next page until the toast "no more goods" appears; the assert
        // below caps this at 10 pulls.
        for (int pulls = 0; !ShadowToast.showedToast("没有更多商品了"); pulls++) {
            assertTrue(pulls < 10);
            // Copied into a local so the lambda below can capture this round's count.
            int before = grid.getAdapter().getItemCount();
            pull(scroll, false);
            // Either the list grew or the end toast appeared, so the last, empty pull does not
            // hang the wait.
            waitFor("the next page", () -> grid.getAdapter().getItemCount() > before || ShadowToast.showedToast("没有更多商品了"));
        }
        List<Object> ids = new ArrayList<>();
        for (Map<String, String> item : ((ShouYeSheQuTeGongAdapter) grid.getAdapter()).getImages()) {
            ids.add(item.get("id"));
        }
        // List equality also checks order: the grid must show the offers in the order of the
        // products table.
        assertEquals(offered, ids);
        Map<String, String> first = ((ShouYeSheQuTeGongAdapter) grid.getAdapter()).getImages().get(0);
        // The card shows the price with a "¥ " prefix, including the space.
        assertTrue(texts(grid.getChildAt(0)).containsAll(Arrays.asList(first.get("name"), "¥ " + first.get("price"))));
        grid.getChildAt(0).performClick();
        assertEquals(ids.get(0), ((ReDianXiangQingActivity) follow(offers)).getIntent().getStringExtra("id"));
        // Pulling with true resets the list to its first page of 3.
        pull(scroll, true);
        waitFor("the first page again", () -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void detailAddsTheChosenSpecToTheCartAndBuysNow() throws Exception {
        login(OWNER, PASSWORD);
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, null);
        // Clicking the first cart line of the first shop opens that product's detail page.
        ListView lines = ShopCartTest.shops(cart, 2).getChildAt(0).findViewById(R.id.dianpu_listview);
        lines.performItemClick(lines.getChildAt(0), 0, 0);
        ReDianXiangQingActivity detail = (ReDianXiangQingActivity) follow(cart);
        shadowOf(detail).clearNextStartedActivities();
        View page = detail.getWindow().getDecorView();
        TextView badge = detail.findViewById(R.id.redianxiangqing_cartnumber);
        // The page opens on the 5kg spec at 39.9.
        waitFor("the product", () -> texts(page).containsAll(Arrays.asList("五常大米", "¥39.9", "已选  5kg", "积分可抵扣2.0元", "产地  保质期...")));
        waitFor("the cart count", () -> "3".equals(badge.getText().toString()));

        detail.findViewById(R.id.redianxiangqing_cart).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((FlowTagLayout) dialog.findViewById(R.id.choice_flowtaglayout)).getChildAt(1).performClick();
        assertTrue(texts(dialog).containsAll(Arrays.asList("¥ 75.0", "库  存 : 3", "规  格 : 10kg")));
        // The add button raises the amount to 2 before confirming, so the badge goes from 3 to 3 +
        // 2 = 5.
        dialog.findViewById(R.id.btn_shop_add).performClick();
        dialog.findViewById(R.id.choice_shop_queding).performClick();
        waitFor("the new count", () -> "5".equals(badge.getText().toString()));
        assertTrue(ShadowToast.showedToast("添加购物车成功"));
        waitFor("the chosen spec", () -> texts(page).containsAll(Arrays.asList("¥75.0", "已选  10kg")));
        assertEquals(2L, line("15102").get("quantity"));

        detail.findViewById(R.id.redianxiangqing_buy).performClick();
        // Buying directly opens checkout with no cart line ids (""), the product as pid and its
        // supplier, and leaves the cart line at 2.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.choice_shop_queding).performClick();
        waitFor("the checkout", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(QueRenDingDanActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(Arrays.asList("", "15102", "1501"), Arrays.asList(buy.getStringExtra("ids"), buy.getStringExtra("pid"), buy.getStringExtra("supplierId")));
        assertEquals(2L, line("15102").get("quantity"));
    }

    @Test
    public void stockPromotionAndShelfRulesHold() throws Exception {
        login(OWNER, PASSWORD);
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            ReDianXiangQingActivity rice = start(ReDianXiangQingActivity.class, new Intent().putExtra("id", "15102"));
            // The page opens on the 10kg spec chosen before, and each round asks for 2 more.
            waitFor("the product", () -> texts(rice.getWindow().getDecorView()).contains("已选  10kg"));
            rice.findViewById(R.id.redianxiangqing_cart).performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            dialog.findViewById(R.id.btn_shop_add).performClick();
            dialog.findViewById(R.id.choice_shop_queding).performClick();
            waitFor("the answer", () -> ShadowToast.showedToast("添加购物车失败") || ShadowToast.showedToast("添加购物车成功"));
        }
        // At least one round must be refused, and the line stays at 2, not capped at 3, so a
        // refused add changes nothing.
        assertTrue(ShadowToast.showedToast("添加购物车失败"));
        assertEquals(2L, line("15102").get("quantity"));

        ReDianXiangQingActivity milk = start(ReDianXiangQingActivity.class, new Intent().putExtra("id", "15201"));
        View page = milk.getWindow().getDecorView();
        // Tiered promotion: 39.9 each for 1–2 items and 45.0 beyond that, with 12 left and a
        // countdown.
        waitFor("the promotion", () -> texts(page).containsAll(Arrays.asList("¥39.9", "¥45.0", "仅剩12件", "距结束还剩:",
                "活动期间购买商品1-2件享受单价39.9元，超过2件按单价45.0元")));

        ReDianXiangQingActivity gift = start(ReDianXiangQingActivity.class, new Intent().putExtra("id", "15701"));
        waitFor("the off-shelf page", () -> gift.findViewById(R.id.rexiaoxiangqing_relative_xiajia).isShown());
    }

    /** The owner's cart line (not a direct buy) of a product, or null. */
    static Map<String, Object> line(String productId) {
        // Member "1" is taken as the owner; only rows with direct explicitly false count, so
        // direct-buy rows are skipped.
        for (Map<String, Object> l : Backend.where("cartItems", "memberId", "1")) {
            if (productId.equals(l.get("productId")) && Boolean.FALSE.equals(l.get("direct"))) {
                return l;
            }
        }
        return null;
    }
}
