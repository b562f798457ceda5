// 代替 Google Analytics 的 Tracker：打点不存也不发送
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}
