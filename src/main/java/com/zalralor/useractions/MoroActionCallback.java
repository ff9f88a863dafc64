package com.zalralor.useractions;

/** Marker of what a user action reports back to (see OnUserActionLiked, OnUserActionFavorite, OnUserActionCommentPost). */
public interface MoroActionCallback {
}
