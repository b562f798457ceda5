package com.elnerel.bluebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import server.StubServer;

/** 界面测试的基础：替身服务器回到种子数据，主线程等待网络应答 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
	public static final String MOBILE = "13800138000";

	@Before
	public void startServer() {
		StubServer.start();
		// reset puts the seed data back, so changes made by earlier tests, including edits to the
		// live data, do not leak into this one.
		StubServer.reset();
	}

	/** 种子账户已登录：令牌存入 UserInfoDao，与 LoginActivity 登录成功后相同 */
	protected String login() {
		UserInfo userInfo = new UserInfo();
		userInfo.setToken(StubServer.token(MOBILE));
		userInfo.setMobile(MOBILE);
		UserInfoDao dao = new UserInfoDao(RuntimeEnvironment.getApplication());
		dao.open();
		// Clearing first leaves exactly one stored user, the seed account.
		dao.clearUserInfo();
		dao.saveUserInfo(userInfo);
		dao.close();
		return userInfo.getToken();
	}

	protected <T extends Activity> T start(Class<T> aty, Intent intent) {
		return Robolectric.buildActivity(aty, intent).setup().get();
	}

	/** 处理主线程消息直到条件成立；Volley 在自己的线程上联网 */
	public static void waitUntil(BooleanSupplier condition) {
		// Fifteen seconds of wall-clock time, polled every 20 ms so Volley's threads get time to
		// answer.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Replies reach the main looper as posted messages, and they run only when the looper
			// is idled.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 像用户那样点一下：控件须显示着，有宽有高，上面有用户看得见的字（或提示）或图，否则用户点不到 */
	public static void tap(View view) {
		// Idle first so pending layout and posted updates are applied before the size check.
		shadowOf(Looper.getMainLooper()).idle();
		if (!showsSomething(view))
			throw new AssertionError("blank or 0 px: " + view + " " + view.getWidth() + "x" + view.getHeight());
		view.performClick();
	}

	static boolean showsSomething(View view) {
		// A hidden or zero-size view never counts; a group counts if any child shows something;
		// any other plain View never counts.
		if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return false;
		if (view instanceof TextView)
			return !TextUtils.isEmpty(((TextView) view).getText()) || !TextUtils.isEmpty(((TextView) view).getHint());
		if (view instanceof ImageView) return ((ImageView) view).getDrawable() != null;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (showsSomething(((ViewGroup) view).getChildAt(i))) return true;
		return false;
	}

	/** 列表中显示着的第 position 行（先滚到它），供 tap 点其中的控件 */
	public static View shownRow(AbsListView list, int position) {
		list.setSelection(position);
		// setSelection takes effect at the next layout, so wait until the row is on screen.
		waitUntil(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
		// Only visible rows are children; e.g. position 15 with the first visible at 10 is child
		// 5.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** 队列里唯一一个还没处理完的请求（只看，不取消），看它怎样发出 */
	public static Request<?> onlyRequest(RequestQueue queue) {
		List<Request<?>> sent = new ArrayList<>();
		// The filter is used only to visit the requests: add always returns true, so the filter
		// returns false and nothing is cancelled.
		queue.cancelAll(r -> !sent.add(r));
		// Zero or more than one pending request fails the test.
		if (sent.size() != 1) throw new AssertionError("requests: " + sent);
		return sent.get(0);
	}

	/** 还在运行的 Volley 网络线程：界面销毁后，它的请求队列的线程应随之结束 */
	public static long volleyThreads() {
		// Counts live dispatcher threads of every queue in the process, not just one screen's.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
	}

	/** 最近弹出的窗口 */
	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 界面上显示着的全部文字 */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// A view that is not VISIBLE adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) return "";
		// Each text ends with " | ", so texts "a" and "b" give "a | b | ".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append(" | ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
