/*
 * Robolectric screen tests for the money-transfer screen, run against the test server. Each test
 * opens the screen with extras for the transfer type and the target id, and optionally a manager
 * flag or a preset amount. The transfer helper waits for the balance text, types an amount and
 * taps transfer. The test then waits until the server store's balances move. The deposit test goes
 * on to confirm the invoice question and checks the invoice the vendor received.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;

public class TransferMoneyActivityTest extends ScreenTest {

    /**
     * Waits until the user-balance text is non-empty, so the amount is typed only after the
     * screen's first load has answered. It returns the same activity, which lets a call wrap
     * open() directly.
     */
    private TransferMoneyActivity transfer(TransferMoneyActivity activity, String amount) throws Exception {
        TextView other = activity.findViewById(R.id.txt_user_balance);
        idleUntil(() -> other.getText().length() > 0);
        ((EditText) activity.findViewById(R.id.txt_money_transfer)).setText(amount);
        activity.findViewById(R.id.btn_transfer).performClick();
        return activity;
    }

    @Test
    public void depositToAUserMovesTheMoneyAndMakesAnInvoice() throws Exception {
        TransferMoneyActivity activity = transfer(open(TransferMoneyActivity.class, "type", "deposit", "id", "1"), "100");
        // A deposit of 100 brings user 1 to 100 and takes it from manager 1, whose balance goes
        // from 1500 to 1400.
        idleUntil(() -> server.store().userBalance(1).intValue() == 100);
        assertEquals(1400, server.store().managerBalance(1).intValue());
        // The expected dialog text is the two string resources joined with nothing between them.
        idleUntil(() -> dialogShown(activity.getString(R.string.do_you_want_to_create_invoice) + activity.getString(R.string.question_mark)));
        clickPositive();
        idleUntil(() -> vendor.invoices().size() == 1);
        assertEquals("transfer", vendor.invoices().get(0).type);
        assertEquals("deposit", vendor.invoices().get(0).productDetails);
        TextView user = activity.findViewById(R.id.txt_user_balance);
        idleUntil(() -> user.getText().toString().startsWith("100"));
    }

    @Test
    public void withdrawalFromAUserAndAManager() throws Exception {
        transfer(open(TransferMoneyActivity.class, "type", "withdrawal", "id", "4"), "50");
        // Withdrawing 50 leaves user 4 at 100 and credits manager 1: 1500 + 50 = 1550.
        idleUntil(() -> server.store().userBalance(4).intValue() == 100);
        assertEquals(1550, server.store().managerBalance(1).intValue());

        // With forManager set, the id names manager 2, so 30 moves from manager 2 (down to 270) to
        // manager 1 (1550 + 30 = 1580).
        transfer(open(TransferMoneyActivity.class, "type", "withdrawal", "id", "2", "forManager", true), "30");
        idleUntil(() -> server.store().managerBalance(2).intValue() == 270);
        assertEquals(1580, server.store().managerBalance(1).intValue());
    }

    @Test
    public void aLonePointIsNoAmountAndAPresetAmountIsSentOnce() throws Exception {
        // The preset money extra makes the screen send a deposit of 50 on opening, with no tap.
        TransferMoneyActivity activity = open(TransferMoneyActivity.class, "type", "deposit", "id", "1", "money", 50f);
        idleUntil(() -> server.store().userBalance(1).intValue() == 50);
        idleUntilAnswered();
        // A lone "." must not be sent as an amount, so after the answer the balance is still 50.
        transfer(activity, ".");
        idleUntilAnswered();
        assertEquals(50, server.store().userBalance(1).intValue());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        idleUntilAnswered();
        idleUntilAnswered();
        // Refreshing reloads the screen but must not send the preset amount a second time, so the
        // balance stays at 50.
        assertEquals(50, server.store().userBalance(1).intValue());
    }
}
