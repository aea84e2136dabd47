/*
 * Stand-in for the MediaController of the ru.cyvavo.android.video library, a video library whose
 * code is not in this repository (only its R is) and that no registry serves. Only what
 * VerticalScrollView calls is here: it is the platform's android.widget.MediaController (shown
 * over its video with play/pause and seek bar), plus onFullScreen, the library's full screen
 * button, which makes the video it controls fill the window.
 */
package ru.cyvavo.android.video;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

	private MediaPlayerControl mPlayer;

	public MediaController(Context context) {
		super(context);
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		super.setMediaPlayer(player);
		mPlayer = player;
	}

	public void onFullScreen() {
		if (mPlayer instanceof VideoView) {
			((VideoView) mPlayer).enterFullScreen();
		}
	}
}
