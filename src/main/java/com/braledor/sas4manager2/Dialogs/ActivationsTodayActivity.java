/*
 * Shows a one-button notice with today's activation count, taken from the "activations" intent
 * extra, and marks itself as shown in a static flag.
 */
package com.braledor.sas4manager2.Dialogs;

import android.os.Bundle;
import android.widget.TextView;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;

/**
 * How many activations were made today (the advanced dashboard opens it when there were some); shown once a run.
 */
public class ActivationsTodayActivity extends BaseActivity {

    /**
     * Static and never reset here, so once set it stays true until the app's process ends.
     */
    public static boolean ACTIVATIONS_TODAY_SHOWED = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, true);
        setContentView(R.layout.dialog_notice);
        ACTIVATIONS_TODAY_SHOWED = true;
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.activations_today);
        TextView message = findViewById(R.id.txt_message);
        // The extra must be put as a long. When it is missing or of another type, getLongExtra
        // gives 0.
        message.setText(getString(R.string.activations_made_today, getIntent().getLongExtra("activations", 0)));
        findViewById(R.id.btn_ok).setOnClickListener(v -> finish());
    }
}
