/*
 * Subclasses pass their layout to the constructor, and onCreate sets it after BaseActivity's
 * setup, so a subclass can look up views once super.onCreate returns. The title bar's back button
 * is wired on request, and screens that name their input fields get the keyboard hidden on a touch
 * outside them.
 */
package com.sf.afh.component;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sf.afh.R;
import com.sf.afh.util.KeyboardUtil;

/**
 * Base of the screens with a title bar: the layout given to the constructor is set on create.
 */
public class NewBaseActivity extends BaseActivity {

	private final int layoutId;

	public NewBaseActivity(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
	}

	protected void setTitleText(String title) {
		((TextView) findViewById(R.id.title_text)).setText(title);
	}

	/**
	 * Shows the title bar's back button, which acts as the back key.
	 */
	protected void initBaseViews() {
		View backButton = findViewById(R.id.title_back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A down and an up event together make a full key press, so back is handled as for
				// the hardware key.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});
	}

	/**
	 * @return the fields outside which a touch hides the keyboard
	 */
	public View[] getInputFields() {
		return new View[0];
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View[] inputFields = getInputFields();
		// Checked before every touch is dispatched; the touch still goes on to the views either
		// way.
		if (inputFields.length > 0) KeyboardUtil.hideKeyboardOnTouchOutside(this, ev, inputFields);
		return super.dispatchTouchEvent(ev);
	}
}
