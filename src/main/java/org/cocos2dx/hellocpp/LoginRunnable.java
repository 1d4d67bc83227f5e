/*
 * Runnable that starts the NdCommplatform login and passes the outcome to native code through
 * HelloCpp.
 */
package org.cocos2dx.hellocpp;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;

final class LoginRunnable implements Runnable {
	public void run() {
		NdCommplatform.getInstance().ndLogin(HelloCpp.instance.activity, 
				new NdMiscCallbackListener.OnLoginProcessListener() {
					public void finishLoginProcess(int actionFlag) {
						// Flag 0 stores the uin and session id on HelloCpp and passes them to
						// onLogin, flag -12 calls accountLogin, and any other flag is ignored.
						switch (actionFlag) {
							case 0 : {
								HelloCpp.instance.uin = NdCommplatform.getInstance().getLoginUin();
								HelloCpp.instance.sessionId = NdCommplatform.getInstance().getSessionId();
								
								HelloCpp.onLogin(HelloCpp.instance.uin, HelloCpp.instance.sessionId);
								
								break;
							}
							case -12 : {
								HelloCpp.accountLogin();
								
								break;
							}
						}
					}});
	}
}
