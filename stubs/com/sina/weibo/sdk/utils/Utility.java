// 代替新浪微博 SDK 的 Utility：生成分享内容的唯一标识
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
