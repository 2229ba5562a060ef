/*
 * Main control screen for one connected water heater. Device frames arrive through onDataReceived,
 * which posts RECEIVED to the handler. The handler flattens the JSON into statusMap,
 * parseDeviceStatus decodes the Base64 byte fields into the state fields, and UPDATE_UI then runs
 * updateUi to refresh the views and broadcast a status bundle. The mode list, temperature slider
 * and sleep button send commands through the inherited cmdCenter only when appPriority allows it.
 * Two handler messages reschedule themselves, HEART_BEAT and CONNECT_CHECK, and stopAndFinish
 * cancels both before the activity closes.
 */
package com.sf.afh.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.Maps;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;
import com.sf.afh.R;
import com.sf.afh.component.BaseActivity;
import com.sf.afh.component.ConfirmDialog;
import com.sf.afh.configuration.ConfigPreferences;
import com.sf.afh.login.DeviceListActivity;
import com.sf.afh.login.LoginActivity;
import com.sf.afh.sdk.CmdCenter;
import com.sf.afh.util.StringUtil;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热水器主控制页面<br/>
 * 
 */
public class MainActivity extends BaseActivity {

	/* ----------------------------------------------------------------*/
	// UI components
	// 用户能看到的UI按钮，控件。触发相应事件，调用逻辑函数
	TextView temperatureModelText;// 模式选择文本
	private View sleepImage;// 待机按钮
	private ImageView windImage;// 风机
	private ImageView fireImage;// 火苗
	private ImageView waterImage;// 热水
	private TextView temperatureText;// 出水温度
	TextView setTemperatureText;// 设置温度文本
	private ListView modelListView;// 模式选择列表
	private ArrayAdapter<String> modelAdapter;// 模式选择列表适配器
	private Button aboutButton;// 关于按钮
	private Button feedbackButton;// 反馈按钮
	private Button logoutButton;// 登出按钮
	private Button waterHeaterManagerButton;// 热水器管理按钮
	LinearLayout waterHeaterListContainer;// 热水器列表容器
	ListView waterHeaterList;// 热水器列表
	DeviceListAdapter waterHeaterAdapter;// 热水器列表适配器
	SeekBar temperatureSeekBar;// 温度调节滑动调节条
	PopupWindow modelPopup;// 模式选择弹窗
	View menuImage;// 菜单按钮
	private View refreshDeviceButton;// 刷新设备按钮
	SlidingMenu slidingMenu;// 滑动菜单容器
	ConfirmDialog logoutDialog;// 登出确认对话框
	ProgressDialog progressDialog;// 进度条对话框

	/* ----------------------------------------------------------------*/
	// 设备状态
	private byte windFlag;// 风机状态
	/**
	 * Bit 7 of the device_status byte; 0 while userOperating is false sends the user to
	 * SleepActivity in updateUi.
	 */
	private byte powerStatus;// 电源状态：待机或开机
	/**
	 * Bit 5 of device_status; while it is 1, a slider drag cannot cross from 48 ℃ or below to
	 * above 48 ℃.
	 */
	byte fireStatus;// 火苗/加热状态
	byte waterStatus;// 水泵状态
	/**
	 * Bit 3 of device_status; only when it is 1 does updateUi show a fault code instead of the
	 * water temperature.
	 */
	private byte errorFlag;// 错误标志
	/**
	 * Signed first byte of fault_code, so a raw 0xFF arrives as -1, which updateUi treats as no
	 * fault.
	 */
	private byte faultCode;// 故障码
	byte setParamA;// 模式参数a
	byte setParamB;// 模式参数b
	private byte waterTemp;// 出水实际温度
	/**
	 * Device set temperature, plus the antifreeze offset in mode 1; updateUi turns it into slider
	 * progress by subtracting 36.
	 */
	byte setTemperature;// 设置温度
	private byte setWaterFlow;// 设置水流
	/**
	 * Index into temperatureModels; the device carries it as this value plus 4.
	 */
	byte modeIndex;// 模式
	private byte waterFlowStatus;// 实时水流
	private byte pressStatus;// 水压状态
	private byte pressLevel;// 水压等级
	private byte windStatus;// 风扇状态
	/**
	 * 1 when the hot_water_time byte is below 31, i.e. 50 minus it exceeds 19.
	 */
	private byte timeoutStatus;// 超时状态
	private byte coldStatus;// 冷水状态
	private int eleStatus;// 电器状态
	/**
	 * Raw co_value byte times 10, so a byte of 12 gives 120.
	 */
	private int coValue;// CO值
	private int waterUse;// 水用量
	private int gasUse;// 燃气用量
	/**
	 * Four unsigned bytes joined high to low into one 32-bit int.
	 */
	private int gasUseTotal;// 燃气使用总量
	private int waterUseTotal;// 水使用总量
	int targetTemp;// 目标温度

	/* ----------------------------------------------------------------*/

	// Flags
	int lastTemperature = 0;// 上次温度
	/**
	 * While true, updateUi moves the slider to the device value even when userOperating is set;
	 * each sent command clears it.
	 */
	boolean pendingUpdate;// 待更新
	/**
	 * Consecutive updateUi calls with flame and pump both off; it drives the automatic switch-off.
	 */
	private int idleCount;
	/**
	 * CONNECT_CHECK ticks since the last parseDeviceStatus, which resets it to 0.
	 */
	int connectCheckCount;// 检查连接
	private final String tag = "MainControlActivity";// log标签

	/* ----------------------------------------------------------------*/

	// Data and collections
	ConcurrentHashMap<String, Object> receivedData;// 接收到的数据 键值对
	/**
	 * parseReceivedJson only puts into this map, so a key missing from a later frame keeps its
	 * earlier value.
	 */
	ConcurrentHashMap<String, Object> statusMap;// 解析后的设备状态
	/**
	 * Keyed by the decimal string of faultCode, e.g. "17".
	 */
	private Map<String, String> faultCodeNames = Maps.newHashMap();// 故障码显示表
	/**
	 * Fallback temperature per mode-list position, used when the saved value for that position is
	 * above 60.
	 */
	int[] defaultTemps = new int[] { 36, 38, 40, 42, 36, 40 };// 默认温度
	String[] temperatureModels;// 温度模式

	/**
	 * initFields must come before initViews because the popup adapter needs temperatureModels, and
	 * bindListeners needs the views and popup built by initViews. The two delayed messages start
	 * the heartbeat and connection-check loops. SleepActivity is then opened on top without
	 * finishing this activity, so both loops keep running.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFields();// 初始化数据及故障码
		initViews();// 初始化界面
		bindListeners();// 绑定回调事件
		handler.sendEmptyMessageDelayed(handler_key.HEART_BEAT.ordinal(), 5000L);// 延时5s发送心跳
		handler.sendEmptyMessageDelayed(handler_key.CONNECT_CHECK.ordinal(),5 * 1000);// 延时5s检查连接，连续6次失败跳回选择热水器界面

		openActivity(SleepActivity.class);//进入主页面后立马转到睡眠界面 
	}

	/**
	 * 初始化数据，温度模式
	 */
	private void initFields() {
		// Its length bounds modeIndex in parseDeviceStatus, and the mode popup lists it in this
		// order.
		temperatureModels = getResources()
				.getStringArray(R.array.temperature_model);
		statusMap = new ConcurrentHashMap<String, Object>();
		// Starting value shown until the first status frame is parsed.
		setTemperature = 45;
		setWaterFlow = 0;
		modeIndex = 0;
		powerStatus = 1;// 默认开机
		windFlag = 0;// 状态复位风机
		fireStatus = 0;// 状态复位火苗
		waterStatus = 0;// 状态复位热水
		errorFlag = 0;//状态复位故障码
		faultCode = 0;//故障
		setParamA = 0;
		setParamB = 0;
		waterTemp = 36;//出水实际温度
		targetTemp = 36;//目标温度
		updateCount = 0;//接收的状态更新计数
		appPriority = 0;
		pendingUpdate = false;//是否更新
		connectCheckCount = 0;//检查连接次数
		protectLevel = 0;
		eleStatus = 0;
		idleCount = 0;//闲置次数
		coValue = 0;
		initFaultCodeNames();// 添充故障码
	}

	/**
	 * Codes 0 to 9 map to E0 to E9, and 16 to 20 map to En and F3 to F6; updateUi shows "ER" for
	 * any other code.
	 */
	private void initFaultCodeNames() {
		faultCodeNames.put("0", "E0");
		faultCodeNames.put("1", "E1");
		faultCodeNames.put("2", "E2");
		faultCodeNames.put("3", "E3");
		faultCodeNames.put("4", "E4");
		faultCodeNames.put("5", "E5");
		faultCodeNames.put("6", "E6");
		faultCodeNames.put("7", "E7");
		faultCodeNames.put("8", "E8");
		faultCodeNames.put("9", "E9");
		faultCodeNames.put("16", "En");
		faultCodeNames.put("17", "F3");
		faultCodeNames.put("18", "F4");
		faultCodeNames.put("19", "F5");
		faultCodeNames.put("20", "F6");
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		setContentView(R.layout.main_activity);
		temperatureModelText = (TextView) findViewById(R.id.temperature_model_text);//模式转换
		temperatureSeekBar = (SeekBar) findViewById(R.id.set_temperature_progress);//水温滑动
		temperatureText = (TextView) findViewById(R.id.temperature_text_view);//出水温度
		setTemperatureText = (TextView) findViewById(R.id.set_temperature_text);//设置水温
		menuImage = findViewById(R.id.main_menu_image);//侧拉菜单
		sleepImage = findViewById(R.id.main_sleep_image);//睡眠按钮
		windImage = (ImageView) findViewById(R.id.wind_image);//风机图标
		fireImage = (ImageView) findViewById(R.id.fire_image);//火苗图标
		waterImage = (ImageView) findViewById(R.id.water_image);//热水图标
		temperatureModelText.setText(ConfigPreferences.getTemperatureModel());//初始化温度模式
		initTemperaturePopup();
		initSlidingMenu();
		initLogoutDialog();
		initProgressDialog();
	}

	/**
	 * The confirm button sends switch-off twice, 50 ms apart, blocking the UI thread for about 100
	 * ms. It disconnects only a non-null, connected device, then stops the loops, finishes and
	 * opens the login screen.
	 */
	private void initLogoutDialog() {
		logoutDialog = new ConfirmDialog(this);
		logoutDialog.setTitle(getString(R.string.prompt));
		logoutDialog.setContentText(getString(R.string.sure_to_logout));
		logoutDialog.setConfirmButton(getString(R.string.confirm), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (int i = 0; i < 2; i++) {
					cmdCenter.cSwitchOn(currentDevice, false);
					SystemClock.sleep(50);
				}
				if (currentDevice != null && currentDevice.isConnected()) {
					cmdCenter.cDisconnect(currentDevice);
				}
				logoutDialog.dismiss();
				stopAndFinish();
				openActivity(LoginActivity.class);
			}
		});
	}

	/**
	 * The wake-up broadcast goes out before finishing. Only the two self-rescheduling messages are
	 * removed; without this they would keep posting to a finished activity.
	 */
	final void stopAndFinish() {
		sendBroadcast(new Intent("action.wake.up.main"));
		handler.removeMessages(handler_key.HEART_BEAT.ordinal());
		handler.removeMessages(handler_key.CONNECT_CHECK.ordinal());
		finish();
	}

	private void initSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);//TOUCHMODE_MARGIN 设置menu可滑动区域，若TOUCHMODE_FULLSCREEN，则整个屏幕可触摸滑动
		slidingMenu.setShadowWidth(0);//阴影
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		// For a 1080 px wide display this gives 432 px, the part of the content left visible when
		// the menu is open.
		int offset = (int) Math.floor(getWindowManager().getDefaultDisplay()
				.getWidth() * 0.4);//缩进
		slidingMenu.setBehindOffset(offset);
		slidingMenu.setFadeDegree(0.35f);
		// The menu must be attached and its layout set before the findViewById calls below can
		// find its buttons.
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.main_slide_menu);
		aboutButton = (Button) slidingMenu.findViewById(R.id.menu_about_button);
		feedbackButton = (Button) slidingMenu
				.findViewById(R.id.menu_idea_feedback_button);
		logoutButton = (Button) slidingMenu.findViewById(R.id.menu_logout_button);
		waterHeaterManagerButton = (Button) slidingMenu
				.findViewById(R.id.menu_water_heater_manager_button);
		waterHeaterListContainer = (LinearLayout) slidingMenu
				.findViewById(R.id.water_heater_list_container);
		refreshDeviceButton = slidingMenu
				.findViewById(R.id.refresh_device_button);
		waterHeaterList = (ListView) slidingMenu
				.findViewById(R.id.water_heater_list);
		waterHeaterAdapter = new DeviceListAdapter(this);
		waterHeaterAdapter.bindListView(waterHeaterList);
		waterHeaterAdapter.setSelection(0);
		((TextView) slidingMenu.findViewById(R.id.user_name)).setText(settingManager
				.getUserName());//显示用户名
	}

	/**
	 * The popup is focusable (fourth argument), and the background drawable set with
	 * outside-touchable lets a touch outside close it.
	 */
	private void initTemperaturePopup() {
		View temperatureView = getLayoutInflater().inflate(
				R.layout.temperature_model_poup_window, null);
		modelListView = (ListView) temperatureView
				.findViewById(R.id.temperature_model_list);
		modelAdapter = new ArrayAdapter<String>(this,
				R.layout.temperature_model_item,
				R.id.temperature_model_item_text, temperatureModels);
		modelListView.setAdapter(modelAdapter);//modelListView:界面选择模式，modelAdapter：数据填充
		modelPopup = new PopupWindow(temperatureView, LayoutParams.WRAP_CONTENT,//模式弹出选择的提示框
				LayoutParams.WRAP_CONTENT, true);
		modelPopup.setOutsideTouchable(true);
		modelPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
	}

	private void bindListeners() {
		// The text is hidden while the popup covers it; the dismiss listener below makes it
		// visible again however the popup closes.
		temperatureModelText.setOnClickListener(new OnClickListener() {//主界面下设置模式切换

			@Override
			public void onClick(View v) {
				showTemperaturePopup();
				temperatureModelText.setVisibility(View.INVISIBLE);
			}
		});
		modelPopup.setOnDismissListener(new OnDismissListener() {//设置选择弹窗消失

			@Override
			public void onDismiss() {
				temperatureModelText.setVisibility(View.VISIBLE);
			}
		});
		modelListView.setOnItemClickListener(new OnItemClickListener() {//回调：给选择的模式列表项设置监听事件

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The popup closes even when the priority check below rejects the choice.
				modelPopup.dismiss();
				if(!hasControlPriority()){
					/** 无APP控制优先权不能进行控制 */
					return;
				}
				startUserOperation();
				final String text = temperatureModels[position];
				temperatureModelText.setText(text);
				ConfigPreferences.setTemperatureModel(text);
				
				// Example: position 2 with a saved 70 exceeds 60, so 40 from defaultTemps is used.
				// The device gets 40 with mode byte 6, the bar max becomes 24 and the progress 4.
				int defaultValue = ConfigPreferences.getModeValue(position);//加载sp中默认温度值
				pendingUpdate = false;
				if (defaultValue > 60) {
					defaultValue = defaultTemps[position];//超出范围时使用默认温度
				}
				// Example: position 1 with 45 saved and protectLevel 2 sends 43, while the slider
				// still shows 45.
				int modeValue = position == 1 ? defaultValue - protectLevel : defaultValue;//模式1下发时扣除防冻补偿
				// The mode byte is position plus 4, the reverse of the minus 4 in
				// parseDeviceStatus.
				cmdCenter.cSetMode(currentDevice, (byte) modeValue,
						(byte) (position + 4), setParamA, setParamB);//设置设备的默认值
				// Progress is the temperature minus 36, so 42 gives 6. Mode 1 is limited to 36-48
				// ℃, the others to 36-60; the maximum is set first so the progress isn't clamped.
				if (position == 1) {// 模式1最大可调12档
					temperatureSeekBar.setMax(12);
				} else {
					temperatureSeekBar.setMax(24);
				}
				// A value above 48 in mode 1 is clamped to progress 12. A changed progress calls
				// onProgressChanged with fromUser false, which sets targetTemp, the label and
				// lastTemperature.
				temperatureSeekBar.setProgress(defaultValue - 36);// 设置界面seeker滑块位置
				modeIndex = (byte) position;
			}
		});
		temperatureSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {//水温设置界面回调函数
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The same rule as hasControlPriority, but no toast is shown at the end of
						// a drag.
						if(appPriority != 0 && appPriority != 0xE0){
							/** 无APP控制优先权不能进行控制 */
							return;
						}
						startUserOperation();
						pendingUpdate = false;
						// targetTemp was set during the drag by onProgressChanged, and is
						// unchanged if priority was missing there.
						int sentTemp = targetTemp;
						if (modeIndex == 1) {
							// This removes the same offset as the mode list does, from the sent
							// value only; preferences and setTemperature keep the shown
							// targetTemp.
							sentTemp -= protectLevel;
						}
						cmdCenter.cSetMode(currentDevice, (byte) sentTemp, 
								(byte) (modeIndex + 4),setParamA, setParamB);//设置目标温度和模式，存入sp
						// The preference stores the unadjusted value, so the next mode selection
						// loads the temperature the user saw.
						ConfigPreferences.setModeValue(modeIndex, targetTemp);
						setTemperature = (byte) targetTemp;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Example: progress 6 gives 42 ℃.
						int temperature = progress + 36;//默认最低温度36，最高温度为60
						if (fromUser) {
							// Progress 0..24 maps to 36..60 ℃. While the flame is on, a drag
							// starting at 48 or below cannot jump past 48, and the bar is pulled
							// back to progress 12.
							if (fireStatus == 1 && lastTemperature <= 48 && temperature > 48) {// 加热时不能直接越过48度
								// This setProgress re-enters onProgressChanged with fromUser
								// false, which refreshes the label, targetTemp and lastTemperature.
								temperatureSeekBar.setProgress(12);
								temperature = 48;
							}
							// The clamp above applies even without priority. Returning here leaves
							// targetTemp and lastTemperature as they were, or at 48 after the clamp.
							if(!hasControlPriority()){
								/** 无APP控制优先权不能进行控制,return if false */
								return;
							}
							targetTemp = temperature;
							setTemperatureText.setText(StringUtil.getString(
									getApplicationContext(),
									R.string.set_temperature_format, temperature));
						} else {
							targetTemp = temperature;
							setTemperatureText.setText(StringUtil.getString(
									getApplicationContext(),
									R.string.set_temperature_format, temperature));
						}
						// Reached on every path except the no-priority return above.
						lastTemperature = temperature;
					}
				});

		menuImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu opens only while the image is not in the activated state.
				if (!menuImage.isActivated()) {
					slidingMenu.showMenu();
				}
			}
		});
		slidingMenu.setOnCloseListener(new OnCloseListener() {

			@Override
			public void onClose() {
				menuImage.setVisibility(View.VISIBLE);
			}
		});
		slidingMenu.setOnOpenListener(new OnOpenListener() {

			@Override
			public void onOpen() {
				menuImage.setVisibility(View.INVISIBLE);
			}
		});
		logoutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logoutDialog.show();
			}
		});
		feedbackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(FeedbackActivity.class);
			}
		});
		aboutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(AboutActivity.class);
			}
		});
		waterHeaterManagerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap toggles the device list between GONE and VISIBLE.
				waterHeaterListContainer
						.setVisibility(waterHeaterListContainer
								.getVisibility() == View.GONE ? View.VISIBLE
								: View.GONE);
				waterHeaterList.setSelection(0);
			}
		});
		refreshDeviceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestDeviceList();
			}
		});
		waterHeaterList
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// A long press passes the row position as the selected index, while a
						// plain tap passes Integer.MIN_VALUE; both then call setSelection with the
						// row.
						waterHeaterAdapter.setSelectedIndex(position);
						waterHeaterAdapter.setSelection(position);
						return true;
					}
				});
		waterHeaterList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				waterHeaterAdapter.setSelectedIndex(Integer.MIN_VALUE);
				waterHeaterAdapter.setSelection(position);
			}
		});
		sleepImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending switch-off and opening the sleep screen both depend on priority; the
				// toast comes from hasControlPriority.
				if (!hasControlPriority()) {
					/** 无APP控制优先权不能进行控制 */
					return;
				}
				startUserOperation();
				cmdCenter.cSwitchOn(currentDevice, false);// 关机
				openActivity(SleepActivity.class);// 进入待机界面
			}
		});
	}

	/**
	 * Not cancelable, so it closes only through dismiss, which the handler calls on every message
	 * it handles.
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
	}

	/**
	 * Any handler message closes the spinner, so a HEART_BEAT tick can close it before FOUND
	 * arrives.
	 */
	final void requestDeviceList() {// 获取已绑定的设备列表
		progressDialog.setMessage("正在获取设备列表...");
		progressDialog.show();
		String uid = settingManager.getUid();
		String token = settingManager.getToken();
		cmdCenter.cGetBoundDevices(uid, token);
	}

	/* 搜索到的设备列表*/
	@Override
	protected void onDeviceListReceived(int result, List<XPGWifiDevice> deviceList) {// 获取设备列表后回调，保存设备并发送消息
		// The result code is ignored. The list goes into the inherited static field, and FOUND
		// makes the adapter refresh on the handler's thread.
		MainActivity.deviceList = deviceList;
		handler.sendEmptyMessage(handler_key.FOUND.ordinal());
	}

	/**
	 * Expects every key read below to hold a Base64 string of at least one byte; only byte 0 of
	 * each is used. Resetting connectCheckCount here is what stops CONNECT_CHECK from closing the
	 * screen.
	 */
	final void parseDeviceStatus() {
		connectCheckCount = 0;//连接测试次数归0
		byte[] bytevalue = Base64.decode(
				(String) statusMap.get("device_status"), Base64.NO_WRAP);
		// Converts the signed byte to 0 to 255. Example: -96 becomes 160 (1010 0000), giving power
		// 1, water 0, fire 1, wind 0, error 0.
		int intValue = (bytevalue[0] >= 0 ? bytevalue[0] : bytevalue[0] + 256);
		powerStatus = (byte) ((intValue & 0x80) >> 7);//主机开关
		windFlag = (byte) (intValue & 0x10);//风扇开关
		windFlag = (byte) (windFlag >> 4);
		fireStatus = (byte) (intValue & 0x20);//火苗开关
		fireStatus = (byte) (fireStatus >> 5);
		waterStatus = (byte) (intValue & 0x40);//水泵开关
		waterStatus = (byte) (waterStatus >> 6);
		errorFlag = (byte) (intValue & 0x08);//故障开关
		errorFlag = (byte) (errorFlag >> 3);

		bytevalue = Base64.decode((String) statusMap.get("byte_frame"),
				Base64.NO_WRAP);
		// Only the top three bits are kept. Example: 0xF3 becomes 0xE0, which allows control; 0x40
		// stays 0x40 and blocks it.
		appPriority = bytevalue[0] >=0 ? bytevalue[0] : bytevalue[0] + 256;
		appPriority &= 0xE0;//E0:1110 0000 取得模式切换、加减水温  APP优先权
		faultCode = Base64.decode((String) statusMap.get("fault_code"),//故障码
				Base64.NO_WRAP)[0];
		waterTemp = Base64.decode((String) statusMap.get("water_temp"),//出水温度
				Base64.NO_WRAP)[0];
		byte[] fieldBytes = Base64.decode(
				(String) statusMap.get("judge"), Base64.NO_WRAP);// 判断哪种温度模式
		// While the user is operating, the mode they picked is kept rather than the device's.
		if (!userOperating) {
			modeIndex = fieldBytes[0];
			// Example: a judge byte of 6 gives index 2, while 3 gives -1 and falls back to 0.
			modeIndex = (byte) (modeIndex - 4);
			if (modeIndex < 0 || modeIndex > temperatureModels.length - 1) {//数值检查
				modeIndex = 0;
			}
		}
		setWaterFlow = Base64.decode((String) statusMap.get("set_water_flow"),
				Base64.NO_WRAP)[0];
		fieldBytes = Base64.decode((String) statusMap.get("set_temp"),
				Base64.NO_WRAP);// 获得设置温度
		// protectLevel changes only here, in mode 1 with no user operation; it keeps its last
		// value otherwise.
		if (!userOperating) {
			setTemperature = fieldBytes[0];
			if (modeIndex == 1) {
				byte[] protectBytes = Base64.decode(
						(String) statusMap.get("protect"), Base64.NO_WRAP);// 防冻状态
				int protectParam = (protectBytes[0] >= 0 ? protectBytes[0]: protectBytes[0] + 256);
				// Bits 4 to 6 of protect. Example: 0x10 gives 1, so a device set_temp of 45 is
				// shown as 47 and 2 is subtracted again when sending.
				protectParam = ((protectParam & 0x70) >> 4);
				// 防冻等级：0→+3℃，1→+2℃，2→+1℃，其余不补偿
				if (protectParam == 0) {
					setTemperature += 3;
					protectLevel = 3;
				} else if (protectParam == 1) {
					setTemperature += 2;
					protectLevel = 2;
				} else if (protectParam == 2) {
					setTemperature += 1;
					protectLevel = 1;
				} else {
					protectLevel = 0;
				}
			}
		}
		fieldBytes= Base64.decode((String) statusMap.get("water_press"),
				Base64.NO_WRAP);// 获得出水水压
		intValue = (fieldBytes[0] >= 0 ? fieldBytes[0]
				: (fieldBytes[0] + 256));
		// Bits 0-1 are flow, 2-3 pressure status, 4-5 pressure level and 6 gas-out state.
		waterFlowStatus = (byte) (intValue & 0x03);//实时水流状态
		pressStatus = (byte) (intValue & 0x0C);//实时水压状态
		pressStatus = (byte) (pressStatus >> 2);
		pressLevel = (byte) (intValue & 0x30);
		pressLevel = (byte) (pressLevel >> 4);
		windStatus = (byte) (intValue & 0x40);//出气状态
		windStatus = (byte) (windStatus >> 6);

		fieldBytes = Base64.decode(
				(String) statusMap.get("cold_temp"), Base64.NO_WRAP);// 获得冷水温度
		intValue = (fieldBytes[0] >= 0 ? fieldBytes[0]
				: fieldBytes[0] + 256);
		// Set to 1 only when the cold water byte is below 5 and the pump is off.
		coldStatus = 0;
		if (intValue < 5) {
			if (waterStatus == 0) {// 在水泵关闭的时候显示防冻状态
				coldStatus = 1;
			} else {
				coldStatus = 0;
			}
		}

		fieldBytes = Base64.decode( (String) statusMap.get("hot_water_time"), Base64.NO_WRAP);// 获得热水剩余时间
		intValue = (fieldBytes[0] >= 0 ? fieldBytes[0]
				: fieldBytes[0] + 256);
		// Example: a byte of 25 gives 25 and sets the timeout flag, while 40 gives 10 and leaves
		// it 0.
		int timeDiff = 50 - intValue;
		timeoutStatus = 0;
		if (timeDiff > 19) {
			timeoutStatus = 1;
		}

		fieldBytes = Base64.decode((String) statusMap.get("co_value"),//当前co浓度值
				Base64.NO_WRAP);
		coValue = (fieldBytes[0] >= 0 ? fieldBytes[0]
				: fieldBytes[0] + 256);
		coValue = coValue * 10;
		fieldBytes = Base64.decode((String) statusMap.get("protect"),//电气保护状态
				Base64.NO_WRAP);
		eleStatus = (fieldBytes[0] >= 0 ? fieldBytes[0]
				: fieldBytes[0] + 256);
		// The same protect byte whose bits 4 to 6 give the antifreeze level; here only bits 0 to 2
		// are kept.
		eleStatus = eleStatus & 0x07;

		byte[] waterHighBytes = Base64.decode(
				(String) statusMap.get("water_flow_high"), Base64.NO_WRAP);// 水用量
		waterUse = (waterHighBytes[0] >= 0 ? waterHighBytes[0] : (waterHighBytes[0] + 256));
		// High byte times 256 plus low byte. Example: 0x01 and 0x2C give 300.
		waterUse = waterUse << 8;
		byte[] waterLowBytes = Base64.decode(
				(String) statusMap.get("water_low"), Base64.NO_WRAP);// 水用量
		waterUse += waterLowBytes[0] >= 0 ? waterLowBytes[0] : waterLowBytes[0] + 256;

		byte[] gasHighBytes = Base64.decode(
				(String) statusMap.get("gas_high"), Base64.NO_WRAP);// 燃气用量
		gasUse = (gasHighBytes[0] >= 0 ? gasHighBytes[0] : gasHighBytes[0] + 256);
		gasUse = gasUse << 8;
		byte[] gasLowBytes = Base64.decode(
				(String) statusMap.get("gas_low"), Base64.NO_WRAP);// 燃气用量
		int gasLow = gasLowBytes[0] >= 0 ? gasLowBytes[0] : gasLowBytes[0] + 256;
		gasUse = gasUse + gasLow;

		byte[] totalHighBytes = Base64.decode(
				(String) statusMap.get("gas_total_high"), Base64.NO_WRAP);// 燃气总用量
		// The top byte is used signed, but shifting by 24 leaves the same 32 bits as the unsigned
		// value. Example: bytes 00 01 86 A0 give 100000.
		gasUseTotal = totalHighBytes[0];
		gasUseTotal = gasUseTotal << 24;
		byte[] total2Bytes = Base64.decode((String) statusMap.get("gas_total_2"),
				Base64.NO_WRAP);// 燃气总用量
		int cGasTotal2H = total2Bytes[0] >= 0 ? total2Bytes[0] : total2Bytes[0] + 256;
		cGasTotal2H = cGasTotal2H << 16;
		gasUseTotal = gasUseTotal + cGasTotal2H;
		byte[] total3Bytes = Base64.decode((String) statusMap.get("gas_total_3"),
				Base64.NO_WRAP);// 燃气总用量
		int cGasTotal3Low = total3Bytes[0] >= 0 ? total3Bytes[0] : total3Bytes[0] + 256;
		cGasTotal3Low = cGasTotal3Low << 8;
		gasUseTotal = gasUseTotal + cGasTotal3Low;
		byte[] totalLowBytes = Base64.decode(
				(String) statusMap.get("gas_total_low"), Base64.NO_WRAP);// 燃气总用量
		int totalLow = totalLowBytes[0] >= 0 ? totalLowBytes[0] : totalLowBytes[0] + 256;
		gasUseTotal = gasUseTotal + totalLow;

		totalHighBytes = Base64.decode(
				(String) statusMap.get("water_total_high"), Base64.NO_WRAP);// 水总用量
		// Built the same way as gasUseTotal, from four bytes high to low.
		waterUseTotal = totalHighBytes[0];
		waterUseTotal = waterUseTotal << 24;
		total2Bytes = Base64.decode((String) statusMap.get("water_total_2"),
				Base64.NO_WRAP);// 水总用量
		int cWaterTotal2H = total2Bytes[0] >= 0 ? total2Bytes[0] : total2Bytes[0] + 256;
		cWaterTotal2H = cWaterTotal2H << 16;
		waterUseTotal = waterUseTotal + cWaterTotal2H;
		total3Bytes = Base64.decode((String) statusMap.get("water_total_3"),
				Base64.NO_WRAP);// 水总用量
		int cWaterTotal3Low = total3Bytes[0] >= 0 ? total3Bytes[0] : total3Bytes[0] + 256;
		cWaterTotal3Low = cWaterTotal3Low << 8;
		waterUseTotal = waterUseTotal + cWaterTotal3Low;
		totalLowBytes = Base64
				.decode((String) statusMap.get("water_total_low"), Base64.NO_WRAP);// 水总用量
		totalLow = totalLowBytes[0] >= 0 ? totalLowBytes[0] : totalLowBytes[0] + 256;
		waterUseTotal = waterUseTotal + totalLow;
	}

	/**
	 *  等收到设备状态消息解析发来的json后显示状态信息
	 */
	final void updateUi() {
		Intent intent = new Intent("action.change.device.status");

		Bundle bundle = new Bundle();
		
		// With a call roughly per status frame, the 61st consecutive idle update switches the
		// heater off. The method then keeps running on the finishing activity.
		if (fireStatus == 0 && waterStatus == 0) {//水，气处于关闭状态
			idleCount++;//空闲计数器
			if (idleCount > 60) {// 连续60次空闲后关断
				for (int i = 0; i < 2; i++) {
					cmdCenter.cSwitchOn(currentDevice, false);
					SystemClock.sleep(50);
				}
				if (currentDevice != null && currentDevice.isConnected()) {
					cmdCenter.cDisconnect(currentDevice);
				}
				stopAndFinish();
				openActivity(DeviceListActivity.class);
			}
		} else {
			idleCount = 0;	// 清零
		}
		// Example: faultCode 17 shows "F3", while 12 shows "ER".
		if (errorFlag == 1 && faultCode != -1) {
			if (faultCode < 0 || (faultCode > 9 && faultCode < 16) || faultCode > 20) {//正常faultcode为 0-9 16-20
				temperatureText.setText("ER");
			} else {
				temperatureText.setText(faultCodeNames.get(String//输出对应的故障码
						.valueOf(faultCode)));
			}
		} else {
			temperatureText.setText(String.valueOf(waterTemp));//显示出水实际温度
		}
		windImage.setVisibility(windFlag == 1 ? View.VISIBLE : View.INVISIBLE);//风机工作
		fireImage.setVisibility(fireStatus == 1 ? View.VISIBLE
				: View.INVISIBLE);//火苗工作表示开状态
		waterImage.setVisibility(waterStatus == 1 ? View.VISIBLE//热水工作表示开关状态
				: View.INVISIBLE);

		if (!userOperating || pendingUpdate) {
			// setProgress calls onProgressChanged with fromUser false, so targetTemp and
			// lastTemperature follow the device value.
			temperatureSeekBar.setProgress(setTemperature - 36);//设置滑块位置
			setTemperatureText.setText(StringUtil.getString(
					getApplicationContext(), R.string.set_temperature_format,//设置温度值
					setTemperature));
		}
		// modeIndex must be a valid index here; parseDeviceStatus bounds it only when not
		// operating, otherwise it comes from a list position.
		String modelText = temperatureModels[modeIndex];
		if (!userOperating) {
			temperatureModelText.setText(modelText);//更新模式text和sp中
			ConfigPreferences.setTemperatureModel(modelText);
		}
		

		bundle.putByte("bytePressStatus", pressStatus);	// 水压状态
		bundle.putByte("byteEleStatus", (byte) eleStatus);	// 电器保护状态
		bundle.putByte("byteTimeoutStatus", timeoutStatus);	// 热水超时状态
		bundle.putByte("byteColdStatus", coldStatus);	// 防冻状态
		bundle.putByte("byteWaterStatus", waterFlowStatus);	// 水流状态
		bundle.putByte("byteWindStatus", windStatus);	// 出气状态
		bundle.putInt("cWaterUse", waterUse);	// 水用量
		bundle.putInt("cGasUse", gasUse);	// 燃气用量
		bundle.putInt("iGasUseTotal", gasUseTotal);	// 燃气使用总量
		bundle.putInt("iWaterUseTotal", waterUseTotal);	// 水使用总量
		intent.putExtras(bundle);
		sendBroadcast(intent);
		// Clearing isPowerOn stops the heartbeat sends. This activity is not finished, so updates
		// keep arriving under the sleep screen.
		if(powerStatus == 0 && !userOperating){	// 设备待机
			CmdCenter.isPowerOn = false;
			openActivity(SleepActivity.class);
		}
	}

	private void openActivity(Class<?> activityClass) {
		// Uses the application context with no intent flags.
		startActivity(new Intent(getApplicationContext(), activityClass));
	}

	public void showTemperaturePopup() {
		if (!modelPopup.isShowing()) {
			
			int xOffset = temperatureModelText.getWidth();
			int yOffset = temperatureModelText.getHeight();
			modelPopup.setWidth(xOffset);
			// The popup takes the text's width, and the negative y offset of one text height puts
			// it over the hidden text instead of below it.
			modelPopup.showAsDropDown(temperatureModelText, 0, -yOffset);
		}
	}

	/**
	 * 判断APP是否有控制优先权，没有时提示用户
	 */
	final boolean hasControlPriority() {
		if (appPriority != 0 && appPriority != 0xE0) {
			Toast.makeText(getApplicationContext(), "APP暂无优先权，无法设置",
					Toast.LENGTH_SHORT).show();
		}
		return appPriority == 0 || appPriority == 0xE0;
	}
	
	// 处理设备消息的handler
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();// 收到任何消息都关闭进度框
			// msg.what must be an ordinal of handler_key, as every message posted in this class
			// is.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case DISCONNECTED:
				break;
			case HEART_BEAT:	// 每5秒发送一次心跳
				// The message reschedules every 5 s whatever the flag; only the send depends on
				// it.
				if (CmdCenter.isPowerOn) {//如果打开，就不断发送心跳
					cmdCenter.cHeartBeat(currentDevice);
				}
				handler.sendEmptyMessageDelayed(handler_key.HEART_BEAT.ordinal(), 5000);//循环发送心跳
				break;
			case CONNECT_CHECK:
				// Each tick is 5 s after the last, so the screen closes on the 7th tick without a
				// parse, about 35 s after the last status.
				connectCheckCount++;
				if (connectCheckCount > 6) {// 连续多次未收到状态
					connectCheckCount = 0;
					stopAndFinish();
					openActivity(DeviceListActivity.class);
					Toast.makeText(getApplicationContext(), "连接断开，请重新连接", Toast.LENGTH_LONG).show();
				} else {
					handler.sendEmptyMessageDelayed(handler_key.CONNECT_CHECK.ordinal(), 5 * 1000);
				}
				break;
			case RECEIVED:
				// TIME_OUT has no case of its own, so when delivered it only closes the spinner; a
				// RECEIVED cancels it first.
				handler.removeMessages(handler_key.TIME_OUT.ordinal());// 取消超时
				try {
					// A JSONException skips parsing and the UI update. UPDATE_UI is posted, not
					// run inline, so updateUi always runs as its own message.
					if (receivedData.get("data") != null) {
						Log.i("info", (String) receivedData.get("data"));
						parseReceivedJson(statusMap, (String) receivedData.get("data"));//解析json放入statusMap
						parseDeviceStatus();//解析设备状态
						handler.sendEmptyMessage(handler_key.UPDATE_UI
								.ordinal());//更新界面
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case UPDATE_UI:
				// userOperating and updateCount are inherited; userOperating is cleared by the 4th
				// and each later update after updateCount was last reset.
				updateCount++;
				if (updateCount > 3)
					userOperating = false;
				updateUi();// 更新界面
				break;
			case GET_STATUE:
				cmdCenter.cGetStatus(currentDevice);
				break;
			case FOUND:// 刷新设备列表
				waterHeaterAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Antifreeze offset of 0 to 3 ℃ from the device, subtracted from temperatures sent in mode 1.
	 */
	int protectLevel;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 返回键：关机断开并回到设备列表
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (int i = 0; i < 2; i++) {
				cmdCenter.cSwitchOn(currentDevice, false);
				SystemClock.sleep(50);
			}
			if (currentDevice != null && currentDevice.isConnected()) {
				cmdCenter.cDisconnect(currentDevice);
			}
			stopAndFinish();
			openActivity(DeviceListActivity.class);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		// 设置设备control回调事件
		currentDevice.setListener(deviceListener);
		handler.sendEmptyMessageDelayed(handler_key.TIME_OUT.ordinal(), 10000);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		// 调用基类的onResume()方法
		super.onResume();
	}


	@Override
	protected void onDeviceDisconnected(XPGWifiDevice device) {
		if (device.getDid().equalsIgnoreCase(currentDevice.getDid())) {
			handler.sendEmptyMessage(handler_key.DISCONNECTED.ordinal());
		}
	}
	
	@Override
	protected void onDataReceived(XPGWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int result) {
		if (device.getDid().equalsIgnoreCase(currentDevice.getDid())) {
			// Only the map reference is kept; a second frame before RECEIVED is handled replaces
			// it, and the handler reads the latest.
			receivedData = dataMap;
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());//收到数据后会回调该函数
		}
	}

	/*
	 *  解析jsonString，跳过cmd、qos、seq、version，把其余对象中的key，value放到statusMap
	 */
	private void parseReceivedJson(ConcurrentHashMap<String, Object> statusMap,
			String jsonString) throws JSONException {
		Log.i("revjson", jsonString);
		JSONObject json = new JSONObject(jsonString);
		
		Iterator<?> it = json.keys();
		while (it.hasNext()) {
			String name = it.next().toString();
			Log.i("revjson", "action=" + name);
			if (name.equals("cmd") || name.equals("qos")
					|| name.equals("seq") || name.equals("version")) {
				continue;
			}
			JSONObject entity = json.getJSONObject(name);
			Log.i("revjson", "params=" + entity);
			Iterator<?> it2 = entity.keys();			
			while (it2.hasNext()) {
				String key = it2.next().toString();
				Object value = entity.get(key);
				statusMap.put(key, value);
				Log.i(tag, "Key:" + key + ";value" + value);
			}
		}
	}

	/**
	 * Ordinals serve as Message.what; the handler has no case for the LOGIN_* constants or EXIT,
	 * so they fall to default.
	 */
	enum handler_key {
		DISCONNECTED, 
		RECEIVED, 
		FOUND, 
		LOGIN_SUCCESS, 
		LOGIN_FAIL, 
		LOGIN_TIMEOUT,
		HEART_BEAT,
		CONNECT_CHECK,
		UPDATE_UI,
		GET_STATUE,
		TIME_OUT,
		EXIT
	}

}
