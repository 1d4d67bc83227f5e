/*
 * Binds to the plug-in's IAlixPay service and, once connected, calls pay on a new thread so the
 * blocking call stays off the main thread. The result string, or the exception's text when the
 * call fails, reaches the caller as a message with the given what on its Handler.
 */
package com.alipay.android.appDemo4;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/**
 * 绑定安全支付服务，在后台线程中提交订单，把支付结果发给调用方的Handler
 */
public class MobileSecurePayer {

    public boolean pay(final String info, final Handler handler, final int what, Activity activity) {
        final Context context = activity.getApplicationContext();
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, final IBinder service) {
                final ServiceConnection self = this;
                new Thread(new Runnable() {
                    public void run() {
                        String result;
                        try {
                            result = IAlixPay.Stub.asInterface(service).pay(info);
                        } catch (Exception e) {
                            result = e.toString();
                        } finally {
                            // Unbinding in finally releases the service whether pay returned or
                            // threw, before the result is posted.
                            context.unbindService(self);
                        }
                        handler.sendMessage(handler.obtainMessage(what, result));
                    }
                }).start();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(IAlixPay.class.getName());
        intent.setPackage(MobileSecurePayHelper.PLUGIN_PACKAGE);
        // False means the bind could not start, and then no message is ever sent.
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
