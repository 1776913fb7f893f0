package com.braledor.sas4manager2.Dialogs;

import android.os.Bundle;
import android.widget.TextView;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;

/**
 * The server's licence is about to end (MainActivity opens it
 * for an admin when 5 days or fewer are left); shown once a run.
 */
public class LicenceExpirationWarningActivity extends BaseActivity {

    public static boolean SHOWED_BEFORE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, true);
        setContentView(R.layout.dialog_notice);
        SHOWED_BEFORE = true;
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.licence_expiration_warning);
        TextView message = findViewById(R.id.txt_message);
        long days = getIntent().getLongExtra("days", 0);
        message.setText(days <= 0 ? getString(R.string.licence_has_expired) : getString(R.string.licence_ends_in_days, days));
        findViewById(R.id.btn_ok).setOnClickListener(v -> finish());
    }
}
