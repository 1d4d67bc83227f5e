/*
 * Looks up the payment plug-in package and, when it is absent, asks the user whether to install
 * it. Accepting copies the APK bundled in the app's assets into the cache directory and hands it
 * to the system installer through a VIEW intent. detectMobile_sp reports only the state at the
 * moment of the call, so a caller must check again after an install.
 */
package com.alipay.android.appDemo4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zenronia.lssj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 检测安全支付服务是否已安装，未安装时提示用户安装应用内附带的安装包
 */
public class MobileSecurePayHelper {
    static final String PLUGIN_PACKAGE = "com.alipay.android.app";

    private final Context mContext;

    public MobileSecurePayHelper(Context context) {
        mContext = context;
    }

    public boolean detectMobile_sp() {
        try {
            // Flags 0 because only existence matters; an absent package throws
            // NameNotFoundException, which is the not-installed path.
            mContext.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage(mContext.getString(R.string.confirm_install_hint))
                    .setPositiveButton(mContext.getString(R.string.confirm_install),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    installPlugin();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            // Returns false at once while the dialog is still open; the user's later choice does
            // not change this result.
            return false;
        }
    }

    private void installPlugin() {
        File apk = new File(mContext.getCacheDir(), PartnerConfig.ALIPAY_PLUGIN_NAME);
        try {
            InputStream in = mContext.getAssets().open(PartnerConfig.ALIPAY_PLUGIN_NAME);
            FileOutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            // Made world-readable so the installer, running as another app, can open the file in
            // this app's cache; on any copy error the method returns without starting the
            // installer.
            apk.setReadable(true, false);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
