package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * Stand-in for the secure-pay plug-in's payment service (a billing app, not rebuilt here).
 * It answers unpaid unless a test's own call sets it to pay; then it answers success for the
 * order it was given, signed with its own key (it has none of the real plug-in's keys).
 */
public class AlixPayService extends Service {
	private static boolean paying;
	/** The last order the stand-in was given. */
	public static String lastOrder;
	private static KeyPair keys;

	/** Only a test's own call sets the stand-in to pay. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IAlixPay.Stub() {
			@Override
			public String pay(String info) {
				lastOrder = info;
				if (!paying) {
					return "resultStatus={4000};memo={订单未支付};result={}";
				}
				int signAt = info.indexOf("&sign=");
				String content = (signAt < 0 ? info : info.substring(0, signAt)) + "&success=\"true\"";
				return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\""
						+ sign(content) + "\"}";
			}
		};
	}

	private static synchronized String sign(String content) {
		try {
			if (keys == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				keys = generator.generateKeyPair();
			}
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(keys.getPrivate());
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
