/*
 * Tests the settings screens: an avatar change by camera or gallery followed by a crop, a nickname
 * change, logout, the failure toasts, and the system settings list. Screens are linked through
 * intents Robolectric records, so each step takes the intent a screen started for a result and
 * hands a result back with receiveResult. The choose helper opens the avatar popup and returns
 * that intent, and picture supplies the crop output and a cache entry. What the server kept is
 * read back with api, and local state with ShopCartShowUtil and UserInfoDao.
 */
package com.elnerel.bluebox.user.setting.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.ui.VersionAty;
import com.elnerel.bluebox.shopcart.util.ShopCartShowUtil;
import com.elnerel.bluebox.user.UserTest;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.*;

public class SettingJobsTest extends UserTest {

	/** 在头像弹窗里选：0 拍照，1 相册；返回该界面要的 Intent */
	static Intent choose(UserSettingAty aty, int which) {
		ListView list = aty.findViewById(R.id.userSettingList);
		// Position 0 is the avatar row, and the popup's content children are the choices in order.
		list.performItemClick(null, 0, 0);
		tap(((ViewGroup) aty.popupWindow.getContentView()).getChildAt(which));
		// Robolectric removes the intent it returns, so the next call sees only newer ones.
		return shadowOf(aty).getNextStartedActivityForResult().intent;
	}

	static Bitmap picture() {
		return Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void avatarNicknameAreKeptByServerAndLogoutClearsLocalUser() throws Exception {
		api("profile/view-crm-user.html");
		UserSettingAty aty = start(UserSettingAty.class, new Intent());
		// The camera must write to this file, because its Uri is expected both as EXTRA_OUTPUT and
		// as the crop input.
		File avatar = new File(aty.AVATAR_PATH, aty.AVATAR_NAME);
		Intent camera = choose(aty, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(Uri.fromFile(avatar), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// No data intent comes back from the camera, so the crop Uri can only come from the
		// screen's own file path.
		shadowOf(aty).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(avatar), shadowOf(aty).getNextStartedActivityForResult().intent.getData());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(aty).receiveResult(choose(aty, 1), Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(aty).getNextStartedActivityForResult().intent;
		// For a gallery pick, the picked Uri must reach the CROP intent unchanged.
		assertEquals("com.android.camera.action.CROP " + picked, crop.getAction() + " " + crop.getData());
		shadowOf(aty).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		waitUntil(aty::isFinishing);
		assertEquals(aty.getString(R.string.avatar_change_ok), ShadowToast.getTextOfLatestToast());

		UpdateNicknameAty nick = start(UpdateNicknameAty.class, new Intent());
		((EditText) nick.findViewById(R.id.updateNicknameInput)).setText(" 蓝蓝 ");
		tap(nick.findViewById(R.id.updateNicknameOk));
		waitUntil(nick::isFinishing);
		// The profile is read back from the server, so this checks what was kept, not what the
		// screens show.
		JSONObject me = (JSONObject) api("profile/view-crm-user.html");
		assertEquals("蓝蓝 https://rest.shop.example/media/avatar-1-1001.jpg", me.getString("name") + " " + me.getJSONObject("avatar").getString("absoluteMediaUrl"));

		// A cart count of 3 is stored first so that logout can be seen to reset it to 0.
		new ShopCartShowUtil(aty).saveNumber(3);
		UserSettingAty exit = start(UserSettingAty.class, new Intent());
		tap(exit.findViewById(R.id.userSettingExit));
		// Logout finishes the screen within the tap, so no wait is needed.
		assertTrue(exit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
		assertEquals(0, new ShopCartShowUtil(exit).getNumber());
		UserInfoDao dao = new UserInfoDao(exit);
		dao.open();
		assertNull(dao.getUserInfo().getToken());
		dao.close();
	}

	@Test
	public void noPictureAnEmptyNicknameAndFailedUpdatesAreTold() {
		login();
		UserSettingAty aty = start(UserSettingAty.class, new Intent());
		shadowOf(aty).receiveResult(choose(aty, 1), Activity.RESULT_OK, null);
		assertEquals(aty.getString(R.string.avatar_selection_failed_please_try_again), ShadowToast.getTextOfLatestToast());
		UpdateNicknameAty nick = start(UpdateNicknameAty.class, new Intent());
		// Nothing was typed, so the empty-nickname toast must come at once.
		tap(nick.findViewById(R.id.updateNicknameOk));
		assertEquals("请输入新昵称", ShadowToast.getTextOfLatestToast());

		staleLogin();
		aty = start(UserSettingAty.class, new Intent());
		shadowOf(aty).receiveResult(choose(aty, 1), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		shadowOf(aty).receiveResult(shadowOf(aty).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		String failed = aty.getString(R.string.avatar_change_failed);
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// A failed upload keeps the screen open.
		assertFalse(aty.isFinishing());
		((EditText) nick.findViewById(R.id.updateNicknameInput)).setText("蓝蓝");
		tap(nick.findViewById(R.id.updateNicknameOk));
		waitUntil(() -> "修改失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(nick.isFinishing());
	}

	@Test
	public void systemSettingsClearTheImageCacheAndOpenAboutContactAndVersion() {
		SysSettingAty aty = start(SysSettingAty.class, new Intent());
		ListView list = aty.findViewById(R.id.sysSettingList);
		assertEquals("清除缓存;关于锦尚志;联系我们;版本", names(list));
		// A cache entry is added so that clearing can be proven by its absence.
		ImageLoader.getInstance().getMemoryCache().put("k", picture());
		list.performItemClick(null, 0, 0);
		assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
		assertNull(ImageLoader.getInstance().getMemoryCache().get("k"));
		String[] pages = {"关于锦尚志 http://prd.shop.example/embed/default/about.html", "联系我们 http://prd.shop.example/embed/default/contact.html"};
		// Positions 1 and 2 map to pages[0] and pages[1], and each must start WebViewActivity with
		// that title and url.
		for (int i = 1; i <= 2; i++) {
			list.performItemClick(null, i, i);
			Intent web = next();
			assertEquals("WebViewActivity", screen(web));
			assertEquals(pages[i - 1], web.getStringExtra("title") + " " + web.getStringExtra("url"));
		}
		list.performItemClick(null, 3, 3);
		VersionAty version = start(VersionAty.class, next());
		// The screen text is the failure message.
		assertTrue(texts(version), texts(version).contains("锦尚志：1"));
	}
}
