/*
 * Variant of the events list that fills its tabs with EventsSessionsListFragment pages and reloads
 * the last tab through that type; onCreate adds no search or sort buttons for this class.
 */
package com.zalralor.devpackage.events;

import androidx.fragment.app.Fragment;

import com.zalralor.framework.TabPagerAdapter;

public class EventsSessionsListActivity extends EventsListActivity {

    public static final String TAG = EventsSessionsListActivity.class.getName();

    @Override
    protected Fragment createListFragment(String categoryId, int page) {
        return EventsSessionsListFragment.newInstance(categoryId, page);
    }

    @Override
    protected void refreshMyTours() {
        EventsSessionsListFragment fragment = ((EventsSessionsListFragment) ((TabPagerAdapter) viewPager.getAdapter()).getItem(totalTabCount - 1));
        fragment.getTours();
    }
}
