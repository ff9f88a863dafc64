/*
 * Positions a layout so its centre sits on a point mapped through the map's screen matrix. update
 * with a centre stores that point, and update with only a matrix re-projects the stored point
 * after the map moves.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.RelativeLayout;

class MyAnnotationView extends RelativeLayout {
  private PointF m_center = new PointF();
  private PointF m_c = new PointF();

  /**
   * Half the view's size, subtracted so the projected point becomes the view's centre rather than
   * its top-left corner.
   */
  float m_width2, m_height2;

  MyAnnotationView(Context context, float halfWidth, float halfHeight) {
    super(context);
    m_width2 = halfWidth;
    m_height2 = halfHeight;
  }

  void update( Matrix m) {
      Mathe.Transform(m, m_center, m_c);
      setX(m_c.x-m_width2);
      setY(m_c.y-m_height2);
  }

  void update(PointF center, Matrix m) {
    m_center.set(center);
    update(m);
  }

  PointF getCenter() {
      // Returns the internal object, which later update calls overwrite.
      return m_c;
  }
}
