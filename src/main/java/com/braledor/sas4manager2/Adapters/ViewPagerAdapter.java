package com.braledor.sas4manager2.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Tabs of a screen: each page a fragment with its title. */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    /** How many adapters each screen's fragment manager has had; this one's place among them. */
    private static final Map<FragmentManager, Integer> ADAPTERS = new WeakHashMap<>();
    private final int generation;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        Integer before = ADAPTERS.get(fm);
        generation = before == null ? 0 : before + 1;
        ADAPTERS.put(fm, generation);
    }

    /**
     * The pager finds a page's fragment by this id. A screen's first adapter numbers its pages by position, so that a
     * recreated screen gets its restored fragments back; a later adapter of the same screen (a refresh that builds
     * new pages) numbers them past those, so that its own new fragments are shown instead of the earlier ones.
     */
    @Override
    public long getItemId(int position) {
        return generation * 1000L + position;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
