// 代替阿里云推送的 CloudPushService：只给出设备 id
package com.alibaba.sdk.android.push;

public interface CloudPushService {
	String getDeviceId();
}
