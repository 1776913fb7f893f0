/*
 * Shows the signed-in manager's first name, balance and logo, and offers logout. onCreate binds
 * the views and asks AuthService.getAuthData to load the account, passing putData as the callback
 * that reads the shared ApiUtils.AUTH_MODEL. Logout calls Storage.LOGOUT, opens LoginActivity and
 * finishes this screen.
 */
package com.braledor.sas4manager2.Activities.MainActivities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.Go;

public class ProfileActivity extends BaseActivity {

    TextView txt_manger_name, txt_balance;
    Button btn_logout;
    ImageView img_bigger_logo, img_logo;

    MatProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_profile);
        initComponents();
        getData();
    }

    private void getData() {
        AuthService.getAuthData(this, this::putData);
    }

    private void initComponents() {
        img_logo = findViewById(R.id.image_logo);
        img_bigger_logo = findViewById(R.id.img_bigger_logo);
        txt_manger_name = findViewById(R.id.txt_manger_name);
        btn_logout = findViewById(R.id.btn_logout);
        txt_balance = findViewById(R.id.txt_balance);

        progressDialog = new MatProgressDialog(this);
        progressDialog.setCancelable(false);

        initActions();
    }

    private void initActions() {

        btn_logout.setOnClickListener(view -> {
            Storage.LOGOUT(this);
            Go.of(this, LoginActivity.class);
            finish();
        });
    }

    /**
     * Must run only after getAuthData has filled AUTH_MODEL. The balance is followed by a space
     * and ApiUtils.BASE_BOUND, and R.drawable.app_logo is passed to GET_LOGO as the default.
     */
    private void putData() {
        txt_manger_name.setText(String.valueOf(ApiUtils.AUTH_MODEL.getClient().getFirstname()));
        txt_balance.setText(ApiUtils.AUTH_MODEL.getClient().getBalance() + " " + ApiUtils.BASE_BOUND);

        img_logo.setImageBitmap(Storage.GET_LOGO(this, R.drawable.app_logo));
        img_bigger_logo.setImageBitmap(Storage.GET_LOGO(this, R.drawable.app_logo));
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity before the default back handling closes this screen.
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }
}
