package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.dialogsShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.time.Duration;
import java.time.LocalDateTime;

import org.junit.Test;

import server.Store;

public class ActivateActivityTest extends ScreenTest {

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
        return Duration.between(LocalDateTime.parse(before, Store.DATE), LocalDateTime.parse(server.store().expiration(userId), Store.DATE)).toHours() / 24;
    }

    @Test
    public void eachMethodExtendsTheUserAndChargesTheRightSide() throws Exception {
        // manager credit, two units: the units field rescales the price
        String before = server.store().expiration(1);
        ActivateActivity activity = openFor("1");
        ((EditText) activity.findViewById(R.id.txt_units)).setText("2");
        assertEquals("150.0 ", ((TextView) activity.findViewById(R.id.txt_required_amount)).getText().toString());
        activity.findViewById(R.id.btn_activate).performClick();
        clickPositive();
        idleUntil(() -> dialogShown(activity.getString(R.string.user_activated)));
        assertEquals(1500 - 150, server.store().managerBalance(1).intValue());
        assertEquals(60, daysAdded(before, 1));

        // the user's balance
        ActivateActivity byBalance = openFor("4");
        byBalance.findViewById(R.id.btn_activate_using_user_balance).performClick();
        clickPositive();
        idleUntil(() -> dialogsShown(activity.getString(R.string.user_activated)) == 2);
        assertEquals(150 - 75, server.store().userBalance(4).intValue());

        // a card of the profile's value, which is then used
        ActivateActivity byCard = openFor("3");
        byCard.findViewById(R.id.btn_activate_using_card).performClick();
        dialogInput().setText("5555666677778888");
        clickPositive();
        idleUntil(() -> dialogsShown(activity.getString(R.string.user_activated)) == 3);
        assertTrue(server.store().cardUsed("5555666677778888"));

        // reward points
        ActivateActivity byPoints = openFor("4");
        byPoints.findViewById(R.id.btn_activate_using_points).performClick();
        clickPositive();
        idleUntil(() -> server.store().rewardPoints(4) == 1600 - 750);
    }

    @Test
    public void aDebtorIsWarnedAndOfferedToPayTheBill() throws Exception {
        ActivateActivity activity = openFor("6");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_warning).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.txt_owes)).getText().toString().contains("40.0"));
        activity.findViewById(R.id.btn_pay_bill).performClick();
        clickPositive();
        Intent payBill = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TransferMoneyActivity.class.getName(), payBill.getComponent().getClassName());
        assertEquals(40f, payBill.getFloatExtra("money", 0), 0.001);
    }

    @Test
    public void withActivateBalanceItActivatesAtOnceAndReturnsOk() throws Exception {
        ActivateActivity activity = openFor("1", "activate_balance", "1");
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1500 - 75, server.store().managerBalance(1).intValue());
    }
}
