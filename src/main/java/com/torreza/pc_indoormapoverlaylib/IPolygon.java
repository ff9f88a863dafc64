/*
 * Handle type that both map backends return from addPolygon; callers can only remove it.
 */
package com.torreza.pc_indoormapoverlaylib;

public interface IPolygon {
    void remove();
}
