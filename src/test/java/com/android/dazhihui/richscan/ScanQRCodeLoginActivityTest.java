/*
 * Exercises ScanQRCodeLoginActivity end to end. A QR code drawn into a made-up YUV preview frame
 * is fed to the shadow camera until the screen starts ConfirmLoginScreen with the code's fields,
 * and that screen's login button sends the confirmation to the quote server, which records the
 * uuid. A second test calls handleResult directly to check that an empty msg field still opens the
 * confirmation.
 */
package com.android.dazhihui.richscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.richscan.camera.CameraManager;
import com.android.dazhihui.stub.QuoteServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The QR login scanner: a camera preview frame holding the login code of another device is
 * decoded (ZXing) and opens the login confirmation with the code's uuid, push id and product;
 * its 确认登录 confirms that code with the quote server (2972 / 175).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeLoginActivityTest {

    /** A preview frame (YUV, luminance first) of the camera's size with the QR code of text in its middle. */
    private static byte[] frameOf(String text, int width, int height) throws Exception {
        // The code takes three quarters of the shorter side, e.g. 360 for a 640x480 preview,
        // leaving a white margin around it.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // width*height luminance bytes followed by half as many chroma bytes; 640x480 gives 460800
        // bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Only the luminance plane is painted white; ZXing's YUV luminance sources read only that
        // plane, so the chroma bytes stay zero.
        java.util.Arrays.fill(frame, 0, width * height, (byte) 0xff);
        // Centres the code: with 640x480 and side 360, left is 140 and top is 60.
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Each dark module becomes a black pixel, rows laid out one after another.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void scannedLoginCodeIsConfirmed() throws Exception {
        QuoteServer server = QuoteTestSupport.startQuoteServer();
        QuoteTestSupport.mainScreen();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ScanQRCodeLoginActivity.class).putExtra("lightOn", false);
        org.robolectric.android.controller.ActivityController<ScanQRCodeLoginActivity> scanner =
                Robolectric.buildActivity(ScanQRCodeLoginActivity.class, open).setup();
        ScanQRCodeLoginActivity screen = scanner.get();
        // The preview surface exists: the screen opens the camera and starts decoding its frames.
        screen.surfaceCreated(((SurfaceView) screen.findViewById(R.id.preview_view)).getHolder());
        Camera camera = CameraManager.getInstance().camera;
        assertNotNull(camera);
        // The frame is built at the camera's own preview resolution so its layout matches what the
        // screen decodes.
        Point size = CameraManager.getInstance().configManager.cameraResolution;
        byte[] frame = frameOf("uuid=ab12&push_id=9&product_id=1&msg=web", size.x, size.y);

        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        // The frame is fed again each round, with a pause and a looper idle, until the screen has
        // started an activity or 10 seconds pass.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ConfirmLoginScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("ab12", next.getStringExtra("uuid"));
        assertEquals("9", next.getStringExtra("push_id"));
        assertEquals("1", next.getStringExtra("product_id"));

        // the confirmation comes to the front: the scanner pauses, stopping its decoding
        scanner.pause().stop();
        // Built from the intent the scanner started, so it gets the uuid, push_id and product_id
        // read from the code.
        ConfirmLoginScreen confirm = Robolectric.buildActivity(ConfirmLoginScreen.class, next).setup().get();
        confirm.findViewById(com.android.dazhihui.R.id.btn_login).performClick();
        // The click sends the confirmation; the screen finishes once that is done.
        TradeTestSupport.waitFor(() -> confirm.isFinishing());
        assertTrue(confirm.isFinishing());
        // The quote server keeps each confirmed code under its uuid.
        assertTrue(server.qrLogins().containsKey("ab12"));
        server.stop();
    }

    @Test
    public void aCodeWithAnEmptyMessageOpensTheConfirmation() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ScanQRCodeLoginActivity.class).putExtra("lightOn", false);
        ScanQRCodeLoginActivity screen = Robolectric.buildActivity(ScanQRCodeLoginActivity.class, open).setup().get();
        // Goes straight to handleResult without the camera; the text after the last '=' is empty.
        screen.handleResult("uuid=ab12&push_id=9&product_id=1&msg=");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConfirmLoginScreen.class.getName(), next.getComponent().getClassName());
        // The empty msg is passed on as an empty string rather than dropped.
        assertEquals("", next.getStringExtra("msg"));
    }
}
