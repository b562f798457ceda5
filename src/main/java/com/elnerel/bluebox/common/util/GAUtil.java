/*
 * Sends Google Analytics hits through the Tracker held by the JXApplication instance, so the
 * activity's application must be a JXApplication or the cast fails. Two overloads record a screen
 * view, named either by a string resource or by a plain string. The third reports an event that
 * carries the value of the UMENG_CHANNEL manifest meta-data.
 */
package com.elnerel.bluebox.common.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elnerel.bluebox.common.app.JXApplication;

public class GAUtil {

	public static void addToGA(Activity activity, int resId) {
		JXApplication jxApplication = (JXApplication) activity.getApplication();
		Tracker t = jxApplication.getTracker();
		// Advertising-id collection is switched on before each screen hit, and the screen name set
		// on the tracker is kept for later hits sent from it.
		t.enableAdvertisingIdCollection(true);
		t.setScreenName(activity.getString(resId));
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void addToGA(Activity activity, String trackerName) {
		JXApplication jxApplication = (JXApplication) activity.getApplication();
		Tracker t = jxApplication.getTracker();
		t.enableAdvertisingIdCollection(true);
		t.setScreenName(trackerName);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void addToGA(Activity activity) {
		JXApplication jxApplication = (JXApplication) activity.getApplication();
		Tracker t = jxApplication.getTracker();
		String dataName = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(
					(activity.getPackageName()), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The channel string comes from the application's manifest meta-data and is sent as the
		// label of an androidchannel/marketname event.
		dataName = appInfo.metaData.getString("UMENG_CHANNEL");
		t.send(new HitBuilders.EventBuilder().setCategory("androidchannel")
				.setAction("marketname").setLabel(dataName).build());
	}
}
