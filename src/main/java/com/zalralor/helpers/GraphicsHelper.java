package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

/** Bitmap and colour operations of the theme, photocards and headers. */
public final class GraphicsHelper {

	private GraphicsHelper() {
	}

	/** the colour with its HSV value changed by delta (-1..1), alpha kept */
	public static int getHsvChange(int color, float delta) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] = Math.max(0f, Math.min(1f, hsv[2] + delta));
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	/** perceived brightness, 0..255 */
	public static int getBrightness(int color) {
		return (int) Math.sqrt(Color.red(color) * Color.red(color) * .241
				+ Color.green(color) * Color.green(color) * .691
				+ Color.blue(color) * Color.blue(color) * .068);
	}

	public static int changeAlpha(int color, int alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/** the drawable resource (a nine-patch keeps its padding) tinted with the colour */
	public static Drawable tintNinePatch(int resDrawable, int color) {
		Drawable d = App.get().getResources().getDrawable(resDrawable).mutate();
		d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		return d;
	}

	/** the bitmap resource with every pixel in the colour, its alpha kept */
	public static BitmapDrawable tintDrawableResource(int resDrawable, int color) {
		Bitmap src = BitmapFactory.decodeResource(App.get().getResources(), resDrawable);
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		android.graphics.Paint paint = new android.graphics.Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return new BitmapDrawable(App.get().getResources(), out);
	}

	/** the bitmap resource scaled to size x size */
	public static Bitmap getScaledBitmap(int resDrawable, int size) {
		Bitmap src = BitmapFactory.decodeResource(App.get().getResources(), resDrawable);
		return src == null ? null : Bitmap.createScaledBitmap(src, size, size, true);
	}

	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** turns a photo as its file's EXIF orientation says */
	public static Bitmap rotateBitmapIfNeeded(Bitmap bitmap, String filename) {
		try {
			int orientation = new ExifInterface(filename).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90: return rotateBitmap(bitmap, 90);
				case ExifInterface.ORIENTATION_ROTATE_180: return rotateBitmap(bitmap, 180);
				case ExifInterface.ORIENTATION_ROTATE_270: return rotateBitmap(bitmap, 270);
				default: return bitmap;
			}
		} catch (Exception e) {
			return bitmap;
		}
	}

	/** the photo with the photocard's overlay drawn over it, both at width x height */
	public static Bitmap compositePhotocardBitmaps(Bitmap photo, Bitmap overlay, int width, int height) {
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Rect dst = new Rect(0, 0, width, height);
		canvas.drawBitmap(photo, null, dst, null);
		if (overlay != null)
			canvas.drawBitmap(overlay, null, dst, null);
		return out;
	}

	/**
	 * The source cropped to width x height (centred, moved by offsetX/offsetY) and blurred
	 * by three box blurs of the radius.
	 */
	public static Bitmap blur(Context context, Bitmap source, int radius, int width, int height, int offsetX, int offsetY) {
		width = Math.max(1, width);
		height = Math.max(1, height);
		float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate((width - source.getWidth() * scale) / 2f - offsetX, (height - source.getHeight() * scale) / 2f - offsetY);
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(source, m, new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));
		int[] px = new int[width * height];
		out.getPixels(px, 0, width, 0, 0, width, height);
		int[] tmp = new int[px.length];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(px, tmp, width, height, radius, true);
			boxBlur(tmp, px, width, height, radius, false);
		}
		out.setPixels(px, 0, width, 0, 0, width, height);
		return out;
	}

	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w, len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = horizontal ? in[line * w + k] : in[k * w + line];
					a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
				}
				out[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
