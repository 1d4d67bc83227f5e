/*
 * Builds LogoPage from the launcher intent the manifest yields, gives it window focus and advances
 * 2 seconds through the splash and 2 more through the logo, then builds HelloCpp from the intent
 * LogoPage started. A local GameServer offers version code 1, name 1.0 and 1 KB of APK bytes, so
 * no update is offered; the finally block stops it so the port is freed even when a step throws.
 */
package org.cocos2dx.hellocpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import cn.uc.gamesdk.jni.UCGameSdk;

import com.zenronia.lssj.R;

import gameserver.GameServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README: mvn -q test -Dtest=StartApp): runs the app as a phone would, with the stand-in
 * game server on loopback offering the installed version, and prints what each screen shows.
 * It does the phone's part only and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer(Host.PORT, 1, "1.0", new byte[1024]);
		try {
			Application phone = RuntimeEnvironment.getApplication();
			// Taken from the package manager, so the printout shows which activity the manifest
			// makes the entry point.
			Intent launcher = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
			System.out.println("launcher starts " + launcher.getComponent().getClassName());
			ActivityController<LogoPage> controller = Robolectric.buildActivity(LogoPage.class, launcher).setup();
			LogoPage page = controller.get();
			controller.windowFocusChanged(true);
			System.out.println("LogoPage: splash " + shown(page, R.id.AlipayLayout));
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			System.out.println("LogoPage: logo " + shown(page, R.id.textView1));
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

			// Polls the main looper until LogoPage has started its next activity, failing after
			// Host.waitFor's 15-second limit.
			Intent next = Host.waitFor(() -> shadowOf(page).getNextStartedActivity());
			System.out.println("launch server: activations received " + server.activations);
			System.out.println("version check: the server offers the installed version; LogoPage starts "
					+ next.getComponent().getClassName() + (page.isFinishing() ? " and finishes" : ""));
			HelloCpp game = Robolectric.buildActivity(HelloCpp.class, next).setup().get();
			// Prints the version constants, the resource server setting, and whether the game and
			// the UC SDK both refer to this activity.
			System.out.println("HelloCpp: res_ver " + HelloCpp.APK_RES_VER + ", lib_ver " + HelloCpp.APK_LIB_VER
					+ ", resource server " + HelloCpp.SERVER_ENV + ", running " + (HelloCpp.instance == game)
					+ ", UC SDK told " + (UCGameSdk.currentActivity == game));
		} finally {
			server.stop();
		}
	}

	private static String shown(Activity activity, int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both print hidden.
		return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}
}
