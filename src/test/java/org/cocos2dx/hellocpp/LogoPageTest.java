package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zenronia.lssj.R;

import gameserver.GameServer;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Installation;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogoPageTest {
	private GameServer server;

	@Before
	public void setUp() {
		HelloCpp.needLogo = true;
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void launchShowsSplashAndLogoSendsActivationAndEntersGameOnSameVersion() throws Exception {
		server = new GameServer(Host.PORT, 1, "1.0", new byte[100]);
		ActivityController<LogoPage> controller = Robolectric.buildActivity(LogoPage.class).setup();
		final LogoPage page = controller.get();
		controller.windowFocusChanged(true);
		assertEquals(View.VISIBLE, page.findViewById(R.id.AlipayLayout).getVisibility());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, page.findViewById(R.id.textView1).getVisibility());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		Intent next = Host.waitFor(() -> shadowOf(page).getNextStartedActivity());
		assertEquals(HelloCpp.class.getName(), next.getComponent().getClassName());
		assertTrue(page.isFinishing());
		JSONObject activation = server.activations.get(0);
		assertEquals(Installation.id(page), activation.getString("deviceId"));
		assertEquals(LogoPage.CHANNEL_ID_NO, activation.getInt("channelId"));
	}
}
