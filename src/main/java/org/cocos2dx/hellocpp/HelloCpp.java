/*
 * Cocos2d-x activity that reads version and server settings from string resources, publishes
 * itself through static fields, and offers static entry points that each post a runnable to the UI
 * thread through runOnGame. Login and exit results go back to native code via onLogin,
 * accountLogin and onExit, which live in the hellocpp library loaded at class init. A VideoView is
 * overlaid on the window's decor view until it reports finishing. On destroy it shuts down the UC
 * SDK, may schedule a relaunch of LogoPage, and then kills the process.
 */
package org.cocos2dx.hellocpp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import cn.uc.gamesdk.jni.UCGameSdk;

import com.zenronia.lssj.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.VideoView;

import com.alipay.android.appDemo4.AlixDemo;

public class HelloCpp extends Cocos2dxActivity implements VideoView.OnFinishListener{
    static {
        System.loadLibrary("hellocpp");
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.alipay);
    	
    	// Integer.valueOf throws NumberFormatException if either resource string is not a plain
    	// integer, and that aborts onCreate.
    	APK_RES_VER = Integer.valueOf(getString(R.string.res_ver));
    	APK_LIB_VER = Integer.valueOf(getString(R.string.lib_ver));
    	String server_env = getString(R.string.server_env);
    	// If server_env matches none of the three codes, SERVER_ENV keeps its previous value,
    	// which is null in a fresh process.
    	if(server_env.equals("lt")){	//联调环境资源服务器
    		SERVER_ENV = env_lt;
    	}else if(server_env.equals("rt")){	//融通环境资源服务器
    		SERVER_ENV = env_rt;
    	}else if(server_env.equals("pe")){	//正式环境资源服务器
    		SERVER_ENV = env_pe;
    	}
    	
    	// The statics set above are already filled when the superclass onCreate runs.
    	super.onCreate(savedInstanceState);
    	
    	STATIC_REF = this;
    	instance = this;
    	activity = this;
    	// The decor view is the parent that startVideo attaches the video overlay to.
    	group = (ViewGroup) getWindow().getDecorView();
    	
    	UCGameSdk.setCurrentActivity(this);
    }
	
	//video begin
	ViewGroup group;
	VideoView videoView;
	private void startVideo(String fullpath) {
		Log.i("", "name="+fullpath);
		videoView = new VideoView(this);
		videoView.setOnFinishListener(this);
		videoView.setVideo(fullpath);
		group.addView(videoView);
		videoView.setZOrderMediaOverlay(true);
	}

	/**
	 * Posts to the UI thread because views may only be changed there; a call made before onCreate
	 * sets instance is dropped silently.
	 */
	public static void playVideo(final String fullpath) {
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					instance.startVideo(fullpath);
				}
			});
		}
	}
	@Override
	public void onVideoFinish() {
		group.removeView(videoView);
		videoView = null;
	}
	//video end
	
	protected void onDestroy()
	{
	    System.out.println("============onDestroy=============");
	    UCGameSdk.destroyFloatButton();
	    UCGameSdk.exitSDK();
			
	    super.onDestroy();
			
	    // When a restart is requested, a one-shot alarm opens LogoPage 300 ms later, after the
	    // process below has already been killed.
	    if (Cocos2dxHelper.needRestart) {
	    	AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			am.set(AlarmManager.RTC,
					System.currentTimeMillis()+300, PendingIntent.getActivity(this, 0, new Intent(this, LogoPage.class), 0));
	    }
		// The process always ends here, whether or not a relaunch was scheduled.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
    
	public static int APK_RES_VER;
	public static int APK_LIB_VER;
	public static String SERVER_ENV;
	public static Context STATIC_REF = null;
	public static HelloCpp instance;
	public static boolean needLogo = true;
	
	//91 platform and payment begin
	public Activity activity;
	public String uin;
	public String sessionId;
	public boolean paused;
	public static String aliAmount;
	public static boolean inPay;
	public static boolean aliPaySucc;

	/**
	 * Implemented in the hellocpp native library; LoginRunnable calls onLogin and accountLogin,
	 * and ExitRunnable calls onExit.
	 */
	public static native void onLogin(String uin, String sessionId);
	public static native void accountLogin();
	public static native void onExit();

	/**
	 * Used by every platform entry point below: it does nothing while instance is null and
	 * otherwise queues the runnable on the UI thread.
	 */
	private static void runOnGame(Runnable runnable) {
		if (instance != null) {
			instance.runOnUiThread(runnable);
		}
	}

	public static void login() {
		runOnGame(new LoginRunnable());
	}
	public static void logout() {
		runOnGame(new LogoutRunnable());
	}
	public static void pause() {
		runOnGame(new PauseRunnable());
	}
	public static void exit() {
		runOnGame(new ExitRunnable());
	}
	public static void enterPlatform() {
		runOnGame(new EnterPlatformRunnable());
	}
	public static void enterBbs() {
		runOnGame(new EnterBbsRunnable());
	}
	public static void feedback() {
		runOnGame(new FeedbackRunnable());
	}

	public static void alipay(final String amount) {
		runOnGame(new Runnable() {
			public void run() {
				// The amount is stored statically before AlixDemo is started, so it is already set
				// when that activity opens.
				aliAmount = amount;
				instance.startActivity(new Intent(instance, AlixDemo.class));
			}
		});
	}
	//91 platform and payment end
	
	public static final String env_lt = "http://lt.res.example/ResourceServer/GetReleaseDifferenceServlet";
	public static final String env_rt = "http://rt.res.example:31416/ResourceServer/GetReleaseDifferenceServlet";
	public static final String env_pe = "http://pe.res.example:31415/ResourceServer/GetReleaseDifferenceServlet";

}
