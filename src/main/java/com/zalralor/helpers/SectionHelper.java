package com.zalralor.helpers;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.items.DirectoryCoverflowActivity;
import com.zalralor.devpackage.items.DirectoryListActivity;
import com.zalralor.devpackage.music.DiscographyCoverflowActivity;
import com.zalralor.devpackage.music.DiscographyListActivity;
import com.turfpath.app_23335.R;

/** What a section's controller opens: the item type of item sections, coverflow or list screens. */
public final class SectionHelper {

	/** the item types of the items feed (ItemsDetailActivity's) */
	public static final int TYPE_ITEMS = 1;
	public static final int TYPE_SPEAKERS = 5;
	public static final int TYPE_DIRECTORY = 6;

	private SectionHelper() {
	}

	/** the item type of an Items, Speakers or Directory controller; -1 for other sections */
	public static int getItemType(String controller) {
		if (controller == null)
			return -1;
		if (controller.startsWith("Items") || controller.startsWith("ItemDetail"))
			return TYPE_ITEMS;
		if (controller.startsWith("Speakers"))
			return TYPE_SPEAKERS;
		if (controller.startsWith("Directory"))
			return TYPE_DIRECTORY;
		return -1;
	}

	public static boolean isCoverfowItem(Class<?> activityClass) {
		return DirectoryCoverflowActivity.class.equals(activityClass) || DiscographyCoverflowActivity.class.equals(activityClass);
	}

	/** the list screen of a coverflow screen */
	public static Class<?> getItemListActivityClass(Class<?> activityClass) {
		if (DirectoryCoverflowActivity.class.equals(activityClass))
			return DirectoryListActivity.class;
		if (DiscographyCoverflowActivity.class.equals(activityClass))
			return DiscographyListActivity.class;
		return activityClass;
	}

	/** the screen in the mode the configuration asks (K_ITEM_VIEW_DEFAULT "list": lists for coverflows) */
	public static Class<?> getModeUsedClass(Class<?> activityClass) {
		ConfigManager confMan = ConfigManager.get();
		if (confMan != null && isCoverfowItem(activityClass) && "list".equals(confMan.getValue(R.string.K_ITEM_VIEW_DEFAULT)))
			return getItemListActivityClass(activityClass);
		return activityClass;
	}
}
