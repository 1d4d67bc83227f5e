/*
 * Runnable that opens the NdCommplatform SDK's platform page for the current activity.
 */
package org.cocos2dx.hellocpp;

import com.nd.commplatform.NdCommplatform;

final class EnterPlatformRunnable implements Runnable {
	public void run() {
		NdCommplatform.getInstance().ndEnterPlatform(0, HelloCpp.instance.activity);
	}
}
