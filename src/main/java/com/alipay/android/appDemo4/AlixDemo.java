/*
 * Runs an Alipay checkout screen: it asks a billing server, over a background HTTP POST, to sign a
 * new order, hands the signed order string to MobileSecurePayer, and shows the outcome through a
 * Handler. Control passes from onCreate to getSignData, sendOrder on a worker thread, performPay
 * on the UI thread and finally mHandler, with orderId, orderInfo and signData carrying data
 * between those steps. The static HelloCpp.inPay flag stops a second instance from starting
 * another order until the back key clears it. A package-added receiver restarts the flow once the
 * Alipay app is installed.
 */
package com.alipay.android.appDemo4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenronia.lssj.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.hellocpp.HelloCpp;
import org.json.JSONObject;

public class AlixDemo extends Activity {
    public static final String env_pe = "http://pe.billing.example:31415/BillingServer/AlipayTradeServlet";
    public static final String env_rt = "http://rt.billing.example:31416/BillingServer/AlipayTradeServlet";
    public static final String env_lt = "http://lt.billing.example/BillingServer/AlipayTradeServlet";
    /**
     * Full servlet URL, set in onCreate; sendOrder posts to it, so it must be set before
     * getSignData runs.
     */
    public String SERVER_ENV;
    public static final String tradeUrl = "/AlipayTradeServlet";

    private String orderInfo; // 交易参数，由服务器返回
    private String orderId; // 交易id，需要客户端和服务器共享
    private String signData; // 签名值，由服务器生成
    static String TAG = "AppDemo";

    private ProgressDialog mProgress = null;

    /**
     * Registered in onCreate and unregistered in onDestroy; when the installed package is
     * com.alipay.android.app it retries getSignData, covering the case where the payment app was
     * missing at startup.
     */
    private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString();
            if (TextUtils.equals(packageName, "package:com.alipay.android.app")) {
                getSignData();
            }
        }
    };

    /**
     * Receives two kinds of message on the main thread: the what=128, arg1=128 pair that sendOrder
     * posts for any request failure, and what=1, the code performPay passes to
     * MobileSecurePayer.pay along with this handler, carrying the result string.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String strRet = (String) msg.obj;

                // 网络请求失败
                if (msg.arg1 == 128 && msg.what == 128) {
                    BaseHelper.showDialog(AlixDemo.this, "提示", "网络错误", R.drawable.infoicon);

                    return;
                }

                switch (msg.what) {
                // 支付结果
                case 1: {
                    closeProgress();

                    BaseHelper.log(TAG, strRet);

                    try {
                        // Extracts the status between "resultStatus={" and "};memo=". For
                        // "resultStatus={9000};memo={};result={}", the start is 0+14=14 and the
                        // end is 18, giving "9000". If either marker is absent, substring throws
                        // and the catch below shows the raw string instead.
                        String tradeStatus = "resultStatus={";
                        int imemoStart = strRet.indexOf("resultStatus=");
                        imemoStart += tradeStatus.length();
                        int imemoEnd = strRet.indexOf("};memo=");
                        tradeStatus = strRet.substring(imemoStart, imemoEnd);

                        // 先验签
                        ResultChecker resultChecker = new ResultChecker(strRet);
                        // A return of 1 is treated as a failed signature check; any other value
                        // falls through to the status test.
                        int retVal = resultChecker.checkSign();
                        // 验签失败
                        if (retVal == 1) {
                            BaseHelper.showDialog(AlixDemo.this, "提示", getResources()
                                    .getString(R.string.check_sign_failed),
                                    android.R.drawable.ic_dialog_alert);
                        } else {
                            // Only status 9000 counts as success; it sets HelloCpp.aliPaySucc and
                            // notifies native code, while any other code is only shown to the
                            // user.
                            if (tradeStatus.equals("9000")) {
                                BaseHelper.showDialog(
                                                AlixDemo.this,
                                                "提示",
                                                "支付成功。交易状态码：" + tradeStatus, R.drawable.infoicon);
                                HelloCpp.aliPaySucc = true;
                                nativeAlipaySuccess();
                            } else {
                                BaseHelper.showDialog(
                                                AlixDemo.this,
                                                "提示",
                                                "支付失败。交易状态码:" + tradeStatus, R.drawable.infoicon);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseHelper.showDialog(AlixDemo.this, "提示", strRet, R.drawable.infoicon);
                    }
                }
                    break;
                default:
                    break;
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alipay);

        // nativeGetTradeUrl supplies the host part and tradeUrl adds the servlet path.
        SERVER_ENV = nativeGetTradeUrl() + tradeUrl;

        // Intent to filter "app installed" broadcast
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(mPackageInstallationListener, filter);

        // Only the back-key branch of onKeyDown resets inPay. If detectMobile_sp reports false,
        // nothing is sent now and the package receiver starts the flow later.
        if (!HelloCpp.inPay) {
            HelloCpp.inPay = true;
            MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
            boolean isMobile_spExist = mspHelper.detectMobile_sp();
            if (isMobile_spExist) {
                getSignData();
            }
        }
    }

    /**
     * Runs the HTTP exchange on a new thread so the UI thread is not blocked; success returns
     * through runOnUiThread, failure through mHandler.
     */
    private void sendOrder() { // 向服务器提交订单，获取签名后发起支付
        Runnable runnable = new Runnable() {
            public void run() {
                orderId = AlixDemo.this.getOutTradeNo();
                String shopName = "元宝";
                String orderDescription = "乱世神将游戏币";
                // Hand-built JSON: amount goes in unquoted, so HelloCpp.aliAmount must render as a
                // bare number, and the text values are not escaped, so they must not contain
                // quotes.
                String buf = "{" +
                        "\"" + "subject" + "\"" + ":\"" + shopName + "\"," +
                        "\"" + "body" + "\"" + ":\"" + orderDescription + "\"," +
                        "\"" + "amount" + "\"" + ":" + HelloCpp.aliAmount + "," +
                        "\"" + "orderId" + "\"" + ":\"" + orderId + "\"" +
                        "}";

                Log.v("cui test", "params is " + buf);

                // Both connect and read timeouts are 2000 ms; a slower server ends in the catch
                // below and the network-error dialog.
                int CONNECTION_TIMEOUT_INT = 2000;
                int SO_TIMEOUT_INT = 2000;
                try {
                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT_INT);
                    HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT_INT);
                    HttpClient httpClient = new DefaultHttpClient(httpParams);

                    HttpPost httppost = new HttpPost(SERVER_ENV);

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The whole JSON travels as one form field named params, URL-encoded as UTF-8.
                    BasicNameValuePair bnvp = new BasicNameValuePair("params", buf);

                    params.add(bnvp);

                    httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse httpResponse = httpClient.execute(httppost);

                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                        JSONObject json = new JSONObject(response);
                        // code arrives as a string; a non-numeric value throws
                        // NumberFormatException and, like any missing key read here, ends in the
                        // catch as a network error.
                        int code = Integer.parseInt(json.getString("code"));
                        String message = json.getString("message");
                        if (code == 200) {
                            Log.v("trade", "message is " + message);
                            // The server's sign field becomes signData and its signData field
                            // becomes orderInfo; performPay relies on this mapping.
                            AlixDemo.this.signData = json.getString("sign");
                            AlixDemo.this.orderInfo = json.getString("signData");
                            // The value is discarded, but getString still throws if payCallbackUrl
                            // is absent, so the response must carry it.
                            json.getString("payCallbackUrl");
                            // performPay shows dialogs and a progress box, so it is posted to the
                            // UI thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    performPay();
                                }
                            });
                        } else {
                            Log.v("trade", "message is " + message);
                            Message msg = AlixDemo.this.mHandler.obtainMessage();
                            msg.what = 128;
                            msg.arg1 = 128;
                            AlixDemo.this.mHandler.sendMessage(msg);
                        }
                    } else {
                        Log.v("trade", "statusCode is " + statusCode);
                        Message msg = AlixDemo.this.mHandler.obtainMessage();
                        msg.what = 128;
                        msg.arg1 = 128;
                        AlixDemo.this.mHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = AlixDemo.this.mHandler.obtainMessage();
                    msg.what = 128;
                    msg.arg1 = 128;
                    AlixDemo.this.mHandler.sendMessage(msg);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Random UUID with its dashes removed: 36 characters become 32 hex digits, sent to the server
     * as orderId.
     */
    String getOutTradeNo() {
        UUID guid = UUID.randomUUID();
        return guid.toString().replace("-", "");
    }

    // 签名类型
    String getSignType() {
        return "sign_type=\"RSA\"";
    }

    // 字符集
    String getCharset() {
        return "charset=\"utf-8\"";
    }

    /**
     * 检查配置后向服务器请求订单签名
     * 
     */
    private void getSignData() {
        if (!checkInfo()) {
            BaseHelper.showDialog(this, "提示", "缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
                    R.drawable.infoicon);
        } else {
            // 发送交易到服务器，获得签名值
            sendOrder();
        }
    }

    // 使用服务器返回的签名调起安全支付
    private void performPay() {
        try {
            Log.v("sign:", signData);
            // sign should be encoded,
            String strSign = URLEncoder.encode(signData, "UTF-8");
            // Final string for the payer: the server's order string, then &sign="<URL-encoded
            // signature>"&sign_type="RSA".
            String info = orderInfo + "&sign=\"" + strSign + "\"&" + getSignType();
            Log.v("orderInfo:", info);
            // Native code receives the unencoded signature and order string before the payment
            // starts.
            nativePaymentCallback(Integer.valueOf(HelloCpp.aliAmount), orderId, orderInfo, signData);

            MobileSecurePayer msp = new MobileSecurePayer();
            boolean bRet = msp.pay(info, mHandler, 1, AlixDemo.this);

            // A true result means the request was handed over; any older progress box is closed
            // first so only one is shown.
            if (bRet) {
                closeProgress();
                mProgress = BaseHelper.showProgress(AlixDemo.this, null, "正在支付", false, true);
            }
        } catch (Exception ex) {
            // Any exception from encoding, the native call or pay ends here with a toast, and no
            // progress box is shown.
            Toast.makeText(AlixDemo.this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测partner、seller是否已经配置
     * 
     */
    private boolean checkInfo() {
        // Both values are constants from PartnerConfig; a null or empty value in either blocks the
        // order request.
        String partner = PartnerConfig.PARTNER;
        String seller = PartnerConfig.SELLER;
        if (partner == null || partner.length() <= 0 || seller == null || seller.length() <= 0)
            return false;

        return true;
    }

    /**
     * 关闭进度框
     * 
     */
    void closeProgress() {
        // Clearing mProgress makes a repeated call do nothing.
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * alipay取消点击监听事件
     * 
     */
    public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        public void onCancel(DialogInterface dialog) {
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mPackageInstallationListener);
        Log.v(TAG, "onDestroy");
        try {
            // mProgress is set only after a successful pay call; otherwise the exception from this
            // call is printed and ignored.
            mProgress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented in native code; the library providing them has to be loaded before onCreate
     * calls nativeGetTradeUrl, or an UnsatisfiedLinkError is thrown.
     */
    private static native String nativeGetTradeUrl();
    private static native void nativePaymentCallback(int amount, String orderId, String orderInfo,
            String signData);
    private static native void nativeAlipaySuccess();

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
        switch (pKeyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Clearing inPay lets the next AlixDemo instance start a new order; returning true
            // keeps the default back handling from also running.
            HelloCpp.inPay = false;
            finish();
            return true;
        }

        return super.onKeyDown(pKeyCode, pKeyEvent);
    }
}
