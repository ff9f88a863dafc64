/*
 * Loads Typeface objects from the assets fonts folder and caches them by file name, so each font
 * file is read once per process. A second get overload maps a font family name to a fixed file
 * name, and getFontType turns a Typeface style into a number from 0 to 3.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Hashtable;

public class FontCache {
    public static final String HOME_FONT_ICON = "home_icons.ttf";
    public static final String FONT_ICON = "iconfont.ttf";
    private static final String FOLDER_PREFIX = "fonts/";
    /**
     * Keys are file names without the fonts/ prefix, e.g. iconfont.ttf.
     */
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface get(Context context, String filename) {
        Typeface tf = fontCache.get(filename);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), FOLDER_PREFIX + filename);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(filename, tf);
        }

        return tf;
    }

    public static Typeface get(Context context, String name, @FontType int type) {
        if (name == null) {
            return Typeface.DEFAULT;
        }

        final StringBuilder buffy = new StringBuilder();

        // Helvetica and any name not in the switch add nothing, so the lookup becomes .ttf alone;
        // Arial, for example, becomes arialmt.ttf.
        if (!name.equals("Helvetica")) {
            switch (name) {
                case "Trebuchet MS":
                    buffy.append("trebuchetms");
                    break;

                case "Arial":
                    buffy.append("arialmt");
                    break;

                case "Courier New":
                    buffy.append("couriernewpsmt");
                    break;

                case "Georgia":
                    buffy.append("georgia");
                    break;

                case "Verdana":
                    buffy.append("verdana");
                    break;

                case "American Typewriter":
                    buffy.append("americantypewriter");
                    break;
            }
        }

        buffy.append(".ttf");

        return get(context, buffy.toString());
    }

    @FontType
    public static int getFontType(Typeface typeface) {
        if (typeface == null) {
            return 0;
        }
        // Plain and any other style give 0; bold gives 1, italic 2, and bold italic 3.
        switch (typeface.getStyle()) {
            case Typeface.BOLD:
                return 1;
            case Typeface.ITALIC:
                return 2;
            case Typeface.BOLD_ITALIC:
                return 3;
            default:
                break;
        }

        return 0;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FontType {
    }
}
