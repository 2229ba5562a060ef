/*
 * Adapter for the device list. setDevices takes the list from DeviceListActivity and moves offline
 * devices to the end. A row view is then built for each device.
 */
package com.sf.afh.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.collect.Lists;
import com.sf.afh.component.DeviceListItemView;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * @description 该类主要用于设备列表的绑定
 */
class DeviceListAdapter extends BaseAdapter
{

	/**
	 * Starts empty so getCount returns 0 before the first setDevices.
	 */
	private List<XPGWifiDevice> devices = Lists.newArrayList();
	final DeviceListActivity activity;

	DeviceListAdapter( DeviceListActivity parent )
	{
		activity = parent;
	}

	@Override
	public Object getItem( int position )
	{
		return getDevice( position );
	}

	public void setDevices( List<XPGWifiDevice> devices )
	{
		if( devices != null )
		{
			// The given list is kept by reference and reordered in place, so the caller's list
			// sees the same order.
			this.devices = devices;
			moveOfflineToEnd();
		}
		else
		{
			this.devices = Lists.newArrayList();
		}
		notifyDataSetChanged();
	}

	/**
	 * Scans from the last index down, pulling each offline device into temp at the front, which
	 * keeps their relative order. For [A on, B off, C on, D off], temp becomes [B, D] and the list
	 * ends as [A, C, B, D].
	 */
	private void moveOfflineToEnd()
	{
		List<XPGWifiDevice> temp = Lists.newArrayList();
		XPGWifiDevice device;
		int size = this.devices.size();
		while( size > 0 )
		{
			device = this.devices.get( size - 1 );
			if( !device.isOnline() )
			{
				this.devices.remove( device );
				temp.add( 0, device );
			}
			size--;
		}
		this.devices.addAll( temp );
	}

	@Override
	public int getCount()
	{
		return this.devices.size();
	}

	public XPGWifiDevice getDevice( int position )
	{
		return this.devices.get( position );
	}

	@Override
	public long getItemId( int position )
	{
		// Positions serve as ids, so ids change whenever the list is reordered.
		return position;
	}

	@Nullable
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// A new item view is created for every call; convertView is not reused.
		DeviceListItemView view = new DeviceListItemView( activity );
		view.setDevice( getDevice( position ) );
		return view;
	}

}
