/*
 * Shows one log entry that the list screen passes as string extras, and lets the user share a
 * plain-text summary of it. initComponents binds the views, wires the share button and then fills
 * the texts from the launching intent. The share text is read back from those views, so it matches
 * what is displayed.
 */
package com.braledor.sas4manager2.Activities.LOG;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;

public class SystemLogDataActivity extends BaseActivity {

    TextView txt_event, txt_data, txt_ip, txt_username, txt_first_name, txt_last_name, txt_manager_id, txt_date;
    Button btn_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_system_log_data);
        initComponents();
    }

    private void initComponents() {
        txt_event = findViewById(R.id.txt_event);
        txt_data = findViewById(R.id.txt_data);
        txt_ip = findViewById(R.id.txt_ip);
        txt_username = findViewById(R.id.txt_username);
        txt_first_name = findViewById(R.id.txt_first_name);
        txt_last_name = findViewById(R.id.txt_last_name);
        txt_manager_id = findViewById(R.id.txt_manager_id);
        txt_date = findViewById(R.id.txt_date);
        btn_share = findViewById(R.id.btn_share);
        initActions();
        putSharedDate(getIntent());
    }

    /**
     * The keys match the extras put by SystemLogActivity.showLogDetails. String.valueOf shows a
     * missing extra as "null", while ip is set directly, so a missing ip leaves the field empty.
     */
    private void putSharedDate(Intent intent) {
        txt_event.setText(String.valueOf(intent.getStringExtra("event")));
        txt_data.setText(String.valueOf(intent.getStringExtra("data")));
        txt_ip.setText(intent.getStringExtra("ip"));
        txt_username.setText(String.valueOf(intent.getStringExtra("username")));
        txt_first_name.setText(String.valueOf(intent.getStringExtra("firstname")));
        txt_last_name.setText(String.valueOf(intent.getStringExtra("lastname")));
        txt_manager_id.setText(String.valueOf(intent.getStringExtra("manager_id")));
        txt_date.setText(String.valueOf(intent.getStringExtra("date")));
    }

    private void initActions() {
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message uses the event, the details, the creator's first and last name, and
                // the date, one per line. The ip, username and manager id are left out.
                String msg = getString(R.string.event) + " : " + txt_event.getText().toString() + "\n";
                msg += getString(R.string.details) + " : " + txt_data.getText().toString() + "\n";
                msg += getString(R.string.created_by) + " : " + txt_first_name.getText().toString() + " " + txt_last_name.getText().toString() + "\n";
                msg += getString(R.string.date) + " : " + txt_date.getText().toString();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                // The system chooser opens with no title, and the user picks the app that receives
                // the text.
                startActivity(Intent.createChooser(sendIntent, null));
            }
        });
    }
}
