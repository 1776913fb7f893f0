/*
 * Tests the card generation form against the server store, which starts with 2 series and a
 * manager balance of 1500. Before each test the form is opened, and the test waits until the
 * parent and profile spinners have items. Tests that change the permissions or store data call
 * openTheForm again, so the form loads the new state. The tests cover refill cards, prepaid user
 * cards with a fixed password, refusal for low balance, a manager limited to user cards, and
 * missing lists. Each time, what was made or left unchanged is checked in the store.
 */
package com.braledor.sas4manager2.Activities.Cards;

import static com.braledor.sas4manager2.TestSupport.choose;
import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class GenerateCardsActivityTest extends ScreenTest {
    GenerateCardsActivity activity;

    /**
     * Also called by tests after changing permissions or profiles, so the form is opened anew with
     * that state.
     */
    @Before
    public void openTheForm() throws Exception {
        activity = open(GenerateCardsActivity.class);
        // Both spinners are filled by asynchronous requests, and their items stay null until
        // answered.
        idleUntil(() -> spinner(R.id.spinner_parent).getItems() != null && spinner(R.id.spinner_profiles).getItems() != null);
    }

    private MaterialSpinner spinner(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps the generate button; the result is read from a toast, a dialog or the store.
     */
    private void generate() {
        activity.findViewById(R.id.btn_generate).performClick();
    }

    /** The cards of the series generated last. */
    private List<Store.Card> newCards() {
        // Series are appended, so the last one is the series generated most recently.
        List<Store.Series> series = server.store().series;
        return server.store().cards(series.get(series.size() - 1).series);
    }

    @Test
    public void generatesRefillCardsOnceTheFieldsAreFilledAndSavesTheRequestAsAProcess() throws Exception {
        // An empty form is refused with the please-enter-all-data toast before any request.
        generate();
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());
        type(R.id.txt_quantity, "4");
        type(R.id.txt_value, "10");
        // Pin size option 1 gives 6-digit pins, as the check below shows.
        choose(spinner(R.id.spinner_pin_size), 1);
        generate();
        idleUntil(() -> dialogShown(activity.getString(R.string.cards_generated_successfully)));
        // A third series is added beside the two seeded ones.
        assertEquals(3, server.store().series.size());
        assertEquals(4, newCards().size());
        assertTrue(newCards().stream().allMatch(c -> c.pin.matches("\\d{6}") && c.value.intValue() == 10));
        // 4 cards of value 10 cost 40, so the balance drops from 1500 to 1460.
        assertEquals(new BigDecimal("1460"), server.store().managerBalance(1));

        // The success dialog's positive button opens the process-name input. The typed name is
        // saved, and the data-saved toast confirms it.
        clickPositive();
        dialogInput().setText("Refill 10 x4");
        clickPositive();
        idleUntil(() -> activity.getString(R.string.data_saved).equals(ShadowToast.getTextOfLatestToast()));

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_print_history, 0);
        // The history screen is built from the intent the toolbar item started. It must list 3
        // processes, with the new one first.
        CardsGeneratorHistoryActivity history = Robolectric.buildActivity(CardsGeneratorHistoryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("Refill 10 x4", ((TextView) row(list, 0).findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void generatesPrepaidUserCardsWithAFixedPasswordOnceItIsGiven() throws Exception {
        // Type option 1 shows the user-card fields, with auto-activate on by default.
        choose(spinner(R.id.spinner_type), 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_user_card).getVisibility());
        assertTrue(((SwitchMaterial) activity.findViewById(R.id.switch_auto_active)).isChecked());
        type(R.id.txt_quantity, "3");
        type(R.id.txt_value, "20");
        type(R.id.txt_sessions, "1");
        ((SwitchMaterial) activity.findViewById(R.id.switch_fixed_pass)).setChecked(true);
        // With the fixed-password switch on but no password, generation is refused.
        generate();
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());

        // Once a password is typed, generation goes through.
        type(R.id.txt_fixed_pass, "card123");
        generate();
        idleUntil(() -> dialogShown(activity.getString(R.string.cards_generated_successfully)));
        // The new series, index 2, must be of type User with profile 1.
        Store.Series series = server.store().series.get(2);
        assertEquals("User", series.type);
        assertEquals(Integer.valueOf(1), series.profileId);
        // User cards get no pin, a 4-digit username and the fixed password.
        assertTrue(newCards().stream().allMatch(c -> c.pin == null && c.username.matches("\\d{4}") && c.password.equals("card123")));
    }

    @Test
    public void aSeriesTheManagerCannotPayForIsRefusedWithTheServersMessage() throws Exception {
        // 1000 cards of 10 cost 10000, more than the 1500 balance.
        type(R.id.txt_quantity, "1000");
        type(R.id.txt_value, "10");
        generate();
        // The server's message key is shown as given. The store keeps 2 series and a balance of
        // 1500.
        idleUntil(() -> dialogShown("rsp_insufficient_balance"));
        assertEquals(2, server.store().series.size());
        assertEquals(new BigDecimal("1500"), server.store().managerBalance(1));
    }

    @Test
    public void aManagerWhoMayMakeOnlyPrepaidUserCardsGetsThem() throws Exception {
        // Removing the refill permission from the logged-in client and reopening must show the
        // user-card fields at once.
        ApiUtils.AUTH_MODEL.getClient().getPermissions().remove("prm_cards_generate_refill");
        openTheForm();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_user_card).getVisibility());
        // Without refill, type option 0 makes user cards, as the series type checked below shows.
        choose(spinner(R.id.spinner_type), 0);
        type(R.id.txt_quantity, "2");
        type(R.id.txt_value, "20");
        type(R.id.txt_sessions, "1");
        generate();
        idleUntil(() -> dialogShown(activity.getString(R.string.cards_generated_successfully)));
        assertEquals("User", server.store().series.get(2).type);
    }

    @Test
    public void generatingWithoutTheProfilesOrManagersAsksForAllData() throws Exception {
        // With no profiles in the store, the user-card form cannot get a profile, so generation is
        // refused.
        server.store().profiles.clear();
        openTheForm();
        choose(spinner(R.id.spinner_type), 1);
        type(R.id.txt_quantity, "2");
        type(R.id.txt_value, "20");
        type(R.id.txt_sessions, "1");
        generate();
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());

        // The old toast is cleared, so the later check sees only the toast from the second form.
        ShadowToast.reset();
        // A form whose lists failed to load must refuse to generate, and the store must still hold
        // 2 series.
        ApiUtils.BASE_URL_OUT = "http://127.0.0.1:1/";
        activity = open(GenerateCardsActivity.class);
        idleUntilAnswered();
        ApiUtils.BASE_URL_OUT = server.baseUrl();
        type(R.id.txt_quantity, "2");
        type(R.id.txt_value, "20");
        generate();
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store().series.size());
    }
}
