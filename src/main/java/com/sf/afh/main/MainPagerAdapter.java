/*
 * Builds the two fixed pages of the main pager once, in the constructor, and serves them to the
 * ViewPager by position. While inflating, it hands the status and usage views to the fragment,
 * where DeviceStatusReceiver writes into them. It also wires the feedback button and the detail
 * button, which forwards the fragment's stored usage counters to BathManagerActivity. Because the
 * pages are kept in a list, instantiateItem and destroyItem only add and remove the same view
 * objects.
 */
package com.sf.afh.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.afh.R;

import java.util.ArrayList;
import java.util.List;

class MainPagerAdapter extends PagerAdapter {

	private List<LinearLayout> pages = new ArrayList<LinearLayout>();
	final MainViewPagerFragment fragment;

	public MainPagerAdapter(MainViewPagerFragment fragment, Context context) {
		this.fragment = fragment;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Pages are inflated with a null parent, so they stay detached until instantiateItem adds
		// them to the pager.
		LinearLayout firstView = (LinearLayout) inflater.inflate(
				R.layout.main_view_pager_first, null);
		LinearLayout secondView = (LinearLayout) inflater.inflate(
				R.layout.main_view_pager_second, null);
		Button feedbackButton = (Button) firstView
				.findViewById(R.id.main_feedback_button);
		fragment.errorStatusText = (TextView) firstView
				.findViewById(R.id.error_status_detail_text);
		fragment.pressureText = (TextView) firstView
				.findViewById(R.id.pressure_text_view);
		fragment.voltageText = (TextView) firstView
				.findViewById(R.id.voltage_text_view);
		fragment.timeoutText = (TextView) firstView
				.findViewById(R.id.time_out_text_view);
		fragment.freezeText = (TextView) firstView
				.findViewById(R.id.prevent_freeze_text_view);
		fragment.hydraulicText = (TextView) firstView
				.findViewById(R.id.hydraulic_text_view);
		fragment.windText = (TextView) firstView
				.findViewById(R.id.wind_text_view);
		Button detailQueryButton = (Button) secondView
				.findViewById(R.id.main_detail_query_button);
		fragment.usedGasText = (TextView) secondView
				.findViewById(R.id.current_used_gas);
		fragment.usedWaterText = (TextView) secondView
				.findViewById(R.id.current_used_water);
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(FeedbackActivity.class);
			}
		});
		detailQueryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counters are read at tap time, so the detail screen shows those from the
				// latest broadcast, or 0 if none has arrived. The key names must match those read
				// in BathManagerActivity.
				Intent intent = new Intent(fragment.getActivity(),
						BathManagerActivity.class);
				intent.putExtra("iWaterUseTotal", fragment.waterUseTotal);
				intent.putExtra("iGasUseTotal", fragment.gasUseTotal);
				intent.putExtra("cWaterUse", fragment.cWaterUse);
				intent.putExtra("cGasUse", fragment.cGasUse);
				fragment.getActivity().startActivity(intent);
			}
		});
		pages.add(firstView);
		pages.add(secondView);
	}

	/**
	 * Uses the fragment's host activity as both the context and the launcher.
	 */
	final void openActivity(Class<?> clazz) {
		Intent intent = new Intent(fragment.getActivity(), clazz);
		fragment.getActivity().startActivity(intent);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so comparing identity is enough.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pages.get(position));
		return pages.get(position);
	}
}
