/*
 * Tests the traffic usage screen and its two fragments. The usage tab lists traffic per month or
 * per day and charts it. The top-users tab fills several charts, one per child of a LinearLayout.
 * Each fragment is found through the activity's fragment manager once its view exists, the period
 * buttons are driven through their DatePickerDialog, and the charts are read back from
 * AnyChartView as "x=value" strings. The second test detaches and reattaches the usage fragment to
 * check that a rebuilt view is charted again.
 */
package com.braledor.sas4manager2.Activities.LOG.SystemTrafficUsage;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.braledor.sas4manager2.Activities.LOG.SystemTrafficUsage.Fragments.TrafficTopUsersFragment;
import com.braledor.sas4manager2.Activities.LOG.SystemTrafficUsage.Fragments.TrafficUsageFragment;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SystemTrafficUsageActivityTest extends ScreenTest {
    /**
     * Each test sets this before calling tab, which reads the fragments through it.
     */
    SystemTrafficUsageActivity activity;

    private View tab(Class<? extends Fragment> type) throws Exception {
        // The fragments are added after the activity opens and their views come later, so the wait
        // needs both the type and a non-null view.
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /** Taps the period button and picks that year and month (1..12) in its date picker. */
    private static void pick(View button, int year, int month) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the month given as 1..12 is shifted down by one; the
        // day is always 1.
        picker.updateDate(year, month - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** What the chart view was given: "x=value" per entry, or null before it has a chart. */
    private static String charted(View chartView) {
        AnyChartView view = (AnyChartView) chartView;
        // Until data arrives the view has no chart, and null lets callers wait for one.
        if (view.getChart() == null) return null;
        List<DataEntry> data = view.getChart().getData();
        return data.stream().map(e -> e.getValue("x") + "=" + e.getValue("value")).collect(Collectors.joining(", "));
    }

    @Test
    public void theTrafficIsListedAndChartedByMonthAndDayWithItsTopUsers() throws Exception {
        activity = open(SystemTrafficUsageActivity.class);
        View usage = tab(TrafficUsageFragment.class);
        View chart = usage.findViewById(R.id.any_chart_view);
        RecyclerView periods = usage.findViewById(R.id.recycler_view);
        idleUntil(() -> charted(chart) != null);

        pick(usage.findViewById(R.id.btn_monthly), 2025, 1);
        // Picking 2025 monthly gives one month with traffic: the chart reads 11=74 while the list
        // row shows that month as "74.22 GB".
        idleUntil(() -> "11=74".equals(charted(chart)));
        assertEquals("2025-11", ((TextView) row(periods, 0).findViewById(R.id.txt_date)).getText().toString());
        assertEquals("74.22 GB", ((TextView) row(periods, 0).findViewById(R.id.txt_traffic)).getText().toString());

        pick(usage.findViewById(R.id.btn_daily), 2025, 11);
        // The daily view for November 2025 lists 17 days, and the last row, index 16, is the 30th.
        idleUntil(() -> periods.getAdapter().getItemCount() == 17);
        assertTrue(charted(chart).startsWith("1=2, 3=5, 5=4, "));
        assertEquals("2025-11-30", ((TextView) row(periods, 16).findViewById(R.id.txt_date)).getText().toString());

        View top = tab(TrafficTopUsersFragment.class);
        LinearLayout charts = top.findViewById(R.id.lay_container);
        idleUntil(() -> charted(charts.getChildAt(0)) != null);
        pick(top.findViewById(R.id.btn_monthly), 2025, 1);
        // In the first chart each user's figure is the sum of the other two charts: layla 61 + 5 =
        // 66, ahmed 7 + 0 = 7.
        idleUntil(() -> "layla (4) =66, ahmed (1) =7".equals(charted(charts.getChildAt(0))));
        assertEquals("layla (4) =61, ahmed (1) =7", charted(charts.getChildAt(1)));
        assertEquals("layla (4) =5, ahmed (1) =0", charted(charts.getChildAt(2)));
    }

    @Test
    public void aRecreatedUsageViewIsChartedToo() throws Exception {
        activity = open(SystemTrafficUsageActivity.class);
        View first = tab(TrafficUsageFragment.class).findViewById(R.id.any_chart_view);
        idleUntil(() -> charted(first) != null);
        Fragment usage = activity.getSupportFragmentManager().getFragments().stream().filter(TrafficUsageFragment.class::isInstance).findFirst().get();
        // Detach destroys the fragment's view and attach builds a new one, each applied at once by
        // commitNow, while the fragment instance stays.
        activity.getSupportFragmentManager().beginTransaction().detach(usage).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(usage).commitNow();
        // The view is looked up again because the earlier one is gone, and the new chart must be
        // filled on its own.
        View chart = usage.getView().findViewById(R.id.any_chart_view);
        idleUntil(() -> charted(chart) != null);
    }
}
