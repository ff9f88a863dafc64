/*
 * Adapts a Google Maps marker to the IMarker interface by forwarding each call to the wrapped
 * marker, converting between the library's map points or IndoorLatLng values and the Google LatLng
 * type.
 */
package com.torreza.pc_indoormapoverlaylib;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerGoogleMarker extends IMarker {
  public com.google.android.gms.maps.model.Marker m_marker;

  public MarkerGoogleMarker(com.google.android.gms.maps.model.Marker marker_) {
    m_marker = marker_;
  }

  @Override
  public final void remove() { m_marker.remove(); }

  @Override
  public final IMarker.MyAnnotationObj getAnnotationObject() {
    Object tag = m_marker.getTag();
    // The annotation is kept in the marker's tag, so a missing tag or a tag of any other type
    // yields null.
    if(tag instanceof IMarker.MyAnnotationObj) {
      IMarker.MyAnnotationObj annotationObj = (IMarker.MyAnnotationObj) tag;
      return annotationObj;
    }
    return null;
  }

  @Override
  public final void setVisible(boolean visible) {
    m_marker.setVisible(visible);
  }

  @Override
  public final void getLatLng(Mathe.IndoorLatLng latlng) {
    LatLng g = m_marker.getPosition();
    latlng.set(g.latitude,g.longitude);
  }

  @Override
  public void setPosition(Mathe.MapPoint mapPoint) {
    // The map point is first converted to degrees through Mathe, because the Google marker only
    // takes latitude and longitude.
    Mathe.IndoorLatLng ll = Mathe.LatLngFromMapPoint(mapPoint);
    LatLng latlng = new LatLng(ll.latitude, ll.longitude);
    m_marker.setPosition(latlng);
  }

  @Override
  public int getZ() {
    // The Google z index is a float, and the cast truncates toward zero, so 2.7 becomes 2.
    return (int)m_marker.getZIndex();
  }

}
