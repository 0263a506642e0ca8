package com.brirozo.hk.interfaces;

/**
 * Callback receiving a comment id and the name being replied to.
 */
public interface ClickReplyCommentInterface {
	public void onReplyComment(String commentId,String toName);
}
