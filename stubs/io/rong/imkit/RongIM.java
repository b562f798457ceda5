// 代替融云 IMKit 的 RongIM：connect 回答回调；开始会话时记下会话，并像融云那样发 rong://<包名>/conversation/<类型>?targetId=&title= 的 VIEW Intent
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	private static final RongIM INSTANCE = new RongIM();
	private static RongIMClient.OnReceiveMessageListener receiveListener;
	private static UserInfoProvider userInfoProvider;
	private final RongIMClient client = new RongIMClient();

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	/**
	 * Stored but never called in this stub; RongIM calls it for each incoming message.
	 */
	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		// isCacheUserInfo is ignored in this stub, unlike RongIM.
		userInfoProvider = provider;
	}

	// 空 token 连不上，其余的 token 即当作用户 id
	public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
		if (TextUtils.isEmpty(token)) {
			callback.onError(RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR);
		} else {
			// No server is contacted here; RongIM calls back only after connecting over the
			// network.
			callback.onSuccess(token);
		}
		return INSTANCE.client;
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Conversation conversation = null;
		for (Conversation c : client.getConversationList()) {
			if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
				conversation = c;
			}
		}
		if (conversation == null) {
			conversation = Conversation.obtain(type, targetId, title);
			client.getConversationList().add(conversation);
		}
		conversation.setUnreadMessageCount(0);
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
				.appendPath(type.getName()).appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
