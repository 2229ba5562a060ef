/*
 * Forwards every callback of the Wi-Fi SDK and of a device to an empty protected hook that
 * subclasses override, so a screen handles only the answers it needs. The SDK holds one listener
 * at a time, and each screen sets its own in onResume, so answers go to whichever screen came to
 * the front last. The static fields are shared by every screen, while cmdCenter and settingManager
 * are made per screen in onCreate from the application context.
 */
package com.sf.afh.component;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sf.afh.sdk.CmdCenter;
import com.sf.afh.sdk.SettingManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiDeviceListener;
import com.xtremeprog.xpgconnect.XPGWifiSDKListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of every screen: the shared CmdCenter and SettingManager, the device and device list that
 * the screens hand on to each other, and the SDK's and the device's callbacks turned into hooks.
 */
public class BaseActivity extends FragmentActivity {

	/** The device chosen in the device list; the main, sleep and usage screens drive it. */
	protected static XPGWifiDevice currentDevice;
	/** The devices the SDK last listed. */
	public static List<XPGWifiDevice> deviceList = new ArrayList<XPGWifiDevice>();
	/** Set while the user changes a setting, so device reports don't pull it back. */
	protected static boolean userOperating;
	/** Status updates shown since the user operation started. */
	protected static int updateCount;
	/** The priority bits of the device's last report; 0 or 0xE0 lets the app control it. */
	protected int appPriority;

	protected CmdCenter cmdCenter;
	protected SettingManager settingManager;

	/**
	 * Nothing in this class attaches it to a device; it is protected and final so subclasses can
	 * pass the same instance to a device, whose login, disconnect and data callbacks then reach
	 * the hooks below.
	 */
	protected final XPGWifiDeviceListener deviceListener = new XPGWifiDeviceListener() {
		@Override
		public void didLogin(XPGWifiDevice device, int result) {
			onLoginResult(device, result);
		}

		@Override
		public void didDisconnected(XPGWifiDevice device) {
			onDeviceDisconnected(device);
		}

		@Override
		public void didReceiveData(XPGWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result) {
			onDataReceived(device, dataMap, result);
		}
	};

	/**
	 * Private, so subclasses reach the SDK's answers only through the hooks; it becomes the SDK's
	 * listener in onResume.
	 */
	private final XPGWifiSDKListener sdkListener = new XPGWifiSDKListener() {
		@Override
		public void didUserLogin(int error, String errorMessage, String uid, String token) {
			onLoginCallback(error, errorMessage, uid, token);
		}

		@Override
		public void didRegisterUser(int error, String errorMessage, String uid, String token) {
			onRegisterResult(error, errorMessage, uid, token);
		}

		@Override
		public void didRequestSendVerifyCode(int error, String errorMessage) {
			onSendCodeResult(error, errorMessage);
		}

		@Override
		public void didDiscovered(int result, List<XPGWifiDevice> devices) {
			onDeviceListReceived(result, devices);
		}

		@Override
		public void didBindDevice(int error, String errorMessage, String did) {
			onBindResult(error, errorMessage, did);
		}

		@Override
		public void didSetDeviceWifi(int error, XPGWifiDevice device) {
			onConfigResult(error, device);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CmdCenter comes from getInstance with the application context, so screens share it; a
		// SettingManager is made anew for each screen, and all of them read the same preferences.
		cmdCenter = CmdCenter.getInstance(getApplicationContext());
		settingManager = new SettingManager(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen in front takes the SDK's answers.
		cmdCenter.getXPGWifiSDK().setListener(sdkListener);
	}

	/**
	 * Resets the count so the new operation's updates are counted from zero; userOperating stays
	 * set until other code clears it.
	 */
	protected void startUserOperation() {
		userOperating = true;
		updateCount = 0;
	}

	/** Leaving standby is a user operation, so the standby reports until the device is on are not shown. */
	protected void wakeUp() {
		startUserOperation();
	}

	/**
	 * The hooks below do nothing unless overridden, so an answer that reaches a screen which does
	 * not handle it is dropped.
	 */
	protected void onLoginCallback(int error, String errorMessage, String uid, String token) {
	}

	protected void onRegisterResult(int errorCode, String errorMsg, String uid, String uToken) {
	}

	protected void onSendCodeResult(int errorCode, String errorMsg) {
	}

	protected void onDeviceListReceived(int result, List<XPGWifiDevice> devices) {
	}

	protected void onBindResult(int error, String errorMessage, String deviceId) {
	}

	protected void onConfigResult(int errorCode, XPGWifiDevice device) {
	}

	protected void onLoginResult(XPGWifiDevice device, int result) {
	}

	protected void onDeviceDisconnected(XPGWifiDevice device) {
	}

	protected void onDataReceived(XPGWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result) {
	}
}
