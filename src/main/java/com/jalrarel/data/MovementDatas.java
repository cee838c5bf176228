/*
 * Carries one table row as four strings. binTime and times are timestamps, and the fragments read
 * one or the other depending on the device mode; only binTime can change after construction.
 */
package com.jalrarel.data;

/**
 * One row of table MovementDatas. date holds the step count as text.
 */
public class MovementDatas {
	private String type;
	private String binTime;
	private String times;
	private String date;

	public MovementDatas(String type, String binTime, String times, String date) {
		this.type = type;
		this.binTime = binTime;
		this.times = times;
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public String getBinTime() {
		return binTime;
	}

	public void setBinTime(String binTime) {
		this.binTime = binTime;
	}

	public String getTimes() {
		return times;
	}
}
