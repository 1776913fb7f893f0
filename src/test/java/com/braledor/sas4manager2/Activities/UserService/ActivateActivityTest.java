/*
 * Robolectric tests of the activation screen against the test server. Manager credit, the user's
 * balance, a card and reward points each activate a user and charge the matching account. A debtor
 * is warned and offered to pay the bill. activate_balance activates at once and returns RESULT_OK,
 * but not when debtor activation is turned off in the shared licence model. Units entered keep
 * their price after a reload, and with no user details loaded the points button opens nothing.
 * openFor waits until the screen has loaded before the test acts.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.dialogsShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.braledor.sas4manager2.Models.LicenceModel.CodeDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

public class ActivateActivityTest extends ScreenTest {

    /**
     * Puts the id pair before the given key/value extras, then waits until a price is shown or the
     * screen is finishing, so a caller gets either a loaded or a finished screen.
     */
    private ActivateActivity openFor(String id, Object... extras) throws Exception {
        Object[] all = new Object[extras.length + 2];
        all[0] = "id";
        all[1] = id;
        System.arraycopy(extras, 0, all, 2, extras.length);
        ActivateActivity activity = open(ActivateActivity.class, all);
        TextView required = activity.findViewById(R.id.txt_required_amount);
        idleUntil(() -> required.getText().length() > 0 || activity.isFinishing());
        return activity;
    }

    private long daysAdded(String before, int userId) {
        // Counts whole days between the old and new expiry as hours divided by 24, truncated; for
        // example, 1440 hours gives 60.
        return Duration.between(LocalDateTime.parse(before, Store.DATE), LocalDateTime.parse(server.store().expiration(userId), Store.DATE)).toHours() / 24;
    }

    @Test
    public void eachMethodExtendsTheUserAndChargesTheRightSide() throws Exception {
        // manager credit, two units: the units field rescales the price
        String before = server.store().expiration(1);
        ActivateActivity activity = openFor("1");
        ((EditText) activity.findViewById(R.id.txt_units)).setText("2");
        // Two units at 75 each are priced at 150.0, shown with a trailing space.
        assertEquals("150.0 ", ((TextView) activity.findViewById(R.id.txt_required_amount)).getText().toString());
        activity.findViewById(R.id.btn_activate).performClick();
        clickPositive();
        idleUntil(() -> dialogShown(activity.getString(R.string.user_activated)));
        // Manager credit falls from 1500 by the 150 charged, and two units move the expiry by 60
        // days.
        assertEquals(1500 - 150, server.store().managerBalance(1).intValue());
        assertEquals(60, daysAdded(before, 1));

        // the user's balance
        ActivateActivity byBalance = openFor("4");
        byBalance.findViewById(R.id.btn_activate_using_user_balance).performClick();
        clickPositive();
        // Success dialogs add up over the test, so each later activation waits for one more of
        // them.
        idleUntil(() -> dialogsShown(activity.getString(R.string.user_activated)) == 2);
        // User 4's own balance pays the one-unit price: 150 - 75 = 75 left.
        assertEquals(150 - 75, server.store().userBalance(4).intValue());

        // a card of the profile's value, which is then used
        ActivateActivity byCard = openFor("3");
        byCard.findViewById(R.id.btn_activate_using_card).performClick();
        // The card number typed into the dialog must be marked used afterwards.
        dialogInput().setText("5555666677778888");
        clickPositive();
        idleUntil(() -> dialogsShown(activity.getString(R.string.user_activated)) == 3);
        assertTrue(server.store().cardUsed("5555666677778888"));

        // reward points
        ActivateActivity byPoints = openFor("4");
        byPoints.findViewById(R.id.btn_activate_using_points).performClick();
        clickPositive();
        // Points pay 750 for one unit, taken from 1600, leaving 850.
        idleUntil(() -> server.store().rewardPoints(4) == 1600 - 750);
    }

    @Test
    public void aDebtorIsWarnedAndOfferedToPayTheBill() throws Exception {
        ActivateActivity activity = openFor("6");
        // User 6 owes 40.0, which shows in the warning.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_warning).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.txt_owes)).getText().toString().contains("40.0"));
        activity.findViewById(R.id.btn_pay_bill).performClick();
        clickPositive();
        // Paying the bill opens the transfer screen for a result, with the 40 owed as the money
        // extra.
        Intent payBill = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TransferMoneyActivity.class.getName(), payBill.getComponent().getClassName());
        assertEquals(40f, payBill.getFloatExtra("money", 0), 0.001);
    }

    @Test
    public void withActivateBalanceItActivatesAtOnceAndReturnsOk() throws Exception {
        // activate_balance activates one unit from manager credit with no confirmation and
        // finishes with RESULT_OK, so 75 is taken from 1500.
        ActivateActivity activity = openFor("1", "activate_balance", "1");
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1500 - 75, server.store().managerBalance(1).intValue());
    }

    @Test
    public void theUnitsEnteredStayPricedAfterAReload() throws Exception {
        ActivateActivity activity = openFor("1");
        ((EditText) activity.findViewById(R.id.txt_units)).setText("3");
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        // The refresh reloads the details, and the units value of 3 must still set the price: 3 ×
        // 75 = 225.0.
        idleUntilAnswered();
        assertEquals("225.0 ", ((TextView) activity.findViewById(R.id.txt_required_amount)).getText().toString());
    }

    @Test
    public void aDebtorThatMayNotBeActivatedIsNotActivatedAtOnce() throws Exception {
        // canActivateDebtor is private, so reflection sets it to false on the shared
        // ApiUtils.CODE_MODEL.
        Field canActivateDebtor = CodeDataModel.class.getDeclaredField("canActivateDebtor");
        canActivateDebtor.setAccessible(true);
        canActivateDebtor.set(ApiUtils.CODE_MODEL, false);
        ActivateActivity activity = openFor("6", "activate_balance", "1");
        idleUntilAnswered();
        // The screen stays open and manager credit stays at 1500, so no activation was charged.
        assertFalse(activity.isFinishing());
        assertEquals(1500, server.store().managerBalance(1).intValue());
    }

    @Test
    public void withNoDetailsLoadedTheButtonsDoNothing() throws Exception {
        // Id 999 is opened so that no user details load.
        ActivateActivity activity = open(ActivateActivity.class, "id", "999");
        idleUntilAnswered();
        ((SwitchMaterial) activity.findViewById(R.id.switch_paid)).setChecked(true);
        // Dialogs are counted before and after the points click, and with paid checked the click
        // must open none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.btn_activate_using_points).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
