/*
 * Tests the refund screen. For user 1 it shows a refund of 50, and refunding with a comment ends
 * the service, credits the manager's balance by 50 and logs a refund event that carries the
 * comment. For the expired user 2, the screen shows a message and finishes.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.messageOf;
import static com.braledor.sas4manager2.TestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import org.junit.Test;

import server.Store;
public class RefundActivityTest extends ScreenTest {


    /**
     * Overloads the base open with one taking only the user id, passed as "id".
     */
    private Activity open(String userId) {
        return open(RefundActivity.class, "id", userId);
    }

    @Test
    public void showsTheRefundAndEndsTheService() throws Exception {
        Activity activity = open("1");
        TextView amount = activity.findViewById(R.id.txt_refund_amount);
        idleUntil(() -> amount.getText().length() > 0);
        assertEquals("50", amount.getText().toString());
        assertEquals("ahmed", ((TextView) activity.findViewById(R.id.txt_username)).getText().toString());
        // The balance is read before the refund so the increase can be checked exactly.
        BigDecimal balance = server.store().managerBalance(1);

        ((EditText) activity.findViewById(R.id.txt_comment)).setText("moved away");
        activity.findViewById(R.id.btn_refund).performClick();
        idleUntil(() -> dialogShown(activity.getString(R.string.refund_done_successfully)));

        // The expiration, parsed with Store.DATE, must be no later than now, so the service has
        // ended.
        assertTrue(!LocalDateTime.parse(server.store().expiration(1), Store.DATE).isAfter(LocalDateTime.now()));
        // balance + 50 must equal the new balance; compareTo ignores scale differences.
        assertEquals(0, balance.add(new BigDecimal(50)).compareTo(server.store().managerBalance(1)));
        assertTrue(server.store().logs().stream().anyMatch(l -> "refund".equals(l.event) && l.data.contains("moved away")));
    }

    @Test
    public void anExpiredUserIsToldAndTheScreenCloses() throws Exception {
        Activity activity = open("2");
        idleUntil(activity::isFinishing);
        // messageOf reads the text of the dialog left behind by the finishing screen.
        assertEquals(activity.getString(R.string.this_user_already_expired), messageOf(shownDialog()));
    }
}
