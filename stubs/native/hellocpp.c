/*
 * Stand-in for the game's native library (the cocos2d-x engine and the game in C++), which is
 * not rebuilt here. It implements every native method that the Java side declares, writes each
 * call to stderr and keeps a record of the calls that org.cocos2dx.lib.NativeCalls reads.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

/* The trade server's base address as the game holds it, for the env that strings.xml picks (pe). */
#define TRADE_BASE_URL "http://pe.billing.example:31415/BillingServer"

static char record[16384];

static void called(const char *format, ...) {
    char line[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    fprintf(stderr, "[native] %s\n", line);
    if (strlen(record) + strlen(line) + 2 < sizeof record) {
        strcat(record, line);
        strcat(record, "\n");
    }
}

static const char *chars(JNIEnv *env, jstring s) {
    return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jstring JNICALL Java_com_alipay_android_appDemo4_AlixDemo_nativeGetTradeUrl(JNIEnv *env, jclass cls) {
    called("nativeGetTradeUrl() = %s", TRADE_BASE_URL);
    return (*env)->NewStringUTF(env, TRADE_BASE_URL);
}

JNIEXPORT void JNICALL Java_com_alipay_android_appDemo4_AlixDemo_nativePaymentCallback(JNIEnv *env, jclass cls,
        jint amount, jstring orderId, jstring orderInfo, jstring signData) {
    const char *id = chars(env, orderId), *info = chars(env, orderInfo), *sign = chars(env, signData);
    called("nativePaymentCallback(%d, %s, %s, %s)", amount, id, info, sign);
    release(env, orderId, id);
    release(env, orderInfo, info);
    release(env, signData, sign);
}

JNIEXPORT void JNICALL Java_com_alipay_android_appDemo4_AlixDemo_nativeAlipaySuccess(JNIEnv *env, jclass cls) {
    called("nativeAlipaySuccess()");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_hellocpp_HelloCpp_onLogin(JNIEnv *env, jclass cls, jstring uin, jstring sessionId) {
    const char *u = chars(env, uin), *s = chars(env, sessionId);
    called("onLogin(%s, %s)", u, s);
    release(env, uin, u);
    release(env, sessionId, s);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_hellocpp_HelloCpp_accountLogin(JNIEnv *env, jclass cls) {
    called("accountLogin()");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_hellocpp_HelloCpp_onExit(JNIEnv *env, jclass cls) {
    called("onExit()");
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_lib_NativeCalls_log(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, record);
}
