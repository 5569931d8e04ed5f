/*
 * Walks the login form through an empty password, a wrong one and the right one. No user id is
 * stored until success, which finishes the page with the server's id and name in shared
 * preferences.
 */
package com.renrorio.zyjcw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.ShopTestCase;
import com.renrorio.zyjcw.utils.SharePerfenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ShopTestCase {

	@Test
	public void emptyFieldWrongPasswordThenSuccessStoresTheUser() throws Exception {
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.login_username.setText("zhangsan");
		a.findViewById(R.id.login_btn).performClick();
		// The empty-password check toasts at once with no wait. The wrong password needs
		// waitForToast because it goes through the server.
		assertEquals(app.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());

		a.login_password.setText("wrong");
		a.findViewById(R.id.login_btn).performClick();
		waitForToast(R.string.login_fial);
		assertNull(SharePerfenceUtil.getUserInfo(app).getId());
		assertFalse(a.isFinishing());

		a.login_password.setText("123456");
		a.findViewById(R.id.login_btn).performClick();
		waitFor(a::isFinishing);
		assertEquals("501", SharePerfenceUtil.getUserInfo(app).getId());
		assertEquals("张三", SharePerfenceUtil.getUserInfo(app).getName());
	}
}
