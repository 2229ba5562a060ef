/*
 * Shows the devices bound to the logged-in user and connects to one picked from the list.
 * refreshDeviceList asks cmdCenter for the bound devices using the uid and token stored at login.
 * The base class then calls onDeviceListReceived, which posts FOUND so that the handler refills
 * the adapter. Tapping an online device runs connectDevice, which may issue a bind and then starts
 * a device login with a timeout; onLoginResult posts LOGIN_SUCCESS or LOGIN_FAIL. Callbacks reach
 * the UI only through handler messages whose what is a handler_key ordinal, and every such message
 * dismisses the progress dialog.
 */
package com.sf.afh.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sf.afh.R;
import com.sf.afh.component.ConfirmDialog;
import com.sf.afh.component.NewBaseActivity;
import com.sf.afh.configuration.ConfigWifiDeviceActivity;
import com.sf.afh.main.MainActivity;
import com.sf.afh.util.ToastUtil;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.util.List;

public class DeviceListActivity extends NewBaseActivity
{
	private static final String TAG = DeviceListActivity.class.getSimpleName();

	ConfirmDialog confirmDialog;
	ProgressDialog progressDialog;
	/**
	 * Milliseconds to wait for a device login before the LOGIN_TIMEOUT message fires, here 65
	 * seconds.
	 */
	private int defaultTimeout = 65000;
	DeviceListAdapter adapter;

	public DeviceListActivity()
	{
		super( R.layout.device_list_activity );
	}

	/**
	 * Senders put ordinal() into Message.what and the handler maps it back with values(), so both
	 * sides depend on the same constant order.
	 */
	enum handler_key
	{
		BIND_SUCCESS, BIND_FAILED, LOGIN_START, LOGIN_SUCCESS, LOGIN_FAIL, LOGIN_TIMEOUT, FOUND, DISCONNECTED, RECEIVED, EXIT
	}

	Handler handler = new Handler()
	{
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );

			// The dialog is dismissed before the switch, so any message closes it, including ones
			// the switch has no case for.
			progressDialog.dismiss();

			// A what outside 0..values().length-1 would throw ArrayIndexOutOfBoundsException here.
			handler_key key = handler_key.values()[msg.what];

			switch( key )
			{
				case LOGIN_SUCCESS :
					// The timeout message is cleared so a late LOGIN_TIMEOUT does not arrive after
					// this activity has moved on to MainActivity.
					handler.removeMessages( handler_key.LOGIN_TIMEOUT.ordinal() );

					Toast.makeText( getApplicationContext(), "登陆设备成功", Toast.LENGTH_LONG ).show();

					openActivity( MainActivity.class );
					finish();

					break;

				case LOGIN_FAIL :
					handler.removeMessages( handler_key.LOGIN_TIMEOUT.ordinal() );

					ToastUtil.showToast( "连接失败" );

					break;

				case FOUND :
					// deviceList was assigned in onDeviceListReceived; the adapter reorders it and
					// redraws the list on this handler's thread.
					adapter.setDevices( deviceList );
					break;


			}
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		initViews();

		bindListeners();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The refresh is skipped while the dialog is showing, so a resume during a device
		// connection does not replace the connecting message.
		if( !progressDialog.isShowing() ) refreshDeviceList();
	}

	final void refreshDeviceList()
	{
		progressDialog.setMessage( "正在获取设备列表..." );
		progressDialog.show();

		String uid = settingManager.getUid();
		String token = settingManager.getToken();
		// The reply comes back asynchronously through onDeviceListReceived.
		cmdCenter.cGetBoundDevices( uid, token );
	}

	@Override
	protected void onDeviceListReceived( int result, List<XPGWifiDevice> results )
	{
		// The result code is not checked; the list is stored as given, null included, and the
		// adapter treats null as empty.
		deviceList = results;

		handler.sendEmptyMessage( handler_key.FOUND.ordinal() );
	}

	@Override
	protected void onLoginResult( XPGWifiDevice device, int result )
	{
		handler.removeMessages(handler_key.LOGIN_TIMEOUT.ordinal());

		// A result of 0 means the device login succeeded; the device is kept as currentDevice
		// before the success message is posted.
		if( result == 0 )
		{
			currentDevice = device;
			handler.sendEmptyMessage( handler_key.LOGIN_SUCCESS.ordinal() );
		}
		else
		{
			handler.sendEmptyMessage( handler_key.LOGIN_FAIL.ordinal() );
		}
	}

	@Override
	protected void onDeviceDisconnected( XPGWifiDevice device )
	{
		if( device.getDid().equalsIgnoreCase( currentDevice.getDid() ) ) handler.sendEmptyMessage( handler_key.DISCONNECTED.ordinal() );
	}

	final void connectDevice( XPGWifiDevice device )
	{
		currentDevice = device;
		// deviceListener is attached before login so the base class receives this device's
		// callbacks, including onLoginResult.
		currentDevice.setListener( deviceListener );

		// An already connected device counts as logged in at once, with no timeout scheduled.
		if( currentDevice.isConnected() )
		{
			handler.removeMessages(handler_key.LOGIN_TIMEOUT.ordinal());
			handler.sendEmptyMessage( handler_key.LOGIN_SUCCESS.ordinal() );
		}
		else
		{
			String did = currentDevice.getDid();
			String passcode = currentDevice.getPasscode();
			// A bind request goes out only when this uid has not bound the device. The login below
			// is issued straight after it, without waiting for onBindResult.
			if( !currentDevice.isBind( settingManager.getUid() ) )
			{
				if( passcode != null && !passcode.isEmpty() )
				{ // bind with the device's passcode
					bindDevice( did, passcode );
				}
				else
				{ // no passcode on the device
					bindDevice( did, null );
				}
			}

			// The timeout is scheduled before login starts. Handling it in the handler only
			// dismisses the dialog, since the switch has no LOGIN_TIMEOUT case.
			handler.sendEmptyMessageDelayed( handler_key.LOGIN_TIMEOUT.ordinal(), defaultTimeout );
			currentDevice.login( settingManager.getUid(), settingManager.getToken() );
		}
	}

	private void bindDevice( String did, String passcode )
	{
		cmdCenter.cBindDevice( settingManager.getUid(), settingManager.getToken(), did, passcode, "" );
	}

	private ListView deviceListView;
	private Button configButton;
	private Button refreshButton;

	private void openActivity( Class<? extends Activity> targetActivity )
	{
		Intent intent = new Intent( getApplicationContext(), targetActivity );
		startActivity( intent );
	}

	private void initViews()
	{
		setTitleText( getString( R.string.devices_list ) );

		configButton = ( Button ) findViewById( R.id.config_device_button );
		refreshButton = ( Button ) findViewById( R.id.refresh_device_button );
		deviceListView = ( ListView ) findViewById( R.id.device_list_view );

		adapter = new DeviceListAdapter( this );
		deviceListView.setAdapter( adapter );

		initProgressDialog();

		initBaseViews();

		initConfirmDialog();
	}

	private void initProgressDialog()
	{
		progressDialog = new ProgressDialog( this );
		progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		progressDialog.setIndeterminate( true );
		progressDialog.setCancelable( false );
	}

	private void bindListeners()
	{
		deviceListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				XPGWifiDevice device = adapter.getDevice( position );
				// Taps on offline devices are ignored.
				if( device.isOnline() )
				{
					progressDialog.setMessage( "正在连接设备，请稍候..." );
					progressDialog.show();
					connectDevice( device );
				}
			}
		} );

		configButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				openActivity( ConfigWifiDeviceActivity.class );
			}
		} );

		refreshButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				refreshDeviceList();
			}
		} );
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			// Back is consumed and asks for confirmation. Confirming finishes this activity and
			// returns to LoginActivity.
			confirmDialog.show();
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}

	private void initConfirmDialog()
	{
		confirmDialog = new ConfirmDialog( this );
		confirmDialog.setTitle( getString( R.string.prompt ) );
		confirmDialog.setContentText( getString( R.string.sure_to_logout ) );
		confirmDialog.setConfirmButton( getString( R.string.confirm ), new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				confirmDialog.dismiss();
				finish();
				openActivity( LoginActivity.class );
			}
		} );
	}

	@Override
	protected void onBindResult( int error, String errorMessage, String deviceId )
	{
		// An error of 0 means the bind succeeded. Either outcome is posted, and the handler uses
		// it only to dismiss the progress dialog.
		if( error == 0 )
		{
			handler.sendEmptyMessage( handler_key.BIND_SUCCESS.ordinal() );
		}
		else
		{
			handler.sendEmptyMessage( handler_key.BIND_FAILED.ordinal() );
		}
	}

}
