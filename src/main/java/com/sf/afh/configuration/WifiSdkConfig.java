/*
 * Holds the Wi-Fi SDK log level, set to log everything.
 */
package com.sf.afh.configuration;

import com.xtremeprog.xpgconnect.XPGWifiSDK.XPGWifiLogLevel;

public class WifiSdkConfig {
	
    public static final XPGWifiLogLevel wifiLogLevel = XPGWifiLogLevel.XPGWifiLogLevelAll;
	
	
}
