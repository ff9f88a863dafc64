/*
 * Adapts the library's own Marker to the IMarker interface, forwarding removal, visibility, z
 * order and positions in map points directly, and reading the annotation from the marker's field.
 */
package com.torreza.pc_indoormapoverlaylib;

import junit.framework.Assert;

public final class MarkerMyMarker extends IMarker {
  public Marker m_marker;

  public MarkerMyMarker(Marker marker_) {
    m_marker = marker_;
  }

  @Override
  public final void remove() { m_marker.remove(); }

  @Override
  public final IMarker.MyAnnotationObj getAnnotationObject() {
    return m_marker.m_annotationObject;
  }

  @Override
  public final void setVisible(boolean visible) {
    m_marker.setVisible(visible);
  }

  @Override
  public final void getLatLng(Mathe.IndoorLatLng latlng) {
    // The assertion always fails here, so callers must not ask this marker kind for a latitude and
    // longitude.
    Assert.assertTrue(false);
  }

  @Override
  public int getZ() {
    return m_marker.getZIndex();
  }

  @Override
  public void setPosition(Mathe.MapPoint mapPoint) {
    m_marker.setPosition(mapPoint);
  }

}
