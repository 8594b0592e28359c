package com.selmemex.everlast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

// Test helper: runs the main looper while real time passes (the app's java.util.Timer tasks run on real threads)
public class Wait {

	// runs the main looper, its clock following real time, until the condition holds or the time is up
	public static boolean until(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			// Advances the looper's clock by the 50 ms that the sleep below lets pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(50);
		}
		// Runs what timer threads posted during the last sleep before the last check.
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	// runs the main looper for the given real time
	public static void idle(long millis) {
		until(() -> false, millis);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
