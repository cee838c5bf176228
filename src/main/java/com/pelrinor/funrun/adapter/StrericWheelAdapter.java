/*
 * Backs a wheel with a fixed string array: the count is the array's length, and an index outside 0
 * to length - 1 throws.
 */
package com.pelrinor.funrun.adapter;

/**
 * The texts a WheelView shows, one item per string.
 */
public class StrericWheelAdapter {

	private String[] items;

	public StrericWheelAdapter(String[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return items[index];
	}
}
