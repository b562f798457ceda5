package com.elnerel.bluebox.user.setting.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.EditText;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.user.UserTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingJobsTest extends UserTest {

	@Test
	public void avatarFromGalleryAndNicknameAreKeptByServer() throws Exception {
		api("profile/view-crm-user.html");
		UserSettingAty aty = start(UserSettingAty.class, new Intent());
		ListView list = aty.findViewById(R.id.userSettingList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		PopupWindow pop = aty.popupWindow;
		System.out.println("popup " + texts(pop.getContentView()));
		((android.view.ViewGroup) pop.getContentView()).getChildAt(1).performClick();
		Intent pick = shadowOf(aty).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(aty).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(aty).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(aty).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		waitUntil(aty::isFinishing);
		assertEquals(aty.getString(R.string.avatar_change_ok), ShadowToast.getTextOfLatestToast());

		UpdateNicknameAty nick = start(UpdateNicknameAty.class, new Intent());
		((EditText) nick.findViewById(R.id.updateNicknameInput)).setText(" 蓝蓝 ");
		nick.findViewById(R.id.updateNicknameOk).performClick();
		waitUntil(nick::isFinishing);
		JSONObject me = (JSONObject) api("profile/view-crm-user.html");
		System.out.println(me);
		assertEquals("蓝蓝", me.getString("name"));
	}
}
