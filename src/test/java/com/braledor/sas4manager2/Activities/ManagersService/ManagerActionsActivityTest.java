/*
 * Checks the manager actions screen. The cards it shows follow the permissions of the logged-in
 * manager. Each card starts the right next screen with the right extras and closes the actions
 * screen. The deposit path is followed into a real transfer screen up to the invoice question.
 * Delete asks for confirmation, and only then is the server record removed.
 */
package com.braledor.sas4manager2.Activities.ManagersService;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braledor.sas4manager2.Activities.UserService.TransferMoneyActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ManagerActionsActivityTest extends ScreenTest {

    @Test
    public void theCardsFollowThePermissionsAndDepositOpensTheTransferForTheManager() throws Exception {
        // Two permissions are removed from the stored admin before logging in again, so the
        // session the screen sees lacks them.
        server.store().manager("admin").permissions.remove("prm_managers_delete");
        server.store().manager("admin").permissions.remove("prm_managers_withdrawal");
        TestSupport.loginAs(server, "admin", "admin123");
        ManagerActionsActivity activity = open(ManagerActionsActivity.class, "id", "3");
        // Without the delete and withdrawal permissions, those cards are gone rather than
        // disabled, while edit stays visible.
        assertEquals(View.GONE, activity.findViewById(R.id.card_delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_withdrawal).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_edit).getVisibility());

        activity.findViewById(R.id.card_deposit).performClick();
        // The deposit card hands the transfer screen a "type" of "deposit" and marks the transfer
        // as being for a manager.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("deposit", started.getStringExtra("type"));
        assertTrue(started.getBooleanExtra("forManager", false));
        assertTrue(activity.isFinishing());
        TransferMoneyActivity transfer = Robolectric.buildActivity(TransferMoneyActivity.class, started).setup().get();
        TextView other = transfer.findViewById(R.id.txt_user_balance);
        // The other party's balance loads asynchronously, so the amount is entered only once it
        // shows.
        idleUntil(() -> other.getText().length() > 0);
        ((EditText) transfer.findViewById(R.id.txt_money_transfer)).setText("50");
        transfer.findViewById(R.id.btn_transfer).performClick();
        // The expected title is the invoice string with the question-mark string appended,
        // matching the text the dialog shows.
        idleUntil(() -> dialogShown(transfer.getString(R.string.do_you_want_to_create_invoice) + transfer.getString(R.string.question_mark)));
        // The balance is checked while the invoice question is still open, so the deposit must
        // already be stored before that answer.
        assertEquals(300, server.store().managerBalance(3).intValue());
    }

    @Test
    public void editOpensTheEditorAndDeleteAsksFirst() throws Exception {
        ManagerActionsActivity activity = open(ManagerActionsActivity.class, "id", "8");
        activity.findViewById(R.id.card_withdrawal).performClick();
        Intent withdraw = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransferMoneyActivity.class.getName(), withdraw.getComponent().getClassName());
        assertEquals("withdrawal", withdraw.getStringExtra("type"));
        // Each card finishes the screen it was tapped on, so a fresh actions screen is opened for
        // every further card.
        ManagerActionsActivity again = open(ManagerActionsActivity.class, "id", "8");
        again.findViewById(R.id.card_edit).performClick();
        Intent edit = shadowOf(again).getNextStartedActivity();
        assertEquals(EditManagerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("8", edit.getStringExtra("id"));

        ManagerActionsActivity delete = open(ManagerActionsActivity.class, "id", "8");
        delete.findViewById(R.id.card_delete).performClick();
        // Tapping delete alone changes nothing on the server.
        assertNotNull(server.store().manager(8));
        clickPositive();
        idleUntil(() -> dialogShown(delete.getString(R.string.process_done)));
        // The record disappears only after the positive button of the confirmation.
        assertNull(server.store().manager(8));
    }
}
