package com.nd.commplatform;

import android.content.Context;

/**
 * Stand-in for the 91 platform SDK (a sign-in service, not rebuilt here). An account is signed in
 * only through signIn, as a user would at the SDK's own login page. Opening a page means keeping
 * which page was opened last, with the activity it was given, and nothing more.
 */
public class NdCommplatform {
	private static final int LOGIN_DONE = 0;
	private static final int LOGIN_NOT_SIGNED_IN = -12;

	private static final NdCommplatform INSTANCE = new NdCommplatform();

	private String uin;
	private String sessionId;
	private String page;
	private Context pageContext;

	public static NdCommplatform getInstance() {
		return INSTANCE;
	}

	/** What the user does at the SDK's login page. */
	public void signIn(String uin, String sessionId) {
		this.uin = uin;
		this.sessionId = sessionId;
	}

	public String getPage() {
		return page;
	}

	public Context getPageContext() {
		return pageContext;
	}

	private void open(String page, Context context) {
		this.page = page;
		this.pageContext = context;
	}

	public void ndLogin(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		listener.finishLoginProcess(uin != null ? LOGIN_DONE : LOGIN_NOT_SIGNED_IN);
	}

	public String getLoginUin() {
		return uin;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void ndLogout(int flag, Context context) {
		uin = null;
		sessionId = null;
	}

	public void ndPause(NdPageCallbackListener.OnPauseCompleteListener listener) {
		open("pause", listener.activity);
		listener.onComplete();
	}

	public void ndExit(NdPageCallbackListener.OnExitCompleteListener listener) {
		open("exit", listener.activity);
		listener.onComplete();
	}

	public void ndEnterPlatform(int flag, Context context) {
		open("platform", context);
	}

	public void ndEnterAppBBS(Context context, int flag) {
		open("bbs", context);
	}

	public void ndUserFeedback(Context context) {
		open("feedback", context);
	}
}
