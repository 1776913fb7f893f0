/*
 * Hosts three tabbed pages in a ViewPager: MessagesFragment, ActionOnUserFragment and
 * DataUsageFragment, each given a title from string resources. initComponents links the TabLayout
 * to the pager before applyAdapters sets the adapter, and setupWithViewPager's default auto
 * refresh lets the tabs fill in once that adapter arrives.
 */
package com.braledor.sas4manager2.Activities.InboxActivities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.braledor.sas4manager2.Activities.InboxActivities.Fragments.ActionOnUserFragment;
import com.braledor.sas4manager2.Activities.InboxActivities.Fragments.DataUsageFragment;
import com.braledor.sas4manager2.Activities.InboxActivities.Fragments.MessagesFragment;
import com.braledor.sas4manager2.Adapters.ViewPagerAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;

public class MessagesLogActivity extends BaseActivity {

    ViewPagerAdapter adapter;
    ViewPager ultraViewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_messages_log);
        initComponents();
        applyAdapters();
    }

    private void applyAdapters() {

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MessagesFragment(), getString(R.string.main_messages));
        adapter.addFragment(new ActionOnUserFragment(), getString(R.string.users_management));
        adapter.addFragment(new DataUsageFragment(), getString(R.string.usage_messages));

        ultraViewPager.setAdapter(adapter);
        // Keeps every other page alive off screen: with three pages the limit is 2, so no tab is
        // destroyed when switching; one or zero pages fall back to 1.
        int limit = (adapter.getCount() > 1 ? adapter.getCount() - 1 : 1);
        ultraViewPager.setOffscreenPageLimit(limit);

    }

    private void initComponents() {

        ultraViewPager = findViewById(R.id.page_viewer);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(ultraViewPager);
        initActions();
    }

    private void initActions() {


    }
}
