/*
 * Compile-time constants for the Alipay merchant setup; AlixDemo.checkInfo reads PARTNER and
 * SELLER and requests no signed order unless both are non-empty.
 */
package com.alipay.android.appDemo4;

public class PartnerConfig {

    // 合作商户ID
    public static final String PARTNER = "YOUR_PARTNER_ID";
    // 商户收款账号
    public static final String SELLER = "YOUR_PARTNER_ID";
    // 商户（RSA）私钥
    public static final String RSA_PRIVATE = "";
    // 支付宝（RSA）公钥。
    public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCczWVLWPjKuGW1f5BXb9opyrbOHiY1xkZSIGEi "
            + "jke3SLp8G8xR0r9fsxzcnQenwfwRO5NDP5f3zPkJMqSTTOekPUCmIowO0MSFRbG55tLUlDu1VFgH "
            + "A5LhPbZ8IxWPgOeOJl+wNBIJxa2GnxUcHZRnt5NOkGNB08eh0sNAiR33KQIDAQAB";

    // 支付宝支付控件安装包名
    public static final String ALIPAY_PLUGIN_NAME = "Alipay_msp_online.apk";
}
