package org.cocos2dx.hellocpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.function.Supplier;

/** The phone's side for the tests and the start: waiting for the app's threads, reading dialogs. */
final class Host {
	/** The port of the server env that strings.xml picks (pe); stubs/hosts maps its host names here. */
	static final int PORT = 31415;

	private Host() {
	}

	/** Runs the main looper until what returns a value other than null or false. */
	static <T> T waitFor(Supplier<T> what) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = what.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	static String text(AlertDialog dialog) {
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}
}
