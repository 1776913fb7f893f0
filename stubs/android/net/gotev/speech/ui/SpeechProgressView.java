// Stand-in for gotev's Android Speech library (not served by any registry here): the listening indicator, a plain
// view whose colour follows the voice's loudness (the library animates bars).
package net.gotev.speech.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SpeechProgressView extends View {

    private int[] colors = {0xFF000000};

    public SpeechProgressView(Context context) {
        super(context);
    }

    public SpeechProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        setBackgroundColor(colors[0]);
    }

    /** rmsdB as the recogniser reports it (about -2 to 10): louder picks a later colour. */
    public void onRmsChanged(float rmsdB) {
        int i = Math.max(0, Math.min(colors.length - 1, (int) ((rmsdB + 2) / 12 * colors.length)));
        setBackgroundColor(colors[i]);
    }
}
