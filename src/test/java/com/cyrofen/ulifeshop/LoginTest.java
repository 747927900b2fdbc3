/*
 * Covers the outcomes of password login through the inherited login helper. A right password
 * starts the main screen and stores the house id, community name and session id in
 * MyApp.sharepreferences; a wrong password or an account without a house shows an error dialog and
 * starts nothing; an empty password gives a toast; and a first login starts the password-change
 * screen instead of the main one.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.example.app.MyApp;
import com.example.zilayout.XiugaiActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Password login: the stand-in checks the password and answers with the member and house. */
public class LoginTest extends AppTest {

    @Test
    public void rightPasswordStoresTheMemberAndOpensTheMainScreen() throws Exception {
        LoginActivity login = login(OWNER, PASSWORD);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", MyApp.sharepreferences.getString("houseId", ""));
        assertEquals("阳光花园", MyApp.sharepreferences.getString("comname", ""));
        // Only the leading "S" is pinned, leaving the rest of the session id free to vary.
        assertTrue(MyApp.sharepreferences.getString("sessionId", "").startsWith("S"));
    }

    @Test
    public void wrongPasswordGivesTheErrorDialog() throws Exception {
        LoginActivity login = login(OWNER, "654321");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("账号或密码输入错误"));
        // A null next activity shows the failed login stayed on the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldGivesItsToast() throws Exception {
        login(OWNER, "");
        assertEquals("账号或密码不能为空", lastToast());
    }

    @Test
    public void firstLoginOpensChangePassword() throws Exception {
        LoginActivity login = login(FIRST, PASSWORD);
        assertEquals(XiugaiActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userWithoutAHouseIsToldToCall() throws Exception {
        LoginActivity login = login(NO_HOUSE, PASSWORD);
        Dialog d = ShadowDialog.getLatestDialog();
        // Here the list is turned into one string first, so the message only has to appear inside
        // some text, unlike the exact-element check in the wrong-password test.
        assertTrue(texts(d.getWindow().getDecorView()).toString().contains("用户数据错误"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
