/*
 * Feeds the capture screen one made-up camera frame that holds a QR code, then checks that the
 * decoded text comes back as the activity's result.
 */
package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.SurfaceView;

import com.example.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The scanner decodes a code in the camera's preview frames and hands back its text. */
public class ScanTest extends AppTest {

    @Test
    public void aQrCodeInThePreviewComesBackAsTheResult() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scan = start(CaptureActivity.class, null);
        // Robolectric creates no surface on its own, so the surface callback is called by hand
        // with the preview's holder before any frame is fed.
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.capture_preview)).getHolder());
        int w = 640, h = 480;
        // A 640×480 frame in the camera preview's default NV21 layout has 307200 luminance bytes
        // followed by half as many chroma bytes, 460800 in all. Filling it with 255 makes it read
        // as white.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        BitMatrix qr = new QRCodeWriter().encode("HC101", BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (qr.get(x, y)) {
                    // Only the luminance plane is drawn on. The offsets centre the 300-pixel code:
                    // (480−300)/2 = 90 and (640−300)/2 = 170.
                    frame[(y + 90) * w + x + 170] = 0;
                }
            }
        }
        scan.onPreviewFrame(frame, null);
        waitFor("the result", scan::isFinishing);
        assertEquals(2, shadowOf(scan).getResultCode());
        assertEquals("HC101", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }
}
