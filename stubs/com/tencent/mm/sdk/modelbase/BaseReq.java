// 代替微信 SDK 的 BaseReq：请求的基类
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
