/*
 * Shows one activation passed in as Intent string extras, lets the user share the whole screen as
 * an image and, with the matching permissions, opens the linked user or manager screen. onCreate
 * inflates the layout, then initComponents binds the views, attaches the listeners and fills the
 * texts from the launching Intent.
 */
package com.braledor.sas4manager2.Activities.LOG;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.braledor.sas4manager2.Activities.ManagersService.ManagerActivity;
import com.braledor.sas4manager2.Activities.UserService.UserActivity;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.ExtraServices.BitmapServices;
import com.braledor.sas4manager2.ExtraServices.ShareService;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.PermissionChecker;

public class ActivationDataActivity extends BaseActivity {
    TextView txt_manager_username, txt_user_username, txt_date, txt_manager_name,
            txt_user_name, txt_profile, txt_price, txt_old_exp, txt_new_exp;
    Button btn_share;
    ConstraintLayout root_layout;
    /**
     * Both ids are set from extras in putSharedDate. An absent extra becomes the text "null",
     * because String.valueOf of a null reference returns "null", and that text is then sent as the
     * "id" extra.
     */
    String user_id, manager_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_data);
        initComponents();
    }

    private void initComponents() {
        txt_profile=findViewById(R.id.txt_profile);
        txt_price=findViewById(R.id.txt_price);
        txt_old_exp=findViewById(R.id.txt_old_exp);
        txt_new_exp=findViewById(R.id.txt_new_exp);
        txt_manager_username=findViewById(R.id.txt_manager_username);
        txt_manager_name=findViewById(R.id.txt_manager_name);
        txt_user_username=findViewById(R.id.txt_user_username);
        txt_date=findViewById(R.id.txt_date);
        txt_user_name=findViewById(R.id.txt_user_name);
        btn_share=findViewById(R.id.btn_share);
        root_layout=findViewById(R.id.root_layout);
        // Listeners are attached before the ids are filled. This order is harmless because the
        // click lambdas read user_id and manager_id only when tapped, after putSharedDate has run.
        initActions();
        putSharedDate(getIntent());
    }

    private void putSharedDate(Intent intent) {
        txt_profile.setText(String.valueOf(intent.getStringExtra("profile")));
        txt_price.setText(String.valueOf(intent.getStringExtra("price")));
        // This is the only extra set without String.valueOf. A missing old_exp therefore leaves
        // the field empty, while the others would show "null".
        txt_old_exp.setText(intent.getStringExtra("old_exp"));
        txt_new_exp.setText(String.valueOf(intent.getStringExtra("new_exp")));
        txt_date.setText(String.valueOf(intent.getStringExtra("date")));
        txt_manager_username.setText(String.valueOf(intent.getStringExtra("manager_username")));
        txt_manager_name.setText(String.valueOf(intent.getStringExtra("manager_name")));
        txt_user_username.setText(String.valueOf(intent.getStringExtra("user_username")));
        txt_user_name.setText(String.valueOf(intent.getStringExtra("user_name")));
        manager_id=String.valueOf(intent.getStringExtra("manager_id"));
        user_id=String.valueOf(intent.getStringExtra("user_id"));
    }

    private void initActions() {
        btn_share.setOnClickListener(v->{
            // The capture size is read from root_layout's height and width when the button is
            // tapped. By then the layout has been measured, so the sizes match what is on screen.
            ShareService.shareImage(this,
                    BitmapServices.getBitmapFromView(root_layout,root_layout.getHeight(),
                            root_layout.getWidth()));
        });
        // Each permission is checked only once, here. Without it no listener is attached and
        // tapping the text does nothing. A permission granted later has no effect until the
        // activity is created again.
        if (PermissionChecker.HAS_PERMISSION("prm_users_index")) {
            txt_user_username.setOnClickListener(v->{
                startActivity(new Intent(this, UserActivity.class).putExtra("id",String.valueOf(user_id)));
            });
        }
        if (PermissionChecker.HAS_PERMISSION("prm_managers_index")) {
            txt_manager_name.setOnClickListener(v->{
                startActivity(new Intent(this, ManagerActivity.class).putExtra("id",String.valueOf(manager_id)));
            });
        }

    }
}
