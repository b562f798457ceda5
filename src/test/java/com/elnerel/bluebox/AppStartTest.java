package com.elnerel.bluebox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnerel.bluebox.common.ui.StartActivity;
import com.elnerel.bluebox.jinji.ui.JinJiAty;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 应用的启动，如宿主所为：启动器的 StartActivity（JXApplication 之下），闪屏后进入锦集。
 * 打印到达的每个界面与它显示的文字。README 的启动命令运行它。
 */
public class AppStartTest extends AppTest {

	@Test
	public void startsAtSplashAndReachesJinJiListingTheSales() {
		// The manifest's launcher intent, so the app starts from the same entry a home screen
		// uses.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
		show(splash);
		// Three seconds of main-looper time is enough for the splash's delayed jump to the next
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(JinJiAty.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Robolectric only records the started intent, so the test builds JinJiAty from it.
		Activity jinJi = Robolectric.buildActivity(JinJiAty.class, next).setup().get();
		// The list comes over the network; wait for a seeded sale title before printing.
		waitUntil(() -> texts(jinJi).contains("周末出游"));
		show(jinJi);
	}

	static void show(Activity activity) {
		System.out.println("[screen] " + activity.getClass().getSimpleName() + ": " + texts(activity));
	}
}
