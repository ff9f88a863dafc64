/*
 * Pairs each activity kind with a type string and finds the kind that matches a given string.
 */
package com.zalralor.devpackage.recentactivity;

public enum RecentActivityType {
	
	PHOTO("photos"),
	NEWS("news_items"),
	EVENT("shows"),
	VIDEO("videos"),
	AUDIO("audio");
	
	private String type;
	
	private RecentActivityType(String s) {
		type = s;
	}
	
	public String getType() {
		return type;
	}

	public static RecentActivityType getActivityType(String s) {
		for (RecentActivityType type : RecentActivityType.values()) {
			// Case is ignored, so "PHOTOS" gives PHOTO; a null or unmatched string falls through
			// to null.
			if (type.type.equalsIgnoreCase(s)) {
				return type;
			}
		}
		return null;
	}
}
