/*
 * Comment record holding the commenter's face, text, name, time and reply details. userId,
 * replyName and postId have getters but no setters in this class. Equality uses id alone.
 */
package com.elrotor.jiulong.entity;

/**
 * 随手拍评论，按id判断相同
 */
public class ComentMsgEntity {
	private String id;
	private String face;
	private String context;
	private String userName;
	private String time;
	private String userId;
	private String replyName;
	private String postId;

	public void setId(String id) {
		this.id = id;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserId() {
		return userId;
	}

	public String getReplyName() {
		return replyName;
	}

	public String getPostId() {
		return postId;
	}

	@Override
	public boolean equals(Object o) {
		// Compares ids through String.valueOf, so null ids match each other; hashCode uses the
		// same form.
		return o instanceof ComentMsgEntity && String.valueOf(id).equals(String.valueOf(((ComentMsgEntity) o).id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}
}
