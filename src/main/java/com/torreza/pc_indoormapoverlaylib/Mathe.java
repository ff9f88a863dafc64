/*
 * Collects the geometry used by the overlay: conversion between latitude/longitude and a
 * Mercator-style map-point plane, zoom and scale conversion, point-in-polygon and segment distance
 * tests, and affine matrices. PrepareMatrix builds a double-precision MyMatrix from map to screen,
 * Set copies it into an Android Matrix, and Split, GetRotation and GetScale read such float
 * matrices back. MapPoint, IndoorLatLng and MapRect are mutable value holders, and several helpers
 * write into a result object the caller supplies.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.List;

import junit.framework.Assert;

public final class Mathe {
  /**
   * Multiplying a natural logarithm by this gives a base-2 logarithm.
   */
  private static final double s_log2Inv = (1 / Math.log(2.0));

  // map coordinates of latitude 0, longitude 0
  private static final double MapOffset = 134217728.;
  // map points per degree of longitude
  public final static double Lng2MapFactor = 745654.;
  /**
   * The reciprocal of Lng2MapFactor, used to turn an x offset back into degrees of longitude.
   */
  public final static double Lng2MapFactorInv = 1.3411045873823517e-06;

  /**
   * Points per degree times 180/pi gives the points per radian, which serves as the Mercator
   * radius in the latitude formulas below.
   */
  private static final double R_deg = Math.toDegrees(Lng2MapFactor);
  private static final double R_degInv = 1 / R_deg;

  /**
   * A single shared instance, and Android Matrix objects are mutable, so a change made through any
   * reference affects every user.
   */
  public static final Matrix IdentityMatrix = new Matrix();

  static double Sqr(double d) { return d*d; }
  static float Sqr(float f) { return f*f; }

  // conversion between scale and zoom level for a screen density (256 pixel tiles)
  static double Scale2Zoom_(double scale, float density) {
    // Zoom2Scale_ is the inverse of this, and each doubling of scale adds exactly 1 to the zoom.
    double z = Math.log(scale * 360. * Lng2MapFactor / (density * 256.)) * s_log2Inv;
    return z;
  }

  static double Zoom2Scale_(double zoom, float density) {
    double scale = Math.pow(2., zoom) * density * (256. / 360.) * Lng2MapFactorInv;
    return scale;
  }

  static double Clamp(double v, double vLo, double vHi) {
    Assert.assertTrue(vHi >= vLo);
    if (v < vLo) v = vLo;
    if (v > vHi) v = vHi;
    return  v;
  }

  static double Clamp1(double v, double vLo, double vHi) {
    // An empty or single-value range returns its midpoint, so Clamp1(5, 10, 2) gives 6 instead of
    // failing Clamp's assertion.
    if(vLo >= vHi) {
      v = 0.5*(vLo+vHi);
    } else {
      v = Clamp(v, vLo, vHi);
    }
    return v;
  }

  static float Dist2(PointF p1, PointF p2) {
    return Sqr(p1.x-p2.x) + Sqr(p1.y-p2.y);
  }

  /**
   * Shifts angle by whole turns of 360 toward angleAt until the gap stops shrinking. For
   * NearestAngle(350, 10) the step is -360 because 350 is not below 10. The value 350 becomes -10,
   * since a gap of 20 beats 340, and -370 is farther away, so -10 is returned.
   */
  static double NearestAngle(double angle, double angleAt) {
    double a = angle < angleAt ? 360. : -360.;
    double rv = angle;
    double bestDist = Sqr(rv - angleAt);
    for(;;) {
      double next = rv + a;
      double dist = Sqr(next - angleAt);
      if(dist < bestDist) {
        bestDist = dist;
        rv = next;
      } else {
        break;
      }
    }
    return rv;
  }

  public static void LatLngFromXY(double x, double y, IndoorLatLng res) {
    // Inverse Mercator. At y equal to MapOffset, exp gives 1 and atan gives pi/4, so the latitude
    // comes out as 0.
    res.latitude = Math.toDegrees(2 * Math.atan(Math.exp((MapOffset - y) * R_degInv)) - Math.PI / 2.0);
    res.longitude = (x - MapOffset) * Lng2MapFactorInv;
  }

  public static void LatLngFromMapPoint(MapPoint p, IndoorLatLng res) {
    LatLngFromXY(p.x, p.y, res);
  }

  public static Mathe.IndoorLatLng LatLngFromXY(double x, double y) {
    Mathe.IndoorLatLng res = new Mathe.IndoorLatLng(0);
    LatLngFromXY(x, y, res);
    return res;
  }

  public static Mathe.IndoorLatLng LatLngFromMapPoint(MapPoint p) {
    Mathe.IndoorLatLng res = new Mathe.IndoorLatLng(0);
    LatLngFromMapPoint(p, res);
    return res;
  }

  public static void MapPointFromLatLng(double lat, double lng, MapPoint pt){
    // Northern latitudes get a y below MapOffset, so y grows toward the south, like screen
    // coordinates.
    pt.set(
        MapOffset + lng*Lng2MapFactor,
        MapOffset - R_deg*Math.log(Math.tan((Math.PI/4.0) + 0.5 * Math.toRadians(lat)))
    );
  }

  static void MapPointFromLatLng(IndoorLatLng latLng, MapPoint pt) {
    MapPointFromLatLng(latLng.latitude, latLng.longitude, pt);
  }

  /**
   * p1 is read into a new array before p2 is written, so p1 and p2 may be the same object.
   */
  static void Transform(Matrix m, PointF p1, PointF p2) {
    float[] t = new float[2];
    m.mapPoints(t, new float[]{p1.x, p1.y});
    p2.x = t[0];
    p2.y = t[1];
  }

  // p3 = p1+p2
  static void Add(PointF p1, PointF p2, PointF p3) {
    p3.x = p1.x + p2.x;
    p3.y = p1.y + p2.y;
  }

  static void Sub(PointF p1, PointF p2, PointF p3) {
    p3.x = p1.x - p2.x;
    p3.y = p1.y - p2.y;
  }

  /**
   * Even-odd ray casting: counts the edges between consecutive list entries that straddle p.y and
   * cross the horizontal ray to the right of p. Horizontal edges never pass the straddle test, so
   * the division cannot see a zero height. Only pairs i and i+1 are tested, so a closed polygon
   * must repeat its first vertex at the end. An empty list gives n = -1 and returns false.
   */
  static boolean IsPointInside(MapPoint p, List<MapPoint> ls)
  {
    int count = 0;
    for(int i = 0, n = ls.size()-1; i < n; ++i) {
      MapPoint p1 = ls.get(i);
      MapPoint p2 = ls.get(i+1);
      if( ((p1.y <= p.y && p2.y > p.y) ||
          (p1.y > p.y && p2.y <= p.y)) &&
          (p.x <  p1.x + (p.y-p1.y)/(p2.y - p1.y) * (p2.x-p1.x))) {
        count += 1;
      }
    }
    return (count&1) == 1;
  }

  /**
   * p2 is treated as a direction vector, not an end point, and p2 must be non-zero. The result is
   * pt's projected position along that vector: pt(3,4), p1(0,0), p2(10,0) gives 30/100 = 0.3.
   */
  static double MyProjPointToLineLambda(MapPoint pt, MapPoint p1, MapPoint p2) {
    double dx = pt.x - p1.x;
    double dy = pt.y - p1.y;

    double res = (dx * p2.x + dy * p2.y) / Mathe.MapPointNorm2(p2);
    return res;
  }

  static double MyProjPointToSegmentLambda(MapPoint pt, MapPoint p1, MapPoint p2) {
    return Clamp(MyProjPointToLineLambda(pt, p1, p2), 0., 1.);
  }

  /**
   * a2 is likewise the direction from a1. The clamped lambda picks the nearest point a1 + λ·a2,
   * and the squared distance to it is returned. With p1(3,4), a1(0,0), a2(10,0), λ is 0.3, the
   * nearest point is (3,0) and the result is 16.
   */
  static double Dist2PointToSegment(MapPoint p1,  MapPoint a1, MapPoint a2) {
    double res = MyProjPointToSegmentLambda(p1, a1, a2);
    return Dist2(p1, a1.x + res * a2.x , a1.y + res * a2.y);
  }

  // about 0.149 meters per map point at the equator
  static double MetersPerMapPointAtLatitude(double lat) {
    // The value shrinks with the cosine of latitude, so at 60 degrees it is about 0.0745.
    return Math.cos(Math.toRadians(lat)) * 0.149;
  }

  /**
   * Each factor is multiplied on the left, so a point is first moved relative to pMap, then
   * scaled, then rotated by rot radians, then shifted to the screen centre. pMap therefore lands
   * at (screen_w/2, screen_h/2).
   */
  static MyMatrix PrepareMatrix(int screen_w, int screen_h, MapPoint pMap, double scale, double rot) {
    MyMatrix m1 = MyMatrix.MakeTranslation(-pMap.x, -pMap.y);
    MyMatrix.MakeScale(scale).multiply(m1, m1);
    MyMatrix.MakeRotation(rot).multiply(m1, m1);
    MyMatrix.MakeTranslation(0.5 * screen_w, 0.5 * screen_h).multiply(m1, m1);
    return m1;
  }

  /**
   * Indices 2 and 5 of the value array hold the translation. They go to t, and the matrix with
   * those entries zeroed goes to r.
   */
  public static void Split( Matrix m, Matrix r, PointF t) {
    float[] mv = new float[9];
    m.getValues(mv);
    t.set(mv[2],mv[5]);
    mv[2] = 0;
    mv[5] = 0;
    r.setValues(mv);
  }

  public static float GetRotation(Matrix m) {
    float[] mv = new float[9];
    m.getValues(mv);
    return GetRotation(mv);
  }

  public static float GetRotation(float[] m) {
    // X =  cos
    //Y =  sin
    float r = (float)Math.atan2(m[3], m[0]);
    return r;
  }

  public static float GetScale(Matrix m) {
    float[] mv = new float[9];
    m.getValues(mv);
    return GetScale(mv);
  }

  public static float GetScale(float[] m) {
    // For such a matrix, index 1 holds -s·sin, so this root equals s.
    float r = (float)Math.sqrt(Sqr(m[0]) + Sqr(m[1]));
    return r;
  }

  public static void GetTranslation(float[] m, PointF t) {
    t.set(m[2],m[5]);
  }


  /**
   * Android's value order is scaleX, skewX, transX, skewY, scaleY, transY, then the perspective
   * row. c fills the x-skew slot and b the y-skew slot, matching x' = a·x + c·y + x.
   */
  public static void Set(MyMatrix m, Matrix out) {
    float[] mv = new float[9];
    mv[0] = (float)m.a;
    mv[1] = (float)m.c;
    mv[2] = (float)m.x;
    mv[3] = (float)m.b;
    mv[4] = (float)m.d;
    mv[5] = (float)m.y;
    mv[6] = 0;
    mv[7] = 0;
    mv[8] = 1;
    out.setValues(mv);
  }

  static public double MapPointNorm2(MapPoint mp) {
    double d = Sqr(mp.x)+Sqr(mp.y);
    return d;
  }

  static public double Dist2(Mathe.MapPoint p1, Mathe.MapPoint p2) { return Dist2(p1,p2.x, p2.y); }

  static public double Dist2(Mathe.MapPoint p1, double x, double y) {
    return Sqr(x - p1.x) + Sqr(y-p1.y);
  }

  /**
   * Blends from the identity at t = 0 toward a captured rotation, uniform-scale and translation
   * matrix at t = 1. Scale, angle and translation are each interpolated linearly. With the
   * no-argument constructor, get returns the identity for every t.
   */
  public static class MatrixInterpolator {
    private PointF m_translation = new PointF();
    private float m_scale;
    private float m_rotation;

    /**
     * A scratch buffer that setMatrix fills and get overwrites. The decoded scale, rotation and
     * translation are kept in their own fields.
     */
    private float[] m_values = new float[9];

    public MatrixInterpolator() {
      m_scale = 1;
    }

    public MatrixInterpolator(Matrix m) {
      setMatrix(m);
    }

    public void setMatrix(Matrix m) {
      m.getValues(m_values);
      m_scale = Mathe.GetScale(m_values);
      m_rotation = Mathe.GetRotation(m_values);
      Mathe.GetTranslation(m_values, m_translation);
    }

    public void get(float t, Matrix m) {

      // With m_scale = 3 and t = 0.5, s = 0.5 + 1.5 = 2.
      float s = 1-t + t*m_scale;
      double rot = m_rotation*t;
      float cos = (float)Math.cos(rot);
      float sin = (float)Math.sin(rot);

      cos *= s;
      sin *= s;

      m_values[0] = cos;
      m_values[1] = -sin;
      m_values[2] = t*m_translation.x;
      m_values[3] = sin;
      m_values[4] = cos;
      m_values[5] = t*m_translation.y;
      m_values[6] = 0;
      m_values[7] = 0;
      m_values[8] = 1;

      m.setValues(m_values);
    }
  }  // class MatrixInterpolator

  /**
   * A double-precision affine map: x' = a·x + c·y + x and y' = b·x + d·y + y.
   */
  static class MyMatrix {
    public double a, c, x;
    public double b, d, y;

    /**
     * Leaves all six fields at 0, not the identity, unlike the no-argument constructor.
     */
    public MyMatrix(int unused) {}

    public MyMatrix() {
       a = 1;
       c = 0;
       x = 0;
       b = 0;
       d = 1;
       y = 0;
    }

    public MyMatrix( double sX,
              double sK,
              double x_,
              double sY,
              double sk,
              double y_) {
      set(sX, sK, x_, sY, sk, y_);
    }

    public MyMatrix(Matrix m) {
      float[] mv = new float[9];
      m.getValues(mv);
      a=mv[0];
      c=mv[1];
      x=mv[2];
      b=mv[3];
      d=mv[4];
      y=mv[5];
    }

    public MyMatrix removeTranslation() {
      return new MyMatrix(a, c, 0,
          b, d, 0);
    }

    public void set(double sX,
             double sK,
             double x_,
             double sY,
             double sk,
             double y_) {
      a=sX;
      c=sK;
      x=x_;
      b=sY;
      d=sk;
      y=y_;
    }

    public MapPoint transform(double p1, double p2) {
      return new MapPoint(
          a*p1 + c*p2 + x, b*p1 + d*p2 + y
      );
    }
    public MapPoint transform(MapPoint p) { return transform(p.x, p.y); }

    public PointF transformF(double p1, double p2) {
      MapPoint mp = transform(p1, p2);
      return new PointF((float)mp.x, (float)mp.y);
    }
    public PointF transformF(MapPoint p) { return transformF(p.x, p.y); }
    public void transformF(MapPoint p, PointF rv) {
      MapPoint mp = transform(p);
      rv.set((float)mp.x, (float)mp.y);
    }

    public float transformRadiusF(double r) {
      return (float)(r*getScale());
    }

    // res = this * p; res may be this or p
    public void multiply(MyMatrix p, MyMatrix res) {
      // All six results are held in locals before res.set, which is why res may alias this or p.
      double scaleX1 = a * p.a + c * p.b;
      double skewY1 = b * p.a + d * p.b;

      double skewX1 = a * p.c + c * p.d;
      double scaleY1 = b * p.c + d * p.d;

      double x1 = a * p.x + c * p.y + x;
      double y1 = b * p.x + d * p.y + y;
      res.set(scaleX1, skewX1, x1, skewY1, scaleY1, y1);
    }

    public static MyMatrix MakeTranslation(double x_, double y_) {
      return new MyMatrix(
          1, 0, x_,
          0, 1, y_
      );
    }

    public static MyMatrix MakeTranslation(MapPoint p) {
      return MakeTranslation(p.x, p.y);
    }

    public static MyMatrix MakeScale(double s) {
      return new MyMatrix(
          s, 0, 0,
          0, s, 0
      );
    }

    public static MyMatrix MakeRotation(double angle) {
      double cos = Math.cos(angle);
      double sin = Math.sin(angle);
      return new MyMatrix(
          cos, -sin, 0,
          sin,  cos, 0
      );
    }

    public boolean invert(MyMatrix inv)  {
      double det = a * d - b * c;
      double eps = 1e-7;
      // Returns false and leaves inv untouched for a determinant below 1e-7 in magnitude.
      // Otherwise inv may be this, since every value is computed before inv.set.
      if(Math.abs(det) < eps) {
        return false;
      }
      det = 1/det;
      double sX =  d * det;
      double sK =  -c * det;
      double x_ = (c * y - d * x) * det;
      double sY =  -b * det;
      double sk =  a * det;
      double y_ = (x * b - a * y) * det;
      inv.set(sX, sK, x_, sY, sk, y_);
      return true;
    }

    public double getScale() {
      // Equals the uniform scale only for rotation-plus-scale matrices, and transformRadiusF
      // relies on it.
      return Math.sqrt(Sqr(a) + Sqr(c));
    }

    public double getRotation() {
      return Math.atan2(b, a);
    }
  }  // class MyMatrix

  public static class MapPoint {
    public double x;
    public double y;

    /**
     * The int parameter only selects this overload, and the coordinates start at 0.
     */
    public MapPoint(int unused) {}

    public MapPoint(double x_, double y_) {
      x = x_;
      y = y_;
    }

    MapPoint(MapPoint v) {
      x = v.x;
      y = v.y;
    }

    MapPoint(PointF p) {
      x = p.x;
      y = p.y;
    }

    public void set(PointF p) { x = p.x; y = p.y; }

    public void set(double x_, double y_) { x = x_; y = y_; }

    public void set(MapPoint p) { x = p.x; y = p.y; }

    public void negative(MapPoint res) {
      res.set(-x, -y);
    }

    public void add(MapPoint offs, MapPoint res) {
      res.set(x+ offs.x, y + offs.y);
    }
    public void subtract(MapPoint offs, MapPoint res) {
      res.set(x - offs.x, y - offs.y);
    }
  }  // class MapPoint

  public static class IndoorLatLng {
    public double latitude, longitude;

    public IndoorLatLng(int unused) { }

    public IndoorLatLng(double lat, double lng) {
      latitude = lat;
      longitude = lng;
    }

    public void set(double lat, double lng) {
      latitude = lat;
      longitude = lng;
    }
  }

  static public class MapRect {
    private final static double BIG_NUMBER = 1.7976931348623158E307;
    public double x, y, w, h;

    public MapRect(double x_,double y_,double w_,double h_) {
      x = x_;
      y = y_;
      w = w_;
      h = h_;
    }

    public MapRect() { makeEmpty(); }

    /**
     * The empty state has x and y huge and a negative size, so right and bottom are -BIG_NUMBER.
     * The first include then sets the rectangle to the point itself with zero size. isEmpty checks
     * only x.
     */
    public void makeEmpty() { x = y = BIG_NUMBER; h  =w = (-2*BIG_NUMBER); }

    public void set(MapRect r) { x = r.x; y = r.y; w = r.w; h = r.h; }

    public final boolean isEmpty() { return x == BIG_NUMBER; }

    public final double getDiagonal() {
      Assert.assertTrue(! isEmpty());
      return Math.sqrt(w*w + h*h);
    }

    public double getRight() {return x+w;}
    public double getBottom(){return y+h;}

    /**
     * Right and bottom are read before x and y change. Rect (0,0,10,10) including (15,-5) becomes
     * x 0, y -5, w 15, h 15.
     */
    public void include(MapPoint p) {
      double r = getRight();
      double b = getBottom();
      x = Math.min(x, p.x);
      y = Math.min(y, p.y);
      w = Math.max(r, p.x) - x;
      h = Math.max(b, p.y) - y;
    }

    public void union(MapRect r) {
      double r1 = getRight();
      double b1 = getBottom();
      x = Math.min(x, r.x);
      y = Math.min(y, r.y);
      w = Math.max(r1, r.getRight()) - x;
      h = Math.max(b1, r.getBottom()) - y;
    }

    public boolean contains(MapPoint p) {
      // The edges are inclusive, and an empty rectangle contains nothing because its right lies
      // below its x.
      return
          x <= p.x && p.x <= getRight()
              &&
              y <= p.y && p.y <= getBottom()
          ;
    }

    public void getCenter(MapPoint res) {
      Assert.assertTrue(! isEmpty());
      res.set(x + (w/2), y + (h/2));
    }
  } // class MapRect
}
