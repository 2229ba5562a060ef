package com.sf.afh.sdk;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;
import com.xtremeprog.xpgconnect.XPGWifiSDK.XPGWifiConfigureMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton front for the shared XPGWifiSDK instance; every account, binding and device call below
 * goes through it. Device commands are JSON strings passed to XPGWifiDevice.write.
 */
public class CmdCenter {
	private static XPGWifiSDK xpgWifiGCC;
	private final static short COMPOLY=(short)0xd815;
	private final static String TAG="CmdCenter";
	private final int iMax=1; //number of times each command is sent
	public static boolean isPowerOn = false;
	private static CmdCenter mCenter;
	private SettingManager mSettingManager;
	
	private CmdCenter(Context context) {
		if (mCenter == null)
			init(context);
	}
	
	/**
	 * Get singleton object
	 * @param context
	 * @return
	 */
	public static CmdCenter getInstance(Context context) {
		// Only the first caller's context reaches SettingManager; later calls return the existing
		// instance and ignore their context.
		if(mCenter==null)
			mCenter = new CmdCenter(context);
		return mCenter;
	}
	
	/**
	 * Initialize Object
	 * @param context
	 */
	private void init(Context context) {
		mSettingManager = new SettingManager(context);
		xpgWifiGCC = XPGWifiSDK.sharedInstance();
	}
	
	public XPGWifiSDK getXPGWifiSDK(){
		return xpgWifiGCC;
	}
	
	/**
	 * Use phone, verifyCode, password, to register user
	 */
	public void cRegisterPhoneUser(String phone,String verifyCode,String psw){
		xpgWifiGCC.registerUserByPhoneAndCode(phone, psw, verifyCode);
	}
	
	/**
	 * Use email, password to register user
	 * @param email
	 * @param psw
	 */
	public void cRegisterMailUser(String email,String psw){
		xpgWifiGCC.registerUserByEmail(email, psw);
	}
	/**
	 * Use anonymous to log in
	 */
	public void cLoginAnonymousUser(){
		xpgWifiGCC.userLoginAnonymous();
	}
	
	/**
	 * Log out the current user
	 */
	public void cLogout(){
		Log.e(TAG, "cLogout:userid="+mSettingManager.getUid());
		xpgWifiGCC.userLogout(mSettingManager.getUid());
	}
	
	/**
	 * Use username, password to log in
	 */
	public void cLogin(String account,String password){
		xpgWifiGCC.userLoginWithUserName(account, password);
	}
	
	/**
	 * Use username, verifyCode, new password to reset password
	 * @param account
	 * @param verifyCode
	 * @param newPassword
	 */
	public void cChangeUserPasswordWithCode(String account,String verifyCode,String newPassword){
		xpgWifiGCC.changeUserPasswordByCode(account, verifyCode, newPassword);
	}
	
	/**
	 * Use username, old password, new password to reset password
	 * @param account
	 * @param oldPsw
	 * @param newPsw
	 */
	public void cChangeUserPassword(String account,String oldPsw,String newPsw){
		xpgWifiGCC.changeUserPassword(account, oldPsw, newPsw);
	}
	
	/**
	 * Use email to change password
	 * @param email
	 */
	public void cChangePasswordByEmail(String email){
		xpgWifiGCC.changeUserPasswordByEmail(email);
	}
	
	/**
	 * Request Server send verify code to this phone
	 */
	public void cRequestSendVerifyCode(String mobile){
		xpgWifiGCC.requestSendVerifyCode(mobile);
	}
	
	/**
	 * Set device Air-Link mode
	 * @param ssid
	 * @param password
	 */
	public void cSetAirLink(String ssid,String password){
		xpgWifiGCC.setDeviceWifi(ssid, password, XPGWifiConfigureMode.XPGWifiConfigureModeAirLink, 60);
	}
	
	/**
	 * Set device Soft-Ap mode
	 * @param ssid
	 * @param password
	 */
	public void cSetSoftAp(String ssid,String password){
		xpgWifiGCC.setDeviceWifi(ssid, password, XPGWifiConfigureMode.XPGWifiConfigureModeSoftAP, 30);
	}
	
	/**
	 *Get bind devices 
	 * @param uid
	 * @param token
	 */
	public void cGetBoundDevices(String uid, String token){
		xpgWifiGCC.getBoundDevices(uid, token, "YOUR_PRODUCT_KEY");
	}
	
	/**
	 * Bind device
	 * @param uid
	 * @param token
	 * @param pkey
	 * @param did
	 * @param name
	 */
	public void cBindDevice(String uid, String token, String pkey, String did, String name){
		xpgWifiGCC.bindDevice(uid, token, pkey, did, name);
	}
	
	/**
	 * Send data point to device
	 * @param device
	 * @param key 
	 * @param object boolean、int、float/String
	 */
	public void cWrite(XPGWifiDevice device,String key,Object object){
        // Sends {"cmd":1,"entity0":{key:object}}. If building the JSON fails, the error is only
        // printed and nothing is written.
        try {
            JSONObject cmd = new JSONObject();
            JSONObject entity0 = new JSONObject();
            cmd.put("cmd", 1);
            entity0.put(key, object);
            cmd.put("entity0",entity0);
            Log.i("sendjson", cmd.toString());
            device.write(cmd.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Get current status of the device
	 * @param device
	 */
	public void cGetStatus(XPGWifiDevice device){
        // cmd 2 asks the device for its status. The write sits outside the try, so it is sent even
        // if the put fails.
        JSONObject cmd=new JSONObject();
        try {
        	cmd.put("cmd",2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        device.write(cmd.toString());
	}
	
	/**
	 * Disconnect device
	 * @param device
	 */
	public void cDisconnect(XPGWifiDevice device){
		device.disconnect();
	}
	
	/**
	 * Unbind device
	 * @param uid
	 * @param token
	 * @param did 设备id
	 * @param passcode 设备密码
	 */
	public void cUnbindDevice(String uid, String token, String did, String passcode){
		xpgWifiGCC.unbindDevice(uid, token, did, passcode);
	}
	
	/**
	 * 修改设备在云端的别名
	 * @param uid
	 * @param token
	 * @param did 设备id
	 * @param passcode 设备密钥
	 * @param remark
	 */
	public void cUpdateRemark(String uid, String token, String did, String passcode, String remark){
		xpgWifiGCC.bindDevice(uid, token, did, passcode, remark);
	}
	
	/**
	 * Open/Close the device
	 * @param device
	 * @param state The state of the device
	 */
	public void cSwitchOn(XPGWifiDevice device,boolean state){
		// Each command is sent iMax times, which is 1. isPowerOn records the requested state when
		// the command is sent, not a confirmed one.
		for(int n=0;n<iMax;n++){
			if(state) {
				isPowerOn = true;
				sendCmd(device, (byte) 1, (byte) 2, (byte) 1, (byte) 0,
						(byte) 0);
			}else{
				isPowerOn = false;
				sendCmd(device, (byte) 1, (byte) 0, (byte) 0,
						(byte) 0, (byte) 0);
			}

		}
        // The status request follows the commands so the device reports its state after the
        // change.
        cGetStatus(device);
	}
	
	
	/**
	 * Set work mode
	 * @param device
	 * @param frameByte
	 * @param setCode
	 * @param devStatus
	 * @param snByte
	 */
	public void cSetMode(XPGWifiDevice device,byte frameByte,byte setCode,byte devStatus,byte snByte){
		for(int n=0;n<iMax;n++){
			sendCmd(device, (byte)4, frameByte, setCode,devStatus,snByte);
		}
        cGetStatus(device);
	}

	/**
	 * Zero the calibration gas
	 * @param device
	 */
	public void cZeroGas(XPGWifiDevice device,boolean opt){
		for(int n=0;n<iMax;n++){
			if(opt)
				sendCmd(device, (byte)5, (byte)1, (byte)0, (byte)0,(byte)0);
			else
				sendCmd(device, (byte)5, (byte)0, (byte)1, (byte)0,(byte)0);
		}
        cGetStatus(device);
	}

	/**
	 * Send heart beat
	 * @param device
	 */
	public void cHeartBeat(XPGWifiDevice device){
		// sourceByte 0 gives the frame byte 0xe0.
		sendCmd(device, (byte) 0, (byte)2, (byte) 0,(byte) 0xaa,(byte) 0);
	}

	
	/**
	 * Use Json to send Data points  info to device
	 * @param sourceByte
	 * @param frameByte
	 * @param setCode
	 * @param devStatus
	 * @param snByte
	 */
	public void sendCmd(XPGWifiDevice device,byte sourceByte,byte frameByte,byte setCode,byte devStatus,byte snByte){
		// Each field goes into entity0 as one Base64 byte. NO_WRAP keeps a line break out of the
		// JSON value. For example, 0xfa encodes as "+g==".
		try {
            JSONObject cmd = new JSONObject();
            JSONObject entity0 = new JSONObject();
            cmd.put("cmd", 1);
        	// byte1 is reused for every field. Each encode reads its value at call time, so
        	// assigning it must come right before the matching encode.
        	byte[] byte1= new byte[1];
            // data1 is the 9-byte frame the CRC is computed over; it is not sent itself.
            byte[] data1 = new byte[9];

			byte1[0]= (byte) 0xfa;
			byte[] byteStart = Base64.encode(byte1, Base64.NO_WRAP);
        	entity0.put("byte_start", new String( byteStart));
        	data1[0] = (byte) 0xfa;

			byte1[0]= 0;
			byte[] byteSource = Base64.encode(byte1, Base64.NO_WRAP);
        	entity0.put("byte_source", new String( byteSource));
        	data1[1] = 0;

        	// The top three bits are always set. For example, sourceByte 4 gives 0xe4.
        	byte frame = (byte) (sourceByte | 0xe0);
			byte1[0]= frame;
			byte[] byteFrame = Base64.encode(byte1, Base64.NO_WRAP);
        	entity0.put("byte_frame", new String( byteFrame));
        	data1[2] = frame;

			byte1[0]= frameByte;
			byte[] setCodeBytes = Base64.encode(byte1, Base64.NO_WRAP);
        	entity0.put("set_code", new String( setCodeBytes));
        	data1[3] = frameByte;

			byte1[0]= setCode;
			byte[] devStatusBytes = Base64.encode(byte1, Base64.NO_WRAP);
        	entity0.put("device_status", new String( devStatusBytes));
        	data1[4] = setCode;

			byte1[0]= devStatus;
			byte[] sn = Base64.encode(byte1, Base64.NO_WRAP);
        	entity0.put("sn", new String( sn));
        	data1[5] = devStatus;

			byte1[0]= snByte;
			byte[] codeHigh = Base64.encode(byte1, Base64.NO_WRAP);
        	entity0.put("code_high", new String( codeHigh));
        	data1[6] = snByte;

        	// The last two bytes are zero while the CRC is computed over the whole frame.
        	data1[7] = 0;
        	data1[8] = 0;
        	short shCRC= CRCData(data1, 9);

        	// shCRC is a short, so >>8 sign-extends, but the byte cast keeps only bits 8 to 15.
        	byte crcHighByte= (byte)(shCRC>>8);
        	byte1[0]= crcHighByte;
			byte[] crcHigh = Base64.encode(byte1, Base64.NO_WRAP);
        	entity0.put("byte_crc", new String( crcHigh));
        	byte crcLowByte= (byte)(shCRC & 0xff);
        	byte1[0]= crcLowByte;
			byte[] crcLow = Base64.encode(byte1, Base64.NO_WRAP);
        	entity0.put("sn", new String( crcLow));
            
            cmd.put("entity0",entity0);
            Log.i("sendjson", cmd.toString());
            device.write(cmd.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/**
	* Calculate the CRC of the sensor command
    * @param pData The content of  data frame
	* @param size Length of the data frame
	* @return 返回计算出来的CRC校验值
	*/
	public short CRCData(byte[] pData, int size)
	{
		// Needs size >= 3 and pData.length >= size, or an ArrayIndexOutOfBoundsException is
		// thrown.
		short shCRC = 0;
		int n, j;
		int shDt;
		// Bytes 1 and 2 seed the 16-bit register, so byte 0 (the 0xfa start byte) is left out. &
		// 0xff stops bytes of 0x80 or more from sign-extending.
		shCRC = (short)(0^ ((pData[1]& 0xff) << 8) ^ (pData[2]& 0xff));
		n = 3;
		for (; n < size; ++n)
		{
			shDt = pData[n]& 0xff;
			// Feeds each later byte in most significant bit first. shDt grows past 8 bits, but
			// only bit 7 is tested.
			for (j = 8; j > 0; --j, shDt <<= 1)
			{
				// Tests the bit about to be shifted out. If it was set, the register is XORed with
				// 0xd815 after the shift.
				if ((shCRC &(short) 0x8000)==(short)0x8000)
				{
					if ((shDt&0x80)==0x80)
						shCRC = (short)(1 | (shCRC << 1)); //左移一位，最低位补1
					else
						shCRC <<= 1;  //左移，相当于乘2
					shCRC=(short)(shCRC^COMPOLY);
				}
				else
				{
					if ((shDt&0x80)==0x80)
						shCRC = (short)(1 | (shCRC << 1));
					else
						shCRC <<= 1; //左移，相当于乘2
				}
			}
		}
		return shCRC;
	}
}
