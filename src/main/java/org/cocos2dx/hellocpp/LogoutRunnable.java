/*
 * Runnable that asks the NdCommplatform SDK to log out, passing 1 and the current activity.
 */
package org.cocos2dx.hellocpp;

import com.nd.commplatform.NdCommplatform;

final class LogoutRunnable implements Runnable {
	public void run() {
		NdCommplatform.getInstance().ndLogout(1, HelloCpp.instance.activity);
	}
}
