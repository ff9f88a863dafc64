package com.torreza.pc_indoormapoverlaylib;

/**
 * Base class for objects that are ordered by their Z index.
 */
class MyZOrdered implements Comparable<MyZOrdered>
{
    MyZOrdered(int zIndex) { m_zIndex = zIndex; }
    final void deltaZIndex(int ofs) { m_zIndex += ofs; }
    final int getZIndex() { return m_zIndex; }

    @Override
    public int compareTo(MyZOrdered that)
    {
        // Ascending order: an object with a lower Z index sorts before one with a higher Z index.
        return this.m_zIndex - that.m_zIndex;
    }

    private int m_zIndex;
}
