/*
 * Displays four user counts received as string extras and turns each count card into a shortcut to
 * a filtered list. The active, expired and expire-soon cards write a status code into the static
 * UsersListActivity.status before opening the users list, so that screen gets its filter from
 * shared state rather than from the intent. The online card opens the online list instead. Every
 * card closes this screen after starting the next one.
 */
package com.braledor.sas4manager2.Activities.Tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.braledor.sas4manager2.Activities.UserService.OnlineListActivity;
import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;

public class UsersCountReportActivity extends BaseActivity {
    CardView card_active;
    CardView card_online;
    CardView card_expired;
    CardView card_expire_soon;
    TextView txt_active;
    TextView txt_expired;
    TextView txt_online;
    TextView txt_expire_soon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, true);
        setContentView(R.layout.activity_users_count_report);

        // init_components must run first, because apply_data writes into the TextView fields that
        // it looks up, and those stay null until then.
        init_components();
        apply_data();
    }

    private void apply_data() {
        // Each extra key matches the count it labels, and the values are shown exactly as given,
        // without parsing.
        txt_active.setText(getIntent().getStringExtra("active"));
        txt_expire_soon.setText(getIntent().getStringExtra("expire_soon"));
        txt_expired.setText(getIntent().getStringExtra("expired"));
        txt_online.setText(getIntent().getStringExtra("online"));
    }

    private void init_components(){
        card_active = findViewById(R.id.card_active);
        card_online = findViewById(R.id.card_online);
        card_expired = findViewById(R.id.card_expired);
        card_expire_soon = findViewById(R.id.card_expire_soon);

        txt_active = findViewById(R.id.txt_active);
        txt_expired = findViewById(R.id.txt_expired);
        txt_online = findViewById(R.id.txt_online);
        txt_expire_soon = findViewById(R.id.txt_expire_soon);
        initActions();
    }

    private void initActions() {
        card_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The codes are positions in ActivityUsersFilter's status spinner, where 1 is
                // active, 2 expired and 4 expire soon, so the list opens with the same filter that
                // screen would select.
                UsersListActivity.status  = "1";
                openActivity();
            }
        });

        card_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UsersCountReportActivity.this, OnlineListActivity.class));
                // finish() removes this screen from the back stack, so pressing back in the opened
                // list does not return to the report.
                finish();
            }
        });

        card_expired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsersListActivity.status  = "2";
                openActivity();
            }
        });

        card_expire_soon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsersListActivity.status  = "4";
                openActivity();
            }
        });
    }

    private void openActivity() {
        startActivity(new Intent(UsersCountReportActivity.this, UsersListActivity.class));
        finish();
    }
}
