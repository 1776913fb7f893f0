/*
 * Sends a message written by the manager as a notification through NotificationSender, either to
 * the id passed in the "id" intent extra or to "all" when no id is given.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.ExtraServices.NotificationSender;
import com.braledor.sas4manager2.R;

public class MessageActivity extends BaseActivity {
    Button btn_send;
    EditText txt_message;
    /**
     * Recipient id; it stays "all" unless the starting intent carries an "id" string extra.
     */
    String ID = "all";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message2);
        txt_message = findViewById(R.id.txt_message);
        btn_send = findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        if (getIntent().getStringExtra("id") != null) {
            ID = getIntent().getStringExtra("id");
        }
    }

    private void send() {
        NotificationSender sender = new NotificationSender();
        // The English and Arabic titles are fixed text, and the typed text is used unchanged as
        // the message for both languages. The field is cleared after sendNotification returns, and
        // empty text is sent as is.
        sender.setTitle_en("Message From Manager");
        sender.setTitle_ar("رسالة من المدير");
        sender.setMessage_en(txt_message.getText().toString());
        sender.setMessage_ar(txt_message.getText().toString());
        sender.sendNotification(ID, MessageActivity.this);
        txt_message.setText("");
    }
}
