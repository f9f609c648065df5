/*
 * Adapter for Temperature items built on ArrayListAdapter. getView returns the view it is given,
 * and ViewHolder names a checkbox, a time label, three value labels and a divider view.
 */
package com.fentalia.temperature.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentalia.temperature.model.Temperature;

public class TemperatureAdapter extends ArrayListAdapter<Temperature> {

	public TemperatureAdapter(Activity context) {
		super(context);
	}

	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		return view;
	}

	class ViewHolder {
		CheckBox cbkCheck;

		TextView txtTime;

		TextView txtLow;

		TextView txtAver;

		TextView txtHight;

		View bottom_line;

	}

}
