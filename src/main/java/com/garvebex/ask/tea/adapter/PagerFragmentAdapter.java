package com.garvebex.ask.tea.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each, in list order.
 */
public class PagerFragmentAdapter extends FragmentPagerAdapter {

    List<Fragment> fragmentList;

    /**
     * The one-argument super keeps the old behaviour: pages are told setUserVisibleHint when they
     * are shown or left, and some pages load their data only then.
     */
    public PagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList != null ? fragmentList.size() : 0;
    }
}
