// Stand-in for elyeproj's LoaderTextView (not served by any registry here): a TextView whose
// resetLoader() clears it until the next text arrives. Written from the app's calls.
package com.elyeproj.loaderviewlibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LoaderTextView extends AppCompatTextView {

    public LoaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the loading state again: empty until setText. */
    public void resetLoader() {
        setText("");
    }
}
