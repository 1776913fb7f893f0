// Stand-in for Google Mobile Vision's TextBlock (play-services-vision, see TextRecognizer): one block of recognised
// text. Written from the app's calls.
package com.google.android.gms.vision.text;

public class TextBlock {

    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    /** The block's text, its lines separated by "\n". */
    public String getValue() {
        return value;
    }
}
