package com.zalralor.useractions;

public interface OnUserActionCommentPost extends MoroActionCallback {

	public void onCommentPostedSuccessfully(String comment);
}
