/*
 * Counts down RegisterActivity's resend-code button. Every tick puts the seconds left into its
 * label. When time runs out, the label is restored, the background turns dark gray and the button
 * is enabled so another code can be requested. A cancelled timer never reaches onFinish.
 */
package com.sf.afh.register;

import android.os.CountDownTimer;

import com.sf.afh.R;
import com.sf.afh.util.StringUtil;

class RegisterCountDownTimer extends CountDownTimer {

    final RegisterActivity activity;

    public RegisterCountDownTimer(RegisterActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds by integer division: 59999 ms left shows 59, and 800 ms shows 0.
        activity.resentCalibrateButton.setText(StringUtil.getString(activity.getApplicationContext(), R.string.resent_calibrate_format, millisUntilFinished/1000));
    }

    @Override
    public void onFinish() {
        activity.resentCalibrateButton.setText(activity.getString(R.string.resent_calibrate_number));
        activity.resentCalibrateButton.setBackgroundResource(R.drawable.dark_gray);
        activity.resentCalibrateButton.setEnabled(true);
    }
}
