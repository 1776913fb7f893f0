/*
 * Shows one action card per operation on a manager whose id comes from the "id" intent extra. Each
 * card is hidden when PermissionChecker denies the matching permission. Deposit, withdrawal and
 * edit open another screen and close this one, while delete hands the id to ManagerDeleterService.
 */
package com.braledor.sas4manager2.Activities.ManagersService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.braledor.sas4manager2.Activities.UserService.TransferMoneyActivity;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.ExtraServices.ManagerDeleterService;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.PermissionChecker;

public class ManagerActionsActivity extends BaseActivity {
    /**
     * Stays null until startAction picks a target screen; while it is null, nothing is started.
     */
    Intent intent=null;
    CardView card_edit,card_withdrawal,card_deposit,card_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this,true);
        setContentView(R.layout.activity_manager_actions);
        initComponents();
    }

    private void initComponents(){
        card_edit=findViewById(R.id.card_edit);
        card_withdrawal=findViewById(R.id.card_withdrawal);
        card_deposit=findViewById(R.id.card_deposit);
        card_delete=findViewById(R.id.card_delete);
        // Permissions are applied before listeners are attached; hidden cards still get listeners,
        // but GONE views take no clicks.
        initPermissions();
        initActions();
    }

    private void initPermissions() {
        if(!PermissionChecker.HAS_PERMISSION("prm_managers_update")){
            // GONE also removes the card from the layout, so the remaining cards close up.
            card_edit.setVisibility(View.GONE);
        }
        if(!PermissionChecker.HAS_PERMISSION("prm_managers_withdrawal")){
            card_withdrawal.setVisibility(View.GONE);
        }

        if(!PermissionChecker.HAS_PERMISSION("prm_managers_deposit")){
            card_deposit.setVisibility(View.GONE);
        }

        if(!PermissionChecker.HAS_PERMISSION("prm_managers_delete")){
            card_delete.setVisibility(View.GONE);
        }
    }

    private void initActions() {

        card_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAction("deposit");
            }
        });
        card_withdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAction("withdrawal");
            }
        });
        card_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAction("edit");
            }
        });

        card_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the id unchanged to the deleter; this screen is not finished here.
                ManagerDeleterService.DELETE_MANAGER(getIntent().getStringExtra("id"),
                        ManagerActionsActivity.this);

            }
        });
    }

    private void startAction(String action) {

        switch (action) {
            // Deposit and withdrawal share TransferMoneyActivity and differ only by the "type"
            // extra; "forManager" marks the target as a manager rather than a user.
            case "deposit":
                intent = new Intent(this, TransferMoneyActivity.class);
                intent.putExtra("type", "deposit");
                intent.putExtra("forManager", true);
                break;
            case "withdrawal":
                intent = new Intent(this, TransferMoneyActivity.class);
                intent.putExtra("type", "withdrawal");
                intent.putExtra("forManager", true);
                break;
            case "edit":
                // The edit screen needs no extras beyond the id added below.
                intent = new Intent(this, EditManagerActivity.class);

                break;

        }

        if (intent != null) {
            // Every target receives the same id this screen was opened with, and finish removes
            // this menu from the back stack.
            intent.putExtra("id", getIntent().getStringExtra("id"));
            startActivity(intent);
            finish();
        }
    }
}
