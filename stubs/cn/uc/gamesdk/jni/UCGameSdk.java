package cn.uc.gamesdk.jni;

import android.app.Activity;

/**
 * Stand-in for the UC game SDK (a sign-in service, not rebuilt here): it keeps the activity
 * it was given and whether it was exited, and nothing more.
 */
public class UCGameSdk {
	public static Activity currentActivity;
	public static boolean exited;

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
		exited = false;
	}

	public static void destroyFloatButton() {
	}

	public static void exitSDK() {
		exited = true;
	}
}
