/*
 * Inflates the water_heater_item layout into itself and exposes setters for the row's name,
 * selection background, name color and remove action. Selection and highlight are set separately,
 * so a row can be both at once.
 */
package com.sf.afh.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.afh.R;
import com.sf.afh.main.ItemRemoveListener;

/**
 * A row of the sliding menu's water heater list: the name and a remove button. The selected row
 * gets a green background, the highlighted one an orange name.
 */
public class WaterHeaterItemView extends LinearLayout {

	private final TextView nameText;
	private final View removeButton;

	public WaterHeaterItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		// attachToRoot is true, so the layout's views become children of this row and the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.water_heater_item, this, true);
		nameText = (TextView) findViewById(R.id.water_heater_name);
		removeButton = findViewById(R.id.water_heater_remove_button);
	}

	public void setName(String name) {
		nameText.setText(name);
	}

	public void setItemSelected(boolean selected) {
		setBackgroundResource(selected ? R.color.light_green : R.drawable.transparent);
	}

	public void setHighlighted(boolean highlighted) {
		nameText.setTextColor(getResources().getColor(highlighted ? R.color.orange : R.color.black));
	}

	/**
	 * Replaces any earlier listener; the row only reports the click, and the removal itself is
	 * left to the listener.
	 */
	public void setOnRemoveListener(final ItemRemoveListener listener) {
		removeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRemove();
			}
		});
	}
}
