/*
 * One private-chat message ready for display: sender avatar, text, time as a preformatted string
 * and a direction flag, all set and read without checks.
 */
package com.garlelia.android.bean;

/**
 * 私信中的一条消息
 */
public class ChatEntity {
	private String avatar;
	private String content;
	private String chatTime;
	private boolean isComeMsg;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public boolean isComeMsg() {
		return isComeMsg;
	}

	/**
	 * The setter drops the is prefix while the getter keeps it, following the JavaBeans naming for
	 * booleans.
	 */
	public void setComeMsg(boolean isComeMsg) {
		this.isComeMsg = isComeMsg;
	}
}
