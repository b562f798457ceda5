// 代替 Google Analytics 的 Tracker：打点只存在内存里，不发送
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public final List<Map<String, String>> hits = new ArrayList<>();
	private String screenName;

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(params);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		hits.add(hit);
	}
}
