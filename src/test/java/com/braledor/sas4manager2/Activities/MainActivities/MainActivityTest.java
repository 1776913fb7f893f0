/*
 * Tests the home screen: the drawer built from the manager's permissions, the search sheet, the
 * toolbar buttons, refresh, an expired profile and the back button. openHome waits until the
 * drawer (result), the ViewPager's adapter and the dashboard's three figures are all ready.
 * entries flattens the drawer into the order it shows. started returns the next screen intent,
 * skipping intents that name no component. The tests read and change shared state directly: the
 * activity's public fields, the server's stored manager, the main_settings preferences and
 * ApiUtils.CODE_MODEL.
 */
package com.braledor.sas4manager2.Activities.MainActivities;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.braledor.sas4manager2.Activities.A_Printer.PrintCardsActivity;
import com.braledor.sas4manager2.Activities.Cards.CheckCardActivity;
import com.braledor.sas4manager2.Activities.Cards.SeriesActivity;
import com.braledor.sas4manager2.Activities.InboxActivities.InboxServiceActivity;
import com.braledor.sas4manager2.Activities.Invoices.InvoiceListActivity;
import com.braledor.sas4manager2.Activities.LOG.SystemActionsActivity;
import com.braledor.sas4manager2.Activities.LOG.SystemActivationsActivity;
import com.braledor.sas4manager2.Activities.LOG.SystemLogActivity;
import com.braledor.sas4manager2.Activities.LOG.SystemTrafficUsage.SystemTrafficUsageActivity;
import com.braledor.sas4manager2.Activities.LicenceRequests.PayLicenceActivity;
import com.braledor.sas4manager2.Activities.ManagersService.ManagersListActivity;
import com.braledor.sas4manager2.Activities.Settings.SettingsActivity;
import com.braledor.sas4manager2.Activities.Tools.ScannerActivity;
import com.braledor.sas4manager2.Activities.Tools.SpeedMonitorActivity;
import com.braledor.sas4manager2.Activities.Tools.VoiceActivity;
import com.braledor.sas4manager2.Activities.UserService.OnlineListActivity;
import com.braledor.sas4manager2.Activities.UserService.TrafficUsersListActivity;
import com.braledor.sas4manager2.Activities.UserService.UserActivity;
import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.Adapters.ViewPagerAdapter;
import com.braledor.sas4manager2.Fragments.Dashboard.DashboardFragment;
import com.braledor.sas4manager2.Models.LicenceModel.CodeDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.TestSupport;
import com.google.gson.Gson;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ScreenTest {

    /** The home screen once the manager's data has come (the drawer and the tabs built) and the dashboard's figures. */
    private MainActivity openHome() throws Exception {
        MainActivity home = open(MainActivity.class);
        ViewPager pager = home.findViewById(R.id.page_viewer);
        // result, the drawer, and the pager's adapter exist only after the manager's data is
        // loaded, so both are awaited.
        idleUntil(() -> home.result != null && pager.getAdapter() != null);
        // The first tab's figures load separately, so each figure's text is awaited as well.
        Fragment dashboard = ((ViewPagerAdapter) pager.getAdapter()).getItem(0);
        idleUntil(() -> loaded(dashboard, R.id.txt_all_users) && loaded(dashboard, R.id.txt_system_duration)
                && loaded(dashboard, R.id.txt_activations));
        return home;
    }

    private static boolean loaded(Fragment dashboard, int figure) {
        // A figure counts as loaded once its text is non-empty; a fragment without a view is not
        // loaded yet.
        return dashboard.getView() != null && ((TextView) dashboard.getView().findViewById(figure)).getText().length() > 0;
    }

    /** The drawer's entries (dividers left out), with the entries of each group after it. */
    private static List<IDrawerItem> entries(MainActivity home) {
        List<IDrawerItem> all = new ArrayList<>();
        for (IDrawerItem item : home.result.getDrawerItems()) {
            // Dividers are skipped at both levels, and each item's sub items are added right after
            // it, in order.
            if (item instanceof DividerDrawerItem) continue;
            all.add(item);
            if (item.getSubItems() != null)
                for (Object sub : item.getSubItems()) if (!(sub instanceof DividerDrawerItem)) all.add((IDrawerItem) sub);
        }
        return all;
    }

    /** The next screen the activity opened (not the system's permission request). */
    private static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent with no component is skipped by taking the next one. The recursion stops at an
        // intent naming a component, or at null when none is left.
        return next == null || next.getComponent() != null ? next : started(activity);
    }

    @Test
    public void theDrawerShowsWhatThePermissionsAllowAndEachEntryOpensItsScreen() throws Exception {
        // An identifier in this map must open its screen; any identifier not in it must open
        // nothing.
        Map<Long, Class<?>> screens = Map.ofEntries(Map.entry(21L, UsersListActivity.class), Map.entry(22L, OnlineListActivity.class),
                Map.entry(23L, TrafficUsersListActivity.class), Map.entry(24L, TrafficUsersListActivity.class),
                Map.entry(3L, SeriesActivity.class), Map.entry(4L, PrintCardsActivity.class), Map.entry(7L, CheckCardActivity.class),
                Map.entry(100L, ManagersListActivity.class), Map.entry(91L, SpeedMonitorActivity.class),
                Map.entry(51L, SystemLogActivity.class), Map.entry(52L, SystemActivationsActivity.class),
                Map.entry(53L, SystemTrafficUsageActivity.class), Map.entry(10L, SystemActionsActivity.class),
                Map.entry(101L, PayLicenceActivity.class), Map.entry(6L, InvoiceListActivity.class), Map.entry(8L, InboxServiceActivity.class));
        MainActivity home = openHome();
        List<Long> shown = new ArrayList<>();
        for (IDrawerItem item : entries(home)) {
            shown.add(item.getIdentifier());
            // The listener is called directly with the item, and null and 0 are given for the view
            // and position.
            home.result.getOnDrawerItemClickListener().onItemClick(null, 0, item);
            Intent opened = started(home);
            Class<?> screen = screens.get(item.getIdentifier());
            // Class names are compared, with null on both sides meaning no screen was expected and
            // none opened.
            assertEquals(screen == null ? null : screen.getName(), opened == null ? null : opened.getComponent().getClassName());
            // Identifiers 23 and 24 both open TrafficUsersListActivity; 24 must also carry is_loan
            // set to true.
            if (item.getIdentifier() == 24L) assertTrue(opened.getBooleanExtra("is_loan", false));
        }
        // The list checks both which entries show and where they show; identifier 2 appears twice
        // because two entries share it.
        assertEquals(List.of(1L, 2L, 21L, 22L, 23L, 24L, 2L, 3L, 4L, 7L, 100L, 9L, 91L, 5L, 51L, 52L, 53L, 10L, 101L, 6L, 8L), shown);
        assertEquals("System Admin", ((TextView) home.findViewById(R.id.txt_manager_name)).getText().toString());

        // A sub-manager with fewer permissions: the users and an empty cards group, the normal dashboard and the tools.
        TestSupport.loginAs(server, "noor", "noor1");
        MainActivity noor = openHome();
        shown.clear();
        for (IDrawerItem item : entries(noor)) shown.add(item.getIdentifier());
        // For this manager only the first seven entries of the full list remain.
        assertEquals(List.of(1L, 2L, 21L, 22L, 23L, 24L, 2L), shown);
        ViewPager pager = noor.findViewById(R.id.page_viewer);
        // Two tabs, with the normal DashboardFragment first.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((ViewPagerAdapter) pager.getAdapter()).getItem(0) instanceof DashboardFragment);
    }

    @Test
    public void searchesByIdByKeywordAndByScanAndOpensTheToolbarsScreens() throws Exception {
        MainActivity home = openHome();
        home.findViewById(R.id.btn_search).performClick();
        assertTrue(home.bottomSheetDialog.isShowing());
        home.btn_search_id.performClick();
        // An empty id is refused with a toast and opens nothing.
        assertEquals(home.getString(R.string.please_enter_the_id), ShadowToast.getTextOfLatestToast());
        home.txt_id.setText("3");
        home.btn_search_id.performClick();
        Intent user = started(home);
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("3", user.getStringExtra("id"));
        // A successful id search closes the sheet.
        assertFalse(home.bottomSheetDialog.isShowing());

        home.txt_search.setText("omar");
        home.btn_search_keyword.performClick();
        // The keyword search passes the typed text as the search extra.
        assertEquals("omar", started(home).getStringExtra("search"));

        home.btn_scan.performClick();
        // The scanner is started for a result; returning RESULT_OK with an id opens that id, as
        // the id search did.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("id", "5"));
        assertEquals("5", started(home).getStringExtra("id"));

        home.findViewById(R.id.img_mic).performClick();
        assertEquals(VoiceActivity.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.img_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), started(home).getComponent().getClassName());
        // Opening the settings also finishes the home screen, so a fresh one is opened for the
        // last check.
        assertTrue(home.isFinishing());
        MainActivity again = openHome();
        again.findViewById(R.id.lay_manager_name).performClick();
        assertEquals(ProfileActivity.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void refreshTakesTheNewDataAndTheDashboardSetting() throws Exception {
        MainActivity home = openHome();
        server.store().manager(1).firstname = "Chief";
        // Setting dashboard to 1 before the refresh makes the rebuilt pager's first tab a
        // DashboardFragment, which is read below.
        home.getSharedPreferences("main_settings", 0).edit().putInt("dashboard", 1).apply();
        home.findViewById(R.id.img_refresh).performClick();
        TextView name = home.findViewById(R.id.txt_manager_name);
        // The stored first name was changed to "Chief", so the name shown after the refresh
        // becomes "Chief Admin".
        idleUntil(() -> name.getText().toString().equals("Chief Admin"));
        ViewPager pager = home.findViewById(R.id.page_viewer);
        DashboardFragment normal = (DashboardFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(0);
        idleUntil(() -> loaded(normal, R.id.txt_all_users) && loaded(normal, R.id.txt_system_duration) && loaded(normal, R.id.txt_activations));
        assertEquals("14", ((TextView) normal.getView().findViewById(R.id.txt_all_users)).getText().toString());
    }

    @Test
    public void anExpiredProfileGoesToTheLoginAndLoadsNothing() throws Exception {
        // A round trip through JSON changes only profile_status, to expired, in the stored code
        // model.
        ApiUtils.CODE_MODEL = new Gson().fromJson(new Gson().toJson(ApiUtils.CODE_MODEL)
                .replace("\"profile_status\":\"active\"", "\"profile_status\":\"expired\""), CodeDataModel.class);
        MainActivity home = open(MainActivity.class);
        // The home screen finishes at once and passes the login screen an expired_code flag.
        assertTrue(home.isFinishing());
        Intent login = started(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("expired_code", false));
        TestSupport.idleUntilAnswered();
    }

    @Test
    public void backClosesTheDrawerThenGoesToTheFirstTabThenExitsOnASecondPress() throws Exception {
        MainActivity home = openHome();
        // The drawer slides while frames are drawn; here each wait computes the slide as a frame would.
        DrawerLayout drawer = home.result.getDrawerLayout();
        home.result.openDrawer();
        idleUntil(() -> { drawer.computeScroll(); return home.result.isDrawerOpen(); });
        // With the drawer open, back only closes it.
        home.onBackPressed();
        idleUntil(() -> { drawer.computeScroll(); return !home.result.isDrawerOpen(); });

        ViewPager pager = home.findViewById(R.id.page_viewer);
        pager.setCurrentItem(1);
        // On another tab, back returns to the first one.
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());

        home.onBackPressed();
        // On the first tab, the first press only shows a toast; the second finishes the activity.
        assertEquals(home.getString(R.string.click_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
