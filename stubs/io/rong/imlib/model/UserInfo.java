// 代替融云 IMLib 的 UserInfo：会话里显示的用户
package io.rong.imlib.model;

import android.net.Uri;

/**
 * Unlike IMLib's UserInfo, there are no getters or setters, so the fields cannot be read back.
 */
public class UserInfo {
	private final String userId;
	private final String name;
	private final Uri portraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
		this.portraitUri = portraitUri;
	}
}
