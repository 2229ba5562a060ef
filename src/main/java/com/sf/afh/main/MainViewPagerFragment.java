/*
 * Hosts the two-page status pager and keeps the state that the adapter, the status receiver and
 * the page indicator share through package-private fields. onCreateView inflates rootView.
 * onActivityCreated then builds the pager from it and only afterwards registers the status
 * receiver, so broadcasts never find the views unset. The receiver stays registered until
 * onDestroy.
 */
package com.sf.afh.main;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sf.afh.R;

public class MainViewPagerFragment extends Fragment {

    private ViewPager viewPager;
    /**
     * Index of the page on screen, which PageIndicatorListener uses to reset the old dot. It
     * starts at 0 to match the first page.
     */
    int currentPage = 0;
    View rootView;
    TextView errorStatusText;
    TextView pressureText;
    TextView voltageText;
    TextView timeoutText;
    TextView freezeText;
    TextView hydraulicText;
    TextView windText;
    /**
     * The status label that currently owns the error message, or null when none does.
     */
    TextView activeStatusText;
    TextView usedGasText;
    TextView usedWaterText;
    /**
     * Usage counters from the latest broadcast, kept for the detail screen; they stay 0 until a
     * broadcast arrives.
     */
    int gasUseTotal = 0;
    int waterUseTotal = 0;
    int cWaterUse = 0;
    int cGasUse = 0;
    private DeviceStatusReceiver statusReceiver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewPager();
        statusReceiver = new DeviceStatusReceiver(this);
        getActivity().registerReceiver(statusReceiver, new IntentFilter("action.change.device.status"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_view_pager, null);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(statusReceiver);
    }

    private void initViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setAdapter(new MainPagerAdapter(this, getActivity()));
        viewPager.setOnPageChangeListener(new PageIndicatorListener(this));
    }
}
