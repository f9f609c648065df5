/*
 * Byte codes and status flag values, plus the same to16 scaling as IphoneMCU. FLAG_1_RIGHT equals
 * HEAD at 0xAA, and FLAG_1_WRONG, 0x55, is its bitwise complement within one byte.
 */
package com.fentalia.temperature.util;

public class MCUIphone {

	public static final int HEAD = 0xAA;

	public static final int OPEN_MACHINE = 0x01;

	public static final int WARN_TEMPERATURE = 0x03;

	public static final int COMMAND_MCU_TEMP = 0x05;

	public static final int CLOSE_MACHINE = 0x02;

	public static final int DEFAULT = 0x00;

	// 标志位 1 成功
	public static final int FLAG_1_RIGHT = 0xAA;

	// 标志位 1 失败
	public static final int FLAG_1_WRONG = 0x55;

	// 通断 打开
	public static final int FLAG_2_OPEN = 0x01;

	// 通断 关闭
	public static final int FLAG_2_CLOSE = 0x02;

	// mcu状态
	public static final int MCU_STATE = 0x04;

	public String to16(float value) {
		int s1 = (int) (value * 100);
		return Integer.toHexString(s1);
	}
}
