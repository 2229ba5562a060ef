/*
 * Tests the device list: a tap on a new device binds and logs in to it and opens the main screen,
 * a device that never answers times out, offline devices sort last and cannot be opened, a wrong
 * token lists nothing, and back asks to log out. Every test signs up a fresh user and adds its
 * devices through Wi-Fi setup.
 */
package com.sf.afh.login;

import static com.sf.afh.component.AppTestSupport.addDevice;
import static com.sf.afh.component.AppTestSupport.clickItem;
import static com.sf.afh.component.AppTestSupport.cmdCenter;
import static com.sf.afh.component.AppTestSupport.idle;
import static com.sf.afh.component.AppTestSupport.nextStarted;
import static com.sf.afh.component.AppTestSupport.reset;
import static com.sf.afh.component.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.afh.R;
import com.sf.afh.main.MainActivity;
import com.sf.afh.sdk.SettingManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

	SettingManager settings;

	@Before
	public void signUp() {
		reset();
		signIn("secret");
		settings = new SettingManager(RuntimeEnvironment.getApplication());
	}

	DeviceListActivity open() {
		DeviceListActivity list = Robolectric.setupActivity(DeviceListActivity.class);
		// Lets the work queued while the screen opened run, so the list is filled before it is
		// read.
		idle();
		return list;
	}

	ListView listView(DeviceListActivity list) {
		return (ListView) list.findViewById(R.id.device_list_view);
	}

	/** Devices of other tests stay on the stand-in's network, so positions are looked up. */
	int indexOf(DeviceListActivity list, XPGWifiDevice device) {
		for (int i = 0; i < list.adapter.getCount(); i++) {
			// Compared by identity: the adapter holds the SDK's own device objects.
			if (list.adapter.getDevice(i) == device) return i;
		}
		return -1;
	}

	@Test
	public void tapOnNewDeviceBindsItAndOpensMainScreen() {
		XPGWifiDevice device = addDevice();
		DeviceListActivity list = open();
		ListView listView = listView(list);
		int position = indexOf(list, device);
		TextView row = (TextView) listView.getAdapter().getView(position, null, listView);
		// An online device shows its name, two spaces and the online label.
		assertEquals(device.getProductName() + "  在线", row.getText().toString());

		clickItem(listView, position);

		// The bind is made for the signed-in uid, and the device is connected before the main
		// screen starts.
		assertTrue(device.isBind(settings.getUid()));
		assertTrue(device.isConnected());
		assertEquals(MainActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void deviceThatNeverAnswersTimesOut() {
		XPGWifiDevice device = addDevice();
		// Bound beforehand, so the tap skips binding; after stopAnswering the device gives no
		// answer and the progress dialog keeps waiting.
		cmdCenter().cBindDevice(settings.getUid(), settings.getToken(), device.getDid(), device.getPasscode(), "");
		device.stopAnswering();
		DeviceListActivity list = open();
		clickItem(listView(list), indexOf(list, device));
		assertTrue(list.progressDialog.isShowing());

		// Advancing the clock 65 seconds lets the screen's timeout fire, so the dialog closes and
		// no screen is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertFalse(list.progressDialog.isShowing());
		assertNull(nextStarted(list));
	}

	@Test
	public void offlineDevicesComeLastAndCannotBeOpened() {
		XPGWifiDevice first = addDevice();
		XPGWifiDevice second = addDevice();
		cmdCenter().cBindDevice(settings.getUid(), settings.getToken(), first.getDid(), first.getPasscode(), "");
		// Only the bound device goes offline, and it sorts after every online one, at index count
		// - 1.
		first.goOffline();
		DeviceListActivity list = open();
		int count = list.adapter.getCount();
		assertEquals(count - 1, indexOf(list, first));
		assertTrue(indexOf(list, second) >= 0);

		// Tapping the last row, the offline device, starts nothing.
		clickItem(listView(list), count - 1);
		assertNull(nextStarted(list));

		// One more device joins the network; only the refresh button makes it appear, pushing the
		// offline device down to index count.
		cmdCenter().cSetAirLink("home", "secret");
		list.findViewById(R.id.refresh_device_button).performClick();
		idle();
		assertEquals(count + 1, list.adapter.getCount());
		assertEquals(count, indexOf(list, first));
	}

	@Test
	public void wrongTokenListsNothing() {
		addDevice();
		// A token the SDK does not accept, so the request for bound devices lists nothing even
		// with a device on the network.
		settings.setToken("not-the-token");

		assertEquals(0, listView(open()).getAdapter().getCount());
	}

	@Test
	public void backAsksToLogOut() {
		DeviceListActivity list = open();
		list.findViewById(R.id.title_back_button).performClick();
		// Back shows the confirm dialog instead of leaving; only its button logs out.
		assertTrue(list.confirmDialog.isShowing());
		assertSame(list.confirmDialog, ShadowDialog.getLatestDialog());
		assertFalse(list.isFinishing());

		list.confirmDialog.findViewById(R.id.confirm_dialog_button).performClick();

		assertTrue(list.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());
	}
}
