/*
 * Turns each device-status broadcast into indicator colors and a single message on the fragment's
 * first page, and copies the usage counters into the fragment. It writes straight into the
 * fragment's package-private views, which MainPagerAdapter assigns; the fragment builds its pager
 * before registering this receiver, so those views are set. activeStatusText records which
 * indicator owns the message, so a later broadcast can gray it out. An early return in
 * updateStatus does not skip updateUsage.
 */
package com.sf.afh.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sf.afh.R;

class DeviceStatusReceiver extends BroadcastReceiver {

    final MainViewPagerFragment fragment;

    DeviceStatusReceiver(MainViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing keys read as 0 from the Bundle getters, and every check below treats 0 as no
        // fault.
        Bundle extras = intent.getExtras();
        updateStatus(extras);
        updateUsage(extras);
    }

    private void updateStatus(Bundle extras) {
        // Values 1 to 3 are CO alarm states. Any other positive value grays the voltage label and
        // clears it as active. Zero or a negative value shows it light green.
        byte eleStatus = extras.getByte("byteEleStatus");
        if (eleStatus > 0) {
            if (fragment.activeStatusText != null && fragment.activeStatusText != fragment.voltageText) {
                fragment.activeStatusText.setTextColor(fragment.getResources().getColor(R.color.gray));
            }
            // A CO alarm takes precedence over all other status checks
            if (eleStatus == 1) {
                fragment.voltageText.setTextColor(fragment.getResources().getColor(R.color.yellow));
                fragment.errorStatusText.setText("CO浓度偏高，请检查");
                fragment.activeStatusText = fragment.voltageText;
                // Returning here keeps the CO message and leaves the other indicators untouched.
                return;
            } else if (eleStatus == 2) {
                fragment.voltageText.setTextColor(fragment.getResources().getColor(R.color.red));
                fragment.errorStatusText.setText("CO浓度异常，请检查");
                fragment.activeStatusText = fragment.voltageText;
                return;
            } else if (eleStatus == 3) {
                fragment.voltageText.setTextColor(fragment.getResources().getColor(R.color.orange));
                fragment.errorStatusText.setText("CO报警器异常，请检查");
                fragment.activeStatusText = fragment.voltageText;
                return;
            } else {
                fragment.voltageText.setTextColor(fragment.getResources().getColor(R.color.gray));
                if (fragment.activeStatusText == fragment.voltageText) {
                    fragment.activeStatusText = null;
                }
            }
        } else {
            fragment.voltageText.setTextColor(fragment.getResources().getColor(R.color.light_green));
        }
        // This is true only when eleStatus is not positive and voltage is still active from an
        // earlier broadcast. Every branch below skips graying the voltage view.
        if (fragment.activeStatusText != null && fragment.activeStatusText == fragment.voltageText) {
            fragment.activeStatusText.setTextColor(fragment.getResources().getColor(R.color.light_green));
        }
        // The remaining faults are checked in a fixed priority: timeout, freeze, water, air
        // pressure, then wind. Only the first one set becomes active and writes the message, and
        // the keys after it are not read.
        byte timeOutStatus = extras.getByte("byteTimeoutStatus");
        if (timeOutStatus > 0) {
            fragment.timeoutText.setTextColor(fragment.getResources().getColor(R.color.orange));
            // The previous indicator is grayed only if it is a different, non-voltage view. For
            // example, a timeout following a freeze fault grays the freeze label and colors the
            // timeout label orange.
            if (fragment.activeStatusText != null && fragment.activeStatusText != fragment.timeoutText
                    && fragment.activeStatusText != fragment.voltageText) {
                fragment.activeStatusText.setTextColor(fragment.getResources().getColor(R.color.gray));
            }
            fragment.activeStatusText = fragment.timeoutText;
            fragment.errorStatusText.setText("热水器使用超时，请检查");
        } else {
            byte coldStatus = extras.getByte("byteColdStatus");
            if (coldStatus > 0) {
                fragment.freezeText.setTextColor(fragment.getResources().getColor(R.color.orange));
                if (fragment.activeStatusText != null && fragment.activeStatusText != fragment.freezeText
                        && fragment.activeStatusText != fragment.voltageText) {
                    fragment.activeStatusText.setTextColor(fragment.getResources().getColor(R.color.gray));
                }
                fragment.activeStatusText = fragment.freezeText;
                fragment.errorStatusText.setText("防冻异常，请检查");
            } else {
                byte waterStatus = extras.getByte("byteWaterStatus");
                if (waterStatus > 0) {
                    fragment.hydraulicText.setTextColor(fragment.getResources().getColor(R.color.orange));
                    if (fragment.activeStatusText != null && fragment.activeStatusText != fragment.hydraulicText
                            && fragment.activeStatusText != fragment.voltageText) {
                        fragment.activeStatusText.setTextColor(fragment.getResources().getColor(R.color.gray));
                    }
                    fragment.activeStatusText = fragment.hydraulicText;
                    fragment.errorStatusText.setText("水压异常，请检查");
                } else {
                    byte pressureStatus = extras.getByte("bytePressStatus");
                    // 0 and 1 count as normal. 3 selects the high-pressure message, and any other
                    // value above 1, such as 2, selects the low-pressure one.
                    if (pressureStatus > 1) {
                        fragment.pressureText.setTextColor(fragment.getResources().getColor(R.color.orange));
                        if (fragment.activeStatusText != null && fragment.activeStatusText != fragment.pressureText
                                && fragment.activeStatusText != fragment.voltageText) {
                            fragment.activeStatusText.setTextColor(fragment.getResources().getColor(R.color.gray));
                        }
                        fragment.activeStatusText = fragment.pressureText;
                        if (pressureStatus == 3) {
                            fragment.errorStatusText.setText("气压过高，请检查");
                        } else {
                            fragment.errorStatusText.setText("气压过低，请检查");
                        }
                    } else {
                        byte windStatus = extras.getByte("byteWindStatus");
                        if (windStatus > 0) {
                            fragment.windText.setTextColor(fragment.getResources().getColor(R.color.orange));
                            if (fragment.activeStatusText != null && fragment.activeStatusText != fragment.windText
                                    && fragment.activeStatusText != fragment.voltageText) {
                                fragment.activeStatusText.setTextColor(fragment.getResources().getColor(R.color.gray));
                            }
                            fragment.activeStatusText = fragment.windText;
                            fragment.errorStatusText.setText("风压高，请检查");
                        } else {
                            // With no fault, any previous non-voltage indicator is grayed, active
                            // is cleared and the normal-status string is shown.
                            if (fragment.activeStatusText != null && fragment.activeStatusText != fragment.voltageText) {
                                fragment.activeStatusText.setTextColor(fragment.getResources().getColor(R.color.gray));
                            }
                            fragment.activeStatusText = null;
                            fragment.errorStatusText.setText(fragment.getString(R.string.device_status_normal));
                        }
                    }
                }
            }
        }
    }

    private void updateUsage(Bundle extras) {
        // All four counters are stored so the detail button can forward them to
        // BathManagerActivity. Only the current counters are displayed here.
        fragment.gasUseTotal = extras.getInt("iGasUseTotal");
        fragment.waterUseTotal = extras.getInt("iWaterUseTotal");
        fragment.cWaterUse = extras.getInt("cWaterUse");
        fragment.cGasUse = extras.getInt("cGasUse");
        // A cGasUse of 1250 shows as 1.25㎥; unlike the detail screen, there is no space before the
        // unit.
        float nWaterUse = fragment.cWaterUse / 1000f;
        float nGasUse = fragment.cGasUse / 1000f;
        String sGasUsed = String.valueOf(nGasUse);
        String sWaterUsed = String.valueOf(nWaterUse);
        fragment.usedWaterText.setText(sWaterUsed + "L");
        fragment.usedGasText.setText(sGasUsed + "㎥");
    }
}
