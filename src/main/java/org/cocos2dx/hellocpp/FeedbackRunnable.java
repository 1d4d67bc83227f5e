/*
 * Runnable that opens the NdCommplatform SDK's user feedback page for the current activity.
 */
package org.cocos2dx.hellocpp;

import com.nd.commplatform.NdCommplatform;

final class FeedbackRunnable implements Runnable {
	public void run() {
		NdCommplatform.getInstance().ndUserFeedback(HelloCpp.instance.activity);
	}

}
