/*
 * Helpers shared by the user-page tests. api logs in on first use, caches the token and returns
 * the data field of a server reply, which items narrows to its item array. staleLogin leaves a
 * token the server refuses as the only stored user. rows and names flatten an AdapterView into
 * text for assertions, and next and screen show which activity was started last.
 */
package com.elnerel.bluebox.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.widget.*;

import com.elnerel.bluebox.AppTest;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** 我的页面各测试的小工具 */
public abstract class UserTest extends AppTest {
	protected String token;

	/** 以种子账户问替身服务器，返回应答的 data */
	protected Object api(String path) throws Exception {
		if (token == null) token = login();
		// The token is joined with & when the path already has a query and with ? otherwise, so
		// callers may pass paths with or without parameters.
		try (InputStream in = new URL("https://rest.shop.example/v3/" + path + (path.contains("?") ? "&" : "?") + "access-token=" + token).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("data");
		}
	}

	protected JSONArray items(String path) throws Exception {
		return ((JSONObject) api(path)).getJSONArray("items");
	}

	/** 本地存着一个服务器不认的令牌 */
	protected static void staleLogin() {
		UserInfo stale = new UserInfo();
		stale.setToken("stale");
		UserInfoDao dao = new UserInfoDao(RuntimeEnvironment.getApplication());
		dao.open();
		dao.clearUserInfo();
		dao.saveUserInfo(stale);
		dao.close();
	}

	/** 列表各行的文字，行间以 ; 分开 */
	protected static String rows(AdapterView<?> list) {
		waitUntil(() -> list.getAdapter() != null);
		StringBuilder sb = new StringBuilder();
		// Each row is built fresh with no view to reuse, and rows are joined by ";", so two rows
		// give "a | 1 | ;b | 2 | ".
		for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(i > 0 ? ";" : "").append(texts(list.getAdapter().getView(i, null, list)));
		return sb.toString();
	}

	/** 各行的第一段文字 */
	protected static String names(AdapterView<?> list) {
		// Removes each span from " |" to the next ";", so "a | 1 | ;b | 2 | " becomes "a;b".
		return rows(list).replaceAll(" \\|[^;]*", "");
	}

	protected static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String screen(Intent i) {
		// Keeps only the text after the last dot, so ".ui.PaySuccessAty" becomes "PaySuccessAty".
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}
}
