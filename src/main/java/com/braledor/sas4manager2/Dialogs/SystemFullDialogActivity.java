package com.braledor.sas4manager2.Dialogs;

import android.os.Bundle;
import android.widget.TextView;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;

/**
 * The server's licence is (nearly) full: 5 users or fewer can still be added, or none
 * (the advanced dashboard opens it); shown once a run.
 */
public class SystemFullDialogActivity extends BaseActivity {

    public static boolean LICENCE_LIMIT_USERS_SHOWED = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, true);
        setContentView(R.layout.dialog_notice);
        LICENCE_LIMIT_USERS_SHOWED = true;
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.system_full);
        TextView message = findViewById(R.id.txt_message);
        double usersLeft = getIntent().getDoubleExtra("users_left", 0);
        message.setText(getIntent().getBooleanExtra("broke_limit", false) ? getString(R.string.licence_users_limit_reached)
                : getString(R.string.licence_users_left, (long) usersLeft));
        findViewById(R.id.btn_ok).setOnClickListener(v -> finish());
    }
}
