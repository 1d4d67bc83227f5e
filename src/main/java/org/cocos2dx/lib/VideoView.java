/*
 * A SurfaceView that registers itself for its own surface events: when the surface is created it
 * builds a MediaPlayer for the path set earlier, shows it there and starts playback. Completion, a
 * playback error or a failure while preparing all go through finish, which releases the player and
 * then calls the listener; losing the surface only releases the player.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** Plays one video file on its own surface and tells its listener when playback has ended. */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface OnFinishListener {
		void onVideoFinish();
	}

	private OnFinishListener listener;
	private MediaPlayer player;
	private String path;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	/**
	 * Must be set before the surface is created, since surfaceCreated reads it then.
	 */
	public void setVideo(String path) {
		this.path = path;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(path);
			player.setDisplay(holder);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void finish() {
		release();
		if (listener != null) {
			listener.onVideoFinish();
		}
	}
}
