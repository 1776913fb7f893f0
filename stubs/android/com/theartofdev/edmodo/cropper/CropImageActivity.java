// Stand-in for the edmodo Android-Image-Cropper's CropImageActivity (not served by any registry here, see
// CropImage): no crop window; it gives back the picture it was opened with, whole, as its result's data.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(getIntent().getData() == null ? RESULT_CANCELED : RESULT_OK, new Intent().setData(getIntent().getData()));
        finish();
    }
}
