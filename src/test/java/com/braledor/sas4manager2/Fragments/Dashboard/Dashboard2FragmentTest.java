/*
 * Opens the home screen, moves its pager to the second dashboard page and checks that four
 * shortcut cards each start their own screen. It then charges with a refill card and expects the
 * balance to rise from 1500 to 1575, with the done dialog shown.
 */
package com.braledor.sas4manager2.Fragments.Dashboard;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.braledor.sas4manager2.Activities.A_Printer.PrintCardsActivity;
import com.braledor.sas4manager2.Activities.Cards.CheckCardActivity;
import com.braledor.sas4manager2.Activities.MainActivities.MainActivity;
import com.braledor.sas4manager2.Activities.UserService.OnlineListActivity;
import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.Adapters.ViewPagerAdapter;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class Dashboard2FragmentTest extends ScreenTest {

    @Test
    public void theToolsShortcutsOpenTheirScreensAndTheChargeRaisesTheBalance() throws Exception {
        MainActivity home = open(MainActivity.class);
        ViewPager pager = home.findViewById(R.id.page_viewer);
        idleUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(1);
        // The fragment for page 1 is taken from the pager's adapter, and the test waits below
        // until it has a view.
        Dashboard2Fragment tools = (Dashboard2Fragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(1);
        idleUntil(() -> tools.getView() != null);
        shadowOf(home).clearNextStartedActivities(); // the system's permission request
        // The cards and screens arrays are paired by index, so a new shortcut needs an entry in
        // both at the same position.
        int[] cards = {R.id.card_user_List, R.id.card_online_users, R.id.card_verify_cards, R.id.card_print_cards};
        Class<?>[] screens = {UsersListActivity.class, OnlineListActivity.class, CheckCardActivity.class, PrintCardsActivity.class};
        for (int i = 0; i < cards.length; i++) {
            tools.getView().findViewById(cards[i]).performClick();
            // Each click is expected to start exactly the paired screen as the next started
            // activity.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        TextView balance = tools.getView().findViewById(R.id.txt_balance);
        // The balance text ends with a space, and the comparisons keep it.
        assertEquals("1500 ", balance.getText().toString());
        tools.getView().findViewById(R.id.btn_charge).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // the refill card
        // The card number is typed into the dialog's input field and confirmed.
        dialogInput().setText("1111222233334444");
        clickPositive();
        // The charge adds 75 to the balance, 1500 + 75 = 1575, before the done dialog is checked.
        idleUntil(() -> balance.getText().toString().equals("1575 "));
        assertEquals(true, dialogShown(home.getString(R.string.charging_done)));
    }
}
