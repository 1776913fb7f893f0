/*
 * CameraX passes each frame to analyze, which copies the frame's Y plane, wraps it as a ZXing
 * luminance source, binarizes it and runs QRCodeReader. A decoded code goes to
 * listener.onQRCodeFound with its text, and a frame with no readable code goes to qrCodeNotFound.
 * The frame is closed in both cases so CameraX can deliver the next one.
 */
package com.braledor.sas4manager2.QrService;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.braledor.sas4manager2.Interfaces.QRCodeFoundListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;

/** Looks for a QR code in each camera frame (its luminance plane) with ZXing and tells the listener what it found. */
public class QRCodeImageAnalyzer implements ImageAnalysis.Analyzer {

    private final QRCodeFoundListener listener;

    public QRCodeImageAnalyzer(QRCodeFoundListener listener) {
        this.listener = listener;
    }

    @Override
    public void analyze(@NonNull ImageProxy image) {
        try {
            ImageProxy.PlaneProxy luminance = image.getPlanes()[0];
            ByteBuffer buffer = luminance.getBuffer();
            // The plane's buffer is copied into an array because PlanarYUVLuminanceSource reads
            // from a byte array; buffer.remaining() sizes the array to the bytes left.
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            int rowStride = luminance.getRowStride();
            // rowStride serves as the data width because rows can carry padding past the image
            // width, and data.length / rowStride gives the row count. For example, a 640-byte
            // stride over 307200 bytes gives 480 rows. The crop at 0, 0, width, height then leaves
            // the padding out.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, rowStride, data.length / rowStride,
                    0, 0, image.getWidth(), image.getHeight(), false);
            listener.onQRCodeFound(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (NotFoundException | ChecksumException | FormatException e) {
            // Only the three ZXing decode failures are caught, and each means no code was read
            // from this frame.
            listener.qrCodeNotFound();
        } finally {
            // The ImageProxy must be closed, because CameraX delivers no further frames until it
            // is.
            image.close();
        }
    }
}
