/*
 * Tests the printer log screen against the vendor server. The first test checks the two seeded
 * printed groups, the totals and page label, and that tapping each group opens the cards screen
 * with its count, value and user-cards flag. It also checks that a user-card group cannot be
 * printed again. The second test checks that a page jump after a failed first load shows that page
 * once, and that a refresh then keeps it at one copy. Each getNextStartedActivity call takes the
 * intent started by the tap just before it.
 */
package com.braledor.sas4manager2.Activities.A_Printer;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.Cards.UseCardsActivity;
import com.braledor.sas4manager2.Activities.Printer.CardsApi;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedCardDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PrinterLogActivityTest extends ScreenTest {

    @Test
    public void listsTheGroupsAndATapOpensItsCardsWhichUserCardsMayNotBePrintedAgain() throws Exception {
        PrinterLogActivity activity = open(PrinterLogActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list fills from an asynchronous request, so the test waits until the adapter exists
        // and holds the two seeded groups.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("2", ((TextView) activity.findViewById(R.id.txt_total_records)).getText().toString());
        assertEquals("1 / 1", ((TextView) activity.findViewById(R.id.txt_page_number)).getText().toString());

        // The tap on row 1 also fills the static PrintCardsActivity.PRINTABLE_LIST, which is
        // checked a few lines below against both pins of that group, in order.
        row(list, 1).performClick();
        Intent cards = shadowOf(activity).getNextStartedActivity();
        assertEquals(UseCardsActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("2", cards.getStringExtra("count"));
        assertEquals("75", cards.getStringExtra("value"));
        // The default of true makes this assertion fail if the extra is missing, rather than pass
        // on the default.
        assertFalse(cards.getBooleanExtra("is_user_cards", true));
        assertEquals(java.util.List.of("7301448299150061", "4826113057924418"),
                PrintCardsActivity.PRINTABLE_LIST.stream().map(PrintedCardDataModel::getPin).toList());

        row(list, 0).performClick();
        cards = shadowOf(activity).getNextStartedActivity();
        // The default of false likewise makes a missing flag fail the check.
        assertTrue(cards.getBooleanExtra("is_user_cards", false));
        // The intent from row 0 is fed to a real UseCardsActivity, whose print button must refuse
        // with the can't-reprint toast.
        UseCardsActivity userCards = Robolectric.buildActivity(UseCardsActivity.class, cards).setup().get();
        userCards.findViewById(R.id.btn_print).performClick();
        assertEquals(userCards.getString(R.string.cant_reprint_this_cards), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the page-number dialog by tapping the page label, types the page and confirms it.
     */
    private void jumpTo(PrinterLogActivity activity, String page) {
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText(page);
        clickPositive();
    }

    @Test
    public void aJumpAfterAFailedLoadShowsThatPageAndARefreshShowsItOnce() throws Exception {
        // CardsApi needs an activity, so a bare BaseActivity is built for it. Each of the ten
        // calls saves one group with a single pin, so the vendor ends with 12 groups. Page 2 later
        // holds the 12 − 10 = 2 left over.
        CardsApi cards = new CardsApi(Robolectric.buildActivity(BaseActivity.class).setup().get());
        for (int i = 0; i < 10; i++) cards.savePrintedGroup("S1", "10", 0, java.util.List.of("1000" + i), () -> {});
        idleUntil(() -> vendor.printedGroups().size() == 12);
        // Port 1 on loopback refuses connections, so the first load fails. The real host is only
        // restored after idleUntilAnswered has seen that failure.
        ApiUtils.HOST_URL = "http://127.0.0.1:1/";
        PrinterLogActivity activity = open(PrinterLogActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        idleUntilAnswered();
        ApiUtils.HOST_URL = vendor.baseUrl();
        jumpTo(activity, "2");
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        // After the refresh, page 2 must still show 2 rows, not 4, so the refresh replaces the
        // jumped-to rows instead of adding them again.
        idleUntilAnswered();
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
