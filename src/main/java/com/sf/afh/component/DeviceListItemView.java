/*
 * A text row showing a device's product name and its online state, drawn in black when online and
 * gray when offline, with padding given in density-independent pixels.
 */
package com.sf.afh.component;

import android.content.Context;
import android.widget.TextView;

import com.sf.afh.R;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

/**
 * A row of the device list: the device's name and whether it is online.
 */
public class DeviceListItemView extends TextView {

	public DeviceListItemView(Context context) {
		super(context);
		// 16 dp converted to pixels; at density 2.0 this gives 32 px on each side.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
	}

	public void setDevice(XPGWifiDevice device) {
		int state = device.isOnline() ? R.string.online : R.string.offline;
		setText(device.getProductName() + "  " + getContext().getString(state));
		setTextColor(getResources().getColor(device.isOnline() ? R.color.black : R.color.gray));
	}
}
