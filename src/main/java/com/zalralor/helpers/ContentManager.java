package com.zalralor.helpers;

import com.zalralor.models.LockedContentModel;

import java.util.Locale;

/**
 * The state of locked content (models.LockedContentModel's states), kept on disk: items unlocked by
 * the user's action (email, share), products bought in the app, and action modals already seen.
 */
public class ContentManager {
	public static final String TAG = ContentManager.class.getName();
	/** the file the states are kept in */
	public static final String FILE = "locked_content";
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final LockedContentModel model;

	private ContentManager(LockedContentModel model) {
		this.model = model;
	}

	public static ContentManager newInstance() {
		Object stored = FileSystemAccessor.get().getReadFileToObject(FILE);
		return new ContentManager(stored instanceof LockedContentModel ? (LockedContentModel) stored : new LockedContentModel());
	}

	private void save() {
		FileSystemAccessor.get().putObjectToFile(FILE, model);
	}

	private static String itemKey(String section, String guid) {
		return Strings.build("item/", section, "/", guid);
	}

	/** CONTENT_NORMAL for content not hidden, else CONTENT_UNLOCKED once unlocked, else CONTENT_LOCKED */
	public int getItemState(String guid, String groupId, String section, String hidden) {
		if (Utils.isEmpty(hidden) || "0".equals(hidden))
			return LockedContentModel.CONTENT_NORMAL;
		return model.containsKey(itemKey(section, guid)) ? LockedContentModel.CONTENT_UNLOCKED : LockedContentModel.CONTENT_LOCKED;
	}

	/** CONTENT_PARTIALLY_UNLOCKED once an item of the group is unlocked, else CONTENT_LOCKED */
	public int getGroupState(String groupId) {
		return model.containsKey("group/" + groupId) ? LockedContentModel.CONTENT_PARTIALLY_UNLOCKED : LockedContentModel.CONTENT_LOCKED;
	}

	/** records the item unlocked by the user's action of lockType; true if it was locked */
	public boolean unlockItem(String guid, String groupId, String section, String lockType) {
		String key = itemKey(section, guid);
		if (model.containsKey(key))
			return false;
		model.put(key, lockType);
		if (!Utils.isEmpty(groupId))
			model.put("group/" + groupId, LockedContentModel.CONTENT_PARTIALLY_UNLOCKED);
		save();
		return true;
	}

	/** records a purchase Play Billing reported */
	public void unlockInApp(String productId, Long purchaseTime) {
		model.put("iap/" + productId, purchaseTime);
		save();
	}

	/** whether the product was bought and its term (daily, weekly, monthly, yearly; else for good) runs */
	public boolean isIapUnlocked(String productId, String term) {
		Object time = model.getItem("iap/" + productId);
		if (!(time instanceof Long))
			return false;
		long days;
		switch (term == null ? "" : term.toLowerCase(Locale.US)) {
			case "daily": days = 1; break;
			case "weekly": days = 7; break;
			case "monthly": days = 30; break;
			case "yearly": case "annual": days = 365; break;
			default: return true;
		}
		return System.currentTimeMillis() < (Long) time + days * DAY;
	}

	/** whether the content was shown before; it counts as shown from now on */
	public boolean hasBeenViewed(String id) {
		String key = "viewed/" + id;
		if (model.containsKey(key))
			return true;
		model.put(key, LockedContentModel.CONTENT_VIEWED);
		save();
		return false;
	}
}
