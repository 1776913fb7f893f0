/*
 * Tests QRCodeImageAnalyzer with camera frames built from java.lang.reflect.Proxy, since
 * Robolectric has no camera. The listener records the decoded text for each found code and a null
 * for each miss, in call order. The closed flag records whether the analyzer closed a frame.
 */
package com.braledor.sas4manager2.QrService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.camera.core.ImageProxy;

import com.braledor.sas4manager2.Interfaces.QRCodeFoundListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ScannerActivity's analyzer (CameraX gives it the frames; under Robolectric there is no camera, so the test hands it
 * frames as a camera's analysis stream would: a luminance plane, rows padded past the width).
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeImageAnalyzerTest {
    /**
     * One entry per listener call: the code's text, or null for a miss.
     */
    final List<String> found = new ArrayList<>();
    /**
     * An array, so the proxy's lambda can set it.
     */
    final boolean[] closed = {false};
    final QRCodeImageAnalyzer analyzer = new QRCodeImageAnalyzer(new QRCodeFoundListener() {
        public void onQRCodeFound(String qrCode) {
            found.add(qrCode);
        }

        public void qrCodeNotFound() {
            found.add(null);
        }
    });

    /** A 320x240 grey frame (row stride 384), with the QR code of the text in its middle unless text is null. */
    private ImageProxy frame(String text) throws Exception {
        // The 384-byte row stride pads each 320-pixel row with 64 unused bytes, which the analyzer
        // must skip. Every pixel starts as grey 200.
        int width = 320, height = 240, stride = 384;
        byte[] y = new byte[stride * height];
        java.util.Arrays.fill(y, (byte) 200);
        if (text != null) {
            // The 160x160 code sits in the middle: rows start at (240 − 160) / 2 = 40 and columns
            // at (320 − 160) / 2 = 80. Dark modules are 20 and light ones 230, and qr.get takes
            // the column first.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
            for (int r = 0; r < 160; r++)
                for (int c = 0; c < 160; c++) y[(40 + r) * stride + 80 + c] = (byte) (qr.get(c, r) ? 20 : 230);
        }
        // The plane answers stride questions, and every other call (the buffer) gets a new wrap of
        // y that starts at position 0.
        ImageProxy.PlaneProxy plane = (ImageProxy.PlaneProxy) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ImageProxy.PlaneProxy.class}, (p, m, a) -> switch (m.getName()) {
                    case "getRowStride" -> stride;
                    case "getPixelStride" -> 1;
                    default -> ByteBuffer.wrap(y);
                });
        // Methods not listed return null.
        return (ImageProxy) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ImageProxy.class},
                (p, m, a) -> switch (m.getName()) {
                    case "getPlanes" -> new ImageProxy.PlaneProxy[]{plane};
                    case "getWidth" -> width;
                    case "getHeight" -> height;
                    // The assignment's value, true, is what the switch yields for close().
                    case "close" -> closed[0] = true;
                    default -> null;
                });
    }

    @Test
    public void aQrCodeInAFrameIsFoundAndAFrameWithoutOneIsNot() throws Exception {
        analyzer.analyze(frame("1042"));
        analyzer.analyze(frame(null));
        // One frame with a code and one without give exactly one hit and then one miss, in that
        // order.
        assertEquals(java.util.Arrays.asList("1042", null), found);
        // This only proves that at least one frame was closed.
        assertTrue(closed[0]);
    }
}
