/*
 * Places an image so its top-edge centre sits on a projected map point, and rotates it by its own
 * angle plus the map's rotation. The pivot at (half width, 0) makes it turn about that same point.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.ImageView;

class MyArrowView extends ImageView {
  private PointF m_center = new PointF();
  private PointF m_c = new PointF();
  private double m_angle;

  private float m_width2;

  MyArrowView(Context context, float halfWidth) {
    super(context);
    m_width2 = halfWidth;
    setPivotX(m_width2);
    setPivotY(0);
  }

  void update( Matrix m) {
    Mathe.Transform(m, m_center, m_c);
    setX(m_c.x-m_width2);
    setY(m_c.y);
    // Both angles are in radians, while setRotation expects degrees, hence the conversion.
    setRotation((float)Math.toDegrees(m_angle + Mathe.GetRotation(m)));
  }

  void update(PointF center, double angle, Matrix m) {
    m_center.set(center);
    m_angle = angle;
    update(m);
  }
}
