/*
 * Callback receiving an item's like count and whether the user liked it.
 */
package com.zalralor.useractions;

public interface OnUserActionLiked extends MoroActionCallback {
		
	public void onLikedSuccess(int likesCount, boolean isLiked);
}
