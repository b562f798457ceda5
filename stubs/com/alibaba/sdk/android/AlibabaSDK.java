// 代替阿里百川 AlibabaSDK：getService 给出推送服务，设备 id 每个进程一个
package com.alibaba.sdk.android;

import com.alibaba.sdk.android.push.CloudPushService;

import java.util.UUID;

public class AlibabaSDK {
	private static final String DEVICE_ID = UUID.randomUUID().toString().replace("-", "");
	private static final CloudPushService PUSH = new CloudPushService() {
		@Override
		public String getDeviceId() {
			return DEVICE_ID;
		}
	};

	public static <T> T getService(Class<T> type) {
		return type == CloudPushService.class ? type.cast(PUSH) : null;
	}
}
