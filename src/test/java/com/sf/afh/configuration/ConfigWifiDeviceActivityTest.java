/*
 * Tests the Wi-Fi setup screen: a full setup with the phone on the network named home, refusal of
 * a blank SSID or password, and the busy, failed and retry views. open signs a user in and sets
 * the phone's Wi-Fi connection through the shadow before the screen is created, since the screen
 * takes its SSID from it. devicesOnNetwork counts the user's devices through the SDK, and the
 * setup test compares the count before and after.
 */
package com.sf.afh.configuration;

import static com.sf.afh.component.AppTestSupport.cmdCenter;
import static com.sf.afh.component.AppTestSupport.idle;
import static com.sf.afh.component.AppTestSupport.listen;
import static com.sf.afh.component.AppTestSupport.reset;
import static com.sf.afh.component.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.View;

import com.sf.afh.R;
import com.sf.afh.component.AppTestSupport;
import com.sf.afh.sdk.SettingManager;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ConfigWifiDeviceActivityTest {

	ConfigWifiDeviceActivity config;

	@Before
	public void open() {
		reset();
		signIn("secret");
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		config = Robolectric.setupActivity(ConfigWifiDeviceActivity.class);
	}

	int visibility(int id) {
		return config.findViewById(id).getVisibility();
	}

	int devicesOnNetwork() {
		SettingManager settings = new SettingManager(RuntimeEnvironment.getApplication());
		AppTestSupport.Answers answers = listen();
		cmdCenter().cGetBoundDevices(settings.getUid(), settings.getToken());
		// Reads the answer right after the call, so the SDK must answer synchronously; with no
		// answer the null list throws here.
		return answers.devices.size();
	}

	@Test
	public void setupPutsADeviceOnTheNetworkAndCloses() {
		int before = devicesOnNetwork();
		// A new screen is opened after the count, because counting replaced the SDK listener the
		// first screen had set.
		config = Robolectric.setupActivity(ConfigWifiDeviceActivity.class);
		assertEquals("home", config.getSsid());
		config.pwdEdit.setText("secret");
		// The check box shows the password as plain text.
		config.findViewById(R.id.show_wifi_pwd_check).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				config.pwdEdit.getInputType());

		config.findViewById(R.id.start_config_button).performClick();
		// Runs the posted work so the setup answer is handled before the assertions.
		idle();

		assertTrue(config.isFinishing());
		assertEquals(before + 1, devicesOnNetwork());
	}

	@Test
	public void refusesBlankSsidOrPassword() {
		config.pwdEdit.setText("secret");
		((android.widget.EditText) config.findViewById(R.id.wifi_ssid_edit)).setText(" ");
		// A blank SSID is refused with a toast, and afterwards the field holds the Wi-Fi name
		// again.
		config.findViewById(R.id.start_config_button).performClick();
		assertEquals("wifi连接失败，请检查", ShadowToast.getTextOfLatestToast());
		assertEquals("home", config.getSsid());

		config.pwdEdit.setText("");
		config.findViewById(R.id.start_config_button).performClick();
		assertEquals("请输入正确的wifi密码", ShadowToast.getTextOfLatestToast());
		// Nothing was started, so the ready view stays shown.
		assertEquals(View.VISIBLE, visibility(R.id.ready_config_container));
	}

	@Test
	public void busyAndFailedResultsShowTheirViews() {
		// Without a listener the setup answer never comes, so the screen stays in its waiting view
		// and results are fed in by hand.
		XPGWifiSDK.sharedInstance().setListener(null);
		config.pwdEdit.setText("secret");
		config.findViewById(R.id.start_config_button).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.setting_device_container));
		assertEquals("正在配置设备，请稍候…60秒", config.waitSecondsText.getText().toString());

		// With -24 the busy view replaces the waiting view.
		config.onConfigResult(-24, null);
		idle();
		assertEquals(View.VISIBLE, visibility(R.id.config_busy_container));
		assertEquals(View.GONE, visibility(R.id.setting_device_container));

		// With -1 the result view is shown.
		config.onConfigResult(-1, null);
		idle();
		assertEquals(View.VISIBLE, visibility(R.id.config_result_container));

		config.findViewById(R.id.re_config_button).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.setting_device_container));
		// Retrying restarts the countdown at 60 seconds; it is cancelled so no tick runs after the
		// test.
		assertEquals(60, config.remainingSeconds);
		config.countdownTimer.cancel();
		assertFalse(config.isFinishing());

		config.findViewById(R.id.go_back_button).performClick();
		assertTrue(config.isFinishing());
	}
}
