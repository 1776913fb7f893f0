/*
 * Walks the action sheet that a tap on ahmed's row in the users list shows. Each sheet position
 * must open its screen with user id "1", plus some checked extras. The rename and delete positions
 * instead change the store through a dialog. The fields list and users are set by the test before
 * action() and opened() use them, and the started intents are read from the list activity.
 */
package com.braledor.sas4manager2.Activities.Actions;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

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
import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ActionsServiceTest extends ScreenTest {
    /**
     * Assigned in the test; opened() reads started intents from this activity, so it must be set
     * before any action.
     */
    UsersListActivity list;
    RecyclerView users;

    /** Taps ahmed's row in the users list, then the action at that row of the sheet. */
    private void action(int position) {
        // The sheet is a dialog, so ShadowDialog.getLatestDialog finds it after the tap and its
        // action list can be clicked by position.
        row(users, 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        row(sheet.findViewById(R.id.recycler_actions), position).performClick();
    }

    /**
     * Runs one action and checks the started screen's class and the id extra "1".
     * SendMessageActivity gets the id under sent_to instead of id.
     */
    private Intent opened(int position, Class<? extends Activity> screen) {
        action(position);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra(screen == SendMessageActivity.class ? "sent_to" : "id"));
        return intent;
    }

    @Test
    public void theSheetOpensEachScreenWithItsExtrasRenamesAndDeletes() throws Exception {
        // The filters are static fields and keep values between tests, so they are set to "-1"
        // before the list opens. The list then shows 10 users.
        UsersListActivity.status = UsersListActivity.connection = UsersListActivity.parent_id = "-1";
        UsersListActivity.profile_id = UsersListActivity.group_id = "-1";
        list = open(UsersListActivity.class);
        users = list.findViewById(R.id.recyclerView);
        idleUntil(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 10);

        assertEquals("Ahmed Salem", opened(1, ActivateActivity.class).getStringExtra("user_name"));
        opened(2, ChangeServiceActivity.class);
        opened(3, EditUserActivity.class);
        assertEquals("0", opened(4, ExtendActivity.class).getStringExtra("user_balance"));
        // Positions 5 and 6 open the same transfer screen, told apart only by the type extra.
        assertEquals("withdrawal", opened(5, TransferMoneyActivity.class).getStringExtra("type"));
        assertEquals("deposit", opened(6, TransferMoneyActivity.class).getStringExtra("type"));
        opened(7, RefundActivity.class);
        opened(8, SendMessageActivity.class);
        // Position 9 is skipped here, since it deletes the user and must come last.
        assertEquals("Ahmed Salem", opened(10, AddRemoveTrafficActivity.class).getStringExtra("user_name"));
        opened(11, AddAddonActivity.class);
        assertEquals("Ahmed Salem", opened(12, PayDebtActivity.class).getStringExtra("user_name"));
        opened(13, ChangeMacActivity.class);

        // Position 14 asks for a new username. After confirming, user 1's username in the store
        // must become ahmed.s.
        action(14);
        dialogInput().setText("ahmed.s");
        clickPositive();
        idleUntil(() -> "ahmed.s".equals(server.store().username(1)));

        // Waits for the list to hold its 10 rows again before row 0 is tapped for the next action.
        idleUntil(() -> users.getAdapter().getItemCount() == 10);
        // Position 9 deletes after the confirm dialog, leaving no user 1 in the store.
        action(9);
        clickPositive();
        idleUntil(() -> server.store().user(1) == null);
    }
}
