package com.receivea.com;

import android.content.Context;

/**
 * Stand-in for the notification-filter library that MainActivity starts. No registry serves it and
 * no caller shows its work, so starting it does nothing here.
 */
public class Filter {

	public static void startFilter(Context context) {
	}
}
