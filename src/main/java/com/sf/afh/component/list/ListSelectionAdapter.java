/*
 * Base list adapter that tracks one selected row and builds rows through two abstract hooks,
 * createView and bindView. setSelection stores a valid position, passes it to the bound ListView
 * only when it differs from the last one passed, then redraws rows. bindListView must run before
 * setSelection, or the list is never told.
 */
package com.sf.afh.component.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.jetbrains.annotations.Nullable;

public abstract class ListSelectionAdapter<TView extends View> extends
		BaseAdapter {
	private ListView listView;

	/**
	 * MIN_VALUE means nothing is selected; getSelectedPosition returns it after an out-of-range
	 * call.
	 */
	private int selectedPosition = Integer.MIN_VALUE;
	/**
	 * 需要记录调用过 {@link android.widget.ListView#setSelection(int)} 的位置，<br>
	 * 以便用户点击 item 后，adapter 不用再次主动调用一次。
	 */
	private int appliedSelection = Integer.MIN_VALUE;

	public void setSelection(int location) {
		// With getCount() of 5, both 5 and -1 fail here and clear the selection without redrawing
		// rows.
		if (!isValidPosition(location)) {
			this.selectedPosition = Integer.MIN_VALUE;
			return;
		}
		this.selectedPosition = location;
		if (listView != null && appliedSelection != location) {
			appliedSelection = location;
			listView.setSelection(location);
		}

		this.notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public boolean isValidPosition(int position) {
		return position >= 0 && position < getCount();
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the positions themselves, so ids shift when items are inserted or removed.
		return position;
	}

	@Nullable
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// onViewCreated runs once per new view, with the position it was first built for; bindView
		// runs on every call, for new and recycled views alike.
		if (convertView == null) {
			convertView = createView(parent);
			onViewCreated(position, (TView) convertView);
		}

		bindView((TView) convertView, position);

		return convertView;
	}

	protected void onViewCreated(int position, TView view) {

	}

	/**
	 * 自动调setAdapter，所以需要提前调，最好放在initView处。
	 */
	public void bindListView(ListView listView) {
		this.listView = listView;
		listView.setAdapter(this);
	}

	protected abstract TView createView(ViewGroup parent);

	protected abstract void bindView(TView convertView, int position);
}
