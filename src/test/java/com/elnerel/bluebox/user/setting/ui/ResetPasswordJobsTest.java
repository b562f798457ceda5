/*
 * Resets the password of MOBILE through the UI and then tries both the old and the new password,
 * all against StubServer. The JXLoginAty started first is kept for the whole test: its
 * forgot-password tap yields the intent that starts ResetPasswordAty, and once that screen
 * finishes, the same instance runs both logins.
 */
package com.elnerel.bluebox.user.setting.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.Request;
import com.elnerel.bluebox.AppTest;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.login.ui.JXLoginAty;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 忘记密码：JXLoginAty → ResetPasswordAty，发验证码、重置（两次密码不一致则不重置），新密码能登录、旧密码不能 */
public class ResetPasswordJobsTest extends AppTest {
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		JXLoginAty jx = start(JXLoginAty.class, new Intent(app, JXLoginAty.class));
		tap(jx.findViewById(R.id.loginForgetPassword));
		// Starting the reset screen from the intent that was actually fired makes the test fail if
		// the link opens another screen or none.
		Intent next = shadowOf(jx).getNextStartedActivity();
		assertEquals(ResetPasswordAty.class.getName(), next.getComponent().getClassName());
		ResetPasswordAty aty = start(ResetPasswordAty.class, next);
		// The code stays empty because it is read from StubServer only after the send succeeds.
		fill(aty, MOBILE, "", "654321", "654321");
		tap(aty.findViewById(R.id.rePwGetVerifyCode));
		waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// 654322 does not match 654321, and the refusal toast is asserted right after the tap,
		// with no wait.
		fill(aty, MOBILE, StubServer.smsCode(MOBILE), "654321", "654322");
		tap(aty.findViewById(R.id.rePwReset));
		assertEquals("两次密码输入不一致!", ShadowToast.getTextOfLatestToast());
		fill(aty, MOBILE, StubServer.smsCode(MOBILE), "654321", "654321");
		tap(aty.findViewById(R.id.rePwReset));
		// 验证码与新密码在 POST 表单里，不在 URL 里
		Request<?> sent = onlyRequest(aty.queue);
		assertEquals(Request.Method.POST, sent.getMethod());
		assertEquals("https://rest.shop.example/v3/profile/reset-password.html", sent.getUrl());
		assertTrue(new String(sent.getBody(), "UTF-8").contains("newPassword=654321"));
		waitUntil(aty::isFinishing);

		// 123456 must now be refused, giving the failure toast while the login screen stays open.
		login(jx, "123456");
		waitUntil(() -> app.getString(R.string.login_failed_please_check_the_username_and_password).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(jx.isFinishing());
		login(jx, "654321");
		// Success is the login screen finishing with RESULT_OK and a token extra.
		waitUntil(jx::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(jx).getResultCode());
		assertNotNull(shadowOf(jx).getResultIntent().getStringExtra("token"));
	}

	/**
	 * Sets all four fields on each call, so no step depends on text left by an earlier one.
	 */
	static void fill(Activity aty, String mobile, String code, String password, String confirm) {
		((EditText) aty.findViewById(R.id.rePwMobile)).setText(mobile);
		((EditText) aty.findViewById(R.id.rePwVerifyCode)).setText(code);
		((EditText) aty.findViewById(R.id.rePwPassword)).setText(password);
		((EditText) aty.findViewById(R.id.rePwConfirmPassword)).setText(confirm);
	}

	/**
	 * Always uses MOBILE, the number whose password was reset.
	 */
	static void login(JXLoginAty jx, String password) {
		((EditText) jx.findViewById(R.id.loginMobile)).setText(MOBILE);
		((EditText) jx.findViewById(R.id.loginPassword)).setText(password);
		tap(jx.findViewById(R.id.loginLogin));
	}
}
