/*
 * Turns MainActivity's shared static device list into selectable rows: createView makes a row and
 * bindView fills it. Two markers are kept, the base class's selection position for the selected
 * state and selectedIndex for highlighting.
 */
package com.sf.afh.main;

import android.view.ViewGroup;

import com.sf.afh.component.WaterHeaterItemView;
import com.sf.afh.component.list.ListSelectionAdapter;

class DeviceListAdapter extends ListSelectionAdapter<WaterHeaterItemView> {
	/**
	 * Integer.MIN_VALUE means no row is highlighted, because it never equals a valid index.
	 */
	int selectedIndex = Integer.MIN_VALUE;
	final MainActivity activity;

	DeviceListAdapter(final MainActivity activity) {
		this.activity = activity;
	}

	protected WaterHeaterItemView createView(ViewGroup parent) {
		return new WaterHeaterItemView(activity);
	}

	@Override
	public int getCount() {
		return MainActivity.deviceList.size();
	}

	@Override
	public Object getItem(final int i) {
		return getProductName(i);
	}

	public String getProductName(final int i) {
		return MainActivity.deviceList.get(i).getProductName();
	}

	protected void bindView(final WaterHeaterItemView view, final int i) {
		view.setName(MainActivity.deviceList.get(i).getProductName());
		view.setItemSelected(getSelectedPosition() == i);
		view.setHighlighted(selectedIndex == i);
		view.setOnRemoveListener(new ItemRemoveListener() {
			@Override
			public void onRemove() {
				// Removes the item at the position captured when this row was bound. It then
				// clears both markers and refreshes, so the rows rebind with current indices.
				MainActivity.deviceList.remove(i);
				selectedIndex = Integer.MIN_VALUE;
				setSelection(Integer.MIN_VALUE);
				notifyDataSetChanged();
			}
		});
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
}
