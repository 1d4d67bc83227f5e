/*
 * Checks that a status-9000 result fails without a verifiable sign and that other statuses skip
 * verification.
 */
package com.alipay.android.appDemo4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCheckerTest {
	private static final String ORDER = "out_trade_no=\"1\"&total_fee=\"30\"&success=\"true\"";

	@Test
	public void successWithoutAValidSignFailsAndOtherResultsAreNotChecked() {
		// 1 is RESULT_CHECK_SIGN_FAILED: without &sign_type= the parse throws; a sign that cannot
		// verify also fails.
		assertEquals(1, new ResultChecker("resultStatus={9000};memo={};result={" + ORDER + "}").checkSign());
		assertEquals(1, new ResultChecker("resultStatus={9000};memo={};result={" + ORDER
				+ "&sign_type=\"RSA\"&sign=\"bm90IGEgc2lnbg==\"}").checkSign());
		// No resultStatus={9000}, so checkSign returns RESULT_INVALID_PARAM.
		assertNotEquals(1, new ResultChecker("resultStatus={6001};memo={用户取消};result={}").checkSign());
	}
}
