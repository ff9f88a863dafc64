package com.torreza.pc_indoormapoverlaylib;

public class FeatureOptions {
    public boolean m_selectable;
    public int m_zIndex;

    public FeatureOptions(boolean selectable, int zIndex) {
        m_selectable = selectable;
        m_zIndex = zIndex;
    }
}
