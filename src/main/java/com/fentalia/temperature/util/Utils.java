/*
 * Static helpers shared across the app: typed getters and setters over the default
 * SharedPreferences, fixed Bluetooth UUIDs, vibration and sound setup, hex parsing, average,
 * maximum and minimum over float lists, and a short timestamp string. Each save method writes one
 * key with commit, and its matching get method reads the same key with its own default, so the two
 * key strings must stay in step. No method keeps state; the static lastLanguage field is never
 * touched by them.
 */
package com.fentalia.temperature.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Utils {
	
	/**
	 * Values stored under LANGUAGE and returned by getLanguage.
	 */
	public static final int CHINESE = 1;
	public static final int ENGLISH = 2;
	public static final String LANGUAGE = "language";
	/**
	 * The stored key is this literal string, not the field name, so altering it would orphan
	 * values already saved.
	 */
	public static final String TIMERSHOW = "TMIERSHOW";

	/**
	 * Keys for the notice settings. Each save and get pair below uses one of them, with a default
	 * of 2 except TIZHONG_NOTICE and BUCHANG_NOTICE, which default to 0.
	 */
	public static final String MESSAGE_NOTICE = "MESSAGE_NOTICE";
	public static final String WEIXIN_NOTICE = "WEIXIN_NOTICE";
	public static final String QQ_NOTICE = "QQ_NOTICE";
	public static final String WEIJIE_NOTICE = "WEIJIE_NOTICE";
	public static final String JIBU_NOTICE = "JIBU_NOTICE";
	public static final String SHOUSUOLANYA_NOTICE = "SHOUSUOLANYA_NOTICE";
	public static final String DUANXIAN_NOTICE = "DUANXIAN_NOTICE";
	public static final String TONGBUSHIJIAN_NOTICE = "TONGBUSHIJIAN_NOTICE";
	public static final String TIZHONG_NOTICE = "TIZHONG_NOTICE";
	public static final String BUCHANG_NOTICE = "BUCHANG_NOTICE";
	
	/**
	 * Keys for the temperature-unit flag, the warning switch and the warning threshold. WARN holds
	 * a float while the other two hold ints, and reading a key with the wrong type throws
	 * ClassCastException.
	 */
	public static final String CELSIUS = "celsius";
	public static final String OPENWARN = "openwarn";
	public static final String WARN = "warn";

	// 设置service uuid
	public static final UUID VENDOR_SERVICE_UUID = UUID
			.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");

	/**
	 * Characteristic identifiers paired with the service UUID above. fromString parses each once
	 * when the class loads and throws IllegalArgumentException on a malformed string.
	 */
	public static final UUID VENDOR_TX_CHAR_UUID = UUID
			.fromString("49535343-1E4D-4BD9-BA61-23C647249616");

	public static final UUID VENDOR_RX_CHAR_UUID = UUID
			.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");

	/**
	 * The well-known Serial Port Profile UUID used when opening classic Bluetooth RFCOMM sockets.
	 */
	public static final UUID ANDROID_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Mutable static starting at CHINESE; nothing here updates it or ties it to the saved LANGUAGE
	 * value.
	 */
	public static int lastLanguage = CHINESE;

	/**
	 * Stores an int under the TIMERSHOW key; getTIMERSHOW returns 2 when nothing has been saved.
	 */
	public static void saveTIMERSHOW(Context context,
			int shown) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(TIMERSHOW, shown);
		// commit blocks until the write finishes and returns a success flag, which is ignored
		// here; apply would write in the background instead.
		editor.commit();
	}

	public static int getTIMERSHOW(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(TIMERSHOW, 2);
	}

	public static void saveMESSAGE_NOTICE(Context context,
			int notice) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(MESSAGE_NOTICE, notice);
		editor.commit();
	}

	public static int getMESSAGE_NOTICE(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(MESSAGE_NOTICE, 2);
	}

	public static void saveWEIXIN_NOTICE(Context context,
			int notice) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(WEIXIN_NOTICE, notice);
		editor.commit();
	}

	public static int getWEIXIN_NOTICE(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(WEIXIN_NOTICE, 2);
	}

	public static void saveQQ_NOTICE(Context context,
			int notice) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(QQ_NOTICE, notice);
		editor.commit();
	}

	public static int getQQ_NOTICE(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(QQ_NOTICE, 2);
	}

	public static void saveWEIJIE_NOTICE(Context context,
			int notice) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(WEIJIE_NOTICE, notice);
		editor.commit();
	}

	public static int getWEIJIE_NOTICE(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(WEIJIE_NOTICE, 2);
	}

	public static void saveJIBU_NOTICE(Context context,
			int notice) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(JIBU_NOTICE, notice);
		editor.commit();
	}

	public static int getJIBU_NOTICE(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(JIBU_NOTICE, 2);
	}

	public static void saveSHOUSUOLANYA_NOTICE(Context context,
			int notice) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(SHOUSUOLANYA_NOTICE, notice);
		editor.commit();
	}

	public static int getSHOUSUOLANYA_NOTICE(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(SHOUSUOLANYA_NOTICE, 2);
	}

	public static void saveDUANXIAN_NOTICE(Context context,
			int notice) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(DUANXIAN_NOTICE, notice);
		editor.commit();
	}

	public static int getDUANXIAN_NOTICE(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(DUANXIAN_NOTICE, 2);
	}

	public static void saveTONGBUSHIJIAN_NOTICE(Context context,
			int notice) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(TONGBUSHIJIAN_NOTICE, notice);
		editor.commit();
	}

	public static int getTONGBUSHIJIAN_NOTICE(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(TONGBUSHIJIAN_NOTICE, 2);
	}

	public static void saveTIZHONG_NOTICE(Context context,
			int notice) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(TIZHONG_NOTICE, notice);
		editor.commit();
	}

	public static int getTIZHONG_NOTICE(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(TIZHONG_NOTICE, 0);
	}

	public static void saveBUCHANG_NOTICE(Context context,
			int notice) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(BUCHANG_NOTICE, notice);
		editor.commit();
	}

	public static int getBUCHANG_NOTICE(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(BUCHANG_NOTICE, 0);
	}
	
	public static void saveLanguage(Context context, int language) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(LANGUAGE, language);
		editor.commit();
	}

	public static int getLanguage(Context context) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// -1 marks an unsaved setting. The locale fallback is returned but not stored, so a later
		// locale change still takes effect until saveLanguage runs.
		int language = sharedPreferences.getInt(LANGUAGE, -1);
		if (language == -1) {
			if (isZh(context)) {
				language = CHINESE;
			} else {
				language = ENGLISH;
			}
		}
		return language;
	}

	private static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Compares the locale's language code, so "zh" gives true and "en" false, whatever the
		// country part.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
	
	public static void saveWarning(Context context,
			int shown) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(OPENWARN, shown);
		editor.commit();
	}

	public static int getWarning(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The warning switch defaults to 1 when unset.
		return sharedPreferences.getInt(OPENWARN, 1);
	}
	
	public static void saveCelsius(Context context,
			int celsius) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(CELSIUS, celsius);
		editor.commit();
	}

	public static int getCelsius(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The unit flag defaults to 0 when unset.
		return sharedPreferences.getInt(CELSIUS, 0);
	}

	public static void saveWarnTemp(Context context,
			float warnTemp) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat(WARN, warnTemp);
		editor.commit();
	}

	public static float getWarnTemp(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The threshold defaults to 40.5 when none has been saved.
		return sharedPreferences.getFloat(WARN, 40.5f);
	}
	
	/** 让手机震动milliseconds豪秒 **/
	@SuppressWarnings("static-access")
	public static void Vibrate(Context context, long milliseconds) {
		// Vibrates once for the given number of milliseconds; the calling app needs the VIBRATE
		// permission.
		Vibrator vib = (Vibrator) context
				.getSystemService(context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * 
	 * 让手机震动
	 * 
	 * @param pattern
	 *            自定义震动模式
	 * 
	 * @param isRepeat
	 *            :是否反复
	 */
	public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) context
				.getSystemService(context.VIBRATOR_SERVICE);
		// A repeat index of 1 loops the pattern from its second entry until the vibration is
		// cancelled, while -1 plays it once. Pattern entries alternate off and on durations,
		// starting with a delay.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	public static MediaPlayer createLocalMp3(Context context, int retID) {
		MediaPlayer mp;
		// MediaPlayer.create returns an already prepared player, and stop moves it to the stopped
		// state, so callers must call prepare again before start.
		mp = MediaPlayer.create(context, retID);
		mp.stop();
		return mp;
	}

	/**
	 * 十六进制字符串转十进制数值
	 * 
	 * @param hex
	 *            十六进制字符串
	 * @return 十进制数值

	 */
	public static int getIntByHexString(String hex) {
		// Strips a leading 0x or 0X, then parses base 16: "0x1F" gives 31. Text that is not hex,
		// or a value above 0x7FFFFFFF such as "FFFFFFFF", throws NumberFormatException.
		hex = hex.replaceAll("^0[x|X]", ""); // 0x,0X表示十六进制数
		return Integer.parseInt(hex, 16);
	}

	public static float getAveraWithArray(ArrayList<Float> numArray) {
		float aver = 0;
		float sum = 0;
		int len = numArray.size();
		// An empty list returns 0 instead of dividing by zero; [36.5, 37.0, 37.5] sums to 111.0
		// and gives 37.0.
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				sum = sum + numArray.get(i);
			}
			aver = sum / len;
		}
		return aver;
	}

	public static float getMaxWithArray(ArrayList<Float> numArray) {
		float aver = 0;
		float temp = 0;
		int len = numArray.size();
		if (len > 0) {
			// Seeding from the first element keeps all-negative lists correct. [36.5, 38.2, 37.0]
			// gives 38.2, and an empty list gives 0.
			temp = numArray.get(0);
			for (int i = 0; i < len; i++) {
				if (numArray.get(i) > temp) {
					temp = numArray.get(i);
				}
			}
			aver = temp;
		}
		return aver;
	}

	public static float getMinWithArray(ArrayList<Float> numArray) {
		float aver = 0;
		float temp = 0;
		int len = numArray.size();
		if (len > 0) {
			// The same scan with the comparison reversed, so [36.5, 38.2, 37.0] gives 36.5; an
			// empty list also returns 0.
			temp = numArray.get(0);
			for (int i = 0; i < len; i++) {
				if (numArray.get(i) < temp) {
					temp = numArray.get(i);
				}
			}
			aver = temp;
		}
		return aver;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getStringDate() {
		Date currenttime = new Date();
		// Two-digit day of month, a space, then 24-hour hours and minutes in the default time
		// zone: the 5th at 14:07 gives "05 14:07". The month and year are left out.
		SimpleDateFormat formatter = new SimpleDateFormat("dd HH:mm");
		return formatter.format(currenttime);
	}
}
