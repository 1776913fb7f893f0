/*
 * Tests the card check screen. Opened with a pin extra, it loads that card at once; opened bare,
 * it checks the pin typed in the field when the button is tapped. A used card shows its type,
 * status, use time and days since, and a tap on used-by opens the users list searching that user.
 * An unused card shows its value, and an unknown pin brings the wrong-number dialog and resets the
 * number to "----".
 */
package com.braledor.sas4manager2.Activities.Cards;

import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;

public class CheckCardActivityTest extends ScreenTest {

    private static String text(CheckCardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aUsedCardShowsWhenAndByWhomAndLinksToTheUsersList() throws Exception {
        // The pin extra alone starts the lookup, so no button is pressed before waiting.
        CheckCardActivity activity = open(CheckCardActivity.class, "pin", "9150376642081735");
        idleUntil(() -> text(activity, R.id.txt_card_number).equals("9150376642081735"));
        assertEquals(activity.getString(R.string.refill_card), text(activity, R.id.txt_card_type));
        assertEquals(activity.getString(R.string.used_card), text(activity, R.id.txt_status));
        assertEquals("2025-11-20 14:05:00", text(activity, R.id.txt_used_at));
        // Only "contains" is checked, since the number of days depends on the current date.
        assertTrue(text(activity, R.id.txt_used_since).contains(activity.getString(R.string.days)));

        activity.findViewById(R.id.txt_used_by).performClick();
        Intent users = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsersListActivity.class.getName(), users.getComponent().getClassName());
        assertEquals("ahmed", users.getStringExtra("search"));
    }

    @Test
    public void anUnusedCardShowsAvailableAndAnUnknownPinGetsTheMessage() throws Exception {
        // Opened without a pin, so the card is only looked up after the check button.
        CheckCardActivity activity = open(CheckCardActivity.class);
        ((EditText) activity.findViewById(R.id.txt_card)).setText("١١١١٢٢٢٢٣٣٣٣٤٤٤٤");
        // The pin was typed in Arabic-Indic digits and must still be found as an unused card.
        activity.findViewById(R.id.btn_check).performClick();
        idleUntil(() -> text(activity, R.id.txt_status).equals(activity.getString(R.string.unused_card)));
        // The value text carries a trailing space after the amount.
        assertEquals("75 ", text(activity, R.id.txt_card_value));

        ((EditText) activity.findViewById(R.id.txt_card)).setText("1234567890");
        activity.findViewById(R.id.btn_check).performClick();
        // A ten-digit pin not in the store must bring the wrong-number dialog.
        idleUntil(() -> dialogShown(activity.getString(R.string.wrong_card_number)));
        assertEquals("----", text(activity, R.id.txt_card_number));
    }
}
