/*
 * Checks the password reset screen against the emulated account service. Setup signs in an account
 * whose password is "old" and opens the screen. Each test sends an SMS code to that phone and
 * passes it through completeVerifyCodeSteps, comparing the message that call returns. logIn
 * returns 0 on success.
 */
package com.sf.afh.register;

import static com.sf.afh.component.AppTestSupport.click;
import static com.sf.afh.component.AppTestSupport.completeVerifyCodeSteps;
import static com.sf.afh.component.AppTestSupport.logIn;
import static com.sf.afh.component.AppTestSupport.reset;
import static com.sf.afh.component.AppTestSupport.signIn;
import static com.sf.afh.component.AppTestSupport.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sf.afh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPwdActivityTest {

	ForgotPwdActivity forgot;
	String phone;

	@Before
	public void open() {
		reset();
		phone = signIn("old");
		forgot = Robolectric.setupActivity(ForgotPwdActivity.class);
	}

	@Test
	public void resetsPasswordWithSmsCode() {
		forgot.phoneNumberEdit.setText(phone);
		click(forgot, R.id.send_calibrate_button);

		assertEquals("密码已重置，请重新登录", completeVerifyCodeSteps(forgot, smsCode(phone), "new", "new"));

		assertTrue(forgot.isFinishing());
		assertEquals(0, logIn(phone, "new"));
		assertNotEquals(0, logIn(phone, "old"));
	}

	@Test
	public void refusesMissingOrWrongInput() {
		assertEquals("手机号码不能为空", click(forgot, R.id.send_calibrate_button));
		forgot.phoneNumberEdit.setText("12345");
		assertEquals("手机号码格式不正确", click(forgot, R.id.send_calibrate_button));
		forgot.phoneNumberEdit.setText(phone);
		click(forgot, R.id.send_calibrate_button);
		assertEquals("验证码不能为空", click(forgot, R.id.confirm_calibrate_button));
		// With code "1" the empty and mismatched password messages still appear, so those checks
		// answer before the code is verified.
		assertEquals("密码不能为空", completeVerifyCodeSteps(forgot, "1", "", ""));
		assertEquals("两次输入的密码不一致", completeVerifyCodeSteps(forgot, "1", "new", "other"));
		assertFalse(forgot.isFinishing());

		// Picks a six-digit code sure to differ from the one sent; after it, the old password must
		// still log in.
		String wrongCode = smsCode(phone).equals("000000") ? "111111" : "000000";
		completeVerifyCodeSteps(forgot, wrongCode, "new", "new");
		assertEquals(0, logIn(phone, "old"));
	}
}
