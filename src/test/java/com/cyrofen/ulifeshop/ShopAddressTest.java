/*
 * Exercises the receiver screens from three places: checkout's receiver bar, the settings page,
 * and a checkout whose member has no receiver. Each test moves on by following the activity that a
 * click started. When that screen finishes, handBack gives its result to the caller, because
 * Robolectric does not deliver results by itself. The region, save and rows helpers wrap three
 * steps: picking in the form's region dialog, clicking save and waiting for its toast, and waiting
 * for the list to settle. ShopCheckoutTest also uses handBack.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Util.DialogManager;
import com.example.zilayout.AddressActivity;
import com.example.zilayout.NewAddressActivity;
import com.example.zilayout.QueRenDingDanActivity;
import com.example.zilayout.SetUpActivity;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Receivers: the list that checkout picks from, the form with its region dialog, edit and delete. */
public class ShopAddressTest extends AppTest {

    @Test
    public void theListPicksTheCheckoutReceiver() throws Exception {
        login(OWNER, PASSWORD);
        QueRenDingDanActivity checkout = start(QueRenDingDanActivity.class, new Intent().putExtra("ids", "15901")
                .putExtra("pid", "15101").putExtra("supplierId", "1501"));
        View page = checkout.getWindow().getDecorView();
        // Checkout loads its receiver after it opens, so the test waits for the receiver to show
        // before opening the address list from the bar.
        waitFor("the receiver", () -> texts(page).contains("浙江省杭州市西湖区"));
        checkout.findViewById(R.id.querendingdan_relative_dizhi_moren).performClick();
        AddressActivity book = (AddressActivity) follow(checkout);
        ListView rows = rows(book, 2);
        assertTrue(texts(rows).containsAll(Arrays.asList("张伟", "13800000001", "浙江省杭州市西湖区 文三路阳光花园1号楼2单元301",
                "江苏省南京市玄武区 中山路18号")));
        // Of the two stored receivers, only the first carries the default marker.
        assertEquals(Arrays.asList(true, false), Arrays.asList(rows.getChildAt(0).findViewById(R.id.receipt_item_relative_moren).isShown(),
                rows.getChildAt(1).findViewById(R.id.receipt_item_relative_moren).isShown()));
        // Picks the second row; its position and its id are both 1.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // The address book finishes after the pick. Its result must be fed to checkout by hand
        // before the bar shows the picked receiver.
        handBack(book, checkout);
        waitFor("the picked receiver", () -> texts(page).contains("江苏省南京市玄武区 中山路18号"));
        // With the Nanjing receiver picked, choosing the shop's own delivery for the first shop is
        // refused with a toast.
        ShopCheckoutTest.shops(checkout);
        ShopCheckoutTest.deliver(checkout, 0, R.id.rl_peisongfangshi_item_two);
        waitFor("the refusal", () -> ShadowToast.showedToast("该地址不支持配送，请更换配送方式"));
    }

    @Test
    public void formSavesEditsAndDeletesWithRegions() throws Exception {
        MainActivity main = loginToMain();
        main.findViewById(R.id.radiogroup_geren_button).performClick();
        main.findViewById(R.id.geren_myshezhi).performClick();
        SetUpActivity setUp = (SetUpActivity) follow(main);
        // Clears leftover starts from the main screen, so the peek below sees only the start
        // caused by the address entry.
        shadowOf(setUp).clearNextStartedActivities();
        setUp.findViewById(R.id.setup_address).performClick();
        // The address book is started for a result. The test waits for that start so that follow
        // can pick it up and the book can later hand a result back.
        waitFor("the address book", () -> shadowOf(setUp).peekNextStartedActivityForResult() != null);
        AddressActivity book = (AddressActivity) follow(setUp);
        ListView rows = rows(book, 2);

        book.findViewById(R.id.address_dizhi_add).performClick();
        NewAddressActivity form = (NewAddressActivity) follow(book);
        ((EditText) form.findViewById(R.id.newaddress_relative1_edit)).setText("李娜");
        ((EditText) form.findViewById(R.id.newaddress_relative2_edit)).setText("13900000004");
        region(form, "江苏省", "南京市", "玄武区");
        ((EditText) form.findViewById(R.id.newaddress_relative3_edit)).setText("珠江路1号");
        form.findViewById(R.id.newaddress_relative4_btn).performClick();
        // Saving adds the receiver. The list must then reach three laid-out rows before row 2 is
        // read.
        save(form, "添加成功", book);
        rows(book, 3);
        assertTrue(texts(rows.getChildAt(2)).containsAll(Arrays.asList("李娜", "江苏省南京市玄武区 珠江路1号")));
        // The new receiver carries the default marker, and the first row has lost it.
        assertTrue(rows.getChildAt(2).findViewById(R.id.receipt_item_relative_moren).isShown());
        assertFalse(rows.getChildAt(0).findViewById(R.id.receipt_item_relative_moren).isShown());

        rows.getChildAt(0).findViewById(R.id.receipt_item_relative_edit).performClick();
        NewAddressActivity edit = (NewAddressActivity) follow(book);
        // The edit form fills in the stored receiver after it opens, so the test waits for the
        // region text before checking the street.
        waitFor("the receiver", () -> "浙江省杭州市西湖区".equals(((TextView) edit.findViewById(R.id.newaddress_relative3_diqu)).getText().toString()));
        assertEquals("文三路阳光花园1号楼2单元301", ((EditText) edit.findViewById(R.id.newaddress_relative3_edit)).getText().toString());
        // Only a district name is given, so one pick is expected to close the dialog while the
        // province and city already on the receiver stay.
        region(edit, "上城区");
        ((EditText) edit.findViewById(R.id.newaddress_relative3_edit)).setText("解放路8号");
        save(edit, "修改成功", book);
        waitFor("the edited row", () -> texts(rows).contains("浙江省杭州市上城区 解放路8号"));

        // The row's image opens the same form as its edit button; here it is used to reach the
        // delete button.
        rows.getChildAt(1).findViewById(R.id.receipt_item_relative_editimage).performClick();
        NewAddressActivity gone = (NewAddressActivity) follow(book);
        waitFor("the receiver", () -> "中山路18号".equals(((EditText) gone.findViewById(R.id.newaddress_relative3_edit)).getText().toString()));
        gone.findViewById(R.id.newaddress_delete).performClick();
        waitFor("the delete", () -> ShadowToast.showedToast("删除成功"));
        // Deleting finishes the form. Once its result is handed back, the list drops to two rows.
        handBack(gone, book);
        rows(book, 2);
        assertFalse(texts(rows).contains("江苏省南京市玄武区 中山路18号"));
    }

    @Test
    public void checkoutWithoutAReceiverAddsOne() throws Exception {
        login("13800000004", PASSWORD);
        // This member has no receiver. The test seeds a cart line flagged direct for member 4 and
        // opens checkout with empty ids; later the test expects that product's name on the page.
        Backend.table("cartItems").add(Backend.map("id", "15904", "memberId", "4", "productId", "15301", "quantity", 1L, "direct", true));
        QueRenDingDanActivity checkout = start(QueRenDingDanActivity.class, new Intent().putExtra("ids", "")
                .putExtra("pid", "15301").putExtra("supplierId", "1502"));
        View add = checkout.findViewById(R.id.querendingdan_relative_dizhi_add);
        waitFor("the add bar", add::isShown);
        add.performClick();
        NewAddressActivity form = (NewAddressActivity) follow(checkout);
        // Each save click is refused for the first missing or wrong field, in this order: name,
        // phone, region, street. 1380000000 has ten digits and is refused; the eleven-digit
        // 13800000004 passes.
        form.findViewById(R.id.newaddress_button).performClick();
        assertEquals("请输入收件人姓名", lastToast());
        ((EditText) form.findViewById(R.id.newaddress_relative1_edit)).setText("李娜");
        ((EditText) form.findViewById(R.id.newaddress_relative2_edit)).setText("1380000000");
        form.findViewById(R.id.newaddress_button).performClick();
        assertEquals("请输入正确的手机号", lastToast());
        ((EditText) form.findViewById(R.id.newaddress_relative2_edit)).setText("13800000004");
        form.findViewById(R.id.newaddress_button).performClick();
        assertEquals("请选择所在地区", lastToast());
        region(form, "浙江省", "宁波市", "海曙区");
        form.findViewById(R.id.newaddress_button).performClick();
        assertEquals("请输入详细地址", lastToast());
        ((EditText) form.findViewById(R.id.newaddress_relative3_edit)).setText("中山西路2号");
        save(form, "添加成功", checkout);
        waitFor("the new receiver", () -> checkout.findViewById(R.id.querendingdan_relative_dizhi_moren).isShown()
                && texts(checkout.getWindow().getDecorView()).containsAll(Arrays.asList("李娜", "浙江省宁波市海曙区", "赣南脐橙 [5斤装]")));
        // Once a receiver exists, the add bar is hidden and the receiver bar shows instead.
        assertFalse(add.isShown());
    }

    /** Picks a region level by level in the form's region dialog, until it closes. */
    static void region(NewAddressActivity form, String... names) throws Exception {
        // Opens the region dialog. DialogManager.dialog holds it through every level of the pick.
        form.findViewById(R.id.newaddress_relative3).performClick();
        for (String name : names) {
            // Each level's list loads after the previous pick, so before clicking, the test waits
            // for the dialog to be showing with the name in its list.
            waitFor(name, () -> DialogManager.dialog != null && DialogManager.dialog.isShowing()
                    && texts(DialogManager.dialog.findViewById(R.id.address_dialog_listview)).contains(name));
            ListView choices = DialogManager.dialog.findViewById(R.id.address_dialog_listview);
            // The name's place among the list's texts is used as both its row position and its id.
            int at = texts(choices).indexOf(name);
            choices.performItemClick(choices.getChildAt(at), at, at);
        }
        // Waits for the dialog to close after the last pick, so the caller's next click lands on
        // the form.
        waitFor("the dialog to close", () -> !DialogManager.dialog.isShowing());
    }

    /**
     * Clicks save, waits for the given success toast, then hands the form's result to the caller;
     * handBack asserts that the form has finished.
     */
    static void save(NewAddressActivity form, String done, Activity caller) throws Exception {
        form.findViewById(R.id.newaddress_button).performClick();
        waitFor(done, () -> ShadowToast.showedToast(done));
        handBack(form, caller);
    }

    /** Hands the result a finished screen set to the screen that started it. */
    static void handBack(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // Robolectric finds the request code by matching the started intent, so the finished
        // screen's own intent is passed as the request.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static ListView rows(AddressActivity book, int count) throws Exception {
        ListView rows = book.findViewById(R.id.address_listview);
        // Checks both the adapter count and the number of laid-out children, so getChildAt returns
        // a view for every row.
        waitFor("the receivers", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == count && rows.getChildCount() == count);
        return rows;
    }
}
