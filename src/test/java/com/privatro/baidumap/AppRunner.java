/*
 * Test helpers built around the Robolectric main looper. waitFor turns the looper in small steps
 * against real time until a condition holds. The other helpers build on it to catch the next
 * started activity, launch it, and read a view tree's visible texts.
 */
package com.privatro.baidumap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests and the start: run the main looper, follow started screens. */
public class AppRunner {

	/** Runs the main looper, its clock going on with real time, until the condition holds (or fails after 15 s). */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 15);
	}

	public static void waitFor(BooleanSupplier condition, int seconds) {
		// The deadline is in real time, not looper time; 15 seconds gives 15000 ms.
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			// Advances the paused looper clock by 20 ms and runs the tasks that are due, so a 150
			// ms repost fires after about eight rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Checked only after a step, so a condition that is already true still turns the
			// looper once.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				// The real sleep lets worker threads, such as network calls, make progress between
				// steps.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next screen the app started, waiting for it. */
	public static Intent nextStarted() {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the next one;
		// the array lets the lambda hand it out.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the screen the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, postCreate, resume and visible, as a launch would.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts the screen shows, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// A hidden or gone view drops its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Depth-first: a parent's text comes before its children's, and empty texts are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
