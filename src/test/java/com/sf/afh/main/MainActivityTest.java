/*
 * Drives MainActivity through the emulated Wi-Fi SDK: each test signs in, adds a heater and opens
 * the main screen. It then plays the device side, sending data reports with send() and reading
 * back the command frames the app wrote with lastCommand(). send() relies on openMainScreen
 * leaving the device connected, because the XPGWifiDevice stub drops reports otherwise. Commands
 * are compared as three hex bytes (byte_frame, set_code, device_status), and in these cases slider
 * progress is the set temperature minus 36. Timer-driven behaviour such as the heartbeat and the
 * report watchdog is advanced by idling the main looper.
 */
package com.sf.afh.main;

import static com.sf.afh.component.AppTestSupport.addDevice;
import static com.sf.afh.component.AppTestSupport.clickItem;
import static com.sf.afh.component.AppTestSupport.idle;
import static com.sf.afh.component.AppTestSupport.nextStarted;
import static com.sf.afh.component.AppTestSupport.openMainScreen;
import static com.sf.afh.component.AppTestSupport.reset;
import static com.sf.afh.component.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sf.afh.R;
import com.sf.afh.configuration.ConfigPreferences;
import com.sf.afh.login.DeviceListActivity;
import com.sf.afh.login.LoginActivity;
import com.sf.afh.sdk.CmdCenter;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	String account;
	/**
	 * Shared by every test: its written frames are what lastCommand() and frames() read, and its
	 * report() feeds the app.
	 */
	XPGWifiDevice device;
	MainActivity main;

	@Before
	public void openDevice() {
		reset();
		account = signIn("secret");
		device = addDevice();
		main = openMainScreen(device).get();
		// Opening the main screen starts SleepActivity before any report arrives. Taking that
		// intent here leaves started() with only what each test triggers itself.
		assertEquals(SleepActivity.class.getName(), started(main));
	}

	/** A heater's data report, every field one Base64 byte; by default on, idle, mode 0, 45 ℃ set. */
	void send(Object... fieldsAndValues) throws Exception {
		// Every field starts from these values, and the overrides are put into the same JSONObject
		// afterwards, so a repeated key keeps the test's value: send("judge", 6) replaces the
		// default 4.
		Object[] defaults = { "device_status", 0x80, "byte_frame", 0xE0, "fault_code", 0, "water_temp", 40,
				"judge", 4, "set_water_flow", 0, "set_temp", 45, "protect", 0x30, "water_press", 0,
				"cold_temp", 20, "hot_water_time", 50, "co_value", 0, "water_flow_high", 0, "water_low", 0,
				"gas_high", 0, "gas_low", 0, "gas_total_high", 0, "gas_total_2", 0, "gas_total_3", 0,
				"gas_total_low", 0, "water_total_high", 0, "water_total_2", 0, "water_total_3", 0,
				"water_total_low", 0 };
		JSONObject entity = new JSONObject();
		for (Object[] pairs : new Object[][] { defaults, fieldsAndValues }) {
			for (int i = 0; i < pairs.length; i += 2) {
				// The cast chain unboxes an Integer and keeps its low eight bits, so 0xF0 becomes
				// the byte -16 and encodes as one Base64 byte. A value above 255 loses its high
				// bits, and a non-Integer argument throws ClassCastException.
				byte[] value = { (byte) (int) (Integer) pairs[i + 1] };
				entity.put((String) pairs[i], Base64.encodeToString(value, Base64.NO_WRAP));
			}
		}
		// cmd 4 marks a data report; idle() then runs the main looper so the screen is updated
		// before the caller asserts.
		device.report(new JSONObject().put("cmd", 4).put("entity0", entity).toString());
		idle();
	}

	static String started(android.app.Activity activity) {
		Intent intent = nextStarted(activity);
		// Null when nothing was started, otherwise the class name of the intent's component.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	List<String> frames() {
		return device.getWrittenFrames();
	}

	/** byte_frame, set_code, device_status of the last command frame. */
	String lastCommand() throws Exception {
		// Walks back from the newest frame, skipping those whose cmd is not 1, such as the
		// {"cmd":2} queries. The loop has no lower bound, so with no cmd 1 frame at all, get(-1)
		// throws IndexOutOfBoundsException.
		for (int i = frames().size() - 1; ; i--) {
			JSONObject frame = new JSONObject(frames().get(i));
			if (frame.getInt("cmd") != 1) continue;
			JSONObject entity = frame.getJSONObject("entity0");
			StringBuilder fields = new StringBuilder();
			for (String key : new String[] { "byte_frame", "set_code", "device_status" }) {
				// %02x on a Byte prints a negative value unsigned, so the byte -28 appears as e4
				// and the result reads like "e4 2d 04".
				fields.append(String.format("%02x ", Base64.decode(entity.getString(key), Base64.NO_WRAP)[0]));
			}
			return fields.toString().trim();
		}
	}

	void drag(int progress) {
		SeekBar bar = main.temperatureSeekBar;
		// Calls the listener Robolectric recorded rather than touching the bar, in the start,
		// change, stop order of a real drag with fromUser true.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		listener.onProgressChanged(bar, progress, true);
		listener.onStopTrackingTouch(bar);
	}

	void pickMode(int position) {
		// Opens the mode popup by clicking the mode label, then clicks the row at that position in
		// the popup's list.
		main.temperatureModelText.performClick();
		clickItem((ListView) main.modelPopup.getContentView(), position);
	}

	void idleFor(int seconds) {
		// Moves the main looper's clock forward so that runnables posted with delays falling in
		// that span run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void reportShowsStatus() throws Exception {
		// 0xF0 is expected to show the fire, wind and water icons. judge 6 selects mode 2, and
		// set_temp 50 gives progress 14, which is 50 - 36.
		send("device_status", 0xF0, "water_temp", 42, "set_temp", 50, "judge", 6);

		assertEquals("42", text(R.id.temperature_text_view));
		for (int id : new int[] { R.id.fire_image, R.id.wind_image, R.id.water_image }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		assertEquals("设定温度 50℃", text(R.id.set_temperature_text));
		assertEquals(14, main.temperatureSeekBar.getProgress());
		assertEquals("儿童浴", text(R.id.temperature_model_text));
		assertEquals("儿童浴", ConfigPreferences.getTemperatureModel());
	}

	@Test
	public void faultReportsShowTheirCode() throws Exception {
		// Paired by index with shown below, sent with status 0x88; 12 and 21 both show ER.
		int[] codes = { 1, 16, 17, 20, 12, 21, 0xFF };
		String[] shown = { "E1", "En", "F3", "F6", "ER", "ER", "40" };
		for (int i = 0; i < codes.length; i++) {
			send("device_status", 0x88, "fault_code", codes[i]);
			assertEquals(shown[i], text(R.id.temperature_text_view));
		}
	}

	@Test
	public void modePopupSendsTheModeTemperature() throws Exception {
		pickMode(2);
		// set_code 0x28 is 40 ℃ and device_status is the mode plus 4; progress 4 is again 40 - 36.
		assertEquals("e4 28 06", lastCommand()); // default 40 ℃, mode 2 + 4
		assertEquals("儿童浴", text(R.id.temperature_model_text));
		assertEquals("儿童浴", ConfigPreferences.getTemperatureModel());
		assertEquals(4, main.temperatureSeekBar.getProgress());

		pickMode(1);
		// Mode 3's stored temperature is changed while mode 1 is selected, and picking mode 3 then
		// sends it: 0x37 is 55, 3 + 4 = 7, and progress is 55 - 36 = 19.
		ConfigPreferences.setModeValue(3, 55);
		pickMode(3);
		assertEquals("e4 37 07", lastCommand());
		assertEquals(19, main.temperatureSeekBar.getProgress());
		assertEquals("设定温度 55℃", text(R.id.set_temperature_text));
	}

	@Test
	public void sliderSendsAndStoresTheTemperatureOfTheMode() throws Exception {
		send("device_status", 0xA0); // heating at 45 ℃
		SeekBar.OnSeekBarChangeListener listener = shadowOf(main.temperatureSeekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(main.temperatureSeekBar); // a tap on the thumb, no drag
		listener.onStopTrackingTouch(main.temperatureSeekBar);
		// A tap with no progress change still sends the current 45 ℃ (0x2d) for mode 0.
		assertEquals("e4 2d 04", lastCommand());

		drag(20);
		// While 0xA0 is reported, a drag to 20 is expected to end at progress 12 and 48 ℃ (0x30),
		// not at 56 ℃.
		assertEquals(12, main.temperatureSeekBar.getProgress());
		assertEquals("设定温度 48℃", text(R.id.set_temperature_text));
		assertEquals("e4 30 04", lastCommand());

		// After the default report, 14 maps to 50 ℃ (0x32) with the same minus-36 rule, and 50 is
		// stored as mode 0's temperature.
		send();
		drag(14);
		assertEquals("设定温度 50℃", text(R.id.set_temperature_text));
		assertEquals("e4 32 04", lastCommand());
		assertEquals(50, ConfigPreferences.getModeValue(0));
	}

	@Test
	public void intelligentModeTakesTheFrostOffsetBackOff() throws Exception {
		// judge 5 is mode 1. With protect 0x10 the reported 43 is shown as 45, and a drag to 9 (45
		// ℃) sends 0x2b, which is 43, while the mode stores 45.
		send("judge", 5, "set_temp", 43, "protect", 0x10);
		assertEquals("设定温度 45℃", text(R.id.set_temperature_text));

		drag(9);
		assertEquals("e4 2b 05", lastCommand());
		assertEquals(45, ConfigPreferences.getModeValue(1));

		pickMode(0);
		pickMode(1);
		// Leaving mode 1 and coming back sends the stored 45 less the same 2.
		assertEquals("e4 2b 05", lastCommand());
		assertEquals("设定温度 45℃", text(R.id.set_temperature_text));
	}

	@Test
	public void withoutPriorityNothingIsSent() throws Exception {
		// byte_frame 0x40 instead of the default 0xE0 takes the app's priority away. The frame
		// count taken next must not grow through the popup, the slider or the standby button, and
		// no activity may start.
		send("byte_frame", 0x40);
		int sent = frames().size();

		pickMode(2);
		assertEquals("APP暂无优先权，无法设置", ShadowToast.getTextOfLatestToast());
		drag(14);
		main.findViewById(R.id.main_sleep_image).performClick();

		assertEquals(sent, frames().size());
		assertNull(started(main));
	}

	@Test
	public void standbyAndWakeUp() throws Exception {
		send();
		main.findViewById(R.id.main_sleep_image).performClick();
		// The standby button powers off (e1 00 00) and shows SleepActivity; tapping the sleep
		// background sends e1 02 01 and closes it.
		assertEquals("e1 00 00", lastCommand());
		assertEquals(SleepActivity.class.getName(), started(main));

		SleepActivity sleep = Robolectric.setupActivity(SleepActivity.class);
		sleep.findViewById(R.id.sleep_background_view).performClick();
		assertEquals("e1 02 01", lastCommand());
		assertTrue(sleep.isFinishing());

		send("device_status", 0x00); // still standing by while the user wakes it
		assertNull(started(main));
	}

	@Test
	public void standbyReportOpensSleepAndBackKeyReturnsToDeviceList() throws Exception {
		send("device_status", 0x00);
		assertEquals(SleepActivity.class.getName(), started(main));
		SleepActivity sleep = Robolectric.setupActivity(SleepActivity.class);

		// The back key is fed straight to onKeyDown; idle() lets the power-off, disconnect and
		// navigation finish before the checks.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();

		assertEquals("e1 00 00", lastCommand());
		assertFalse(device.isConnected());
		assertTrue(main.isFinishing());
		assertTrue(sleep.isFinishing());
		assertEquals(DeviceListActivity.class.getName(), started(main));
	}

	@Test
	public void pagesShowStatusAndUsage() throws Exception {
		MainViewPagerFragment pages = (MainViewPagerFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.main_view_pager_fragment);
		// water_flow_high 1 with water_low 0x2C is 0x012C = 300, shown as 0.3L, and gas_low 100 is
		// shown as 0.1㎥, so both are thousandths. protect 0x31 differs from the default 0x30 in
		// its low bit and is expected to turn the voltage text yellow.
		send("protect", 0x31, "water_flow_high", 1, "water_low", 0x2C, "gas_low", 100);
		assertEquals(main.getResources().getColor(R.color.yellow), pages.voltageText.getCurrentTextColor());
		assertEquals("CO浓度偏高，请检查", pages.errorStatusText.getText().toString());
		assertEquals("0.3L", pages.usedWaterText.getText().toString());
		assertEquals("0.1㎥", pages.usedGasText.getText().toString());

		// Each row holds a field, its value, the text expected to turn orange and the status
		// message. Each send() starts again from the defaults, so only that one field is abnormal.
		Object[][] cases = { { "hot_water_time", 30, pages.timeoutText, "热水器使用超时，请检查" },
				{ "cold_temp", 3, pages.freezeText, "防冻异常，请检查" },
				{ "water_press", 0x01, pages.hydraulicText, "水压异常，请检查" },
				{ "water_press", 0x0C, pages.pressureText, "气压过高，请检查" },
				{ "water_press", 0x08, pages.pressureText, "气压过低，请检查" },
				{ "water_press", 0x40, pages.windText, "风压高，请检查" } };
		for (Object[] c : cases) {
			send(c[0], c[1]);
			assertEquals(main.getResources().getColor(R.color.orange), ((TextView) c[2]).getCurrentTextColor());
			assertEquals(c[3], pages.errorStatusText.getText().toString());
		}
		// The defaults alone bring back gray, light green and the normal-running message.
		send();
		assertEquals(main.getResources().getColor(R.color.gray), pages.windText.getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.light_green), pages.voltageText.getCurrentTextColor());
		assertEquals("设备运行正常", pages.errorStatusText.getText().toString());

		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) pages.rootView.findViewById(R.id.view_pager);
		// Moving to the second page is expected to swap the drawables of the two page dots.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.ic_black_point, shadowOf(pages.rootView.findViewById(R.id.view_image_two).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.ic_white, shadowOf(pages.rootView.findViewById(R.id.view_image_one).getBackground()).getCreatedFromResId());
	}

	@Test
	public void detailsShowTotalsAndResetThem() throws Exception {
		// Totals are four bytes, high first: gas 0x00010002 = 65538, shown as 65.538 ㎥, and water
		// 0x00000100 = 256, shown as 0.256 L. The current water, 0x0100 with water_low 0, is also
		// 256.
		send("gas_total_2", 1, "gas_total_low", 2, "water_total_3", 1, "water_flow_high", 1, "gas_low", 5);
		main.findViewById(R.id.main_detail_query_button).performClick();
		// BathManagerActivity is built from the intent the detail button started, so it receives
		// whatever the main screen put in it.
		BathManagerActivity details = Robolectric.buildActivity(BathManagerActivity.class, nextStarted(main)).setup().get();
		assertEquals("65.538 ㎥", details.totalGasText.getText().toString());
		assertEquals("0.256 L", details.totalWaterText.getText().toString());
		assertEquals("0.256 L", ((TextView) details.findViewById(R.id.c_used_water_text)).getText().toString());
		assertEquals("0.005 ㎥", ((TextView) details.findViewById(R.id.c_used_gas_text)).getText().toString());

		details.findViewById(R.id.reset_gas_used_count).performClick();
		// Resets go out as e5 with one flag byte per counter: 01 00 for gas, 00 01 for water.
		assertEquals("e5 01 00", lastCommand());
		assertEquals("0.00 ㎥", details.totalGasText.getText().toString());
		details.findViewById(R.id.reset_water_used_count).performClick();
		assertEquals("e5 00 01", lastCommand());
		assertEquals("0.00 L", details.totalWaterText.getText().toString());
	}

	@Test
	public void slidingMenu() throws Exception {
		main.menuImage.performClick();
		assertEquals(View.INVISIBLE, main.menuImage.getVisibility());
		assertEquals(account, ((TextView) main.slidingMenu.findViewById(R.id.user_name)).getText().toString());

		main.slidingMenu.findViewById(R.id.menu_water_heater_manager_button).performClick();
		assertEquals(View.VISIBLE, main.waterHeaterListContainer.getVisibility());
		int heaters = main.waterHeaterAdapter.getCount();
		// The last heater is used, so the test does not depend on how many the account has.
		int position = heaters - 1;
		clickItem(main.waterHeaterList, position);
		assertEquals(position, main.waterHeaterAdapter.getSelectedPosition());
		// The long-click listener is called directly, with the position also passed as the row id.
		main.waterHeaterList.getOnItemLongClickListener().onItemLongClick(main.waterHeaterList, null, position, position);
		assertEquals(position, main.waterHeaterAdapter.selectedIndex);
		View row = main.waterHeaterAdapter.getView(position, null, main.waterHeaterList);
		row.findViewById(R.id.water_heater_remove_button).performClick();
		assertEquals(heaters - 1, main.waterHeaterAdapter.getCount());
		// After a refresh and idle() the count is expected to be back to what it was before the
		// removal.
		main.slidingMenu.findViewById(R.id.refresh_device_button).performClick();
		idle();
		assertEquals(heaters, main.waterHeaterAdapter.getCount());

		main.slidingMenu.findViewById(R.id.menu_about_button).performClick();
		assertEquals(AboutActivity.class.getName(), started(main));
		main.slidingMenu.findViewById(R.id.menu_idea_feedback_button).performClick();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, nextStarted(main)).setup().get();
		feedback.findViewById(R.id.confirm_button).performClick();
		assertTrue(feedback.isFinishing());

		// In the SlidingMenu stub the row holding the menu is added last and the activity's
		// content goes in at index 0. So the last child is that row, and its child 1 is the
		// uncovered strip whose click closes the menu.
		ViewGroup menuRow = (ViewGroup) main.slidingMenu.getChildAt(main.slidingMenu.getChildCount() - 1);
		menuRow.getChildAt(1).performClick(); // the content the menu leaves uncovered
		assertEquals(View.VISIBLE, main.menuImage.getVisibility());
	}

	@Test
	public void logOutAsksThenPowersOffAndReturnsToLogin() throws Exception {
		main.slidingMenu.findViewById(R.id.menu_logout_button).performClick();
		assertTrue(main.logoutDialog.isShowing());

		main.logoutDialog.findViewById(R.id.confirm_dialog_button).performClick();

		assertEquals("e1 00 00", lastCommand());
		assertFalse(device.isConnected());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(main));
	}

	@Test
	public void heartbeatEveryFiveSecondsWhilePoweredOn() throws Exception {
		idleFor(5);
		// 4A== is the heartbeat's byte_frame, as CmdCenterTest checks; with isPowerOn false no
		// heartbeat goes out.
		assertFalse(frames().get(frames().size() - 1).contains("4A=="));

		// isPowerOn is a static flag, so it is set directly. Ten seconds later exactly two frames,
		// one per 5 s, have been added, the last a heartbeat e0 02 00.
		CmdCenter.isPowerOn = true;
		int sent = frames().size();
		idleFor(10);
		assertEquals(sent + 2, frames().size());
		assertEquals("e0 02 00", lastCommand());
	}

	@Test
	public void sevenChecksWithoutReportReturnToDeviceList() throws Exception {
		// Checks come every 5 s. After the report at 30 s, 30 more seconds are six checks without
		// a report and the screen stays; the seventh, 5 s later, closes it with a toast and
		// returns to the device list.
		idleFor(30);
		send();
		idleFor(30);
		assertFalse(main.isFinishing());

		idleFor(5);
		assertTrue(main.isFinishing());
		assertEquals("连接断开，请重新连接", ShadowToast.getTextOfLatestToast());
		assertEquals(DeviceListActivity.class.getName(), started(main));
	}

	@Test
	public void sixtyOneIdleReportsPowerOff() throws Exception {
		// Reports 0-29 are idle, 30 is heating, and 31-90 are sixty idle ones, so the send() below
		// is the sixty-first idle report and powers the heater off.
		for (int i = 0; i < 91; i++) { // the heating report at 30 starts the count again
			send(i == 30 ? new Object[] { "device_status", 0xA0 } : new Object[0]);
		}
		assertFalse(main.isFinishing());

		send();
		assertTrue(main.isFinishing());
		assertEquals("e1 00 00", lastCommand());
		assertFalse(device.isConnected());
		assertEquals(DeviceListActivity.class.getName(), started(main));
	}
}
