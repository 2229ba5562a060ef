/*
 * Lazily creates one shared instance holding the WifiManager from the first Context passed, and
 * later Contexts are ignored. getConnectedSsid reads the SSID of the current connection.
 */
package com.sf.afh.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiHelper {
	private WifiManager wifiManager;
	private Context context;
	public static final String TAG = WifiHelper.class.getSimpleName();
	/**
	 * 根据Context维持wifimanager
	 */
    private WifiHelper(Context context){
    	this.context = context;
    	wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
    
    private static WifiHelper instance;
    public static WifiHelper getInstance(Context context){
    	if(instance == null){
    		instance = new WifiHelper(context);
    	}
    	return instance;
    }
    
    public String getConnectedSsid(){
    	WifiInfo info = wifiManager.getConnectionInfo();
    	String ssid = info.getSSID(); 
    	// A null or whitespace-only SSID becomes an empty string, so callers never receive null.
    	if (!StringUtil.isNotBlank(ssid))
    		return "";
    	
    	return ssid;
    }
}
