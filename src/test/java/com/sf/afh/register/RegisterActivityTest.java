/*
 * Checks sign-up on RegisterActivity against the emulated account service, starting each test from
 * reset() with a fresh, unused phone number. A code can be sent only once the number is valid and
 * the agreement box is ticked. The code, read back with smsCode(phone), and a password pair then
 * go through completeVerifyCodeSteps, whose returned message is compared. The activity controller
 * is kept so a test can pause and resume the screen around another activity.
 */
package com.sf.afh.register;

import static com.sf.afh.component.AppTestSupport.click;
import static com.sf.afh.component.AppTestSupport.completeVerifyCodeSteps;
import static com.sf.afh.component.AppTestSupport.logIn;
import static com.sf.afh.component.AppTestSupport.newPhone;
import static com.sf.afh.component.AppTestSupport.nextStarted;
import static com.sf.afh.component.AppTestSupport.reset;
import static com.sf.afh.component.AppTestSupport.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sf.afh.R;
import com.sf.afh.sdk.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	ActivityController<RegisterActivity> controller;
	RegisterActivity register;
	String phone;

	@Before
	public void open() {
		reset();
		// Kept as a controller, not only the activity, for the pause().resume() in the agreement
		// test.
		controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		register = controller.get();
		phone = newPhone();
	}

	void sendCode(String phone) {
		register.phoneNumberEdit.setText(phone);
		register.agreementCheck.setChecked(true);
		// Ticks the agreement box first, since without it no code is sent, as the refusal test
		// shows.
		assertEquals("发送成功", click(register, R.id.send_calibrate_button));
	}

	@Test
	public void signsUpWithSmsCodeThenLogsIn() {
		sendCode(phone);
		// The number is carried over to the next step's label.
		assertEquals(phone, register.phoneNumberText.getText().toString());

		assertEquals("注册成功", completeVerifyCodeSteps(register, smsCode(phone), "secret", "secret"));

		assertTrue(register.isFinishing());
		// Success also records the phone as the user name in SettingManager.
		assertEquals(phone, new SettingManager(RuntimeEnvironment.getApplication()).getUserName());
		assertEquals(0, logIn(phone, "secret"));
	}

	@Test
	public void agreementScreenConfirmTicksTheBox() {
		click(register, R.id.user_agreement_text);
		Intent agreementIntent = nextStarted(register);
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, agreementIntent).setup().get();
		agreement.findViewById(R.id.confirm_button).performClick();
		controller.pause().resume(); // back in front, it takes the SDK's answers again
		assertTrue(agreement.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());

		// The shadow delivers the agreement's RESULT_OK back to the register screen, which is what
		// ticks the box.
		shadowOf(register).receiveResult(agreementIntent, Activity.RESULT_OK, null);

		assertTrue(register.agreementCheck.isChecked());
		register.phoneNumberEdit.setText(phone);
		assertEquals("发送成功", click(register, R.id.send_calibrate_button));
		assertEquals("注册成功", completeVerifyCodeSteps(register, smsCode(phone), "secret", "secret"));
	}

	@Test
	public void refusesEachMissingOrWrongInput() {
		assertEquals("手机号码不能为空", click(register, R.id.send_calibrate_button));
		// Eleven digits, but still refused as malformed.
		register.phoneNumberEdit.setText("17000000000");
		assertEquals("手机号码格式不正确", click(register, R.id.send_calibrate_button));
		register.phoneNumberEdit.setText(phone);
		assertEquals("请先阅读并同意用户协议", click(register, R.id.send_calibrate_button));
		// Refused before sending, so no code exists for the phone.
		assertNull(smsCode(phone));

		sendCode(phone);
		assertEquals("验证码不能为空", click(register, R.id.confirm_calibrate_button));
		assertEquals("密码不能为空", completeVerifyCodeSteps(register, "1", "", ""));
		// An empty confirmation gives the same message as an empty password.
		assertEquals("密码不能为空", completeVerifyCodeSteps(register, "1", "secret", ""));
		assertEquals("两次输入的密码不一致", completeVerifyCodeSteps(register, "1", "secret", "other"));

		String wrongCode = smsCode(phone).equals("000000") ? "111111" : "000000";
		assertEquals("验证码错误", completeVerifyCodeSteps(register, wrongCode, "secret", "secret"));
		assertFalse(register.isFinishing());
		assertNotEquals(0, logIn(phone, "secret"));
	}

	@Test
	public void takenPhoneIsRefused() {
		sendCode(phone);
		completeVerifyCodeSteps(register, smsCode(phone), "secret", "secret");

		// A fresh screen for the same phone: the second sign-up must be refused, and the first
		// password still works.
		register = Robolectric.setupActivity(RegisterActivity.class);
		sendCode(phone);

		assertEquals("该账号已注册", completeVerifyCodeSteps(register, smsCode(phone), "other", "other"));
		assertEquals(0, logIn(phone, "secret"));
	}

	@Test
	public void resendWaitsSixtySecondsAndSendsANewCode() {
		sendCode(phone);
		String firstCode = smsCode(phone);
		assertFalse(register.resentCalibrateButton.isEnabled());

		// The resend button stays disabled until this 60 s countdown ends, then shows its resend
		// text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(register.resentCalibrateButton.isEnabled());
		assertEquals("重新发送验证码", register.resentCalibrateButton.getText().toString());

		assertEquals("发送成功", click(register, R.id.resent_calibrate_button));
		assertFalse(register.resentCalibrateButton.isEnabled());
		// Uses the first code if the resend changed it, else "x"; either way a code that is not
		// the current one is refused.
		assertEquals("验证码错误", completeVerifyCodeSteps(register, firstCode.equals(smsCode(phone)) ? "x" : firstCode, "a", "a"));
		assertEquals("注册成功", completeVerifyCodeSteps(register, smsCode(phone), "a", "a"));
	}
}
