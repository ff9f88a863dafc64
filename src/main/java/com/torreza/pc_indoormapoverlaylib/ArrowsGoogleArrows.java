package com.torreza.pc_indoormapoverlaylib;

/**
 * Route arrows on a Google map: the polyline alone shows the route there, so nothing to remove
 */
public final class ArrowsGoogleArrows implements IArrows
{
    @Override
    public final void remove() {
    }
}
