/*
 * Serializable row of the temperature table: the integer _id, four string columns as stored, and
 * an isChecked flag that is never stored.
 */
package com.fentalia.temperature.model;

import java.io.Serializable;

public class Temperature implements Serializable {

	private static final long serialVersionUID = 1L;

	public int _id;

	public String time;

	public String low;

	public String aver;

	public String hight;

	public boolean isChecked = false;

}
