package com.selmemex.everlast.helper;

import kankan.wheel.widget.WheelView;

public class WheelHelper {

	// turns the wheel to the item equal to the value, else to the item the value ends with (e.g. "00PM" -> "PM")
	public static void setWheelCurrentItem(String value, String[] array, WheelView wheel) {
		int index = -1;
		for (int i = 0; i < array.length; i++) {
			if (value.equals(array[i])) {
				wheel.setCurrentItem(i);
				return;
			} else if (index == -1 && value.endsWith(array[i])) {
				index = i;
			}
		}
		if (index != -1) {
			wheel.setCurrentItem(index);
		}
	}
}
