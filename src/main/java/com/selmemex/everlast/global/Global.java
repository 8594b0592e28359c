package com.selmemex.everlast.global;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Global {
	// name prefix of the WB013 band (the scan keeps these) and name of the older band
	public static final String DEVICE_NAME_WB013 = "WB013";
	public static final String DEVICE_NAME_WRISTBAND = "Wristband";

	public static final DecimalFormat df_double_1 = new DecimalFormat("0.0");
	public static final DecimalFormat df_double_2 = new DecimalFormat("0.00");
	public static final DecimalFormat df_int_1 = new DecimalFormat("0");
	public static final DecimalFormat df_int_2 = new DecimalFormat("00");
	// for logs
	public static final SimpleDateFormat sdf_1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	// wheels of the profile screen: 12 hour texts are "hh:00AM" / "hh:00PM", 24 hour texts "HH:00"
	public static final String[] ARRAY_AM_PM = {"AM", "PM"};
	public static final String[] ARRAY_HOUR_12 = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
	// begin hour
	public static final String[] ARRAY_HOUR_23 = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
			"12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
	// end hour
	public static final String[] ARRAY_HOUR_24 = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12",
			"13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
	public static final String[] ARRAY_MINUTE_ONE = {"00"};
	public static final String[] ARRAY_LANGUAGE = {"English", "Deutsch", "Français", "Español", "Italiano"};
}
