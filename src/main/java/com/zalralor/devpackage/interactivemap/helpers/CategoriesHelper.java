/*
 * Builds a panel of category toggle buttons from data rows and shows or hides the map markers of
 * each category's locations. The constructor wires the panel toggle button, then creates one
 * button per category row. Each button gets a cover image, a name and a pin preview, and carries
 * its Category as the view tag. Clicking a button flips the category's selected state. Markers are
 * created on the first selection and only made visible or invisible after that, and setMap must be
 * called first or selecting does nothing. getLocationId maps a tapped marker back to a location id
 * by matching coordinates.
 */
package com.zalralor.devpackage.interactivemap.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.interactivemap.objects.Category;
import com.zalralor.devpackage.interactivemap.objects.Location;
import com.zalralor.devpackage.locations.LocationsMapActivity;
import com.zalralor.helpers.ApiUtils;
import com.zalralor.helpers.App;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.List;

public class CategoriesHelper implements View.OnClickListener{

    private View categoriesButton;
    private View categoriesPanel;
    /**
     * Filled by init in the same order as the category rows; getLocationId searches it.
     */
    private ArrayList<Category> categoriesList;

    //if marker doesn't exist in the local list then this constant is returned
    public static String NO_MARKER_FOUND_IN_THE_LIST = "NO_MARKER_FOUND_IN_THE_LIST";

    //Map object
    private GoogleMap map;

    public CategoriesHelper(View  categoriesButton,
                            View categoriesPanel,
                            List<DataRow> categoriesDataRowList,
                            List<DataRow> locationsDataRowList){
        this.categoriesButton = categoriesButton;
        this.categoriesPanel = categoriesPanel;

        // Created before init runs because init appends a Category for each row.
        categoriesList = new ArrayList<>();
        init(categoriesDataRowList, locationsDataRowList);
    }

    /**
     * If the panel lacks layout_categories, this returns after wiring the toggle button, so no
     * category buttons exist and categoriesList stays empty.
     */
    public void init(List<DataRow> categoriesDataRowList,
                      List<DataRow> locationsDataRowList){

        //set handler(button and panel)
        setCategoryPanelHandlerButton();

        LinearLayout layout_categories = (LinearLayout)categoriesPanel.findViewById(R.id.layout_categories);
        if(layout_categories == null){
            return;
        }
        // Inside the loop addCategoryButton never returns null, because the null layout case
        // returned above.
        for(DataRow row: categoriesDataRowList){
            //view
            View button = addCategoryButton(layout_categories, row);
            //object
            Category category = getCategoryObject(row, locationsDataRowList);
            //set pin example on the button
            setPinExample(button, category.getPin());
            //add to list
            categoriesList.add(category);
            //attach object to button
            button.setTag(category);
            //set click listener
            button.setOnClickListener(this);
        }
    }

    public void setMap(GoogleMap map){
        this.map = map;
    }

    /**
     * Inflated with attachToRoot false and then added explicitly, so the button is appended at the
     * end of the layout. It starts in the unselected look.
     */
    public View addCategoryButton(LinearLayout layout, DataRow row){
        if(layout == null){
            return null;
        }

        //inflate button
        View button = LayoutInflater
                .from(App.get())
                .inflate(R.layout.button_interactive_map_category, layout, false);

        //get and set cover
        ImageView coverView = (ImageView)button.findViewById(R.id.image_button);
        // Caches the downloaded cover with every disk cache strategy, so later panel builds can
        // reuse it.
        Glide.with(App.get()).load(row.getValue(R.string.K_ROW_IMAGE))
                .crossFade()
                .centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(coverView);

        //set name
        ((TextView)button.findViewById(R.id.text_category_name))
                .setText(row.getValue(R.string.K_NAME));

        setButtonSelected(button, false);
        //append button
        layout.addView(button);

        return button;
    }

    /**
     * Collects every location row whose category id equals this category's id. The pin bitmap is
     * built from the first matching row's pin color only; later rows' colors are ignored. With no
     * matches, or a null location list, the Category gets an empty list and a null pin.
     */
    public Category getCategoryObject(DataRow row, List<DataRow> locationsDataRowList){
        String categoryId = row.getValue(R.string.K_ID);
        ArrayList<Location> locationsList = new ArrayList<>();
        Bitmap pinBitmap = null;

        if(locationsDataRowList != null){
            for(DataRow r: locationsDataRowList){
                if(r.getValue(R.string.K_CATEGORY_ID).equals(categoryId)){
                    //get pin once
                    if(pinBitmap == null){
                        pinBitmap = getPinForCategory(r.getValue(R.string.K_PIN_COLOR));
                    }
                    Location location = new Location(r.getValue(R.string.K_ID),
                            r.getValue(R.string.K_NAME),
                            r.getValue(R.string.K_LAT),
                            r.getValue(R.string.K_LON));
                    locationsList.add(location);
                }
            }
        }

        Category category = new Category(categoryId,
                row.getValue(R.string.K_NAME),
                locationsList,
                pinBitmap);

        return category;
    }

    /**
     * Renders the marker layout into a bitmap. The icon-font background gets the pin holder color
     * and the circle gets the category color. The cast requires marker_circle to inflate as a
     * GradientDrawable.
     */
    private Bitmap getPinForCategory(String color){
        View marker = LayoutInflater.from(App.get()).inflate(R.layout.map_marker, null);
        FontIcon markerBg = (FontIcon)marker.findViewById(R.id.marker_bg);
        markerBg.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf"));
        markerBg.setTextColor(ApiUtils.getColor(R.color.im_pin_holder_bg));

        ImageView avatar = (ImageView)marker.findViewById(R.id.avatar);
        avatar.setBackgroundResource(R.drawable.marker_circle);
        GradientDrawable gd = (GradientDrawable)avatar.getBackground();
        gd.setColor(getPinColor(color));

        return LocationsMapActivity.getBitmapFromView(marker);
    }

    /**
     * Matching is exact and case-sensitive, so for example "Orange" or an empty string falls
     * through to white.
     */
    private int getPinColor(String string){
        int color;

        //colors that Color.parseColor knows by name
        if(string.equals("red") ||
                string.equals("yellow") ||
                string.equals("gray") ||
                string.equals("black") ||
                string.equals("purple")){
            // These names are passed straight to Color.parseColor, which accepts them as built-in
            // color names.
            color = Color.parseColor(string);
        }else if(string.equals("aquamarine")){
            color = Color.parseColor("#7FFFD4");
        }else if(string.equals("orange")){
            color = Color.parseColor("#FFA500");
        }else if(string.equals("oceanblue")){
            color = Color.parseColor("#0077BE");
        }else if(string.equals("gold")){
            color = Color.parseColor("#D4AF37");
        }else if(string.equals("violet")){
            color = Color.parseColor("#BF5FFF");
        }else if(string.equals("royalblue")){
            color = Color.parseColor("#4169e1");
        }else if(string.equals("lawngreen")){
            color = Color.parseColor("#7cfc00");
        }else if(string.equals("hotpink")){
            color = Color.parseColor("#ff69b4");
        }else if(string.equals("skyblue")){
            color = Color.parseColor("#7ec0ee");
        }else if(string.equals("olive")){
            color = Color.parseColor("#556b2f");
        }else if(string.equals("peach")){
            color = Color.parseColor("#ffdab9");
        }else if(string.equals("blush")){
            color = Color.parseColor("#de5d83");
        }else if(string.equals("brown")){
            color = Color.parseColor("#f4a460");
        }else{
            color = Color.parseColor("white");
        }
        return color;
    }

    public void setPinExample(View button, Bitmap pin){
        ImageView pinView = (ImageView)button.findViewById(R.id.image_pin);
        pinView.setImageBitmap(pin);
    }

    /**
     * The tag is the Category attached in init. Deselecting hides existing markers but keeps them,
     * so reselecting only toggles visibility. Selecting with no map set returns before any state
     * changes, so the button stays unselected.
     */
    @Override
    public void onClick(View view) {
        Category category = (Category)view.getTag();
        if(category.isSelected()){
            //set the category as unselected
            category.setSelected(false);
            //set transparent for button
            setButtonSelected(view, false);
            //hide marker(s)
            for(Location location: category.getLocations()){
                if(location.getMarker() != null){
                    location.getMarker().setVisible(false);
                }
            }
        }else{
            if(map == null){
                return;
            }
            //set the category as selected
            category.setSelected(true);
            //set full visible for button
            setButtonSelected(view, true);
            //show pins(markers)
            category.generateMarkerOptions();
            // generateMarkerOptions is called before this loop reads getMarkerOptions;
            // map.addMarker runs only for locations without a marker, so each location gets at
            // most one marker.
            for(Location location: category.getLocations()){
                if(location.getMarker() == null){
                    //add marker, if it wasn't added yet
                    MarkerOptions markerOptions = location.getMarkerOptions();
                    location.setMarker(map.addMarker(markerOptions));
                }else{
                    //we have marker, we can set visible
                    location.getMarker().setVisible(true);
                }
            }
        }
    }

    /**
     * Selected buttons show the cover at full opacity together with the pin preview. Unselected
     * ones show the cover at 0.3 alpha with the pin removed from layout.
     */
    private void setButtonSelected(View view, boolean selected){
        view.findViewById(R.id.image_button).setAlpha(selected ? 1f : 0.3f);
        view.findViewById(R.id.image_pin).setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * The icon starts in the active color. A click on the button shows the panel only when it is
     * GONE; any other visibility, including INVISIBLE, hides it and switches the icon to the
     * inactive color.
     */
    public void setCategoryPanelHandlerButton(){
        final FontIcon icon = (FontIcon)categoriesButton.findViewById(R.id.font_icon_categories_panel);

        //get iconFont
        icon.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf"));
        icon.setTextColor(ApiUtils.getColor(R.color.im_button_active_state));

        //set listener
        categoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //toggle panel visibility
                if(categoriesPanel.getVisibility() == View.GONE){
                    categoriesPanel.setVisibility(View.VISIBLE);
                    icon.setTextColor(ApiUtils.getColor(R.color.im_button_active_state));
                }else{
                    categoriesPanel.setVisibility(View.GONE);
                    icon.setTextColor(ApiUtils.getColor(R.color.im_button_inactive_state));
                }
            }
        });
    }

    /**
     * Compares the parsed lat and lon strings to the marker position by exact double equality. The
     * first match in category order wins, so a location listed in two categories returns the same
     * id. A lat or lon that is not a number makes Double.parseDouble throw NumberFormatException,
     * and NO_MARKER_FOUND_IN_THE_LIST is returned when nothing matches.
     */
    public String getLocationId(Marker marker){
        for(Category c: categoriesList){
            for(Location l: c.getLocations()){
                if(Double.parseDouble(l.getLat()) == marker.getPosition().latitude
                        && Double.parseDouble(l.getLon()) == marker.getPosition().longitude){
                    return l.getId();
                }
            }
        }
        return NO_MARKER_FOUND_IN_THE_LIST;
    }
}
