package com.privevel.ptcd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

/** Test helper: drives screens as a person and the Android host would. */
public class Screens {

	/** Runs the main looper until the activity asks for another one, or fails after ten seconds. */
	static Intent waitForStart(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper until the condition holds (background requests answer), or fails after ten seconds. */
	static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in time");
	}

	/** Clicks a view and returns the class name of the activity that the click starts. */
	static String clickAndNext(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
