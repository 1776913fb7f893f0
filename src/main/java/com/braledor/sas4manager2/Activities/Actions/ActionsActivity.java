/*
 * Shows a grid of action cards for one user and sends the manager to the screen that carries out
 * the chosen action. onCreate inflates the layout and calls initComponents. initComponents binds
 * the cards, then runs initPermissions to hide cards the account may not use, then initActions to
 * wire the clicks; both of these need the cards already bound. Most clicks go through startAction,
 * which builds an Intent for the target screen, copies the needed extras from this activity's own
 * launching Intent, then closes this screen. The delete card opens no screen; it hands the user id
 * to UserDeleterService.DELETE_USER.
 */
package com.braledor.sas4manager2.Activities.Actions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.braledor.sas4manager2.Activities.InboxActivities.SendMessageActivity;
import com.braledor.sas4manager2.Activities.UserService.ActivateActivity;
import com.braledor.sas4manager2.Activities.UserService.AddAddonActivity;
import com.braledor.sas4manager2.Activities.UserService.AddRemoveTrafficActivity;
import com.braledor.sas4manager2.Activities.UserService.ChangeMacActivity;
import com.braledor.sas4manager2.Activities.UserService.ChangeServiceActivity;
import com.braledor.sas4manager2.Activities.UserService.EditUserActivity;
import com.braledor.sas4manager2.Activities.UserService.ExtendActivity;
import com.braledor.sas4manager2.Activities.UserService.PayDebtActivity;
import com.braledor.sas4manager2.Activities.UserService.RefundActivity;
import com.braledor.sas4manager2.Activities.UserService.TransferMoneyActivity;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.ExtraServices.UserDeleterService;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.PermissionChecker;

public class ActionsActivity extends BaseActivity {
    CardView card_activate;
    CardView card_change_service;
    CardView card_edit;
    CardView card_extend;
    CardView card_withdrawal;
    CardView card_deposit;
    CardView card_end_package;
    CardView card_delete;
    CardView card_send_message;
    CardView card_pay_debt;
    CardView card_buy_addons;
    CardView card_traffic;
    CardView card_change_mac;

    /**
     * Target built by startAction. It stays null until a recognised action key is passed, and the
     * null check at the end of startAction relies on that.
     */
    Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.CHECK_FLOATING(this, true);

        setContentView(R.layout.activity_actions);

        // Binding, permission filtering and click wiring all happen after setContentView, because
        // findViewById only finds the cards once the layout is inflated.
        initComponents();
    }

    private void initComponents() {
        card_activate = findViewById(R.id.card_activate);
        card_change_service = findViewById(R.id.card_change_service);
        card_edit = findViewById(R.id.card_edit);
        card_extend = findViewById(R.id.card_extend);
        card_withdrawal = findViewById(R.id.card_withdrawal);
        card_deposit = findViewById(R.id.card_deposit);
        card_end_package = findViewById(R.id.card_end_package);
        card_delete = findViewById(R.id.card_delete);
        card_send_message = findViewById(R.id.card_send_message);
        card_traffic = findViewById(R.id.card_traffic);
        card_pay_debt = findViewById(R.id.card_pay_debt);
        card_buy_addons = findViewById(R.id.card_buy_addons);
        card_change_mac = findViewById(R.id.card_change_mac);
        // Permissions are applied before the listeners are attached. A card set to GONE keeps its
        // listener but cannot be tapped, since it is not shown.
        initPermissions();
        initActions();

    }

    private void initPermissions() {
        // Each check hides one card when the signed-in account lacks the named permission string.
        // GONE also removes the card's space, so the remaining cards close up in the layout.
        if (!PermissionChecker.HAS_PERMISSION("prm_users_activate"))
            card_activate.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_change_profile"))
            card_change_service.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_update"))
            card_edit.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_extend"))
            card_extend.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_withdrawal"))
            card_withdrawal.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_deposit"))
            card_deposit.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_delete_active"))
            card_end_package.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_tools_announcements"))
            card_send_message.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_delete"))
            card_delete.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_add_traffic"))
            card_traffic.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_addon"))
            card_buy_addons.setVisibility(View.GONE);
         // The change-MAC card goes to a two-argument overload of HAS_PERMISSION together with its
         // permission string, instead of the if/GONE pattern used above.
         PermissionChecker.HAS_PERMISSION("prm_users_mac_lock", card_change_mac);
    }


    private void initActions() {
        // Every navigating card routes its tap through startAction with a fixed key. The
        // end-package card uses the key "refund", which opens RefundActivity.
        card_activate.setOnClickListener(view -> startAction("activate"));
        card_change_service.setOnClickListener(view -> startAction("change_service"));
        card_extend.setOnClickListener(view -> startAction("extend"));
        card_deposit.setOnClickListener(view -> startAction("deposit"));
        card_withdrawal.setOnClickListener(view -> startAction("withdrawal"));
        card_edit.setOnClickListener(view -> startAction("edit"));
        card_end_package.setOnClickListener(view -> startAction("refund"));
        card_send_message.setOnClickListener(view -> startAction("send_message"));
        card_traffic.setOnClickListener(view -> startAction("traffic"));
        card_pay_debt.setOnClickListener(view -> startAction("pay_debt"));
        card_buy_addons.setOnClickListener(view -> startAction("buy_addon"));
        card_change_mac.setOnClickListener(view -> startAction("change_mac"));

        // The end-package card is hidden unless the launching Intent carried active=true. A
        // missing extra defaults to false, so the card is hidden then too. This runs after the
        // permission checks, so the card shows only when both allow it.
        if (!getIntent().getBooleanExtra("active", false))
            card_end_package.setVisibility(View.GONE);

        // Delete reads the user id from the launching Intent at tap time and bypasses startAction,
        // so this screen is not finished here.
        card_delete.setOnClickListener(view -> UserDeleterService.DELETE_USER(getIntent().getStringExtra("id"), this));

    }


    /**
     * Maps an action key to its target activity and the extras it needs, then launches it. Extras
     * are read back from this activity's own Intent. String.valueOf turns a missing user_name or
     * user_balance into the text "null" rather than a null extra. For example, "deposit" opens
     * TransferMoneyActivity with type=deposit, plus the id added at the end.
     */
    private void startAction(String method) {
        switch (method) {
            case "activate": {
                intent = new Intent(ActionsActivity.this, ActivateActivity.class);
                intent.putExtra("user_name", String.valueOf(getIntent().getStringExtra("user_name")));
                break;
            }
            case "change_service":
                intent = new Intent(ActionsActivity.this, ChangeServiceActivity.class);
                break;
            case "edit":
                intent = new Intent(ActionsActivity.this, EditUserActivity.class);
                break;
            case "extend": {
                intent = new Intent(ActionsActivity.this, ExtendActivity.class);
                intent.putExtra("user_balance", String.valueOf(getIntent().getStringExtra("user_balance")));
                break;
            }
            case "deposit": {
                intent = new Intent(ActionsActivity.this, TransferMoneyActivity.class);
                // Deposit and withdrawal share one screen; the type extra tells it which direction
                // to apply.
                intent.putExtra("type", "deposit");
                break;
            }
            case "withdrawal": {
                intent = new Intent(ActionsActivity.this, TransferMoneyActivity.class);
                intent.putExtra("type", "withdrawal");
                break;
            }
            case "refund":
                intent = new Intent(ActionsActivity.this, RefundActivity.class);
                break;
            case "traffic": {
                intent = new Intent(ActionsActivity.this, AddRemoveTrafficActivity.class);
                intent.putExtra("user_name", String.valueOf(getIntent().getStringExtra("user_name")));
                break;
            }
            case "buy_addon": {
                intent = new Intent(ActionsActivity.this, AddAddonActivity.class);
                intent.putExtra("user_balance", String.valueOf(getIntent().getStringExtra("user_balance")));
                break;
            }
            case "send_message": {
                intent = new Intent(ActionsActivity.this, SendMessageActivity.class);
                // The message screen gets the user id under sent_to, as well as under the id extra
                // that every target receives below.
                intent.putExtra("sent_to", getIntent().getStringExtra("id"));
                break;
            }
            case "pay_debt": {
                intent = new Intent(ActionsActivity.this, PayDebtActivity.class);
                intent.putExtra("user_name", String.valueOf(getIntent().getStringExtra("user_name")));
                break;
            }
            case "change_mac": {
                intent = new Intent(ActionsActivity.this, ChangeMacActivity.class);
                // The same id is put again below with the same value, so the later put simply
                // overwrites this one.
                intent.putExtra("id", getIntent().getStringExtra("id"));
                break;
            }
        }
        // Every target receives the user id. finish() removes this menu from the back stack, so
        // pressing back on the action screen skips it.
        if (intent != null) {
            intent.putExtra("id", getIntent().getStringExtra("id"));
            startActivity(intent);
            finish();

        }

    }
}
