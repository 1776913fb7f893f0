// Stand-in for dhaval2404's ImagePicker (not served by any registry here): hands on to the system's
// pick intent for a result (the picked image's uri comes back as the result's data; no crop, no
// compress). Written from the app's calls.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    /** The request code of start()'s activity result. */
    public static final int REQUEST_CODE = 2404;
    /** The result code of a failed pick. */
    public static final int RESULT_ERROR = 64;

    public static final Companion Companion = new Companion();

    public static class Companion {
        public Builder with(Activity activity) {
            return new Builder(activity);
        }
    }

    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop() {
            return this;
        }

        public Builder compress(int maxSizeKb) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public void start() {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_CODE);
        }
    }
}
