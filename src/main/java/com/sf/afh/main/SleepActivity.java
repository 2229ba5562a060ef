/*
 * Shows a full-screen sleep image that ends on a tap or on a wake-up broadcast handled by
 * WakeUpReceiver. A tap calls wakeUp, sends a switch-on command for the current device through the
 * inherited command center, and then finishes. The receiver registered in onCreate is unregistered
 * in onDestroy.
 */
package com.sf.afh.main;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sf.afh.R;
import com.sf.afh.component.BaseActivity;

public class SleepActivity extends BaseActivity {

    private ImageView backgroundView;
    private WakeUpReceiver wakeUpReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        registerWakeUpReceiver();
    }

    private void registerWakeUpReceiver() {
        wakeUpReceiver = new WakeUpReceiver(this);
        // Any component that sends this action closes this screen.
        registerReceiver(wakeUpReceiver, new IntentFilter("action.wake.up.main"));
    }

    private void initViews() {
        setContentView(R.layout.sleep_activity);
        backgroundView = (ImageView) findViewById(R.id.sleep_background_view);
    }

    private void setListeners() {
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wakeUp();
                cmdCenter.cSwitchOn(currentDevice, true);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(wakeUpReceiver);
    }
}
