/*
 * Gives the Robolectric tests shared steps: clearing the static state of the screens and
 * singletons, signing up fresh accounts, adding devices through Wi-Fi setup, reading SMS codes
 * from the log and driving screens by clicks. Answers are caught by making an Answers object the
 * SDK's only listener, and the helpers read its fields right after the call returns, so they
 * expect the SDK to answer synchronously. Clicks are followed by idling the main looper so posted
 * work runs before any assertion.
 */
package com.sf.afh.component;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sf.afh.R;
import com.sf.afh.login.DeviceListActivity;
import com.sf.afh.main.MainActivity;
import com.sf.afh.sdk.CmdCenter;
import com.sf.afh.sdk.SettingManager;
import com.sf.afh.util.WifiHelper;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;
import com.xtremeprog.xpgconnect.XPGWifiSDKListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the tests. The SDK stand-in and the screens' shared state are static and outlive
 * a test, so every test starts with reset() and uses accounts of its own.
 */
public class AppTestSupport {

	/**
	 * Counts the accounts made in this process; static, so numbers keep rising across tests and
	 * never repeat.
	 */
	private static int accounts;

	/** Records the SDK's answers. */
	public static class Answers implements XPGWifiSDKListener {
		/**
		 * Each answer overwrites only the fields it carries; the others keep their last values.
		 */
		public int error;
		public String uid;
		public String token;
		public List<XPGWifiDevice> devices;
		public XPGWifiDevice device;

		public void didUserLogin(int error, String errorMessage, String uid, String token) {
			this.error = error;
			this.uid = uid;
			this.token = token;
		}

		public void didRegisterUser(int error, String errorMessage, String uid, String token) {
			// Registration fills the same fields as login, so signIn reads uid and token the same
			// way.
			didUserLogin(error, errorMessage, uid, token);
		}

		public void didRequestSendVerifyCode(int error, String errorMessage) {
			this.error = error;
		}

		public void didDiscovered(int result, List<XPGWifiDevice> devices) {
			this.error = result;
			this.devices = devices;
		}

		public void didBindDevice(int error, String errorMessage, String did) {
			this.error = error;
		}

		public void didSetDeviceWifi(int error, XPGWifiDevice device) {
			this.error = error;
			this.device = device;
		}
	}

	public static void reset() {
		// Drops the listener a previous screen or test left, so an answer cannot reach an old
		// screen.
		XPGWifiSDK.sharedInstance().setListener(null);
		BaseActivity.currentDevice = null;
		// A new list rather than clear(), so a list an old screen still holds is left as it was.
		BaseActivity.deviceList = new ArrayList<XPGWifiDevice>();
		BaseActivity.userOperating = false;
		BaseActivity.updateCount = 0;
		CmdCenter.isPowerOn = false;
		// Singletons that keep the context of the test that made them.
		ReflectionHelpers.setStaticField(CmdCenter.class, "mCenter", null);
		ReflectionHelpers.setStaticField(WifiHelper.class, "instance", null);
	}

	public static CmdCenter cmdCenter() {
		return CmdCenter.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A valid phone number no test has used. */
	public static String newPhone() {
		// Seven zero-padded digits after the prefix: the third account gives 13800000003.
		return String.format("1380%07d", ++accounts);
	}

	/** Answers of the SDK to the calls that follow, instead of a screen. */
	public static Answers listen() {
		Answers answers = new Answers();
		XPGWifiSDK.sharedInstance().setListener(answers);
		return answers;
	}

	/** Signs a new user up and keeps the session as the login screen does; returns the account. */
	public static String signIn(String password) {
		String account = newPhone();
		Answers answers = listen();
		// The account is then stored as the user name and the returned uid and token as the
		// session, the keys the screens read.
		cmdCenter().cRegisterMailUser(account, password);
		SettingManager settings = new SettingManager(RuntimeEnvironment.getApplication());
		settings.setUserName(account);
		settings.setUid(answers.uid);
		settings.setToken(answers.token);
		return account;
	}

	/** A new device on the network, put there by Wi-Fi setup. */
	public static XPGWifiDevice addDevice() {
		Answers answers = listen();
		cmdCenter().cSetAirLink("home", "secret");
		// Null if no setup answer arrived.
		return answers.device;
	}

	/** The code of the last SMS to the phone, which the stand-in writes to the log. */
	public static String smsCode(String phone) {
		String code = null;
		// The loop keeps the last match, so a later code replaces an earlier one; null if none was
		// logged for the phone.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XPGWifiSDK")) {
			// The code is the message's last six characters.
			if (item.msg.startsWith("SMS to " + phone + ": verify code ")) code = item.msg.substring(item.msg.length() - 6);
		}
		return code;
	}

	/** Logs in through CmdCenter; returns the SDK's error code. */
	public static int logIn(String account, String password) {
		Answers answers = listen();
		cmdCenter().cLogin(account, password);
		return answers.error;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks a view and runs what it posts; returns the latest toast. */
	public static String click(Activity activity, int id) {
		// performClick runs the listener at once; idling then runs what it posted to the main
		// looper.
		activity.findViewById(id).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the code and password steps that sign-up and forgotten password share; returns the last toast. */
	public static String completeVerifyCodeSteps(Activity activity, String code, String password, String confirm) {
		((EditText) activity.findViewById(R.id.receive_calibrate_number)).setText(code);
		click(activity, R.id.confirm_calibrate_button);
		((EditText) activity.findViewById(R.id.password_first_calibrate_edit)).setText(password);
		((EditText) activity.findViewById(R.id.password_second_calibrate_edit)).setText(confirm);
		return click(activity, R.id.complete_register_button);
	}

	public static void clickItem(ListView list, int position) {
		// A fresh row is built from the adapter, so the click works without the list having laid
		// out any children.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		idle();
	}

	/** Opens the device from the device list, as the user does, and returns the main screen. */
	public static ActivityController<MainActivity> openMainScreen(XPGWifiDevice device) {
		DeviceListActivity list = Robolectric.setupActivity(DeviceListActivity.class);
		idle();
		ListView listView = (ListView) list.findViewById(com.sf.afh.R.id.device_list_view);
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Matched by identity against the objects the SDK listed.
			if (listView.getAdapter().getItem(i) == device) clickItem(listView, i);
		}
		// The intent the list screen started is replayed, so the main screen gets whatever the
		// list put in it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(list)).setup();
		idle();
		return main;
	}
}
