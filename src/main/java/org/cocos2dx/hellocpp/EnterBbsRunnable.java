/*
 * Runnable that opens the app's forum page in the NdCommplatform SDK.
 */
package org.cocos2dx.hellocpp;

import com.nd.commplatform.NdCommplatform;

final class EnterBbsRunnable implements Runnable {
	public void run() {
		NdCommplatform.getInstance().ndEnterAppBBS(HelloCpp.instance.activity , 0);
	}
}
