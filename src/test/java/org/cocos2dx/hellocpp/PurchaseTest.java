/*
 * Robolectric tests of buying through HelloCpp.alipay: the AlixDemo activity it starts, the
 * plug-in install prompt, the order the GameServer records, the signed order handed to
 * AlixPayService and the resulting dialogs, including a failed sign check, a refusing or stopped
 * server, and cancellation. The service runs in-process and is reached through bindService once
 * installPlugin has registered it.
 */
package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.alipay.android.app.AlixPayService;
import com.alipay.android.appDemo4.AlixDemo;
import com.alipay.android.appDemo4.PartnerConfig;
import com.zenronia.lssj.R;

import gameserver.GameServer;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.cocos2dx.lib.NativeCalls;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String PLUGIN = "com.alipay.android.app";

	private GameServer server;
	private HelloCpp game;

	@Before
	public void setUp() throws Exception {
		server = new GameServer(Host.PORT, 1, "1.0", new byte[1]);
		game = Robolectric.buildActivity(HelloCpp.class).setup().get();
		// Both flags are static, so each test starts with no payment in progress and no success
		// recorded.
		HelloCpp.inPay = false;
		HelloCpp.aliPaySucc = false;
	}

	@After
	public void tearDown() {
		server.stop();
		// Returns the service to the non-paying mode the first test relies on.
		AlixPayService.setPaying(false);
	}

	@Test
	public void buyInstallsPluginSignsOrderPaysAndShowsTheUnpaidResult() throws Exception {
		AlixDemo pay = buy("30");
		AlertDialog prompt = Host.shown(AlertDialog.class, pay.getString(R.string.confirm_install_hint));
		// Accepting the prompt copies the plug-in APK from assets and opens the installer on the
		// copy, which must match the bundled bytes.
		Host.click(prompt, AlertDialog.BUTTON_POSITIVE);
		Intent installer = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		InputStream bundled = pay.getAssets().open(PartnerConfig.ALIPAY_PLUGIN_NAME);
		assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));

		installPlugin();
		// Once the plug-in is installed and bindable, the package-added broadcast lets the waiting
		// pay page go on to order and pay.
		pay.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PLUGIN)));
		ProgressDialog paying = Host.waitFor(() -> Host.shown(ProgressDialog.class, "正在支付"));
		JSONObject order = server.orders.get(0);
		assertEquals(30, order.getInt("amount"));
		String log = NativeCalls.log();
		String callback = "nativePaymentCallback(30, " + order.getString("orderId") + ", ";
		// Cuts out the callback's last two arguments: for nativePaymentCallback(30, 7, a="1", XYZ)
		// the text after the prefix is a="1", XYZ, and the last comma splits it into order info
		// a="1" and sign XYZ.
		String call = log.substring(log.indexOf(callback) + callback.length(), log.indexOf(")\n", log.indexOf(callback)));
		String orderInfo = call.substring(0, call.lastIndexOf(", "));
		String sign = call.substring(call.lastIndexOf(", ") + 2);

		// In non-paying mode the service answers status 4000, and the paying dialog must be closed
		// by then.
		Host.waitFor(() -> Host.shown(AlertDialog.class, "支付失败。交易状态码:4000"));
		assertFalse(paying.isShowing());
		// The plug-in must receive the order info followed by the URL-encoded sign in quotes and
		// sign_type RSA.
		assertEquals(orderInfo + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"",
				AlixPayService.lastOrder);
		assertFalse(HelloCpp.aliPaySucc);
	}

	@Test
	public void paymentSignedWithoutThePaymentKeyFailsTheSignCheck() throws Exception {
		installPlugin();
		// In paying mode the service reports success, but its result cannot be verified with the
		// configured public key, so the sign check fails.
		AlixPayService.setPaying(true);
		AlixDemo pay = buy("30");
		Host.waitFor(() -> Host.shown(AlertDialog.class, pay.getString(R.string.check_sign_failed)));
		assertFalse(HelloCpp.aliPaySucc);
	}

	@Test
	public void tradeServerRefusalShowsNetworkError() throws Exception {
		installPlugin();
		// An amount of 0 is refused by the trade server, so no order is recorded.
		buy("0");
		Host.waitFor(() -> Host.shown(AlertDialog.class, "网络错误"));
		assertTrue(server.orders.isEmpty());
	}

	@Test
	public void unreachableTradeServerShowsNetworkError() throws Exception {
		installPlugin();
		server.stop();
		buy("30");
		Host.waitFor(() -> Host.shown(AlertDialog.class, "网络错误"));
	}

	@Test
	public void cancellingThePaymentLeavesAndASecondBuyStartsAfresh() throws Exception {
		installPlugin();
		AlixDemo pay = buy("30");
		// Cancelling the paying dialog clears the payment flag and finishes the pay page.
		Host.waitFor(() -> Host.shown(ProgressDialog.class, "正在支付")).cancel();
		ShadowLooper.idleMainLooper();
		assertFalse(HelloCpp.inPay);
		assertTrue(pay.isFinishing());

		buy("60");
		Host.waitFor(() -> server.orders.size() == 2);
		assertEquals(60, server.orders.get(1).getInt("amount"));
	}

	/** The game's buy entry; the phone then starts the activity it asked for. */
	private AlixDemo buy(String amount) {
		HelloCpp.alipay(amount);
		// Builds AlixDemo from the intent the game started, as the system would.
		return Robolectric.buildActivity(AlixDemo.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** The phone's part: the plug-in is installed and its payment service can be bound. */
	private static void installPlugin() {
		PackageInfo info = new PackageInfo();
		info.packageName = PLUGIN;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		AlixPayService service = Robolectric.buildService(AlixPayService.class).create().get();
		// A registered package passes the install check, and this mapping routes bindService for
		// the plug-in's service to this service's binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(PLUGIN, AlixPayService.class.getName()), service.onBind(null));
	}
}
