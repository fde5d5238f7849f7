/*
 * A fragment pager whose pages and tab titles come straight from the two lists the caller passes
 * in.
 */
package com.bravimex.smartassist.features.freezeapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FreezePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments; // each item for each tab
    private List<String> titles;

    public FreezePagerAdapter(FragmentManager fm, List<Fragment> fragments,
                                List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes only from the fragment list.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo reuses titles when there are fewer titles than pages, e.g. with 2 titles,
        // position 3 gets title 1; an empty title list throws ArithmeticException.
        return titles.get(position % titles.size());
    }
}
