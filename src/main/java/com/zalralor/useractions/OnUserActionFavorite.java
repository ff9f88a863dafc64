/*
 * Callback reporting an item's favorite state after a favorite action.
 */
package com.zalralor.useractions;

public interface OnUserActionFavorite extends MoroActionCallback {

	public void onFavoriteSuccess(boolean isFavorite);	
}
