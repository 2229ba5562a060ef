/*
 * Stand-in for the Wi-Fi device SDK's listener of one device (see XPGWifiSDK).
 */
package com.xtremeprog.xpgconnect;

import java.util.concurrent.ConcurrentHashMap;

public interface XPGWifiDeviceListener {

    void didLogin(XPGWifiDevice device, int result);

    void didDisconnected(XPGWifiDevice device);

    /** The device's report is the map's "data" entry, a JSON string. */
    void didReceiveData(XPGWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result);
}
