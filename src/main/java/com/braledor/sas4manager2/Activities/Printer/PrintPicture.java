package com.braledor.sas4manager2.Activities.Printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/** Pictures as ESC/POS raster images (GS v 0), for the card printer. */
public class PrintPicture {

    /**
     * The picture scaled to width dots (rounded down to a multiple of 8, height kept in proportion), each dot black
     * where the pixel is darker than mid-grey (transparent counts as white); mode: GS v 0's m (0 normal size).
     */
    public static byte[] POS_PrintBMP(Bitmap bitmap, int width, int mode) {
        width = width / 8 * 8;
        int height = Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int bytesPerRow = width / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1D, 0x76, 0x30, (byte) mode, (byte) (bytesPerRow & 0xFF), (byte) (bytesPerRow >> 8),
                (byte) (height & 0xFF), (byte) (height >> 8)}, 0, 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x += 8) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int pixel = scaled.getPixel(x + bit, y);
                    int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    if (Color.alpha(pixel) > 127 && luminance < 128) b |= 0x80 >> bit;
                }
                out.write(b);
            }
        }
        return out.toByteArray();
    }
}
