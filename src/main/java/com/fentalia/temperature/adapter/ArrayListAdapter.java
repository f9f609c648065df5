/*
 * Keeps the items in a list that setList replaces whole, and answers count, item and id by
 * position.
 */
package com.fentalia.temperature.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the list adapters: holds the activity and the items, read by position. Rows are drawn
 * by the subclass's getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Activity mContext;

	protected List<T> mList = new ArrayList<T>();

	public ArrayListAdapter(Activity context) {
		mContext = context;
	}

	public void setList(T[] list) {
		// The array is copied into a new list, so later changes to the array do not reach the
		// rows; notifyDataSetChanged makes the view redraw them.
		mList = new ArrayList<T>(Arrays.asList(list));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with an item across setList.
		return position;
	}

}
