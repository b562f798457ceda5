// 代替融云 IMLib 的 Conversation：一个会话及其未读数
package io.rong.imlib.model;

public class Conversation {
	private ConversationType conversationType;
	private String targetId;
	private String conversationTitle;
	private int unreadMessageCount;

	public enum ConversationType {
		APP_PUBLIC_SERVICE;

		public String getName() {
			return name().toLowerCase();
		}
	}

	public static Conversation obtain(ConversationType type, String targetId, String title) {
		Conversation c = new Conversation();
		c.conversationType = type;
		c.targetId = targetId;
		c.conversationTitle = title;
		return c;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}
}
