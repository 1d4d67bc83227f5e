/*
 * Robolectric tests of the game activity HelloCpp: reaching it from LogoPage, the video view that
 * playVideo adds and that is removed when playback ends or cannot start, and whether destroying
 * the activity schedules a restart. The restart flag is static, so tearDown clears it after each
 * test.
 */
package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;

import cn.uc.gamesdk.jni.UCGameSdk;

import com.zenronia.lssj.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.VideoView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HelloCppTest {

	@After
	public void tearDown() {
		// Left true, a later test's destroy would schedule a restart alarm.
		Cocos2dxHelper.needRestart = false;
	}

	@Test
	public void gameStartsFromLogoPageWithVersionsResourceServerAndSdkActivity() throws Exception {
		// no launch server answers: LogoPage goes on into the game
		LogoPage page = Robolectric.buildActivity(LogoPage.class).setup().get();
		// Advances main-looper time by 4 seconds so LogoPage's delayed steps run before polling
		// for the activity it starts.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent intent = Host.waitFor(() -> shadowOf(page).getNextStartedActivity());
		// Starts the game with the very intent LogoPage sent, as the system would.
		HelloCpp game = Robolectric.buildActivity(HelloCpp.class, intent).setup().get();

		// The APK's version constants must equal the res_ver and lib_ver string resources.
		assertEquals(Integer.parseInt(game.getString(R.string.res_ver)), HelloCpp.APK_RES_VER);
		assertEquals(Integer.parseInt(game.getString(R.string.lib_ver)), HelloCpp.APK_LIB_VER);
		assertEquals(HelloCpp.env_pe, HelloCpp.SERVER_ENV);
		assertSame(game, HelloCpp.instance);
		assertSame(game, HelloCpp.STATIC_REF);
		assertSame(game, UCGameSdk.currentActivity);
	}

	@Test
	public void videoPlaysOverTheGameAndIsRemovedWhenItCompletes() throws Exception {
		HelloCpp game = Robolectric.buildActivity(HelloCpp.class).setup().get();
		File video = File.createTempFile("intro", ".mp4");
		// Registers the temp file with the media shadow as a 1000 ms video with no preparation
		// delay, so playback completes once looper time passes 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

		VideoView view = play(game, video.getPath());
		assertNotNull(game.videoView);
		// 1100 ms covers the 1000 ms duration; completion then releases the player and the game
		// drops the view.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertNull(game.videoView);
		assertNull(view.getParent());
	}

	@Test
	public void videoThatCannotBePlayedIsRemovedToo() {
		HelloCpp game = Robolectric.buildActivity(HelloCpp.class).setup().get();
		String missing = new File("no-such-video.mp4").getAbsolutePath();
		// Makes setDataSource throw, so surfaceCreated goes straight to finish and the view is
		// gone without advancing the looper.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("unplayable"));

		VideoView view = play(game, missing);
		assertNull(game.videoView);
		assertNull(view.getParent());
	}

	@Test
	public void destroyWithRestartSchedulesLogoPage() {
		ActivityController<HelloCpp> controller = Robolectric.buildActivity(HelloCpp.class).setup();
		Cocos2dxHelper.needRestart = true;
		long before = System.currentTimeMillis();
		controller.destroy();

		assertTrue(UCGameSdk.exited);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms(controller.get()).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// The alarm must be set 300 ms after the destroy, bounded by the clock read before and
		// after it.
		assertTrue(alarm.triggerAtTime >= before + 300 && alarm.triggerAtTime <= System.currentTimeMillis() + 300);
		Intent restart = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(LogoPage.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void destroyWithoutRestartSchedulesNothing() {
		ActivityController<HelloCpp> controller = Robolectric.buildActivity(HelloCpp.class).setup();
		controller.destroy();

		assertTrue(UCGameSdk.exited);
		assertNull(alarms(controller.get()).getNextScheduledAlarm());
	}

	/** The game asks for the video; the phone then creates its surface. */
	private static VideoView play(HelloCpp game, String path) {
		HelloCpp.playVideo(path);
		VideoView view = game.videoView;
		assertSame(game.group, view.getParent());
		// Plays the phone's part by calling surfaceCreated on every callback registered on the
		// fake holder, which includes the VideoView registered in its constructor.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		return view;
	}

	private static ShadowAlarmManager alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}
}
