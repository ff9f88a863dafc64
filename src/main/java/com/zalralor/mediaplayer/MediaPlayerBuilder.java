/*
 * Builds drawables for the media player. The handle comes from a resource with reduced opacity;
 * the three ShapeDrawable backgrounds are drawn from paths and colored from the launcher config's
 * footer color, with shades derived through GraphicsHelper.getHsvChange. Each call creates new
 * objects and reads the config again.
 */
package com.zalralor.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.turfpath.app_23335.R;

public class MediaPlayerBuilder {

    public static BitmapDrawable newMediaPlayerHandle() {
        BitmapDrawable ball = (BitmapDrawable) App.get().getResources().getDrawable(R.drawable.mp_playnub2x);
        // 170 of 255 makes the handle about two-thirds opaque.
        ball.setAlpha(170);
        return ball;
    }

    public static ShapeDrawable newProMediaPlayerButtonBackground () {
        DataRow dr = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);

        Path arrowPath = new Path();
        arrowPath.moveTo(0, 0);
        // Replaces the previous moveTo, so the outline actually starts at (35, 0).
        arrowPath.moveTo(35, 0);
        // Outline runs 35,0 → 48,21 → 35,42 → 0,42 → 0,0: a rectangle with a point on the right at
        // mid-height 21.
        arrowPath.lineTo(48, 21);
        arrowPath.lineTo(35, 42);
        arrowPath.lineTo(0, 42);
        arrowPath.lineTo(0, 0);
        arrowPath.close();

        // The path is scaled from a 50 × 42 box to the drawable's bounds, leaving a 2-unit margin
        // right of the tip at x = 48.
        PathShape arrowShape = new PathShape(arrowPath, 50, 42);
        ShapeDrawable arrow = new ShapeDrawable(arrowShape);

        int footerColor = dr.getInt(R.string.FOOTER_RGBA);
        int c1 = GraphicsHelper.getHsvChange(footerColor, 0.3f);
        // Vertical gradient from c1 at y = 0 to c1 shifted by -0.3 at y = 50, reflected beyond
        // that range.
        Shader shader = new LinearGradient(25, 0, 25, 50, new int[]{c1, GraphicsHelper.getHsvChange(c1, -0.3f)}, null, Shader.TileMode.MIRROR);
        // With a shader set, the fill colors come from the shader; this color still supplies the
        // paint's alpha.
        arrow.getPaint().setColor(c1);
        arrow.getPaint().setShader(shader);

        return arrow;
    }

    public static ShapeDrawable newProTexturedBackground () {
        final int width = Utils.getDeviceWidth();
        final DataRow dr = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);
        final int c1 = dr.getInt(R.string.FOOTER_RGBA);
        // c3 is the footer color shifted by -0.1 and forms the tile background; c2 shifts c3 by
        // +0.05 for the dots.
        final int c3 = GraphicsHelper.getHsvChange(c1, -0.1f);
        final int c2 = GraphicsHelper.getHsvChange(c3, 0.05f);
        // 4 × 4 tile with dots at (0,0) and (2,2); repeated in both directions it gives a diagonal
        // dot pattern every two pixels.
        Bitmap myBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
        Canvas bitmapCanvas = new Canvas(myBitmap);
        bitmapCanvas.drawColor(c3);
        Paint paint = new Paint();
        paint.setColor(c2);
        bitmapCanvas.drawPoint(0, 0, paint);
        bitmapCanvas.drawPoint(2, 2, paint);
        Shader shader = new BitmapShader(myBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Path arrowPath = new Path();
        arrowPath.moveTo(0, 0);
        // The outline starts at (width, 0) and forms a full device-width strip 35 units tall.
        arrowPath.moveTo(width, 0);
        arrowPath.lineTo(width, 35);
        arrowPath.lineTo(0, 35);
        arrowPath.lineTo(0, 0);
        arrowPath.close();

        PathShape arrowShape = new PathShape(arrowPath, width, 35);
        ShapeDrawable arrow = new ShapeDrawable(arrowShape);

        arrow.getPaint().setColor(c3);
        arrow.getPaint().setShader(shader);

        return arrow;
    }

    public static ShapeDrawable newProPlainBackground () {
        DataRow dr = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);

        Path arrowPath = new Path();
        // Plain 45 × 35 rectangle, using the same gradient as the arrow button.
        int w = 45;
        int h = 35;
        arrowPath.moveTo(0, 0);
        arrowPath.lineTo(w, 0);
        arrowPath.lineTo(w, h);
        arrowPath.lineTo(0, h);
        arrowPath.lineTo(0, 0);
        arrowPath.close();

        PathShape arrowShape = new PathShape(arrowPath, w, h);
        ShapeDrawable arrow = new ShapeDrawable(arrowShape);

        int footerColor = dr.getInt(R.string.FOOTER_RGBA);
        int c1 = GraphicsHelper.getHsvChange(footerColor, 0.3f);
        int c2 = GraphicsHelper.getHsvChange(c1, -0.3f);
        Shader shader = new LinearGradient(25, 0, 25, 50, new int[]{c1, c2}, null, Shader.TileMode.MIRROR);
        arrow.getPaint().setColor(c1);
        arrow.getPaint().setShader(shader);

        return arrow;
    }
}
