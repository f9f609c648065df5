/*
 * Lists BluetoothDevice entries in two-line rows, device name above address, both in black, taking
 * each item from mList at the row's position.
 */
package com.fentalia.temperature.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DeviceAdapter extends ArrayListAdapter<BluetoothDevice> {


	public DeviceAdapter(Activity context) {
		super(context);
	}

	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder vh = null;
		// A fresh row is inflated only when no recycled view is passed in. Its two TextViews are
		// looked up once and cached in the view's tag, so recycled rows skip findViewById.
		if (view == null) {
			view = mContext.getLayoutInflater().inflate(
					android.R.layout.simple_list_item_2, null);
			vh = new ViewHolder();
			vh.device_name = (TextView) view.findViewById(android.R.id.text1);
			vh.device_name.setTextColor(Color.BLACK);
			vh.device_address = (TextView) view.findViewById(android.R.id.text2);
			vh.device_address.setTextColor(Color.BLACK);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		BluetoothDevice dev = mList.get(position);
		// getName can return null for a device whose name is unknown, which leaves the first line
		// empty.
		vh.device_name.setText(dev.getName());
		vh.device_address.setText(dev.getAddress());
		return view;
	}

	class ViewHolder {
		TextView device_name;
		TextView device_address;
	}

}
