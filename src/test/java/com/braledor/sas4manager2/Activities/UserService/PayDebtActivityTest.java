/*
 * Tests paying a debt of user 3. Before each test the screen opens and shows a debt of 150 owed to
 * this manager, within a total of 200. A payment of 100 leaves 50 in the store and on screen,
 * after a process_done dialog. An empty amount, one above 150 and one too large to read are
 * refused with toasts and leave the debt at 150.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayDebtActivityTest extends ScreenTest {
    Activity activity;

    @Before
    public void openDebtOfOmar() throws Exception {
        activity = open(PayDebtActivity.class, "id", "3");
        TextView debt = activity.findViewById(R.id.txt_debt_for_me);
        idleUntil(() -> debt.getText().length() > 0);
        // Both amounts are shown with a trailing space, so the comparison includes it.
        assertEquals("150 ", debt.getText().toString());
        assertEquals("200 ", ((TextView) activity.findViewById(R.id.txt_total_debt)).getText().toString());
    }

    private void pay(String amount) {
        ((EditText) activity.findViewById(R.id.txt_amount)).setText(amount);
        activity.findViewById(R.id.btn_pay).performClick();
    }

    @Test
    public void payingReducesTheDebt() throws Exception {
        pay("100");
        // compareTo is used because BigDecimal equals also compares scale, so 50 and 50.00 would
        // differ; 150 - 100 = 50.
        idleUntil(() -> server.store().debt(3, 1).compareTo(new BigDecimal(50)) == 0);
        idleUntil(() -> dialogShown(activity.getString(R.string.process_done)));
        TextView debt = activity.findViewById(R.id.txt_debt_for_me);
        // The screen reloads the debt after paying and shows the new 50.
        idleUntil(() -> debt.getText().toString().equals("50 "));
    }

    @Test
    public void anEmptyOrUnreadableAmountOrOneAboveTheDebtIsRefused() {
        pay("");
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());
        // 151 is one above the 150 owed, which gives the less-or-equal message.
        pay("151");
        assertEquals(activity.getString(R.string.entered_amount_less_or_equal_debt), ShadowToast.getTextOfLatestToast());
        // Eleven digits bring the empty-data message, not the above-debt one, so the amount is
        // rejected as unreadable before it is compared with 150.
        pay("99999999999");
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());
        // None of the three refused payments changed the stored debt.
        assertEquals(0, server.store().debt(3, 1).compareTo(new BigDecimal(150)));
    }
}
