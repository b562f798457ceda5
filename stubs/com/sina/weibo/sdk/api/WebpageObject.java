// 代替新浪微博 SDK 的 WebpageObject：网页内容
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
	public String defaultText;
}
