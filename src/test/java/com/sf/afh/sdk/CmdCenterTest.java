/*
 * Exercises CmdCenter, the app's single gateway to the Wi-Fi SDK, against the SDK stubs. Device
 * commands are checked as the JSON frames a bound, logged-in device records, each field one Base64
 * byte. Account and binding calls are checked through their effects on logIn, the device's
 * bindings and the answers a listen() recorder collects. setUp signs in, so SettingManager holds a
 * valid uid and token for every test.
 */
package com.sf.afh.sdk;

import static com.sf.afh.component.AppTestSupport.addDevice;
import static com.sf.afh.component.AppTestSupport.listen;
import static com.sf.afh.component.AppTestSupport.logIn;
import static com.sf.afh.component.AppTestSupport.newPhone;
import static com.sf.afh.component.AppTestSupport.reset;
import static com.sf.afh.component.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.sf.afh.component.AppTestSupport.Answers;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CmdCenterTest {

	CmdCenter cmdCenter;
	SettingManager settings;

	@Before
	public void signUp() {
		reset();
		cmdCenter = CmdCenter.getInstance(RuntimeEnvironment.getApplication());
		signIn("secret");
		settings = new SettingManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void framesCarryOneBase64BytePerField() throws Exception {
		XPGWifiDevice device = addDevice();
		// Binding and logging in first matter because the device stub keeps written frames only
		// while connected.
		cmdCenter.cBindDevice(settings.getUid(), settings.getToken(), device.getDid(), device.getPasscode(), "");
		device.login(settings.getUid(), settings.getToken());
		List<String> frames = device.getWrittenFrames();

		cmdCenter.cSwitchOn(device, true);
		JSONObject on = new JSONObject(frames.get(0));
		assertEquals(1, on.getInt("cmd"));
		// Switching on writes a cmd 1 frame and then the {"cmd":2} frame, so each command below
		// takes two slots: off uses 2-3, mode 4-5, heartbeat 6.
		assertEquals("{\"byte_start\":\"+g==\",\"byte_source\":\"AA==\",\"byte_frame\":\"4Q==\",\"set_code\":\"Ag==\","
				+ "\"device_status\":\"AQ==\",\"sn\":\"3A==\",\"code_high\":\"AA==\",\"byte_crc\":\"8g==\"}",
				on.getJSONObject("entity0").toString());
		assertEquals("{\"cmd\":2}", frames.get(1));
		assertTrue(CmdCenter.isPowerOn);

		cmdCenter.cSwitchOn(device, false);
		assertFalse(CmdCenter.isPowerOn);
		assertEquals("4Q==", entity(frames.get(2)).getString("byte_frame"));
		assertEquals("AA==", entity(frames.get(2)).getString("set_code"));

		// Arguments land as set_code 45, device_status 5, code_high 2 and byte_frame e4.
		cmdCenter.cSetMode(device, (byte) 45, (byte) 5, (byte) 1, (byte) 2);
		JSONObject mode = entity(frames.get(4));
		assertEquals("5A==", mode.getString("byte_frame"));
		assertEquals("LQ==", mode.getString("set_code"));
		assertEquals("BQ==", mode.getString("device_status"));
		assertEquals("Ag==", mode.getString("code_high"));
		// The CRC covers nine bytes: start fa, source 0, frame e4, then the four arguments and two
		// zeros. Its high byte is carried in byte_crc and its low byte in sn.
		short crc = cmdCenter.CRCData(new byte[] { (byte) 0xfa, 0, (byte) 0xe4, 45, 5, 1, 2, 0, 0 }, 9);
		assertEquals(Base64.encodeToString(new byte[] { (byte) (crc >> 8) }, Base64.NO_WRAP), mode.getString("byte_crc"));
		assertEquals(Base64.encodeToString(new byte[] { (byte) crc }, Base64.NO_WRAP), mode.getString("sn"));

		cmdCenter.cHeartBeat(device);
		assertEquals("4A==", entity(frames.get(6)).getString("byte_frame"));
		cmdCenter.cWrite(device, "power", true);
		// cWrite sends its key and value as plain JSON, without Base64 or CRC.
		assertEquals("{\"cmd\":1,\"entity0\":{\"power\":true}}", frames.get(7));

		// Once disconnected, cGetStatus writes nothing and the count stays at eight.
		device.disconnect();
		cmdCenter.cGetStatus(device);
		assertEquals(8, frames.size());
	}

	static JSONObject entity(String frame) throws Exception {
		return new JSONObject(frame).getJSONObject("entity0");
	}

	@Test
	public void crcSeedsWithBytesOneAndTwoThenShiftsTheRestIn() {
		// With length 3 only the seed, bytes 1 and 2 as 0x12 and 0x34, is used, so the result is
		// 0x1234 unchanged.
		assertEquals((short) 0x1234, cmdCenter.CRCData(new byte[] { (byte) 0xfa, 0x12, 0x34 }, 3));
		assertEquals((short) 0xeec5, cmdCenter.CRCData(new byte[] { (byte) 0xfa, (byte) 0x80, 0, 1 }, 4));
	}

	@Test
	public void accountCallsReachTheCloud() {
		String mail = newPhone() + "@example.com";
		cmdCenter.cRegisterMailUser(mail, "a");
		assertEquals(0, logIn(mail, "a"));

		// A wrong old password leaves the password as it was.
		cmdCenter.cChangeUserPassword(mail, "wrong", "b");
		assertEquals(0, logIn(mail, "a"));
		cmdCenter.cChangeUserPassword(mail, "a", "b");
		assertEquals(0, logIn(mail, "b"));

		cmdCenter.cChangePasswordByEmail(mail);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("XPGWifiSDK");
		// The SDK stub logs the mailed password as the last word of its message, which is how the
		// test reads it.
		String mailed = logs.get(logs.size() - 1).msg;
		assertTrue(mailed.startsWith("Mail to " + mail + ": new password "));
		assertNotEquals(0, logIn(mail, "b"));
		assertEquals(0, logIn(mail, mailed.substring(mailed.lastIndexOf(' ') + 1)));

		Answers anonymous = listen();
		cmdCenter.cLoginAnonymousUser();
		assertEquals(0, anonymous.error);
		assertFalse(anonymous.uid.isEmpty());

		cmdCenter.cLogout();
		Answers afterLogout = listen();
		// After logout the stored token no longer works, so listing devices answers an error.
		cmdCenter.cGetBoundDevices(settings.getUid(), settings.getToken());
		assertNotEquals(0, afterLogout.error);
	}

	@Test
	public void bindingCallsKeepBindingsPerUser() {
		Answers answers = listen();
		// A soft-AP setup yields an online device, reported to the recorder, that no user has
		// bound yet.
		cmdCenter.cSetSoftAp("home", "secret");
		XPGWifiDevice device = answers.device;
		assertEquals(0, answers.error);
		assertTrue(device.isOnline());
		assertFalse(device.isBind(settings.getUid()));

		cmdCenter.cBindDevice(settings.getUid(), "wrong", device.getDid(), device.getPasscode(), "");
		assertNotEquals(0, answers.error);
		// A wrong passcode leaves the device unbound, and updating the remark with the right one
		// binds it.
		cmdCenter.cBindDevice(settings.getUid(), settings.getToken(), device.getDid(), "wrong", "");
		assertFalse(device.isBind(settings.getUid()));

		cmdCenter.cUpdateRemark(settings.getUid(), settings.getToken(), device.getDid(), device.getPasscode(), "bath");
		assertEquals(0, answers.error);
		assertTrue(device.isBind(settings.getUid()));

		device.goOffline();
		// An offline device still appears among the bound devices.
		cmdCenter.cGetBoundDevices(settings.getUid(), settings.getToken());
		assertTrue(answers.devices.contains(device));

		cmdCenter.cUnbindDevice(settings.getUid(), settings.getToken(), device.getDid(), device.getPasscode());
		assertFalse(device.isBind(settings.getUid()));
		cmdCenter.cGetBoundDevices(settings.getUid(), settings.getToken());
		assertFalse(answers.devices.contains(device));
	}
}
