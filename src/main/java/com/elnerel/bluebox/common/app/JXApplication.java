/*
 * Application subclass that sets up the global ImageLoader once at process start and hands out one
 * shared analytics Tracker, created lazily.
 */
package com.elnerel.bluebox.common.app;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class JXApplication extends Application {
	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// 各界面都用 ImageLoader 显示图片
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	// GA 的 Tracker，用到时才建
	public synchronized Tracker getTracker() {
		// synchronized keeps two concurrent first calls from building two trackers.
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}
}
