/*
 * Splash screen that shows the start layout, then after 2000 ms opens LoginActivity and finishes
 * itself. onDestroy removes the pending callback, so leaving the screen early cancels the
 * automatic jump.
 */
package com.sf.afh.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.sf.afh.R;

/**
 * @description 起步界面的Activity
 */
public class StartActivity extends Activity
{
	private final Handler handler = new Handler();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		initViews();

		handler.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent( getApplicationContext(), LoginActivity.class );
				startActivity( intent );
				finish();
			}
		}, 2000 );
	}

	@Override
	protected void onDestroy()
	{
		// Passing null removes every pending callback and message on this handler, including the
		// delayed launch.
		handler.removeCallbacksAndMessages( null );
		super.onDestroy();
	}

	private void initViews()
	{
		setContentView( R.layout.start_activity );
	}

}
