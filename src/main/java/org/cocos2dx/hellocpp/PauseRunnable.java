/*
 * Runnable that shows the NdCommplatform pause page only when the activity is not already marked
 * paused.
 */
package org.cocos2dx.hellocpp;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdPageCallbackListener;

final class PauseRunnable implements Runnable {
	public void run() {
		if(!HelloCpp.instance.paused){
		
			NdCommplatform.getInstance().ndPause(
					new NdPageCallbackListener.OnPauseCompleteListener(HelloCpp.instance.activity){
						public void onComplete() {
							
						}});
			
			// The flag is set as soon as the request is made, because the completion callback
			// above does nothing.
			HelloCpp.instance.paused = true;
			
		}
	}
}
