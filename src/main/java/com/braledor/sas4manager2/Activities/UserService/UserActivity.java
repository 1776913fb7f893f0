/*
 * Shows one user's screens as swipeable tabs. The tab strip is bound to the pager, then the
 * adapter is filled in a fixed order: user data, sessions, history and usage. The sessions and
 * history tabs are added only when PermissionChecker grants their permission keys. The off-screen
 * limit is then sized so that every tab stays loaded.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.braledor.sas4manager2.Adapters.ViewPagerAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Fragments.User.UserHistoryFragment;
import com.braledor.sas4manager2.Fragments.User.UserSessionsFragment;
import com.braledor.sas4manager2.Fragments.User.UserTrafficFragment;
import com.braledor.sas4manager2.Fragments.User.UserViewFragment;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.PermissionChecker;

public class UserActivity extends BaseActivity {

    TabLayout tabLayout;
    ViewPager ultraViewPager;
    ViewPagerAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this , false);
        setContentView(R.layout.activity_user);
        initComponents();
        applyAdapters();
    }

    private void applyAdapters() {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Always the first tab. Tab order is the order of the addFragment calls.
        adapter.addFragment(new UserViewFragment(), getString(R.string.user_data));
        // Permission-gated tab. Without it, history moves up to second place.
        if (PermissionChecker.HAS_PERMISSION("prm_users_sessions_index"))
            adapter.addFragment(new UserSessionsFragment(), getString(R.string.user_sessions));
        if (PermissionChecker.HAS_PERMISSION("prm_users_history"))
            adapter.addFragment(new UserHistoryFragment(), getString(R.string.history));
        adapter.addFragment(new UserTrafficFragment(), getString(R.string.usage_history));
        ultraViewPager.setAdapter(adapter);
        // Keeps all other tabs alive. With 4 tabs the limit is 3, and with only the 2
        // unconditional tabs it is 1. The fallback of 1 covers a count of 1 or 0.
        int limit = (adapter.getCount() > 1 ? adapter.getCount() - 1 : 1);
        ultraViewPager.setOffscreenPageLimit(limit);
    }

    private void initComponents() {
        ultraViewPager = findViewById(R.id.page_viewer);
        tabLayout = findViewById(R.id.tab_layout);
        // Bound before the adapter exists. TabLayout listens for the pager's adapter being set, so
        // the tabs are created when applyAdapters calls setAdapter.
        tabLayout.setupWithViewPager(ultraViewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
