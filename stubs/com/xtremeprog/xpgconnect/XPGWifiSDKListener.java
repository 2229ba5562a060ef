/*
 * Stand-in for the Wi-Fi device SDK's listener of cloud answers (see XPGWifiSDK): the answers
 * the app takes.
 */
package com.xtremeprog.xpgconnect;

import java.util.List;

public interface XPGWifiSDKListener {

    void didUserLogin(int error, String errorMessage, String uid, String token);

    void didRegisterUser(int error, String errorMessage, String uid, String token);

    void didRequestSendVerifyCode(int error, String errorMessage);

    void didDiscovered(int result, List<XPGWifiDevice> devices);

    void didBindDevice(int error, String errorMessage, String did);

    void didSetDeviceWifi(int error, XPGWifiDevice device);
}
