/*
 * Robolectric test of the user-count report, opened with four counts as extras. It checks two of
 * the shown numbers. It then checks that the active, expired and expire-soon cards open the users
 * list with their status filter, and that the online card opens the online list.
 */
package com.braledor.sas4manager2.Activities.Tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.braledor.sas4manager2.Activities.UserService.OnlineListActivity;
import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;

public class UsersCountReportActivityTest extends ScreenTest {

    /**
     * Each call opens a fresh report with the same counts, so every card click starts from a new
     * screen.
     */
    private UsersCountReportActivity report() {
        return open(UsersCountReportActivity.class, "active", "9", "expire_soon", "1", "expired", "8", "online", "2");
    }

    @Test
    public void showsTheFourCountsAndEachOpensItsList() {
        UsersCountReportActivity activity = report();
        assertEquals("9", ((TextView) activity.findViewById(R.id.txt_active)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.txt_online)).getText().toString());

        int[] cards = {R.id.card_active, R.id.card_expired, R.id.card_expire_soon};
        // Expected status codes in card order: active 1, expired 2, expire soon 4.
        String[] statuses = {"1", "2", "4"};
        for (int i = 0; i < cards.length; i++) {
            activity = report();
            activity.findViewById(cards[i]).performClick();
            assertEquals(UsersListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // The card click sets the static UsersListActivity.status before the list starts.
            assertEquals(statuses[i], UsersListActivity.status);
        }
        activity = report();
        activity.findViewById(R.id.card_online).performClick();
        assertEquals(OnlineListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Resets the static status to -1 so a filter set here does not carry into other tests.
        UsersListActivity.status = "-1";
    }
}
