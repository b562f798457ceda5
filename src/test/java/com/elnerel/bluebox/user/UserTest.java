package com.elnerel.bluebox.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnerel.bluebox.AppTest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** 我的页面各测试的小工具：直接问替身服务器、取下一个启动的界面 */
public abstract class UserTest extends AppTest {
	protected String token;

	/** 已登录，替身服务器上 path 的应答的 data */
	protected Object api(String path) throws Exception {
		if (token == null) token = login();
		try (InputStream in = new URL("https://rest.shop.example/v3/" + path + (path.contains("?") ? "&" : "?") + "access-token=" + token).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("data");
		}
	}

	protected static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String screen(Intent i) {
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}
}
