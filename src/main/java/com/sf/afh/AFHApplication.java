/*
 * Publishes the application object through a static field once the process starts, and sets up
 * logging and the Wi-Fi SDK's log level before any screen runs.
 */
package com.sf.afh;

import android.app.Application;
import android.content.Context;

import com.sf.afh.configuration.AppLogSetup;
import com.sf.afh.configuration.WifiSdkConfig;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

public class AFHApplication extends Application {

	/**
	 * Null until onCreate runs.
	 */
	private static AFHApplication instance;

	public static AFHApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppLogSetup.configureLogging();
		XPGWifiSDK.sharedInstance().setLogLevel(WifiSdkConfig.wifiLogLevel);
	}
}
