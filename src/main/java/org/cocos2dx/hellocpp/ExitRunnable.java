package org.cocos2dx.hellocpp;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdPageCallbackListener;

/**
 * Runnable that shows the NdCommplatform SDK's exit page and, once that page completes, calls the
 * native HelloCpp.onExit.
 */
final class ExitRunnable implements Runnable {
	public void run() {
		NdCommplatform.getInstance().ndExit(new NdPageCallbackListener.OnExitCompleteListener(HelloCpp.instance.activity) {
			public void onComplete() {
				HelloCpp.onExit();
			}});
	}
}
