/*
 * Builds a plain dialog from the confirm_dialog layout without the window's own title, and lets
 * the caller set its title, its text and the confirm button's label and action; the button does
 * not dismiss the dialog by itself.
 */
package com.sf.afh.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sf.afh.R;

/**
 * A dialog with a title, a text and a confirm button; back or a touch outside cancels it.
 */
public class ConfirmDialog extends Dialog {

	private final TextView titleText;
	private final TextView contentText;
	private final Button confirmButton;

	public ConfirmDialog(Context context) {
		super(context);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_dialog);
		titleText = (TextView) findViewById(R.id.confirm_dialog_title);
		contentText = (TextView) findViewById(R.id.confirm_dialog_content);
		confirmButton = (Button) findViewById(R.id.confirm_dialog_button);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	public void setContentText(String text) {
		contentText.setText(text);
	}

	public void setConfirmButton(String text, View.OnClickListener listener) {
		confirmButton.setText(text);
		confirmButton.setOnClickListener(listener);
	}
}
