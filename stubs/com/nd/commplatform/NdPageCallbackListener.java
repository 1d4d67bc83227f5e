package com.nd.commplatform;

import android.app.Activity;

/** Stand-in for the 91 platform SDK's page callbacks (see NdCommplatform). */
public class NdPageCallbackListener {
	final Activity activity;

	NdPageCallbackListener(Activity activity) {
		this.activity = activity;
	}

	public abstract static class OnPauseCompleteListener extends NdPageCallbackListener {
		public OnPauseCompleteListener(Activity activity) {
			super(activity);
		}

		public abstract void onComplete();
	}

	public abstract static class OnExitCompleteListener extends NdPageCallbackListener {
		public OnExitCompleteListener(Activity activity) {
			super(activity);
		}

		public abstract void onComplete();
	}
}
