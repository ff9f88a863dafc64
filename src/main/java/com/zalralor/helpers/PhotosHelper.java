package com.zalralor.helpers;

import com.zalralor.constants.AppSections;
import com.zalralor.models.DataRow;
import com.zalralor.models.LockedContentModel;
import com.turfpath.app_23335.R;

/** The lock state of photos (as VideosHelper has it for videos): hidden photos unlocked by sharing or email. */
public class PhotosHelper {

	private ContentManager contentManager = ContentManager.newInstance();

	public void refreshContentManager() {
		contentManager = ContentManager.newInstance();
	}

	private static String guidOf(DataRow item) {
		String guid = item.getValue("guid");
		return Utils.isNumeric(guid) ? guid : "0";
	}

	private static boolean unlockable(DataRow item) {
		String method = item.getValue(R.string.K_UNLOCK_METHOD);
		return "share".equals(method) || "e4m".equals(method);
	}

	public int getLockState(DataRow item) {
		if (!unlockable(item))
			return LockedContentModel.CONTENT_UNLOCKED;
		return contentManager.getItemState(guidOf(item), item.getValue("unlock_group_id"), AppSections.PHOTOS, item.getValue("hidden"));
	}

	public boolean isLocked(DataRow item) {
		return unlockable(item) && getLockState(item) == LockedContentModel.CONTENT_LOCKED;
	}

	/** records the photo unlocked, by its unlock method */
	public void unlockItem(DataRow item) {
		contentManager.unlockItem(guidOf(item), item.getValue("unlock_group_id"), AppSections.PHOTOS, item.getValue(R.string.K_UNLOCK_METHOD));
	}
}
