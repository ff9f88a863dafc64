/*
 * Handle type that both map backends return from addPolyline; callers can only remove it.
 */
package com.torreza.pc_indoormapoverlaylib;

public interface IPolyline {
    void remove();
}
