// Stand-in for Google Mobile Vision's Frame (play-services-vision; its recogniser does not run on the JVM, see
// text/TextRecognizer): a picture handed to a detector. Written from the app's calls.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
