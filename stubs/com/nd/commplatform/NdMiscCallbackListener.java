package com.nd.commplatform;

/** Stand-in for the 91 platform SDK's callbacks (see NdCommplatform). */
public class NdMiscCallbackListener {
	public interface OnLoginProcessListener {
		void finishLoginProcess(int actionFlag);
	}
}
