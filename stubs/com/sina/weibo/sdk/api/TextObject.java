// 代替新浪微博 SDK 的 TextObject：文字内容
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}
