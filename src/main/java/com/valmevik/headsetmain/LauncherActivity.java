/*
 * Runs the start screen: it prepares the database, records the screen size, starts the shared
 * Bluetooth chat service once, and then sends the user to MainActivity in normal or headset mode
 * or lets them pick a paired device to connect to. Background images and dialog texts follow the
 * language that Utils.getLanguage reports. Each resume with no connected device offers the device
 * list again. Confirming the quit dialog closes the service's socket and ends the whole process.
 */
package com.valmevik.headsetmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fentalia.temperature.adapter.DeviceAdapter;
import com.fentalia.temperature.blue.MainApplication;
import com.fentalia.temperature.util.Utils;

import java.util.Set;

public class LauncherActivity extends Activity implements View.OnClickListener{

	private CheckBox mSearchDevice;
	private BluetoothAdapter mBluetoothAdapter = null;
	ProgressBar mProgressbar;
	Handler mHandler;
	int mLanguage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_activity);
        U.myDbHelper = new DataBaseHelper(getApplicationContext());
        try {
        	String DB_FILEPATH = U.DB_PATH + U.DB_NAME;
            // When isDBExist reports no database, the file at the path is deleted again for as
            // long as checkDataBase still returns true for it, and only then is a new one created;
            // any exception is ignored so the screen still loads.
            if (!U.myDbHelper.isDBExist()) {
            	U.myDbHelper.myDeleteDataBase(DB_FILEPATH);
            	
            	while(U.myDbHelper.checkDataBase(DB_FILEPATH)){
                	U.myDbHelper.myDeleteDataBase(DB_FILEPATH);
                }
                 
                U.myDbHelper.createDataBase();
            }
        } catch (Exception e) {
        }
        mProgressbar = (ProgressBar)this.findViewById(R.id.search_device_progressbar);
		mSearchDevice = (CheckBox)this.findViewById(R.id.search_device_btn);
        DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		U.WIDTH = metric.widthPixels;
		U.HEIGHT = metric.heightPixels;
		U.scale = metric.density;
		// The handler is made before setupChat, which takes it, and it also runs the delayed
		// search step in onClick.
		mHandler = new Handler();
		// 获取蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 如果蓝牙适配器不可用的话, 结束程序
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "abc dede", Toast.LENGTH_LONG).show();
			finish();
		} else if (MainApplication.sharedApplication().getChatService() == null) {
			// setupChat must run before getChatService().start(). A screen made again, as on
			// rotation, keeps the running service and its link.
			MainApplication.sharedApplication().setupChat(mHandler);
			MainApplication.sharedApplication().getChatService().start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setBackgroundByLanguage();
		// Reads the chat service set up in onCreate; a null getBluetoothDevice is taken as no
		// connected device, and the list dialog is shown.
		if(MainApplication.sharedApplication().getChatService().getBluetoothDevice()==null){
			showDevicelistDialog();
		}
	}
	
	private void setBackgroundByLanguage(){
		int language = Utils.getLanguage(getApplication());
		// mLanguage starts at 0, so backgrounds change only when the value differs. CHINESE selects
		// the cn images, and any other value selects the es images.
		if(mLanguage != language){
			mLanguage = language;
			if (mLanguage == Utils.CHINESE) {
				findViewById(R.id.smart_watch).setBackgroundResource(R.drawable.ic_cn_smartwatch_selector);
				findViewById(R.id.pedometer_headset).setBackgroundResource(R.drawable.ic_cn_pedometer_headset_selector);
				findViewById(R.id.search_device).setBackgroundResource(R.drawable.ic_cn_search_device);
			} else {
				findViewById(R.id.smart_watch).setBackgroundResource(R.drawable.ic_es_smartwatch_selector);
				findViewById(R.id.pedometer_headset).setBackgroundResource(R.drawable.ic_es_pedometer_headset_selector);
				findViewById(R.id.search_device).setBackgroundResource(R.drawable.ic_es_search_device);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		U.headSetMode = false;//正常的是false,耳麦的是true
		switch (v.getId()) {
		case R.id.pedometer_headset:
			// No break: the headset button sets headset mode and falls through to the watch case,
			// so both buttons open MainActivity and differ only in U.headSetMode.
			U.headSetMode = true;
		case R.id.smart_watch:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.search_device_btn:
			// The checkbox is checked and disabled with the progress bar shown for 2000 ms, then
			// restored before the device list opens, so it cannot be pressed twice in that time.
			mProgressbar.setVisibility(View.VISIBLE);
			mSearchDevice.setEnabled(false);
			mSearchDevice.setChecked(true);
			mHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					findViewById(R.id.search_device_progressbar).setVisibility(View.VISIBLE);
					mProgressbar.setVisibility(View.GONE);
					mSearchDevice.setChecked(false);
					mSearchDevice.setEnabled(true);
					showDevicelistDialog();
				}
				
			}, 2000);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		Utils.getLanguage(getApplication());
		// U.isEnglish picks the e-prefixed resources; the others are the texts the device dialog
		// uses for Chinese.
		String prompt = getResources().getString(U.isEnglish ? R.string.eprompt : R.string.prompt);
		String quit_desc = getResources().getString(U.isEnglish ? R.string.equit_desc : R.string.quit_desc); 
		String cancel = getResources().getString(U.isEnglish ? R.string.ecancel : R.string.cancel);
		String confirom = getResources().getString(U.isEnglish ? R.string.econfirom : R.string.confirom);
		// super.onBackPressed is never called, so Back does not close the screen by itself; only
		// the positive button closes the socket and kills the process, and cancel just dismisses
		// the dialog.
		new AlertDialog.Builder(this)
				.setTitle(prompt)
				.setMessage(quit_desc)
				.setNegativeButton(cancel,null)
				.setPositiveButton(confirom, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							MainApplication.sharedApplication().getChatService().CloseSocket();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).show();
	}
	
	protected void showDevicelistDialog() {
		String cancel;
		String prompt;
		String not_devices;
		String Bluetooth_not_enable;
		String ok;
		int lang = Utils.getLanguage(getApplication());
		// CHINESE gives the Chinese texts, and any other value the English ones.
		if (lang == Utils.CHINESE) {
			cancel = getResources().getString(R.string.cancel);
			prompt = getResources().getString(R.string.prompt);
			not_devices = getResources().getString(R.string.not_devices);
			Bluetooth_not_enable = "蓝牙未打开";
			ok = "打开";
		} else {
			cancel = getResources().getString(R.string.ecancel);
			prompt = getResources().getString(R.string.eprompt);
			not_devices = getResources().getString(R.string.enot_devices);
			Bluetooth_not_enable = "Bluetooth is not enabled, please open the Bluetooth";
			ok = "open";
		}
		// The bonded set is read before the enabled check but is used only when Bluetooth is on.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (mBluetoothAdapter.isEnabled()) {
			// If there are paired devices, list them; a pick connects
			if (pairedDevices.size() > 0) {
				BluetoothDevice[] devices = pairedDevices
						.toArray(new BluetoothDevice[pairedDevices.size()]);
				final DeviceAdapter mDeviceAdapter = new DeviceAdapter(this);
				mDeviceAdapter.setList(devices);
				new AlertDialog.Builder(this).setTitle(prompt).setAdapter(mDeviceAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog's index matches the adapter item, so the chosen paired device
						// is connected with Utils.ANDROID_UUID through the shared chat service.
						MainApplication.sharedApplication().getChatService().connect((BluetoothDevice) mDeviceAdapter.getItem(which), Utils.ANDROID_UUID);
					}
				}).setNegativeButton(cancel, null).show();
			} else {
				Toast.makeText(getApplication(), not_devices, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplication(), Bluetooth_not_enable, Toast.LENGTH_LONG).show();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(Bluetooth_not_enable);
			// The button only opens the system Bluetooth settings; when the user comes back,
			// onResume shows the device list again while no device is connected.
			alertDialog.setPositiveButton(ok,
					  new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
						   LauncherActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
					   }
					  });
			alertDialog.setNegativeButton(cancel,null);
			alertDialog.show();
		}
	}
	
}
