/*
 * Sends broadcasts with the push SDK's action strings, limited to the app's package, and checks
 * what the receiver registered in the manifest does with them. A card message reaches the open
 * door-code screen, and an opened notification starts the web screen with the link from its
 * extras.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.example.zilayout.ErweimaActivity;
import com.example.zilayout.WebviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Push messages reach the receiver registered in the manifest, which hands them on. */
public class PushTest extends AppTest {

    /**
     * Every push carries exactly two string extras; a test that needs only one passes a filler
     * pair.
     */
    private static void push(String action, String key, String value, String key2, String value2) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(key, value).putExtra(key2, value2));
    }

    @Test
    public void cardMessageReachesTheDoorCode() throws Exception {
        start(ErweimaActivity.class, null);
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.TITLE", "card", "cn.jpush.android.MESSAGE", "1");
        waitFor("the door code's toast", () -> org.robolectric.shadows.ShadowToast.showedToast("开门成功"));
    }

    @Test
    public void openedNotificationOpensItsLink() throws Exception {
        // The link sits in the notificationExtras field of the JSON extra; the second pair is a
        // filler.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA",
                "{\"notificationExtras\":\"http://app.shop.example/notice/1.html\"}", "x", "");
        // The broadcast is handled on the main looper, so the looper is idled before the started
        // intent is read from the application.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://app.shop.example/notice/1.html", opened.getStringExtra("link"));
    }
}
