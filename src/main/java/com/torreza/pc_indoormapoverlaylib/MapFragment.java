/*
 * Fragment whose view is a new IndoorMap built with the screen density; getMap returns null until
 * onCreateView has run, and a later onCreateView replaces the map.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class MapFragment extends Fragment {
    private IndoorMap m_map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_map = new IndoorMap(getActivity(), getResources().getDisplayMetrics().density);
        return m_map;
    }

    final public IndoorMap getMap() {
        return m_map;
    }
}
