/*
 * Robolectric tests of AppDownloadActivity. After login, the screen must show a 240-pixel-wide QR
 * bitmap and set its static appid from the first row of the wechatApps table. Each share choice
 * must leave its own visible trace: a toast, a saved file, or a log entry. open() and share() hold
 * the shared steps.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.example.zilayout.AppDownloadActivity;

import backend.Backend;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The app download screen: the stand-in's QR of the download link, shared and saved. */
public class AccountAppDownloadTest extends AppTest {

    @Test
    public void showsTheDownloadQrAndRegistersWithWeChat() throws Exception {
        AppDownloadActivity download = open();
        Bitmap qr = ((BitmapDrawable) ((ImageView) download.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(240, qr.getWidth());
        assertEquals(Backend.table("wechatApps").get(0).get("appId"), AppDownloadActivity.appid);
    }

    @Test
    public void shareAndSaveGoThroughTheStandIns() throws Exception {
        AppDownloadActivity download = open();
        // Save must leave one file here; the xaizai_qq choice must show its not-installed toast
        // and leave one file in a second directory. The xaizai_weixin choice is checked through a
        // WXAPI log entry.
        File saved = new File(Environment.getExternalStorageDirectory(), "YoujiaYezhu");
        share(download, R.id.xaizai_baocun);
        assertEquals("图片保存成功", lastToast());
        assertEquals(1, saved.list().length);
        share(download, R.id.xaizai_qq);
        assertEquals("您还没有安装QQ客户端，请先安装QQ客户端", lastToast());
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "YouJiaZhuShou").list().length);
        share(download, R.id.xaizai_weixin);
        assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.startsWith("sendReq(Req)")));
    }

    private static AppDownloadActivity open() throws Exception {
        loginToMain();
        // appid is static and could still hold a value from an earlier test, so it is cleared to
        // make the wait below depend on this launch.
        AppDownloadActivity.appid = null;
        AppDownloadActivity download = start(AppDownloadActivity.class, null);
        ImageView qr = download.findViewById(R.id.imageView);
        waitFor("the QR", () -> {
            Drawable d = qr.getDrawable();
            return d instanceof BitmapDrawable && AppDownloadActivity.appid != null;
        });
        return download;
    }

    private static void share(AppDownloadActivity download, int choice) {
        download.findViewById(R.id.appdownload_share).performClick();
        // The share button opens a dialog, and the choice is clicked inside the latest dialog that
        // Robolectric recorded.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }
}
