package org.cocos2dx.hellocpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.util.List;
import java.util.function.Supplier;

import org.robolectric.shadows.ShadowDialog;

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

	/** The last dialog of that type shown whose title or message holds that text (any when null), or null. */
	static <T extends Dialog> T shown(Class<T> type, String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (type.isInstance(dialog) && (text == null || text(dialog).contains(text))) {
				return type.cast(dialog);
			}
		}
		return null;
	}

	/** Presses a dialog's button, as the user would. */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A dialog's title and message, as the user reads them. */
	static String text(Dialog dialog) {
		CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : "";
		return shadowOf(dialog).getTitle() + ": " + message;
	}
}
