/*
 * Stand-in for the VideoView of the ru.cyvavo.android.video library, a video library whose code
 * is not in this repository (only its R is) and that no registry serves. Only what
 * VerticalScrollView calls is here: it is the platform's android.widget.VideoView (play, pause,
 * stop, completion), taking this library's MediaController, whose full screen button moves the
 * video to fill the window until Back, until its controller is taken away, or until playback
 * stops or completes.
 */
package ru.cyvavo.android.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class VideoView extends android.widget.VideoView {

	/** Where the video sits on its page while it fills the window; null when it is not full screen. */
	private ViewGroup mPageParent;
	private int mPageIndex;
	private ViewGroup.LayoutParams mPageParams;

	public VideoView(Context context) {
		super(context);
	}

	/**
	 * Attaches the controller, anchored to this video, so it can be shown at once; null takes the
	 * current one away (hiding it) and ends full screen.
	 */
	public void setMediaController(MediaController controller) {
		leaveFullScreen();
		super.setMediaController(controller);

		if (controller != null) {
			controller.setMediaPlayer(this);
			controller.setAnchorView(this);
		}
	}

	@Override
	public void stopPlayback() {
		leaveFullScreen();
		super.stopPlayback();
	}

	@Override
	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				leaveFullScreen();

				if (l != null) {
					l.onCompletion(mp);
				}
			}
		});
	}

	/**
	 * Called by the controller's full screen button: the video leaves its page and fills the
	 * window's content, playing on from where it was.
	 */
	void enterFullScreen() {
		View content = getRootView().findViewById(android.R.id.content);

		if (mPageParent != null || !(getParent() instanceof ViewGroup) || !(content instanceof ViewGroup)) {
			return;
		}

		boolean playing = isPlaying();
		int position = getCurrentPosition();

		mPageParent = (ViewGroup) getParent();
		mPageIndex = mPageParent.indexOfChild(this);
		mPageParams = getLayoutParams();
		mPageParent.removeView(this);
		((ViewGroup) content).addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		requestFocus();

		resume(playing, position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mPageParent != null) {
			leaveFullScreen();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** Puts the video back in its place on the page. */
	private void leaveFullScreen() {
		if (mPageParent == null) {
			return;
		}

		boolean playing = isPlaying();
		int position = getCurrentPosition();

		((ViewGroup) getParent()).removeView(this);
		mPageParent.addView(this, mPageIndex, mPageParams);
		mPageParent = null;

		resume(playing, position);
	}

	/** Moving the view recreates its surface, so playback is picked up again where it was. */
	private void resume(boolean playing, int position) {
		if (playing) {
			seekTo(position);
			start();
		}
	}
}
