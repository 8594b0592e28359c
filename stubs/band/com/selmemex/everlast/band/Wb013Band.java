// Stand-in for the WB013 wristband (a plain test double, not the real device): it holds hour records of its own
// and answers each command of the byte layout in ParserHelper (its comments), every reply computed from
// those records, its settings and its clock (the last 0x01 clock it received, else the current time).
package com.selmemex.everlast.band;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Wb013Band {
	private final String name, address;
	private final Map<Long, int[]> hours = new HashMap<>(); // hour start (ms) -> steps, burn in 0.1 kcal, sleepMove
	private boolean powerOff;
	private byte[] settings;
	private Calendar clock;

	public Wb013Band(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	// one hour's record the band holds
	public synchronized void putHour(Calendar hour, int step, double burn, int sleepMove) {
		hours.put(hourStart(hour).getTimeInMillis(), new int[] {step, (int) Math.round(burn * 10), sleepMove});
	}

	// the power-off mark its answers to 0x01 carry
	public synchronized void setPowerOff(boolean lost) {
		powerOff = lost;
	}

	public synchronized byte[] getLastSettings() {
		return settings;
	}

	// line 1 = BLE, 0 = audio jack; the 20-byte reply, or null when none
	public synchronized byte[] answer(byte[] command, int line) {
		byte[] reply = new byte[20];
		reply[0] = command[0];
		switch (command[0]) {
		case 0x01:
			clock = Calendar.getInstance();
			clock.set(2000 + command[1], command[2] - 1, command[3], command[4], command[5], command[6]);
			if (line == 1) {
				putRecord(reply, hourStart(clock));
				reply[19] = (byte) (powerOff ? 1 : 0);
			} else {
				Calendar today = dayStart(clock);
				putDay(reply, 1, today);
				today.add(Calendar.DATE, -1);
				putDay(reply, 9, today);
				reply[18] = (byte) (powerOff ? 1 : 0);
			}
			return reply;
		case 0x02:
			settings = command.clone();
			return line == 1 ? null : reply;
		case 0x03:
			int[] day = sumDay(dayStart(now()));
			int height = settings != null ? settings[4] & 0xFF : 0;
			int stepCm = height == 0 ? 65 : height < 145 ? 45 : height < 165 ? 55 : height < 180 ? 65 : height < 195 ? 75 : 85;
			int unit = settings != null ? settings[1] : 0;
			double distance = day[0] * stepCm / 100000.0 / (unit == 1 ? 1.609344 : 1);
			put(reply, 1, 3, day[0]);
			put(reply, 4, 2, day[1]);
			put(reply, 6, 2, (int) Math.round(distance * 100));
			reply[8] = (byte) unit;
			return reply;
		case 0x04:
			Calendar hour = hourStart(now());
			hour.add(Calendar.HOUR_OF_DAY, -(command[1] & 0xFF));
			putRecord(reply, hour);
			return reply;
		}
		return null;
	}

	private Calendar now() {
		return clock != null ? clock : Calendar.getInstance();
	}

	// the hour's record (zeros when it has none) with its date: [1..4] date, [5..7] steps, [8..9] burn, [10] sleepMove
	private void putRecord(byte[] reply, Calendar hour) {
		int[] record = hours.getOrDefault(hour.getTimeInMillis(), new int[3]);
		reply[1] = (byte) (hour.get(Calendar.YEAR) - 2000);
		reply[2] = (byte) (hour.get(Calendar.MONTH) + 1);
		reply[3] = (byte) hour.get(Calendar.DAY_OF_MONTH);
		reply[4] = (byte) hour.get(Calendar.HOUR_OF_DAY);
		put(reply, 5, 3, record[0]);
		put(reply, 8, 2, record[1]);
		reply[10] = (byte) record[2];
	}

	// one day of the day data from byte "from": steps, burn, active hours, deep and light sleep hours
	private void putDay(byte[] reply, int from, Calendar day) {
		int[] sum = sumDay(day);
		put(reply, from, 3, sum[0]);
		put(reply, from + 3, 2, sum[1]);
		for (int i = 2; i < 5; i++) {
			reply[from + 3 + i] = (byte) sum[i];
		}
	}

	// steps, burn, hours with steps, deep sleep hours (sleepMove 1..20), light sleep hours (21..80) of the day
	private int[] sumDay(Calendar day) {
		Calendar next = (Calendar) day.clone();
		next.add(Calendar.DATE, 1);
		int[] sum = new int[5];
		for (Map.Entry<Long, int[]> entry : hours.entrySet()) {
			int[] r = entry.getValue();
			if (entry.getKey() >= day.getTimeInMillis() && entry.getKey() < next.getTimeInMillis()) {
				sum[0] += r[0];
				sum[1] += r[1];
				sum[2] += r[0] > 0 ? 1 : 0;
				sum[3] += r[2] >= 1 && r[2] <= 20 ? 1 : 0;
				sum[4] += r[2] > 20 && r[2] <= 80 ? 1 : 0;
			}
		}
		return sum;
	}

	// the start of the hour of the time
	private static Calendar hourStart(Calendar time) {
		Calendar start = (Calendar) time.clone();
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		return start;
	}

	private static Calendar dayStart(Calendar time) {
		Calendar start = hourStart(time);
		start.set(Calendar.HOUR_OF_DAY, 0);
		return start;
	}

	private static void put(byte[] reply, int from, int length, int number) {
		for (int i = from + length - 1; i >= from; i--, number >>= 8) {
			reply[i] = (byte) number;
		}
	}
}
