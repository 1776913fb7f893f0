// Stand-in for Google Mobile Vision's TextRecognizer (play-services-vision): the real one runs an on-device model
// from Google Play services, which does not run on the JVM (under Robolectric it is never operational), and no
// recogniser that does is served here. This one reads no pixels: it answers the text last put with
// TextRecognizer.putTextOnPictures(text), i.e. what a person would read on the pictures handed to it, as one
// TextBlock per paragraph (paragraphs separated by a blank line); nothing put: no text. Written from the app's calls.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class TextRecognizer {

    private static volatile String textOnPictures = "";

    /** What the pictures show from now on, as the recogniser would read it (null: no text). */
    public static void putTextOnPictures(String text) {
        textOnPictures = text == null ? "" : text;
    }

    private TextRecognizer() {
    }

    /** Always: the stand-in needs no model. */
    public boolean isOperational() {
        return true;
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        if (frame.getBitmap() == null) return blocks;
        for (String paragraph : textOnPictures.split("\\n\\s*\\n")) {
            if (!paragraph.isBlank()) blocks.append(blocks.size(), new TextBlock(paragraph.strip()));
        }
        return blocks;
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
