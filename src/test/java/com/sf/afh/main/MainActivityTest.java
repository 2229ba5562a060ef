package com.sf.afh.main;

import static com.sf.afh.component.AppTestSupport.addDevice;
import static com.sf.afh.component.AppTestSupport.idle;
import static com.sf.afh.component.AppTestSupport.nextStarted;
import static com.sf.afh.component.AppTestSupport.openMainScreen;
import static com.sf.afh.component.AppTestSupport.reset;
import static com.sf.afh.component.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.sf.afh.R;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	XPGWifiDevice device;
	MainActivity main;

	/** A heater's data report: every field one Base64 byte; defaults of a heater on standing by. */
	static String report(Object... fieldsAndValues) throws Exception {
		Object[] defaults = { "device_status", 0x80, "byte_frame", 0xE0, "fault_code", 0, "water_temp", 40,
				"judge", 4, "set_water_flow", 0, "set_temp", 45, "protect", 0x30, "water_press", 0,
				"cold_temp", 20, "hot_water_time", 50, "co_value", 0, "water_flow_high", 0, "water_low", 0,
				"gas_high", 0, "gas_low", 0, "gas_total_high", 0, "gas_total_2", 0, "gas_total_3", 0,
				"gas_total_low", 0, "water_total_high", 0, "water_total_2", 0, "water_total_3", 0,
				"water_total_low", 0 };
		JSONObject entity = new JSONObject();
		for (Object[] pairs : new Object[][] { defaults, fieldsAndValues }) {
			for (int i = 0; i < pairs.length; i += 2) {
				byte[] value = { (byte) (int) (Integer) pairs[i + 1] };
				entity.put((String) pairs[i], Base64.encodeToString(value, Base64.NO_WRAP));
			}
		}
		return new JSONObject().put("cmd", 4).put("entity0", entity).toString();
	}

	void send(Object... fieldsAndValues) throws Exception {
		device.report(report(fieldsAndValues));
		idle();
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Before
	public void openDevice() {
		reset();
		signIn("secret");
		device = addDevice();
		main = openMainScreen(device).get();
	}

	@Test
	public void reportShowsStatus() throws Exception {
		assertEquals(SleepActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		send("device_status", 0xF0, "water_temp", 42, "set_temp", 50, "judge", 6);

		assertEquals("42", text(R.id.temperature_text_view));
		assertEquals(View.VISIBLE, main.findViewById(R.id.fire_image).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.wind_image).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.water_image).getVisibility());
		assertEquals("设定温度 50℃", text(R.id.set_temperature_text));
		assertEquals(14, main.temperatureSeekBar.getProgress());
		assertEquals("儿童浴", text(R.id.temperature_model_text));
	}
}
