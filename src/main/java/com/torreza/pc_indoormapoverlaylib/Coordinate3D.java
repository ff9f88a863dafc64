package com.torreza.pc_indoormapoverlaylib;

/**
 * A map point on a level (ordinal)
 */
public class Coordinate3D
{
    public Mathe.MapPoint m_coordinate;
    public int m_ordinal;

    public Coordinate3D(int unused)
    {
        m_coordinate = new Mathe.MapPoint(0);
    }

    public Coordinate3D(Mathe.MapPoint coordinate, int ordinal)
    {
        m_coordinate = coordinate;
        m_ordinal = ordinal;
    }

    public Coordinate3D(Coordinate3D c)
    {
        this(new Mathe.MapPoint(c.m_coordinate), c.m_ordinal);
    }

    public void set(Mathe.MapPoint coordinate, int ordinal)
    {
        m_coordinate.set(coordinate);
        m_ordinal = ordinal;
    }
}
