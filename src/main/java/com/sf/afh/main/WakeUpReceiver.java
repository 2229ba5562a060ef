/*
 * Closes the given SleepActivity whenever its wake-up broadcast arrives, without reading the
 * intent.
 */
package com.sf.afh.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WakeUpReceiver extends BroadcastReceiver {

    final SleepActivity activity;

    WakeUpReceiver(SleepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
