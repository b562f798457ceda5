// 代替融云 IMLib 的 RongIMClient：保存会话列表，未读数是各会话未读数之和
package io.rong.imlib;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Unlike IMLib, there is no getInstance or connect, and nothing reaches a server.
 */
public class RongIMClient {
	private final List<Conversation> conversations = new ArrayList<>();

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	/**
	 * IMLib's ErrorCode has many values; this stub defines only this one.
	 */
	public enum ErrorCode {
		RC_CONN_USER_OR_PASSWD_ERROR
	}

	/**
	 * Returns the internal list, which nothing here fills, so it stays empty unless a caller adds
	 * to it.
	 */
	public List<Conversation> getConversationList() {
		return conversations;
	}

	public int getTotalUnreadCount() {
		int count = 0;
		for (Conversation c : conversations) {
			count += c.getUnreadMessageCount();
		}
		return count;
	}
}
