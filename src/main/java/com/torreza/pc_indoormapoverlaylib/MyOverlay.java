/*
 * Base class for drawable map overlays. Subclasses implement draw, which receives the canvas, the
 * paint and the map-to-screen matrix. This class keeps the visibility flag and the owning map and
 * layer, so that remove can detach the overlay.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class MyOverlay extends MyZOrdered {
  private IndoorMap m_mapView;
  private int m_layer;

  private boolean m_visible = true;

  abstract void draw(Canvas canvas, Paint p, Mathe.MyMatrix m);

  /**
   * z goes to the z-ordered base class, and layer is kept only to pass back to removeOverlay.
   */
  public MyOverlay(IndoorMap mapView, int z, int layer) {
    super(z);
    m_mapView = mapView;
    m_layer = layer;
  }

  final void setVisible(boolean visible) {
    m_visible = visible;
  }

  final boolean isVisible() {
    return m_visible;
  }

  public final void remove() {
    m_mapView.removeOverlay(this, m_layer);
  }

}
