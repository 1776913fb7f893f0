/*
 * Hosts the traffic screens as two swipeable tabs, one for overall traffic usage and one for the
 * top-users charts. onCreate sets the layout, links the tab strip to the pager and then fills the
 * pager through ViewPagerAdapter.
 */
package com.braledor.sas4manager2.Activities.LOG.SystemTrafficUsage;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.braledor.sas4manager2.Activities.LOG.SystemTrafficUsage.Fragments.TrafficTopUsersFragment;
import com.braledor.sas4manager2.Activities.LOG.SystemTrafficUsage.Fragments.TrafficUsageFragment;
import com.braledor.sas4manager2.Adapters.ViewPagerAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;

public class SystemTrafficUsageActivity extends BaseActivity {
    ViewPager ultraViewPager;
    ViewPagerAdapter adapter;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_system_traffic_usage);
        // initComponents must run first, because applyAdapters sets the adapter on the pager it
        // finds.
        initComponents();
        applyAdapters();
    }

    private void applyAdapters() {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new TrafficUsageFragment(), getString(R.string.traffic_usage));
        adapter.addFragment(new TrafficTopUsersFragment(), getString(R.string.top_users));
        ultraViewPager.setAdapter(adapter);
        // With two fragments this gives 2 - 1 = 1, enough to keep both pages alive while switching
        // tabs. A single page still gets the minimum of 1.
        int pageLimit = adapter.getCount() > 1 ? adapter.getCount() - 1 : 1;
        ultraViewPager.setOffscreenPageLimit(pageLimit);
    }

    private void initComponents() {
        ultraViewPager = findViewById(R.id.page_viewer);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(ultraViewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
