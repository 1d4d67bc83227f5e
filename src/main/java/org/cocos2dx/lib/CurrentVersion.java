/*
 * Reads this app's own versionCode or versionName from the package manager; NameNotFoundException
 * goes to the caller unhandled.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed package's version, as the manifest gives it. */
public class CurrentVersion {
	public static int getVerCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getVerName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
