package com.braledor.sas4manager2.Activities.A_Printer;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.Cards.UseCardsActivity;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedCardDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PrinterLogActivityTest extends ScreenTest {

    @Test
    public void listsTheGroupsAndATapOpensItsCardsWhichUserCardsMayNotBePrintedAgain() throws Exception {
        PrinterLogActivity activity = open(PrinterLogActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("2", ((TextView) activity.findViewById(R.id.txt_total_records)).getText().toString());
        assertEquals("1 / 1", ((TextView) activity.findViewById(R.id.txt_page_number)).getText().toString());

        row(list, 1).performClick();
        Intent cards = shadowOf(activity).getNextStartedActivity();
        assertEquals(UseCardsActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("2", cards.getStringExtra("count"));
        assertEquals("75", cards.getStringExtra("value"));
        assertFalse(cards.getBooleanExtra("is_user_cards", true));
        assertEquals(java.util.List.of("7301448299150061", "4826113057924418"),
                PrintCardsActivity.PRINTABLE_LIST.stream().map(PrintedCardDataModel::getPin).toList());

        row(list, 0).performClick();
        cards = shadowOf(activity).getNextStartedActivity();
        assertTrue(cards.getBooleanExtra("is_user_cards", false));
        UseCardsActivity userCards = Robolectric.buildActivity(UseCardsActivity.class, cards).setup().get();
        userCards.findViewById(R.id.btn_print).performClick();
        assertEquals(userCards.getString(R.string.cant_reprint_this_cards), ShadowToast.getTextOfLatestToast());
    }
}
