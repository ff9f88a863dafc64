/*
 * Resolves theme colors and theme-driven drawables from the data row of a ConfigModel, held as a
 * process-wide singleton. setConfiguration must run before any lookup that reads the root row.
 * Color lookups fall back to a built-in table and then to white, while background and font lookups
 * read nested rows under the theme and launcher keys. The nested Factory and Button classes build
 * drawables and color state lists from those colors, and their shared instances are created during
 * class initialisation through get().
 */
package com.zalralor.config;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.turfpath.app_23335.R;

import java.util.HashSet;
import java.util.Set;

public final class ThemeManager implements ConfigConsts.ThemeColors {

    public static final String TAG = ThemeManager.class.getName();
    /**
     * Set both by the constructor and by get(); the static initialisation of FACTORY below first
     * creates it, because INSTANCE is declared earlier and starts null.
     */
    private static ThemeManager INSTANCE;
    /**
     * Inner-class instances need an outer ThemeManager, so get() here builds the singleton before
     * either helper exists.
     */
    public static Factory FACTORY = get().new Factory();
    public static Button BUTTON = get().new Button();
    private DataRow root;
    public static final int TRANSPARENT = 0;
    /**
     * Alpha values on the 0 to 255 scale: 26 leaves about 10% opacity, 170 about 67%.
     */
    public static final int TRANSPARENCY_90 = 26;
    public static final int TRANSPARENCY_DEFAULT = 170;
    public static final int OPAQUE = 255;

    
    
    private ThemeManager (){
       INSTANCE = this;
    }    


    
    public static ThemeManager get()
    {
        if (INSTANCE == null)
            INSTANCE = new ThemeManager();
        return INSTANCE;
    }



    /**
     * Keeps only the first row of the model; until this runs, root is null and getColor falls back
     * to its defaults.
     */
    public void setConfiguration (ConfigModel model)
    {
        root = model.getFirst();
    }



    /**
     * Lookup order is the theme-data child row, then the hardcoded table, then white. Any
     * exception from the row lookup, including a null root or a missing child, is logged and
     * treated as a miss.
     */
    public int getColor(int themeKey)
    {
        int result;

        try
        {
            DataRow colorsChild = root.getChild(R.string.K_THEME_DATA);
            result = colorsChild.getInt(themeKey);
            return result;
        }
        catch (Exception ex)
        {
            L.w(TAG, "Could not find theme color");
        }

        result = getHardcodedColor(themeKey);

        // Keys mapped to #FFFFFF parse to 0xFFFFFFFF, which as an int is -1, the same as the miss
        // sentinel; they therefore fall through to getDefaultColor, which returns the same white.
        if (result != -1)
            return result;

        return getDefaultColor();
    }



    /**
     * This String-keyed variant skips the hardcoded table, so a miss goes straight to white.
     */
    public int getColor(String themeKey)
    {
        int result;

        try
        {
            DataRow colorsChild = root.getChild(R.string.K_THEME_DATA);
            result = colorsChild.getInt(themeKey);
            return result;
        }
        catch (Exception ex)
        {
            L.w(TAG, "Could not find theme color");
        }

        return getDefaultColor();
    }



    /**
     * White is the last-resort color for both getColor variants.
     */
    public int getDefaultColor()
    {
        return Color.WHITE;
    }
    
    
    
    /**
     * Maps resource key ids to fixed colors; -1 marks an unknown key.
     */
    public int getHardcodedColor(int color)
    {
        switch (color)
        {
            case R.string.K_ACCENT_TEXT_COLOR:
                return Color.parseColor("#00AF84");

            case R.string.K_HEADER_BG_COLOR:
                return Color.parseColor("#0A0A0A");

            case R.string.K_TAB_INACTIVE_BG_COLOR:
                return Color.parseColor("#232323");

            case R.string.K_TAB_ACTIVE_BG_COLOR:
                return Color.parseColor("#FFFFFF");

            case R.string.K_TAB_INACTIVE_TITLE_COLOR:
                return Color.parseColor("#FFFFFF");

            case R.string.K_TAB_ACTIVE_TITLE_COLOR:
                return Color.parseColor("#000000");

            case R.string.K_HEADER_TITLE_COLOR:
                return Color.parseColor("#FFFFFF");

            case R.string.K_CONTENT_BG_COLOR:
                return Color.parseColor("#FFFFFF");

            case R.string.K_CONTENT_TITLE_COLOR:
                return Color.parseColor("#000000");

            case R.string.K_CONTENT_TEXT_MAIN_COLOR:
                return Color.parseColor("#000000");

            case R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR:
                return Color.parseColor("#B9B9B9");

            case R.string.K_CONTENT_ICON_COLOR:
                return Color.parseColor("#B9B9B9");

            case R.string.K_COMMENT_BAR_BG_COLOR:
                return Color.parseColor("#FFFFFF");

            case R.string.K_COMMENT_BAR_DIVIDER_COLOR:
                return Color.parseColor("#B9B9B9");

            case R.string.K_COMMENT_BAR_ICON_COLOR:
                return Color.parseColor("#3B3B3B");

            case R.string.K_COMMENT_BAR_TEXT_COLOR:
                return Color.parseColor("#000000");

            case R.string.K_HEADER_SUBTITLE_COLOR:
                return Color.parseColor("#B9B9B9");

            case R.string.K_ACTION_PANEL_ICON_COLOR:
                return Color.parseColor("#FFFFFF");

            case R.string.K_DELIMITER_COLOR:
                return Color.parseColor("#B9B9B9");

            case R.string.K_LIST_ITEM_PRESSED_COLOR:
                return Color.parseColor("#E6E6E6");

            case R.string.K_NAVIGATION_BAR_BG_COLOR:
                return Color.parseColor("#00AF84");

            case R.string.K_NAVIGATION_BAR_TITLE_COLOR:
                return Color.parseColor("#FFFFFF");

            case R.string.K_NAVIGATION_BAR_ICON_COLOR:
                return Color.parseColor("#FFFFFF");

            default:
                return -1;
        }
    }
    
    /**
     * Returns an empty string when the theme data has no background-images child; root and the
     * theme-data child must already exist.
     */
    public String getBackgroundUrl(int index)
    {
        DataRow colorsChild = root.getChild(R.string.K_THEME_DATA);
        DataRow imagesChild = colorsChild.getChild(R.string.K_BACKGROUND_IMAGES);
        if (imagesChild!=null)
            return imagesChild.getValue(index);
        else
            return "";
    }

    public Set<String> getBackgroundUrls()
    {
        Set<String> set = new HashSet<String>();
        DataRow colorsChild = root.getChild(R.string.K_THEME_DATA);
        DataRow imagesChild = colorsChild.getChild(R.string.K_BACKGROUND_IMAGES);
        if (imagesChild!=null)
        {
            // Empty entries are skipped, and the set collapses duplicate URLs.
            for(String url : imagesChild.values)
            if(!Utils.isEmpty(url))
            {
                set.add(url);
            }
        }
        return set;
    }

    /**
     * Null when no configuration is set, when launcher data is absent, or when it has no font
     * value.
     */
    public String getFont()
    {
        String font = null;
        if(root!=null)
        {
            DataRow launcherData =root.getChild(R.string.K_LAUNCHER_DATA);
            if(launcherData!=null)
                font =launcherData.getValue(R.string.FONT);
            
        }
        return font;
    }  
    
    
    /**
     * Entries are tried in order and the first match wins, so pressed and selected use
     * textSelected, an active state uses textNormal, and the final entry acts as the fallback for
     * everything else.
     */
    public static ColorStateList buildColorStateList (int textNormal, int textSelected)
    {
        int[][] states = new int[][] {
            new int[] { android.R.attr.state_pressed },    // pressed
            new int[] { android.R.attr.state_active },     // active
            new int[] { android.R.attr.state_selected },   // selected
            new int[] { 0 }                                // normal
        };

        int[] textColors = new int[] {
            textSelected,
            textNormal,
            textSelected,
            textNormal
        };

        return new ColorStateList (states, textColors);
    }



    /**
     * Same order as buildColorStateList: pressed and selected show selectedStates, while active
     * and the fallback show normalStates.
     */
    static StateListDrawable buildStateListDrawable ( Drawable normalStates
                                                    , Drawable selectedStates
                                                    )
    {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed }, selectedStates);
        bg.addState(new int[] { android.R.attr.state_active }, normalStates);
        bg.addState(new int[] { android.R.attr.state_selected }, selectedStates);
        bg.addState(new int[] { 0 }, normalStates);
        return bg;
    }



    public final class Factory
    {
        public StateListDrawable newListColorStates()
        {
            // Unpressed rows stay fully transparent; only pressed or selected rows show the
            // configured pressed color.
            int colorStates = TRANSPARENT;
            int colorPressed = getColor(R.string.K_LIST_ITEM_PRESSED_COLOR);

            return buildStateListDrawable (
                      new ColorDrawable(colorStates)
                    , new ColorDrawable(colorPressed)
                    );
        }



        /**
         * Looks up the color through the outer getColor, so it inherits that method's fallbacks,
         * then tints the drawable resource with it.
         */
        public BitmapDrawable newColoredBitmap (int resDrawable, int colorKey)
        {
            int color = getColor(colorKey);

            return GraphicsHelper.tintDrawableResource(resDrawable, color);
        }
        
        
        
        public ColorStateList newTextColorStates (int colorKey)
        {   
            // Pressed and default states receive the same color, looked up twice.
            return new ColorStateList (new int[][] { new int[] { android.R.attr.state_pressed }, new int[0] }
                                             , new int[] { getColor(colorKey)
                                                         , getColor(colorKey)
                                                         }
                                             );
        }



        /**
         * A ColorDrawable with its alpha set to 0, so nothing is drawn whatever its color.
         */
        public ColorDrawable newTransparentDrawable()
        {
            ColorDrawable bg = new ColorDrawable();
            bg.setAlpha(TRANSPARENT);
            return bg;
        }



        /**
         * Uses the delimiter color with the same fallbacks as getColor.
         */
        public Drawable newDividerHorizontal()
        {
            return new ColorDrawable(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));
        }



        /**
         * Selected tabs draw the active color layered over the inactive rectangle; tabs that are
         * unselected, unfocused and unpressed draw only the rectangle.
         */
        public StateListDrawable newTabStates()
        {
            GradientDrawable normalState = new GradientDrawable();
            normalState.setShape(GradientDrawable.RECTANGLE);
            normalState.setColor(getColor(R.string.K_TAB_INACTIVE_BG_COLOR));

            ColorDrawable pressedState = new ColorDrawable(getColor(R.string.K_TAB_ACTIVE_BG_COLOR));

            LayerDrawable lowPriorityLayer  = new LayerDrawable(new Drawable[]{normalState});

            // The inactive rectangle is reused as the bottom layer, so the active color sits over
            // it.
            LayerDrawable lowPriorityPressedLayer = new LayerDrawable(new Drawable[]{normalState,pressedState});

            StateListDrawable bg = new StateListDrawable();
            int[] attrSelected = new int[]{
                android.R.attr.state_selected,
                -android.R.attr.state_focused,
                -android.R.attr.state_pressed};

            int[] attrNormal = new int[]{
                -android.R.attr.state_selected,
                -android.R.attr.state_focused,
                -android.R.attr.state_pressed
            };

            // Order matters because the first matching entry wins: attrNormal excludes pressed, so
            // a pressed tab reaches the pressed entry and gets the active layer, and focused plus
            // selected without a press is handled by the last entry.
            bg.addState(attrSelected, lowPriorityPressedLayer);
            bg.addState(attrNormal, lowPriorityLayer);
            bg.addState(new int[] { android.R.attr.state_pressed }, lowPriorityPressedLayer);
            bg.addState(new int[] {
                android.R.attr.state_focused,
                android.R.attr.state_selected,
                -android.R.attr.state_pressed
            }, lowPriorityPressedLayer);
            return bg;
        }



        /**
         * Inactive title color for normal and active states, active title color for pressed and
         * selected, via buildColorStateList.
         */
        public ColorStateList newTabTextColorStates()
        {
            int textNormal = getColor(R.string.K_TAB_INACTIVE_TITLE_COLOR);
            int textSelected = getColor(R.string.K_TAB_ACTIVE_TITLE_COLOR);

            return buildColorStateList(textNormal, textSelected);
        }



        public Drawable newActionBarBackground (boolean transparent)
        {
            int colorBg = getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
            ColorDrawable bg = new ColorDrawable(colorBg);

            // A transparent bar keeps its color at alpha 170 of 255.
            if (transparent)
                bg.setAlpha(TRANSPARENCY_DEFAULT);

            return bg;
        }



        /**
         * Frame bitmap tinted with the content background color, wrapped in a layer and forced
         * fully opaque.
         */
        public LayerDrawable newPictureFrame ()
        {
            App.get().getResources();
            BitmapDrawable frame = ThemeManager.FACTORY.newColoredBitmap
                                                        ( R.drawable.action_modal_color
                                                        , R.string.K_CONTENT_BG_COLOR
                                                        );
            LayerDrawable result = new LayerDrawable(new Drawable[] {frame});
            result.setAlpha(OPAQUE);

            return result;
        }
        
        
        public GradientDrawable newWhiteHighlightLine ()
        {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.WHITE);
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setSize(100, 1);
            // Alpha 170 - 55 = 115, a little under half opacity, on a 100 by 1 pixel white
            // rectangle.
            drawable.setAlpha(TRANSPARENCY_DEFAULT-55);
            return drawable;
        }
    }


    public final class Button
    {
        private ColorStateList textColorStates;
        
        
        
        /**
         * The normal and pressed layers both wrap the same close-button bitmap tinted with the
         * content icon color, so the two states look the same.
         */
        public StateListDrawable newCloseButtonStates()
        {
            BitmapDrawable pressedState = FACTORY.newColoredBitmap
                                                    ( R.drawable.close_button
                                                    , R.string.K_CONTENT_ICON_COLOR
                                                    );
            
            FACTORY.newColoredBitmap( R.drawable.close_button_color,
                    R.string.K_CONTENT_ICON_COLOR);
            
            LayerDrawable normalState = new LayerDrawable(new Drawable[]{pressedState});
            
            FACTORY.newColoredBitmap( R.drawable.close_button_color,
                                             R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
            
            LayerDrawable normalStateLow = new LayerDrawable(new Drawable[]{pressedState});

            return ThemeManager.buildStateListDrawable (normalState, normalStateLow);
        }



        public ColorStateList newTextColorStates () {
            // Built once on the first call and reused afterwards; both states use the default
            // white.
            if (textColorStates == null) {
                int color = getDefaultColor();
                textColorStates = new ColorStateList(
                              new int[][] {new int[] { android.R.attr.state_pressed }, new int[0]}
                            , new int[] {color, color}
                            );
            }
            return textColorStates;
        }
    }



}
