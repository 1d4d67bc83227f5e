/*
 * Splash activity that checks the server for a newer app build, then either starts the game or
 * downloads and installs the new package. onCreate chooses the server endpoint from string
 * resources and, when a network is present, waits four seconds before sendActivation posts the
 * device and channel on a worker thread. Every outcome of that request sends arg1 = -1 to the
 * handler, which runs checkToUpdate on the UI thread. If an update is accepted, downAppFile writes
 * the package to external storage and updates downPercent. listenProgress polls downPercent into
 * the handler, and haveDownLoad offers to install the file.
 */
package org.cocos2dx.hellocpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronia.lssj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.CurrentVersion;
import org.cocos2dx.lib.Installation;
import org.json.JSONObject;

public class LogoPage extends Activity {
	
	/**
	 * Server-reported version code; it stays 0 when the request fails or the reply code is not
	 * 200, so checkToUpdate then compares the installed code with 0.
	 */
	private int newVerCode=0;
	
	public static final String env_pe="http://t1pe.studio.example:31415/ResourceServer/ClientLaunchServlet";
	public static final String env_rt="http://t1rt.studio.example:31416/ResourceServer/ClientLaunchServlet";
	public static final String env_lt="http://t1lt.launch.example/ResourceServer/ClientLaunchServlet";
	/**
	 * Filled in only by a successful reply in sendActivation; downPath is the URL that downAppFile
	 * fetches.
	 */
	private String newVerName,DB_PATH,downPath;
	private String ASSETS_NAME = "files.zip";
	/**
	 * File name under external storage; downAppFile writes it and installNewApk opens it, so both
	 * must build the same path.
	 */
	private String appName = "lssj.apk";
	private String appVersion ="version.json";
	
	private TextView curr_state;
	/**
	 * Fallback total size, used as the percentage divisor when the download response gives no
	 * positive content length.
	 */
	private int apkSize;
	private ProgressDialog pBar;
	/**
	 * Shared between the download thread, which writes it, and the polling thread, which reads it;
	 * -1 marks a failed download and ends the polling loop.
	 */
	private int downPercent=0;
	private Button btnUpdateApp;
	
	public static final int CHANNEL_ID_T6=1;
	public static final int CHANNEL_ID_UC=2;
	public static final int CHANNEL_ID_NO=3;
	public static final int CHANNEL_ID_DL=4;
	
	private static final String TAG= "Update";
	
	public String SERVER_ENV;
    /**
     * Set from a string resource in onCreate and sent in the activation request.
     */
    public static int CHANNEL_ID;
    public static String DEVICE_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);

        // Integer.valueOf throws NumberFormatException if the chn_id resource is not a whole
        // number.
        CHANNEL_ID = Integer.valueOf(getString(R.string.chn_id));
        String env = getString(R.string.server_env);

        // If server_env matches none of the three values, SERVER_ENV stays null.
        if(env.equals("lt")){
            SERVER_ENV = env_lt;
        }else if(env.equals("rt")){
            SERVER_ENV = env_rt;
        }else if(env.equals("pe")){
            SERVER_ENV = env_pe;
        }

        // With no network the toast is the only action, so the activity stays on its splash layout
        // and never reaches checkToUpdate.
        if (!isNetworkAvailable(this)) {
            Toast.makeText(this, this.getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }else{
            // The four-second delay leaves time for the fade-in sequence started by
            // onWindowFocusChanged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendActivation();
                }
            }, 4000);
        }

    }


    /**
     * Runs the request on a new thread, because network calls are not allowed on the main thread;
     * the reply is handed back through handler.
     */
    private void sendActivation(){
        Runnable act = new Runnable(){
            @Override
            public void run(){
                DEVICE_ID = Installation.id(getApplicationContext());
                // Builds JSON by hand, for example {"deviceId":"abc","channelId":2}; the device id
                // is inserted unescaped.
                String params = "{" + "\"deviceId\":\"" + DEVICE_ID + "\""
                        + ",\"channelId\":" + CHANNEL_ID + "}";
                Log.v("debug test","params is "+params);

                // Both the connect wait and the read wait are capped at two seconds, so a slow
                // server soon lands in the catch block.
                int CONNECTION_TIMEOUT_INT = 2000;
                int SO_TIMEOUT_INT = 2000 ;
                try
                {

                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT_INT);
                    HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT_INT);
                    HttpClient client = new DefaultHttpClient(httpParams);
                    HttpPost post = new HttpPost(SERVER_ENV);

                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    // The JSON travels as a single URL-encoded form field named params.
                    NameValuePair par  = new BasicNameValuePair("params",params);
                    parameters.add(par);
                    post.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
                    HttpResponse response = client.execute(post);
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                    {
                        String res = EntityUtils.toString(response.getEntity());
                        JSONObject jsonobj = new JSONObject(res);
                        // code and the other fields are read as strings and parsed; a missing key
                        // or a non-numeric value throws JSONException or NumberFormatException,
                        // which the catch below handles.
                        int rsp = Integer.parseInt(jsonobj.getString("code"));
                        // Reads message but discards it; getString still throws if the key is
                        // absent.
                        jsonobj.getString("message");
                        if(rsp == 200){
                            newVerCode = Integer.parseInt(jsonobj.getString("versionCode"));
                            newVerName = jsonobj.getString("versionName");
                            downPath=jsonobj.getString("url");
                            apkSize = Integer.parseInt(jsonobj.getString("size"));
                        }
                    }

                    // Sent whether or not the status was 200, so the launch always moves on to the
                    // version check.
                    Message msg = LogoPage.this.handler.obtainMessage();
                    msg.arg1 = -1;
                    LogoPage.this.handler.sendMessage(msg);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // The failure path sends the same -1 message, so checkToUpdate runs with
                    // whatever version fields were set before the exception.
                    Message msg = LogoPage.this.handler.obtainMessage();
                    msg.arg1 = -1;
                    LogoPage.this.handler.sendMessage(msg);
                }

            }
        };
        new Thread(act).start();
    }
	
    
	private void gotoGame(){
        // finish removes the splash from the back stack, so Back from the game does not return
        // here.
        startActivity(new Intent(this, HelloCpp.class));
        finish();
	}
	
	 /**
	  * Handler created on the main thread, so its messages run where dialogs and views can be
	  * touched. arg1 > 0 is a download percentage, -1 asks for the version check, and 0 is
	  * ignored.
	  */
	 private Handler handler = new Handler()
	  {
	    public void handleMessage(Message msg)
	    {
	      if (msg.arg1 > 0){
	    	pBar.setMessage(getString(R.string.down_progress) + msg.arg1+"%");
	      }else if(msg.arg1 == -1){
			try {
				LogoPage.this.checkToUpdate();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		  }
	    }
	  };
	  
	  public void onWindowFocusChanged (boolean hasFocus){
		  super.onWindowFocusChanged(hasFocus);  
		  // needLogo is a static flag on HelloCpp; clearing it makes the fade run once, even
		  // though focus changes can call this method many times.
		  if(HelloCpp.needLogo){
			  RelativeLayout rl = (RelativeLayout) findViewById(R.id.AlipayLayout);
			  Animation a =AnimationUtils.loadAnimation(this, R.anim.fadein);
			  rl.startAnimation(a);
			  rl.setVisibility(View.VISIBLE);
			  HelloCpp.needLogo = false;
			  new Handler().postDelayed(new Runnable() {
		   	        public void run() {
		   	            // After two seconds the whole layout is replaced by the logo layout, which
		   	            // gets its own fade-in.
		   	            setContentView(R.layout.logo);
		  		  		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.textView1);
		  		  		Animation a1 =AnimationUtils.loadAnimation(LogoPage.this, R.anim.fadein);
		  				rl1.startAnimation(a1);
		  				rl1.setVisibility(View.VISIBLE);
		   	        }
		   	    }, 2000);
		  }
	  }
	
	/**
	 * Returns false when there is no active network or when the lookup throws.
	 */
	private static boolean isNetworkAvailable(Context context) {
		boolean netState = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
			if (netWorkInfo != null) {
				netState=netWorkInfo.isAvailable();
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		return netState;
	}
	
	protected void haveDownLoad(){
		// Called from the download thread, so the dialog work is posted to the main-thread
		// handler.
		handler.post(new Runnable(){
			public void run() {
				pBar.cancel();
				Dialog installDialog = new AlertDialog.Builder(LogoPage.this)
				.setTitle(getString(R.string.download_finish))
				.setMessage(getString(R.string.please_install)+getString(R.string.app_name)+"v"+newVerName)
				.setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						installNewApk();
						LogoPage.this.finish();
						// The process is ended after the installer starts, so the running app does
						// not stay open while its package is replaced.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				})
				.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						LogoPage.this.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).create();
				installDialog.show();
				
			}});
	}
	
	protected void installNewApk(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Rebuilds the same path that downAppFile wrote: external storage root plus appName.
		File sdDir = Environment.getExternalStorageDirectory();
		String path = sdDir.toString()+"/"+appName;
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	private void checkToUpdate() throws PackageManager.NameNotFoundException {
		int versionCode = CurrentVersion.getVerCode(this);
		// Offers an update only when the server code is strictly greater; an equal or lower code
		// goes straight to the game.
		if (newVerCode > versionCode) {
			showUpdateDialog();
		} else {
			gotoGame();
		}
	}
	
	/**
	 * The message lists the installed version name, the new version name and a download prompt,
	 * each on its own line.
	 */
	private void showUpdateDialog() throws PackageManager.NameNotFoundException {
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.current_ver));
		sb.append(CurrentVersion.getVerName(this));
		sb.append("\n");
		sb.append(getString(R.string.new_ver));
		sb.append(newVerName);
		sb.append("\n");
		sb.append(getString(R.string.please_download));
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_update))
				.setMessage(sb.toString())
				.setPositiveButton(getString(R.string.update_now),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								showProgressBar();
							}
						})
				.setNegativeButton(getString(R.string.exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							    dialog.cancel();
								LogoPage.this.finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}).create();
		dialog.show();
	}
	
	/**
	 * Polls once a second and sends downPercent to the handler; the loop ends after sending 100,
	 * or without sending once downPercent falls outside 0 to 100, for example -1 after a failure.
	 */
	private void listenProgress(){
		new Thread(){
			@Override
			public void run(){
				while(downPercent>=0&&downPercent<=100){
					Message msg = handler.obtainMessage();
					msg.arg1 = downPercent;
					handler.sendMessage(msg);
					Log.v("debug test", "downpercent is"+downPercent);
					if(downPercent==100){
						break;
					}else{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	
	protected void showProgressBar(){
		pBar = new ProgressDialog(LogoPage.this){
			// Back asks whether to keep downloading or quit
			@Override
			public void onBackPressed() {
				Dialog pauseDialog = new AlertDialog.Builder(LogoPage.this)
					.setTitle(getString(R.string.cancel_download))
					.setMessage(getString(R.string.cancel_download_quit))
					.setPositiveButton(getString(R.string.continue_download), new ContinueDownloadClickListener())
					.setNegativeButton(getString(R.string.stop_download), new ExitGameClickListener()).create();
				pauseDialog.show();
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
			     // Consuming every touch stops taps outside the dialog from cancelling it.
			     return true;
			}
			
		};
		
	    pBar.setTitle(getString(R.string.downloading)+getString(R.string.app_name)+"v"+newVerName);
	    pBar.setMessage(getString(R.string.down_progress));
	    // The spinner style shows no bar, so progress is shown only as text set by the handler.
	    pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		try {
			pBar.show();
			// The download starts before polling, and each runs on its own thread; listenProgress
			// sees 0 until the first bytes arrive.
			downAppFile(downPath);
			listenProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void downAppFile(final String url){
	    new Thread(){
	        public void run(){
	          HttpURLConnection conn = null;
	          FileOutputStream fos = null;
	          InputStream is = null;
	          try{
	            // startPos is fixed at 0, so the Range header below is never sent and each
	            // download starts at the beginning of the file.
	            int startPos=0;
	            URL u = new URL(url);
	            conn = (HttpURLConnection) u.openConnection();
	            conn.setRequestProperty("User-Agent", "PacificHttpClient");
	            if (startPos > 0) {
	              conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
	            }
	    
	            conn.setConnectTimeout(10000);
	            conn.setReadTimeout(20000);
	            int totalSize = conn.getContentLength();
	            // getContentLength returns -1 when the server sends no length; the size from the
	            // activation reply is used instead.
	            if (totalSize <= 0) {
	              totalSize = apkSize;
	            }
	            // Only a 404 is treated as failure here; other error codes fail when
	            // getInputStream throws.
	            if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
	              throw new Exception("fail!");
	            }
	            is = conn.getInputStream();
			    File apkFile=new File(Environment.getExternalStorageDirectory(), appName);
	            // false truncates any earlier file of the same name rather than appending to it.
	            fos = new FileOutputStream(apkFile, false);
	            byte[] buffer = new byte[4096];
	            int readsize = 0;
	            long totalreadsize=0;
	            while ((readsize = is.read(buffer)) > 0) {
	              fos.write(buffer, 0, readsize);
	              totalreadsize = totalreadsize + readsize;
	              // totalreadsize is a long, so totalreadsize * 100 cannot overflow int; for
	              // example 2,048,000 bytes read of 4,096,000 gives 50.
	              downPercent = (int)(totalreadsize *100/totalSize);
	            }
	            is.close();
	            fos.close();
	            haveDownLoad();
	          }catch (Exception e) {
	            e.printStackTrace();
	            // -1 ends the polling loop so that no more progress messages are sent after the
	            // failure.
	            downPercent = -1;
	            handler.post(new Runnable(){
	              public void run() {
	                pBar.cancel();
	                Toast.makeText(LogoPage.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
	              }});
	          }finally {
	            // The finally block closes the streams again after the normal path has closed
	            // them; close errors are only logged.
	            if (conn != null) {
	              conn.disconnect();
	            }
	            if (is != null) {
	              try {
	                is.close();
	              }catch (IOException e) {
	                e.printStackTrace();
	              }
	            }
	            if (fos != null) {
	              try {
	                fos.close();
	              }catch (IOException e) {
	                e.printStackTrace();
	              }
	            }
	          }
	        }
	    }.start();
	}
	
	/**
	 * Does nothing, so clicking the button just closes the prompt and the download keeps running.
	 */
	class ContinueDownloadClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
		}
	}
		
	class ExitGameClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which){
                dialog.cancel();
                LogoPage.this.finish();
	        android.os.Process.killProcess(android.os.Process.myPid());
        }
	}
	
	/**
	 * Cancels the progress dialog so that it is not left attached to a destroyed activity.
	 */
	protected void onDestroy(){
	    super.onDestroy();
	    if(pBar!=null){
	      pBar.cancel();
	    }
	}
}
