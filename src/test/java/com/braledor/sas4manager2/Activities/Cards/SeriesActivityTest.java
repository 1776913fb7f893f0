package com.braledor.sas4manager2.Activities.Cards;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.A_Printer.PrinterLogActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SeriesActivityTest extends ScreenTest {
    SeriesActivity activity;
    RecyclerView list;

    private void openList(Object... extras) throws Exception {
        activity = open(SeriesActivity.class, extras);
        list = activity.findViewById(R.id.recycler_view);
        rows(2);
    }

    private void rows(int count) throws Exception {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    private String text(int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsTheSeriesWithTheirUsageAndOpensCardsGeneratorAndHistory() throws Exception {
        openList();
        assertEquals("1 / 1", ((TextView) activity.findViewById(R.id.txt_page_number)).getText().toString());
        assertEquals(activity.getString(R.string.cards_used) + " 2 / 12", text(1, R.id.txt_used));
        assertEquals(activity.getString(R.string.printed_cards) + " 2", text(1, R.id.txt_printed));
        assertEquals(activity.getString(R.string.printed_cards) + " 1", text(0, R.id.txt_printed));

        row(list, 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent cards = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardsActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("1001", cards.getStringExtra("id"));
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals(GenerateCardsActivity.class.getName(), started());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_print_history, 0);
        assertEquals(PrinterLogActivity.class.getName(), started());

        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_search).getActionView())
                .setQuery("user", true);
        rows(1);
        assertEquals("1002", text(0, R.id.txt_series).split(" ")[0]);
    }

    @Test
    public void aSuspendedSeriesIsNotPrinted() throws Exception {
        server.store().series("1001").suspended = 1;
        openList("for_print", "true");
        row(list, 1).performClick();
        assertEquals(activity.getString(R.string.you_cany_print_suspended), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
