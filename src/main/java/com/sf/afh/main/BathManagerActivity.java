/*
 * Shows the current and total water and gas usage that the caller passes in, and lets the user
 * zero the totals. readIntentExtras must run before initViews because the labels are filled from
 * the four counters it reads. setListeners then sends reset commands through the inherited command
 * center for the current device and updates the matching total on screen.
 */
package com.sf.afh.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sf.afh.R;
import com.sf.afh.component.NewBaseActivity;

public class BathManagerActivity extends NewBaseActivity {

	private Button resetGasButton;
	private Button resetWaterButton;
	TextView totalWaterText;
	TextView totalGasText;
	private TextView cWaterText;
	private TextView cGasText;
	private int totalWaterUse;
	private int totalGasUse;
	private int cWaterUse;
	private int cGasUse;

	public BathManagerActivity() {
		super(R.layout.bath_manager_activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();
		initViews();
		setListeners();
	}

	/**
	 * Missing extras default to 0, so a launch without them shows 0.0 for every reading.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		totalWaterUse = intent.getIntExtra("iWaterUseTotal", 0);
		totalGasUse = intent.getIntExtra("iGasUseTotal", 0);
		cWaterUse = intent.getIntExtra("cWaterUse", 0);
		cGasUse = intent.getIntExtra("cGasUse", 0);
	}

	private void initViews() {
		resetGasButton = (Button) findViewById(R.id.reset_gas_used_count);
		resetWaterButton = (Button) findViewById(R.id.reset_water_used_count);

		totalWaterText = (TextView) findViewById(R.id.total_used_water_text);
		totalGasText = (TextView) findViewById(R.id.total_used_gas_text);
		cWaterText = (TextView) findViewById(R.id.c_used_water_text);
		cGasText = (TextView) findViewById(R.id.c_used_gas_text);
		// Counters arrive as integers and are divided by 1000 for display, so 2500 becomes 2.5 L.
		// String.valueOf prints the float as it is, so 3000 shows as 3.0, not 3.00.
		float nWaterUse = cWaterUse / 1000f;
		float nGasUse = cGasUse / 1000f;
		String sGasUsed = String.valueOf(nGasUse);
		String sWaterUsed = String.valueOf(nWaterUse);
		float nWaterUseTotal = totalWaterUse / 1000f;
		float nGasUseTotal = totalGasUse / 1000f;
		String sGasUsedTotal = String.valueOf(nGasUseTotal);
		String sWaterUsedTotal = String.valueOf(nWaterUseTotal);
		totalWaterText.setText(sWaterUsedTotal + " L");
		totalGasText.setText(sGasUsedTotal + " ㎥");
		cWaterText.setText(sWaterUsed + " L");
		cGasText.setText(sGasUsed + " ㎥");
	}

	private void setListeners() {
		resetGasButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same command is sent with true here and false in the water handler. The
				// label is then set to zero at once, without waiting for a new reading.
				cmdCenter.cZeroGas(currentDevice, true);
				totalGasText.setText("0.00 ㎥");
			}
		});
		resetWaterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmdCenter.cZeroGas(currentDevice, false);
				totalWaterText.setText("0.00 L");
			}
		});
	}
}
