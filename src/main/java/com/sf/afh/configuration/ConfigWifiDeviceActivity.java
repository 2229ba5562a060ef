/*
 * Sends the entered SSID and password to a device via cmdCenter.cSetAirLink, then waits at most 60
 * seconds for onConfigResult. The ready, setting, result and busy containers are swapped so that
 * only one shows at a time. A Timer thread posts one tick per second to the handler, which counts
 * down on the main thread and shows failure at zero. A result stops the timer: success closes the
 * screen, while failure and busy each show their own container.
 */
package com.sf.afh.configuration;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.afh.R;
import com.sf.afh.component.NewBaseActivity;
import com.sf.afh.util.StringUtil;
import com.sf.afh.util.ToastUtil;
import com.sf.afh.util.WifiHelper;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于配置设备wifi连接。
 */
public class ConfigWifiDeviceActivity extends NewBaseActivity {

	EditText pwdEdit;
	private EditText ssidEdit;
	private CheckBox showPwdCheck;
	private Button startButton;

	private View readyContainer;
	private View settingContainer;
	private View resultContainer;
	private View busyContainer;

	TextView waitSecondsText;
	private Button reConfigButton;
	private Button goBackButton;

	/**
	 * Messages carry a constant's ordinal in msg.what, and the handler maps it back with
	 * values()[what], so both sides must keep using ordinal().
	 */
	enum handler_key {
		TICK_TIME, CONFIG_SUCCESS, CONFIG_FAILED, SYSTEM_BUSY,
	}

	int remainingSeconds;
	Timer countdownTimer;
	String ssid;
	String password;

	/**
	 * Created with the activity on the main thread, so every message here runs on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
				case TICK_TIME:
					// From 60, the 59th tick shows 1; the 60th reaches 0, stops the timer and
					// shows failure.
					remainingSeconds--;
					if (remainingSeconds <= 0) {
						countdownTimer.cancel();
						sendEmptyMessage(handler_key.CONFIG_FAILED.ordinal());
					} else {
						waitSecondsText.setText(StringUtil.getString(
								getApplicationContext(),
								R.string.wait_second_format, remainingSeconds));
					}
					break;
				case CONFIG_SUCCESS:
					finish();
					break;
				case CONFIG_FAILED:
					showConfigFailed();
					break;
				case SYSTEM_BUSY:
					showSystemBusy();
					break;
			}
		}
	};

	final void showConfigFailed() {
		resultContainer.setVisibility(View.VISIBLE);
		settingContainer.setVisibility(View.GONE);
		readyContainer.setVisibility(View.GONE);
		busyContainer.setVisibility(View.GONE);
	}

	final void showSystemBusy() {
		resultContainer.setVisibility(View.GONE);
		settingContainer.setVisibility(View.GONE);
		readyContainer.setVisibility(View.GONE);
		busyContainer.setVisibility(View.VISIBLE);
	}

	public ConfigWifiDeviceActivity() {
		super(R.layout.config_wifi_device_activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		bindListeners();
	}

	private void initViews() {
		setTitleText(getString(R.string.config_device));
		ssidEdit = (EditText) findViewById(R.id.wifi_ssid_edit);
		pwdEdit = (EditText) findViewById(R.id.wifi_pwd_edit);
		showPwdCheck = (CheckBox) findViewById(R.id.show_wifi_pwd_check);
		startButton = (Button) findViewById(R.id.start_config_button);
		
		readyContainer = findViewById(R.id.ready_config_container);
		settingContainer = findViewById(R.id.setting_device_container);
		resultContainer = findViewById(R.id.config_result_container);
		busyContainer = findViewById(R.id.config_busy_container);
		waitSecondsText = (TextView) findViewById(R.id.wait_seconds_text);
		reConfigButton = (Button) findViewById(R.id.re_config_button);
		goBackButton = (Button) findViewById(R.id.go_back_button);

		fillSsid();
	}

	final void fillSsid() {
		String ssid = WifiHelper.getInstance(getApplicationContext()).getConnectedSsid();
		// The connected SSID comes wrapped in quotes, so "Home" with quotes becomes Home.
		ssid = ssid.replace("\"", ""); // ssid 会带 " 号
		ssidEdit.setText(ssid);
	}

	private void bindListeners() {
		showPwdCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Toggles between visible and masked password input, then puts the caret
						// back at the end of the text.
						pwdEdit.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								: InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						pwdEdit.setSelection(pwdEdit.getText().toString().length());
					}
				});

		startButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ssid = getSsid();
				password = getPassword();
				if (StringUtil.isBlank(ssid)) {
					ToastUtil.showToast("wifi连接失败，请检查");
					// The field is refilled from the current Wi-Fi connection.
					fillSsid();
					
				} else if (StringUtil.isBlank(password)) {
					ToastUtil.showToast("请输入正确的wifi密码");
					pwdEdit.requestFocusFromTouch();
					
				} else {
					showSettingView();
					startConfig();
				}
			}
		});

		// Retry resends the ssid and password stored at the last start click, not edits made
		// since.
		reConfigButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettingView();
				startConfig();
			}
		});

		goBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	final void showSettingView() {
		readyContainer.setVisibility(View.GONE);
		settingContainer.setVisibility(View.VISIBLE);
		resultContainer.setVisibility(View.GONE);
		busyContainer.setVisibility(View.GONE);
	}

	final void startConfig() {
		final int delay = 1000;
		// The first tick comes 1000 ms after scheduling, then one every 1000 ms.
		remainingSeconds = 60;
		waitSecondsText.setText(StringUtil.getString(getApplicationContext(),
				R.string.wait_second_format, remainingSeconds));

		/** 开启定时器，用于倒计时 */
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer's own thread, so it only posts; all view changes happen
				// in the handler.
				handler.sendEmptyMessage(handler_key.TICK_TIME.ordinal());
			}
		}, delay, delay);

		// The result arrives later through onConfigResult.
		cmdCenter.cSetAirLink(ssid, password);
	}

	final String getPassword() {
		return pwdEdit.getText().toString().trim();
	}

	final String getSsid() {
		return ssidEdit.getText().toString().trim();
	}

	@Override
	protected void onConfigResult(int errorCode, XPGWifiDevice device) {
		// Stops further ticks so the countdown cannot show failure after a result.
		countdownTimer.cancel();
		if (errorCode == 0) {
			handler.sendEmptyMessage(handler_key.CONFIG_SUCCESS.ordinal());
		} else if (errorCode == -24) {
			handler.sendEmptyMessage(handler_key.SYSTEM_BUSY.ordinal());
		} else {
			handler.sendEmptyMessage(handler_key.CONFIG_FAILED.ordinal());
		}
	}

}
