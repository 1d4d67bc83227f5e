/*
 * Drives HelloCpp's static platform entries against NdCommplatform and the native calls recorded
 * in NativeCalls: login with and without a signed-in account, logout, pause, exit and the
 * platform, bbs and feedback pages.
 */
package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nd.commplatform.NdCommplatform;

import org.cocos2dx.lib.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	private final NdCommplatform platform = NdCommplatform.getInstance();
	private HelloCpp game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(HelloCpp.class).setup().get();
		// Logs out first so a sign-in left by an earlier test cannot leak into this one.
		platform.ndLogout(1, game);
	}

	@Test
	public void gameEntriesLogInAndOutPauseExitAndOpenThePlatformPages() {
		platform.signIn("10001", "session-1");
		HelloCpp.login();
		assertEquals("10001", game.uin);
		assertEquals("session-1", game.sessionId);
		// With an account signed in, login stores uin and session and passes them to native code
		// through onLogin.
		assertTrue(NativeCalls.log().endsWith("onLogin(10001, session-1)\n"));

		HelloCpp.logout();
		assertNull(platform.getLoginUin());
		HelloCpp.login();
		// Without an account, login asks the native side for accountLogin instead.
		assertTrue(NativeCalls.log().endsWith("accountLogin()\n"));

		HelloCpp.pause();
		assertPage("pause");
		assertTrue(game.paused);
		HelloCpp.exit();
		assertPage("exit");
		assertTrue(NativeCalls.log().endsWith("onExit()\n"));
		HelloCpp.enterPlatform();
		assertPage("platform");
		HelloCpp.enterBbs();
		assertPage("bbs");
		HelloCpp.feedback();
		assertPage("feedback");
	}

	@Test
	public void loginWithoutAccountLeavesUinUnset() {
		HelloCpp.login();
		assertNull(game.uin);
		assertTrue(NativeCalls.log().endsWith("accountLogin()\n"));
	}

	@Test
	public void pauseOpensThePausePageOnlyOnce() {
		HelloCpp.pause();
		assertPage("pause");
		HelloCpp.feedback();
		HelloCpp.pause();
		// A second pause while the feedback page is up does not reopen the pause page.
		assertPage("feedback");
	}

	private void assertPage(String page) {
		assertEquals(page, platform.getPage());
		assertSame(game, platform.getPageContext());
	}
}
