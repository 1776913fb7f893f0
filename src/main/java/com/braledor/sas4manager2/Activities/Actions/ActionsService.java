/*
 * Shows a bottom-sheet menu of actions for one user and carries out the one that is tapped. Each
 * constructor fills a different subset of the fields; the rest stay null or false and are passed
 * on as such. prepare builds the menu and its click handler. Most taps call start, which maps an
 * action key to an Intent, attaches the user id and launches it; two taps call UserDeleterService
 * or UserApis directly instead. After any tap the sheet is dismissed.
 */
package com.braledor.sas4manager2.Activities.Actions;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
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
import com.braledor.sas4manager2.Activities.UserService.UserActivity;
import com.braledor.sas4manager2.Adapters.ActionListAdapter;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.ExtraServices.UserDeleterService;
import com.braledor.sas4manager2.Interfaces.OnDone;
import com.braledor.sas4manager2.Models.ActionModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.Api.UserApis;
import com.braledor.sas4manager2.Services.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class ActionsService {
    /**
     * id is the user identifier; start always adds it as the "id" extra, and it is also handed to
     * the delete and rename calls. user_name is used for the sheet title and for several extras.
     */
    String id, user_name;
    /**
     * Kept as a field rather than a local, so it keeps whatever Intent the previous start call
     * built.
     */
    Intent intent;
    Activity Activity;
    String user_balance;
    boolean active;
    /**
     * Separate from user_name: only the view screen and the rename call receive this value.
     */
    String username;
    /**
     * Optional callback; it is invoked only after a rename, and only when it is not null.
     */
    OnDone onDone;

    /**
     * Only id is set here, so user_name is null and the sheet title is null.
     */
    public ActionsService(Activity activity, String id) {
        this.id = id;
        Activity = activity;
    }

    public ActionsService(Activity activity, String id, String user_name) {
        this.id = id;
        this.user_name = user_name;
        Activity = activity;
    }

    public ActionsService(String id, String user_balance, Activity activity) {
        this.id = id;
        this.user_balance = user_balance;
        Activity = activity;
    }

    /**
     * Leaves username and onDone null, so a rename started from this instance has no callback to
     * run.
     */
    public ActionsService(String id, String user_name, String user_balance, boolean active, Activity activity) {
        this.id = id;
        this.user_name = user_name;
        this.user_balance = user_balance;
        this.active = active;
        Activity = activity;
    }

    public ActionsService(String id, String user_name, String user_balance, boolean active, Activity activity, String username, OnDone onDone) {
        this.id = id;
        this.user_name = user_name;
        this.user_balance = user_balance;
        this.active = active;
        Activity = activity;
        this.username = username;
        this.onDone = onDone;
    }

    public ActionsService(String id, String user_name, boolean active, Activity activity, String username, OnDone onDone) {
        this.id = id;
        this.user_name = user_name;
        this.user_balance = user_balance;
        this.active = active;
        Activity = activity;
        this.username = username;
        this.onDone = onDone;
    }

    /**
     * view sets the flag on the first menu entry; every other entry gets its flag from
     * PermissionChecker, except pay_debt, which is always true. The sheet is built and shown on
     * each call.
     */
    public void prepare(boolean view) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Activity);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_actions);
        RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.recycler_actions);
        Toolbar toolbar = bottomSheetDialog.findViewById(R.id.toolbar_actions);
        // user_name may be null, depending on which constructor was used.
        toolbar.setTitle(user_name);
        recyclerView.addItemDecoration(new DividerItemDecoration(Activity, DividerItemDecoration.VERTICAL));
        // The sheet's list is built once per call, so each item's size does not depend on the
        // adapter's contents.
        recyclerView.setHasFixedSize(true);
        ActionListAdapter actionListAdapter;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Activity);


        // The order of entries must match the switch in the click handler, because the handler
        // dispatches on position alone. Inserting or reordering an entry without updating the
        // switch would run the wrong action. For example, entry 7 (end_service) maps to case 7,
        // which starts "refund".
        List<ActionModel> list = new ArrayList<>();
        list.add(new ActionModel(Activity.getString(R.string.view), R.drawable.eye_black, view));
        // Each flag is passed straight into ActionModel; how the adapter uses it is decided there.
        list.add(new ActionModel(Activity.getString(R.string.activate), R.drawable.activate_white, PermissionChecker.HAS_PERMISSION("prm_users_activate")));
        list.add(new ActionModel(Activity.getString(R.string.change_service), R.drawable.swap_white, PermissionChecker.HAS_PERMISSION("prm_users_change_profile")));
        list.add(new ActionModel(Activity.getString(R.string.edit), R.drawable.edit_white, PermissionChecker.HAS_PERMISSION("prm_users_update")));
        list.add(new ActionModel(Activity.getString(R.string.extend), R.drawable.extend_white, PermissionChecker.HAS_PERMISSION("prm_users_extend")));
        list.add(new ActionModel(Activity.getString(R.string.withdrawal), R.drawable.money_off_white, PermissionChecker.HAS_PERMISSION("prm_users_withdrawal")));
        list.add(new ActionModel(Activity.getString(R.string.deposit), R.drawable.money_white, PermissionChecker.HAS_PERMISSION("prm_users_deposit")));
        list.add(new ActionModel(Activity.getString(R.string.end_service), R.drawable.remove_white, PermissionChecker.HAS_PERMISSION("prm_users_delete_active")));
        list.add(new ActionModel(Activity.getString(R.string.send_message2), R.drawable.message_white, PermissionChecker.HAS_PERMISSION("prm_tools_announcements")));
        list.add(new ActionModel(Activity.getString(R.string.delete_user), R.drawable.delete_white, PermissionChecker.HAS_PERMISSION("prm_users_delete")));
        list.add(new ActionModel(Activity.getString(R.string.add_remove_traffic), R.drawable.add_chart_white, PermissionChecker.HAS_PERMISSION("prm_users_add_traffic")));
        list.add(new ActionModel(Activity.getString(R.string.buy_addons), R.drawable.extend_white, PermissionChecker.HAS_PERMISSION("prm_users_addon")));
        list.add(new ActionModel(Activity.getString(R.string.pay_debt), R.drawable.ic_paymens_white, true));
        list.add(new ActionModel(Activity.getString(R.string.change_mac), R.drawable.ic_baseline_devices_white, PermissionChecker.HAS_PERMISSION("prm_users_mac_lock")));
        list.add(new ActionModel(Activity.getString(R.string.change_username), R.drawable.edit_white, PermissionChecker.HAS_PERMISSION("prm_users_rename")));

        // The anonymous handler captures bottomSheetDialog and this service's fields, so a click
        // acts on the values the instance held when it was built.
        actionListAdapter = new ActionListAdapter(list, new RecyclerViewClickInterface() {
            @Override
            public void RecyclerViewOnItemClick(int position) {
                switch (position) {
                    case 0:
                        start("view");
                        break;
                    case 1:
                        start("activate");
                        break;
                    case 2:
                        start("change_service");
                        break;
                    case 3:
                        start("edit");
                        break;
                    case 4:
                        start("extend");
                        break;
                    case 5:
                        start("withdrawal");
                        break;
                    case 6:
                        start("deposit");
                        break;
                    // The end_service entry launches RefundActivity through the "refund" key.
                    case 7:
                        start("refund");
                        break;
                    case 8:
                        start("send_message");
                        break;
                    // Delete does not go through start, so no Intent is built and no "id" extra is
                    // set; the id and Activity are passed directly.
                    case 9:
                        UserDeleterService.DELETE_USER(id, Activity);
                        break;
                    case 10:
                        start("traffic");
                        break;
                    case 11:
                        start("buy_addon");
                        break;
                    case 12:
                        start("pay_debt");
                        break;
                    case 13:
                        start("change_mac");
                        break;
                    // Rename also bypasses start. onDone is checked for null inside the callback,
                    // so instances built without it still work.
                    case 14:
                        UserApis.changeUsername(Activity, id, username, () -> {
                            if (onDone != null)
                                onDone.done();
                        });
                        break;
                }
                // Runs after every position, including any value outside 0 to 14, which triggers
                // no action and only closes the sheet.
                bottomSheetDialog.dismiss();
            }

            // Long presses are accepted but do nothing.
            @Override
            public void RecyclerViewOnLongItemClick(int position) {

            }
        });

        // The layout manager and adapter are attached after the list and handler are complete,
        // then the sheet is shown.
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(actionListAdapter);
        bottomSheetDialog.show();
    }

    /**
     * Only the keys sent by prepare are matched; each sets intent and adds the extras that screen
     * reads. An unmatched key leaves intent unchanged. If start has not run before, intent is null
     * and nothing is launched. Otherwise the previous Intent is launched again.
     */
    public void start(String type) {
        switch (type) {
            case "activate":
                intent = new Intent(Activity, ActivateActivity.class);
                intent.putExtra("user_name", user_name);
                break;
            case "deposit":
                // Deposit and withdrawal both open TransferMoneyActivity and are told apart only
                // by the "type" extra.
                intent = new Intent(Activity, TransferMoneyActivity.class);
                intent.putExtra("type", "deposit");
                break;
            case "pay_debt":
                intent = new Intent(Activity, PayDebtActivity.class);
                intent.putExtra("user_name", user_name);
                break;
            case "withdrawal":
                intent = new Intent(Activity, TransferMoneyActivity.class);
                intent.putExtra("type", "withdrawal");
                break;
            case "extend":
                intent = new Intent(Activity, ExtendActivity.class);
                // user_balance comes from the constructor and may be null if the instance was
                // built without it.
                intent.putExtra("user_balance", user_balance);
                break;
            case "refund":
                intent = new Intent(Activity, RefundActivity.class);
                break;
            case "traffic":
                intent = new Intent(Activity, AddRemoveTrafficActivity.class);
                intent.putExtra("user_name", user_name);
                break;
            case "view":
                intent = new Intent(Activity, UserActivity.class);
                // The view screen gets the primitive active flag, which defaults to false when the
                // constructor did not set it, along with username.
                intent.putExtra("active", active);
                intent.putExtra("username", username);
                break;
            case "edit":
                intent = new Intent(Activity, EditUserActivity.class);
                break;
            case "change_service":
                intent = new Intent(Activity, ChangeServiceActivity.class);
                break;
            case "change_mac":
                intent = new Intent(Activity, ChangeMacActivity.class);
                break;
            case "send_message":
                intent = new Intent(Activity, SendMessageActivity.class);
                // The message screen gets the id twice: as "sent_to" here and as "id" below.
                intent.putExtra("sent_to", id);
                break;
            case "buy_addon":
                intent = new Intent(Activity, AddAddonActivity.class);
                intent.putExtra("user_balance", user_balance);
                break;
        }
        // The "id" extra is added after the switch, so every launched Intent carries it no matter
        // which branch ran. Because the Intent object is reused, extras set by an earlier call
        // stay on it if it is launched again.
        if (intent != null) {
            intent.putExtra("id", id);
            Activity.startActivity(intent);
        }

    }
}
