/*
 * Tests the advanced dashboard, the home screen's first pager tab. It checks the figures it shows
 * from the test server and the screens its shortcuts start. It also checks three notice screens
 * started on opening: licence expiry near, few users left on the licence, and activations made
 * today. Each notice has a static shown flag. The @Before clears them so every test starts with no
 * notice shown, and the second opening in the notices test checks that the flags keep a notice
 * from showing again in the same run.
 */
package com.braledor.sas4manager2.Fragments.Dashboard;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braledor.sas4manager2.Activities.MainActivities.MainActivity;
import com.braledor.sas4manager2.Activities.UserService.OnlineListActivity;
import com.braledor.sas4manager2.Activities.UserService.UsersListActivity;
import com.braledor.sas4manager2.Adapters.ViewPagerAdapter;
import com.braledor.sas4manager2.Dialogs.ActivationsTodayActivity;
import com.braledor.sas4manager2.Dialogs.LicenceExpirationWarningActivity;
import com.braledor.sas4manager2.Dialogs.SystemFullDialogActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;

public class Dashboard3FragmentTest extends ScreenTest {

    @Before
    public void noNoticeShownYet() {
        // Static flags survive between tests, so without this reset a notice shown earlier would
        // be missing here.
        LicenceExpirationWarningActivity.SHOWED_BEFORE = false;
        SystemFullDialogActivity.LICENCE_LIMIT_USERS_SHOWED = false;
        ActivationsTodayActivity.ACTIVATIONS_TODAY_SHOWED = false;
    }

    /** The advanced dashboard (the default setting) as the home screen's first tab, once its figures came. */
    private Dashboard3Fragment openDashboard(MainActivity[] home) throws Exception {
        // The one-element array hands the opened activity back to the caller alongside the
        // returned fragment.
        home[0] = open(MainActivity.class);
        ViewPager pager = home[0].findViewById(R.id.page_viewer);
        idleUntil(() -> pager.getAdapter() != null);
        Dashboard3Fragment dashboard = (Dashboard3Fragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(0);
        // Waits until three separate fields are non-empty, so the assertions read loaded figures
        // rather than blanks.
        idleUntil(() -> dashboard.getView() != null && text(dashboard, R.id.txt_all_users).length() > 0
                && text(dashboard, R.id.txt_system_duration).length() > 0 && text(dashboard, R.id.txt_reward_points).length() > 0);
        return dashboard;
    }

    private static String text(Dashboard3Fragment dashboard, int id) {
        return ((TextView) dashboard.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServersFiguresAndOpensTheirLists() throws Exception {
        // Expiry is set 200 days and one hour ahead. The extra hour keeps the shown count at 200
        // as time passes during the run.
        server.store().licence().exp = LocalDateTime.now().plusDays(200).plusHours(1).format(Store.DATE);
        MainActivity[] home = new MainActivity[1];
        Dashboard3Fragment dashboard = openDashboard(home);
        assertEquals("14", text(dashboard, R.id.txt_all_users));
        // 14 users of the licence's 500 is 2.8%.
        assertEquals("2.8%", text(dashboard, R.id.txt_percent_all)); // of the licence's 500 users
        assertEquals("6", text(dashboard, R.id.txt_active_users));
        // 6 active of 14 users is 42.857...%, shown rounded to 42.86%.
        assertEquals("42.86%", text(dashboard, R.id.txt_percent_active));
        // 8 expired plus 6 active makes up all 14 users.
        assertEquals("8", text(dashboard, R.id.txt_expired_users));
        assertEquals("1", text(dashboard, R.id.txt_expire_soon));
        assertEquals(home[0].getString(R.string.active), text(dashboard, R.id.txt_licence_status));
        assertEquals(home[0].getString(R.string.connected_to_internet), text(dashboard, R.id.txt_system_status));
        assertEquals("0", text(dashboard, R.id.txt_activations));
        assertEquals("2550", text(dashboard, R.id.txt_reward_points));
        assertEquals("1500 ", text(dashboard, R.id.txt_balance));
        assertEquals("200 " + home[0].getString(R.string.days), text(dashboard, R.id.txt_licence_expiration));

        shadowOf(home[0]).clearNextStartedActivities(); // the system's permission request
        dashboard.getView().findViewById(R.id.img_expired_users).performClick();
        assertEquals(UsersListActivity.class.getName(), shadowOf(home[0]).getNextStartedActivity().getComponent().getClassName());
        // Before starting the list, the expired-users shortcut sets the list's static status
        // filter to "2".
        assertEquals("2", UsersListActivity.status);
        dashboard.getView().findViewById(R.id.img_online_users).performClick();
        assertEquals(OnlineListActivity.class.getName(), shadowOf(home[0]).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNoticesOpenWhenTheirConditionsHold() throws Exception {
        Store store = server.store();
        // Three days (plus an hour) left triggers the licence-expiry notice, whose message names 3
        // days.
        store.licence().exp = LocalDateTime.now().plusDays(3).plusHours(1).format(Store.DATE);
        store.licence().mu = 16; // 14 users: 2 left
        // An activation created now, under a manager below the admin, triggers the
        // activations-today notice with a count of 1.
        Store.Activation today = new Store.Activation();
        today.id = 99;
        today.userId = 1;
        today.managerId = 2; // a manager under the admin
        today.profileId = 1;
        today.createdAt = LocalDateTime.now().format(Store.DATE);
        store.activations.add(today);

        MainActivity[] home = new MainActivity[1];
        openDashboard(home);
        Map<String, Intent> notices = new HashMap<>();
        // Drains every started intent, keyed by class name. Three distinct notice screens are
        // expected.
        for (Intent started; (started = shadowOf(home[0]).getNextStartedActivity()) != null; )
            if (started.getComponent() != null) notices.put(started.getComponent().getClassName(), started); // not the permission request
        assertEquals(3, notices.size());
        assertEquals(home[0].getString(R.string.licence_ends_in_days, 3), message(LicenceExpirationWarningActivity.class, notices));
        assertEquals(home[0].getString(R.string.licence_users_left, 2), message(SystemFullDialogActivity.class, notices));
        assertEquals(home[0].getString(R.string.activations_made_today, 1), message(ActivationsTodayActivity.class, notices));

        // Opening the dashboard again in the same run must start no notice, because the flags are
        // now set.
        MainActivity[] again = new MainActivity[1];
        openDashboard(again);
        for (Intent started; (started = shadowOf(again[0]).getNextStartedActivity()) != null; )
            assertEquals(null, started.getComponent()); // each notice is shown once a run
    }

    /**
     * Builds the notice screen from the intent that started it and returns its message text.
     */
    private static String message(Class<? extends Activity> notice, Map<String, Intent> started) {
        Activity shown = Robolectric.buildActivity(notice, started.get(notice.getName())).setup().get();
        return ((TextView) shown.findViewById(R.id.txt_message)).getText().toString();
    }
}
