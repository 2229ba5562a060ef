/*
 * Tests the login screen against the user made in signUp: success opens the device list and stores
 * the new session, blank fields and a wrong password show toasts, a missing answer times out, the
 * save-password box decides whether the password comes back, the links open sign-up and forgotten
 * password, and a touch outside the fields hides the keyboard. logIn fills the fields, sets the
 * box and clicks login, then idles so the answer is handled before the checks.
 */
package com.sf.afh.login;

import static com.sf.afh.component.AppTestSupport.idle;
import static com.sf.afh.component.AppTestSupport.nextStarted;
import static com.sf.afh.component.AppTestSupport.reset;
import static com.sf.afh.component.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import com.sf.afh.R;
import com.sf.afh.register.ForgotPwdActivity;
import com.sf.afh.register.RegisterActivity;
import com.sf.afh.sdk.SettingManager;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	String account;
	SettingManager settings;

	@Before
	public void signUp() {
		reset();
		account = signIn("secret");
		settings = new SettingManager(RuntimeEnvironment.getApplication());
	}

	LoginActivity logIn(String account, String password, boolean savePassword) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.accountEdit.setText(account);
		login.passwordEdit.setText(password);
		((CheckBox) login.findViewById(R.id.login_save_pwd_check)).setChecked(savePassword);
		login.findViewById(R.id.login_button).performClick();
		idle();
		return login;
	}

	@Test
	public void logsInAndOpensDeviceList() {
		String oldToken = settings.getToken();

		LoginActivity login = logIn(account, "secret", false);

		assertEquals(DeviceListActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(account, settings.getUserName());
		// Logging in again gives a new token, which replaces the one signIn stored.
		assertNotEquals(oldToken, settings.getToken());
	}

	@Test
	public void refusesBlankFieldsAndWrongPassword() {
		assertEquals("请输入账号", logInToast("", "secret"));
		// A password of one space counts as empty.
		assertEquals("密码不能为空", logInToast(account, " "));
		assertEquals("用户名或密码错误", logInToast(account, "wrong"));
	}

	String logInToast(String account, String password) {
		LoginActivity login = logIn(account, password, false);
		assertNull(nextStarted(login));
		assertFalse(login.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void timesOutWithoutAnswer() {
		// The screen is opened first so its listener is set, then the listener is removed so the
		// SDK's answer reaches no one.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		XPGWifiSDK.sharedInstance().setListener(null);
		login.accountEdit.setText(account);
		login.passwordEdit.setText("secret");
		login.findViewById(R.id.login_button).performClick();

		// There is no idle() before this, so nothing posted runs until the clock is advanced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

		assertEquals("登录超时", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(login));
	}

	@Test
	public void savedPasswordIsRestored() {
		// With the box checked the password is stored and comes back in a new screen; unchecked,
		// the account still comes back but the password is empty.
		logIn(account, "secret", true);
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(account, again.getAccount());
		assertEquals("secret", again.getPassword());

		logIn(account, "secret", false);
		again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(account, again.getAccount());
		assertEquals("", again.getPassword());
	}

	@Test
	public void linksOpenRegisterAndForgotPassword() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Each click starts one screen, read off in order by nextStarted.
		login.findViewById(R.id.register_account_text).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		login.findViewById(R.id.forget_password_text).performClick();
		assertEquals(ForgotPwdActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void touchOutsideFieldsHidesKeyboard() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		InputMethodManager keyboard = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the keyboard on the account field so the test can see it close.
		keyboard.showSoftInput(login.accountEdit, 0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		// A touch at (1, 1), outside the fields, goes through dispatchTouchEvent as a real touch
		// would.
		login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));

		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}
}
