/*
 * Account login screen. It restores the saved account, and the password if remembered, into the
 * fields. On a valid click it calls cmdCenter.cLogin and schedules a 15-second LOGIN_TIMEOUT. The
 * base class answers through onLoginCallback, which stores uid and token in settingManager and
 * posts LOGIN_SUCCESS, or posts LOGIN_FAIL with the error text. The handler clears the pending
 * timeout, closes the dialog and, on success, saves preferences and moves to DeviceListActivity.
 */
package com.sf.afh.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.afh.R;
import com.sf.afh.component.BaseActivity;
import com.sf.afh.configuration.ConfigPreferences;
import com.sf.afh.register.ForgotPwdActivity;
import com.sf.afh.register.RegisterActivity;
import com.sf.afh.util.KeyboardUtil;
import com.sf.afh.util.StringUtil;
import com.sf.afh.util.ToastUtil;

import org.apache.log4j.Logger;

/**
 * @description 登陆界面的Activity，用于登陆的具体事务
 */
public class LoginActivity extends BaseActivity
{

	/**
	 * Sentinel a subclass can return from getFocusableViews to turn off hiding the keyboard on
	 * outside touches.
	 */
	protected static final View[] EMPTY_VIEWS = new View[]{};

	private Button loginButton;
	private TextView registerText;
	private TextView forgetPasswordText;
	private CheckBox savePasswordCheck;

	EditText accountEdit;
	EditText passwordEdit;

	private Logger logger = Logger.getLogger( LoginActivity.class );
	ProgressDialog progressDialog;

	enum handler_key
	{
		LOGIN_SUCCESS, LOGIN_FAIL, LOGIN_TIMEOUT
	}

	Handler handler = new Handler()
	{
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );

			// what carries a handler_key ordinal, so reordering the constants changes the meaning
			// of messages already sent.
			handler_key key = handler_key.values()[msg.what];

			switch( key )
			{
				case LOGIN_SUCCESS :
					handler.removeMessages(handler_key.LOGIN_TIMEOUT.ordinal());
					progressDialog.cancel();
					// onLoginSuccess finishes this activity, so the cancel above must come first
					// to close the dialog while the window is still up.
					onLoginSuccess();
					break;

				case LOGIN_FAIL :
					handler.removeMessages(handler_key.LOGIN_TIMEOUT.ordinal());
					// Concatenating with an empty string turns obj into text, so a null
					// errorMessage shows as "null".
					Toast.makeText( LoginActivity.this, msg.obj + "", Toast.LENGTH_SHORT ).show();
					progressDialog.cancel();
					break;

				case LOGIN_TIMEOUT:
					// Nothing here stops a login callback that arrives after the timeout; it is
					// still handled as success or failure.
					handler.removeMessages( handler_key.LOGIN_TIMEOUT.ordinal() );

					Toast.makeText( LoginActivity.this, "登录超时", Toast.LENGTH_SHORT ).show();

					progressDialog.cancel();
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
	public boolean dispatchTouchEvent( MotionEvent ev )
	{
		// getFocusableViews builds a new array on each call, so here the comparison with
		// EMPTY_VIEWS is never equal and the keyboard helper runs for every touch.
		if( getFocusableViews() != EMPTY_VIEWS ) KeyboardUtil.hideKeyboardOnTouchOutside( this, ev, getFocusableViews() );
		return super.dispatchTouchEvent( ev );
	}

	public View[] getFocusableViews()
	{
		return new View[]{accountEdit, passwordEdit};
	}

	private void bindListeners()
	{
		loginButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{

				// Both fields are trimmed before checking, so whitespace-only input is rejected
				// and focus moves to the offending field.
				if( StringUtil.isBlank( getAccount() ) )
				{
					ToastUtil.showToast( getString( R.string.user_account_error ) );
					accountEdit.requestFocusFromTouch();
				}
				else if( StringUtil.isBlank( getPassword() ) )
				{
					ToastUtil.showToast( getString( R.string.password_not_null ) );
					passwordEdit.requestFocusFromTouch();
				}
				else // login handle
				{
					progressDialog.show();
					cmdCenter.cLogin(getAccount(), getPassword());
					// The timeout is posted after cLogin, and the success and fail cases both
					// remove it.
					handler.sendEmptyMessageDelayed(handler_key.LOGIN_TIMEOUT.ordinal(), 15000L);
				}

			}
		} );

		registerText.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				openActivity( RegisterActivity.class );
			}
		} );

		forgetPasswordText.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				openActivity( ForgotPwdActivity.class );
			}
		} );

	}

	final String getPassword()
	{
		return passwordEdit.getText().toString().trim();
	}

	final String getAccount()
	{
		return accountEdit.getText().toString().trim();
	}

	private void openActivity( Class<? extends Activity> targetActivityClass )
	{
		Intent intent = new Intent( getApplicationContext(), targetActivityClass );
		startActivity( intent );
	}

	private void initViews()
	{
		setContentView( R.layout.login_activity );

		accountEdit = ( EditText ) findViewById( R.id.account_edit_view );
		passwordEdit = ( EditText ) findViewById( R.id.password_edit_view );

		registerText = ( TextView ) findViewById( R.id.register_account_text );
		forgetPasswordText = ( TextView ) findViewById( R.id.forget_password_text );
		savePasswordCheck = ( CheckBox ) findViewById( R.id.login_save_pwd_check );

		loginButton = ( Button ) findViewById( R.id.login_button );
		registerText.setTextColor( getResources().getColorStateList( R.color.linked_text_color_list ) );
		forgetPasswordText.setTextColor( getResources().getColorStateList( R.color.linked_text_color_list ) );

		restoreSavedAccount();

		initProgressDialog();
	}

	private void restoreSavedAccount()
	{
		String lastAccount = ConfigPreferences.getAccount();
		String lastPassword = ConfigPreferences.getLoginPassword();

		accountEdit.setText( lastAccount );
		accountEdit.requestFocus();
		// Puts the cursor after the restored account text; a null account from preferences would
		// throw here.
		accountEdit.setSelection( lastAccount.length() );

		// The password is filled in only when the remember flag was saved as true. The checkbox is
		// then pre-checked so that saveLoginPrefs keeps it.
		if( ConfigPreferences.isSavePwd() )
		{
			passwordEdit.setText( lastPassword );
			passwordEdit.requestFocus();
			passwordEdit.setSelection( lastPassword.length() );
			savePasswordCheck.setChecked( true );
		}
	}

	private void initProgressDialog()
	{
		progressDialog = new ProgressDialog( this );
		progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		progressDialog.setIndeterminate( true );
		progressDialog.setCancelable( false );
		progressDialog.setMessage( "登录中，请稍候..." );

		// Runs after restoreSavedAccount, so a user name held by settingManager replaces the
		// account restored from preferences.
		if( settingManager.getUserName() != null )
		{
			accountEdit.setText( settingManager.getUserName() );
		}
	}

	final void onLoginSuccess()
	{
		logger.debug( "login successful" );

		saveLoginPrefs();

		openActivity( DeviceListActivity.class );

		finish();
	}

	private void saveLoginPrefs()
	{
		// Account and password are written only when the box is checked; unchecking clears the
		// stored password and leaves the stored account as it was.
		if( savePasswordCheck.isChecked() )
		{
			ConfigPreferences.setAccount( getAccount() );
			ConfigPreferences.setLoginPassword( getPassword() );
			ConfigPreferences.setSavePwd( true );
		}
		else
		{
			ConfigPreferences.setSavePwd( false );
			ConfigPreferences.setLoginPassword( "" );
		}
	}

	@Override
	protected void onLoginCallback( int error , String errorMessage , String uid , String token )
	{

		// A null uid is treated as failure. Success requires both uid and token to be non-empty,
		// and anything else also fails with errorMessage.
		if( uid == null )
		{
			Message message = new Message();

			message.what = handler_key.LOGIN_FAIL.ordinal();
			message.obj = errorMessage;

			handler.sendMessage( message );
		}
		else if( !uid.isEmpty() && !token.isEmpty() )
		{

			// The trimmed field values and the returned uid and token go to settingManager, where
			// DeviceListActivity reads uid and token for its requests.
			settingManager.setUserName( accountEdit.getText().toString().trim() );
			settingManager.setPassword( passwordEdit.getText().toString().trim() );
			settingManager.setUid( uid );
			settingManager.setToken( token );

			handler.sendEmptyMessage( handler_key.LOGIN_SUCCESS.ordinal() );
		}
		else
		{
			Message message = new Message();

			message.what = handler_key.LOGIN_FAIL.ordinal();
			message.obj = errorMessage;

			handler.sendMessage( message );
		}
	}

}
