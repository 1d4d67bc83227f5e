/*
 * Verifies the RSA signature on a payment result string: only results carrying status 9000 are
 * checked, others give RESULT_INVALID_PARAM. The signed text and the Base64 signature are cut out
 * of the result={...} section and checked with SHA1withRSA against the configured public key.
 */
package com.alipay.android.appDemo4;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 对安全支付返回的结果验签：支付成功(9000)的结果，其签名须能以支付宝公钥验证
 */
public class ResultChecker {
    static final int RESULT_INVALID_PARAM = 0;
    static final int RESULT_CHECK_SIGN_FAILED = 1;
    static final int RESULT_CHECK_SIGN_SUCCEED = 2;

    private final String mContent;

    public ResultChecker(String content) {
        mContent = content;
    }

    /**
     * 结果形如 resultStatus={9000};memo={...};result={...&sign_type="RSA"&sign="..."}，
     * 被签名的是 &sign_type 之前的部分
     */
    public int checkSign() {
        if (!mContent.contains("resultStatus={9000}")) {
            return RESULT_INVALID_PARAM;
        }
        try {
            // Example: for result={a="1"&sign_type="RSA"&sign="xyz"} the signed part is a="1" and
            // the sign xyz; a missing &sign_type= gives index -1, substring throws, and the catch
            // turns it into a failed check.
            String result = mContent.substring(mContent.indexOf("result={") + "result={".length(),
                    mContent.lastIndexOf("}"));
            String signed = result.substring(0, result.indexOf("&sign_type="));
            String sign = result.substring(result.indexOf("&sign=\"") + "&sign=\"".length(),
                    result.lastIndexOf("\""));
            return verify(signed, sign) ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
        } catch (Exception e) {
            return RESULT_CHECK_SIGN_FAILED;
        }
    }

    private static boolean verify(String content, String sign) throws Exception {
        // Spaces are stripped before Base64-decoding the key as X.509; a decoding or key error
        // propagates and counts as a failed check.
        byte[] key = Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC.replace(" ", ""), Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initVerify(publicKey);
        signature.update(content.getBytes("UTF-8"));
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }
}
