/*
 * Command byte values plus to16, which scales a float by 100, truncates toward zero and returns
 * lowercase unpadded hex: 36.5 gives 3650, which is "e42".
 */
package com.fentalia.temperature.util;

public class IphoneMCU {

	public static final int HEAD = 0xAA;

	public static final int WARN_COMMAND = 0xAA;

	public static final int OPEN_MACHINE = 0x01;

	public static final int CLOSE_MACHINE = 0x02;

	public static final int WARN_TEMPERATURE = 0x03;

	public static final int DEFAULT = 0x00;

	public String to16(float value) {
		int s1 = (int) (value * 100);
		return Integer.toHexString(s1);
	}

}
