/*
 * Robolectric tests of LogoPage against a local GameServer on Host.PORT that records activations
 * and offers a version code, a version name and APK bytes. The installed app is 1.0: a server
 * offering the same version lets LogoPage start HelloCpp, while a newer one brings up the update
 * dialog, whose choices lead to quitting or to a download with a progress dialog, a cancel prompt
 * and an install offer.
 */
package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.zenronia.lssj.R;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Installation;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoPageTest {
	private GameServer server;

	@Before
	public void setUp() {
		// Set before every test so each starts LogoPage the same way whatever an earlier test left
		// in this static field.
		HelloCpp.needLogo = true;
	}

	@After
	public void tearDown() {
		// Stopping frees the fixed port, which every test binds again.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void launchShowsSplashAndLogoSendsActivationAndEntersGameOnSameVersion() throws Exception {
		// Version code 1 and name 1.0 match the installed app, so no update is offered.
		server = new GameServer(Host.PORT, 1, "1.0", new byte[100]);
		ActivityController<LogoPage> controller = Robolectric.buildActivity(LogoPage.class).setup();
		final LogoPage page = controller.get();
		// The splash is visible once the window has focus; each further 2 seconds of looper time
		// moves on to the logo and then to the checks.
		controller.windowFocusChanged(true);
		assertEquals(View.VISIBLE, page.findViewById(R.id.AlipayLayout).getVisibility());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, page.findViewById(R.id.textView1).getVisibility());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		Intent next = Host.waitFor(() -> shadowOf(page).getNextStartedActivity());
		assertEquals(HelloCpp.class.getName(), next.getComponent().getClassName());
		assertTrue(page.isFinishing());
		JSONObject activation = server.activations.get(0);
		// The activation must carry this installation's id and LogoPage's channel number.
		assertEquals(Installation.id(page), activation.getString("deviceId"));
		assertEquals(LogoPage.CHANNEL_ID_NO, activation.getInt("channelId"));
	}

	@Test
	public void noNetworkShowsToastAndSendsNothing() throws Exception {
		server = new GameServer(Host.PORT, 1, "1.0", new byte[100]);
		Context context = RuntimeEnvironment.getApplication();
		// With no active network, LogoPage shows the network_error toast at once.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LogoPage page = Robolectric.buildActivity(LogoPage.class).setup().get();
		assertEquals(page.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// The extra real-time sleep gives any background request a chance to reach the server
		// before the emptiness check.
		Thread.sleep(300);
		assertTrue(server.activations.isEmpty());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void newerVersionShowsUpdateDialogAndExitQuits() throws Exception {
		server = new GameServer(Host.PORT, 2, "2.0", new byte[100]);
		LogoPage page = startAndSendActivation();
		// Waits until the update alert appears; its message must list 1.0 and 2.0 after their
		// current and new version labels.
		AlertDialog update = Host.waitFor(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals(page.getString(R.string.app_update), shadowOf(update).getTitle());
		String message = shadowOf(update).getMessage().toString();
		assertTrue(message, message.contains(page.getString(R.string.current_ver) + "1.0"));
		assertTrue(message, message.contains(page.getString(R.string.new_ver) + "2.0"));
		// The negative button exits: the page finishes without starting anything.
		Host.click(update, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(page.isFinishing());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void updateDownloadsWithProgressAndOffersInstall() throws Exception {
		byte[] apk = new byte[50000];
		// A fixed seed gives the same 50000 bytes on every run, so the saved file can be compared
		// byte for byte.
		new Random(7).nextBytes(apk);
		server = new GameServer(Host.PORT, 2, "2.0", apk);
		LogoPage page = startAndSendActivation();
		Host.click(Host.waitFor(ShadowAlertDialog::getLatestAlertDialog), AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = Host.shown(ProgressDialog.class, null);
		// Back on the progress dialog brings up the cancel prompt; its positive answer keeps the
		// download going and the page open.
		progress.onBackPressed();
		AlertDialog ask = Host.shown(AlertDialog.class, page.getString(R.string.cancel_download));
		Host.click(ask, AlertDialog.BUTTON_POSITIVE);
		assertFalse(page.isFinishing());

		// Waits for the progress message to reach 100%, then for the download_finish alert.
		Host.waitFor(() -> shadowOf(progress).getMessage().toString().endsWith("100%"));
		AlertDialog done = Host.waitFor(() -> Host.shown(AlertDialog.class, page.getString(R.string.download_finish)));
		File saved = new File(Environment.getExternalStorageDirectory(), "lssj.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// Accepting the finish alert must start the system installer on the saved lssj.apk.
		Host.click(done, AlertDialog.BUTTON_POSITIVE);
		Intent install = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(saved.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void failedDownloadClosesProgressAndShowsNetworkError() throws Exception {
		server = new GameServer(Host.PORT, 2, "2.0", new byte[100]);
		LogoPage page = startAndSendActivation();
		AlertDialog update = Host.waitFor(ShadowAlertDialog::getLatestAlertDialog);
		// Stopping the server after the update alert appears makes the download fail; the page
		// must then close the progress dialog and show the network_error toast.
		server.stop();
		Host.click(update, AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = Host.shown(ProgressDialog.class, null);
		Host.waitFor(() -> page.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
	}

	@Test
	public void stopDuringDownloadQuits() throws Exception {
		server = new GameServer(Host.PORT, 2, "2.0", new byte[100]);
		LogoPage page = startAndSendActivation();
		Host.click(Host.waitFor(ShadowAlertDialog::getLatestAlertDialog), AlertDialog.BUTTON_POSITIVE);
		Host.shown(ProgressDialog.class, null).onBackPressed();
		// The negative answer to the cancel prompt stops the download and finishes the page.
		Host.click(Host.shown(AlertDialog.class, page.getString(R.string.cancel_download)), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(page.isFinishing());
	}

	private static LogoPage startAndSendActivation() {
		LogoPage page = Robolectric.buildActivity(LogoPage.class).setup().get();
		// 4 seconds of looper time is the span the first test spends on splash and logo; the tests
		// then wait for the version check's outcome.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		return page;
	}
}
