package com.turfpath.app_23335;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's screens run on the libraries' resources: AppCompat/Material themes and widgets, each library's R. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void appThemeRunsAListScreenAndMaterialTabs() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();

        activity.setContentView(R.layout.fragment_sessions_list);   // EventsSessionsListFragment's view
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TextView title = activity.findViewById(R.id.title);
        title.setText(R.string.K_THEME_DATA);
        assertEquals("theme_data", title.getText().toString());
        assertTrue(title instanceof AppCompatTextView);

        TabLayout tabs = new TabLayout(activity);   // Material widgets need the Material Components theme
        tabs.addTab(tabs.newTab().setText(R.string.ALL));
        assertEquals("ALL", tabs.getTabAt(0).getText().toString());
    }
}
