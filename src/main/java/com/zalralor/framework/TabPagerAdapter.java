/*
 * Backs a tabbed pager with two parallel lists, one of fragments and one of titles, filled in step
 * by addFragment. The pager reads a page and its tab title by the same position, and callers can
 * find a fragment or its position by title.
 */
package com.zalralor.framework;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;
    private final List<String> mFragmentTitles;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);

        mFragments = new ArrayList<Fragment>();
        mFragmentTitles = new ArrayList<String>();
    }

    /**
     * Adding to both lists together keeps index i of one matched to index i of the other; with a
     * repeated title, the title lookups return only the first match.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);
    }

    @Override
    public Fragment getItem(int i) {
        return mFragments.get(i);
    }

    public Fragment getFragmentByTitle(String title) {
        int index = -1;
        if (mFragmentTitles.contains(title)) {
            index = mFragmentTitles.indexOf(title);
        }
        if (index != -1) {
            return mFragments.get(index);
        }
        return null;
    }

    public int getPositionByTitle(String title) {
        int index = -1;
        if (mFragmentTitles.contains(title)) {
            index = mFragmentTitles.indexOf(title);
        }
        return index;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitles.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
