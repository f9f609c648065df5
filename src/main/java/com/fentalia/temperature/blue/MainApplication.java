/*
 * Process-wide application object that exposes itself through a static accessor and holds one
 * DBHelper, a connection flag and the current BluetoothChatService. onCreate must run before
 * sharedApplication or getSqliteHelper return anything but null.
 */
package com.fentalia.temperature.blue;

import android.app.Application;
import android.os.Handler;

import com.fentalia.temperature.util.DBHelper;

public class MainApplication extends Application {

	protected static final String TAG = MainApplication.class.getSimpleName();

	private static MainApplication instance = null;

	private DBHelper dbHelper;

	protected BluetoothChatService mChatService = null;

	// 是否连接
	private boolean isConnected = false;

	public static MainApplication sharedApplication() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		dbHelper = new DBHelper(getApplicationContext());

		super.onCreate();
	}

	private void initData() {
		String time = "3-10:00";
		String low = "25";
		String aver = "34";
		String hight = "34.8";
		for (int i = 0; i < 11; i++) {
			dbHelper.insertdata(time, low, aver, hight);
		}
	}

	public DBHelper getSqliteHelper() {
		return dbHelper;
	}

	public boolean getConnected() {
		return isConnected;
	}

	/**
	 * @param isConnected
	 *            the isConnected to set
	 */
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	/**
	 * Each call builds a new BluetoothChatService and replaces the previous reference;
	 * getChatService returns null until the first call.
	 */
	public void setupChat(Handler mHandler) {
		mChatService = new BluetoothChatService(this, mHandler);
	}

	public BluetoothChatService getChatService() {
		return mChatService;
	}
}
