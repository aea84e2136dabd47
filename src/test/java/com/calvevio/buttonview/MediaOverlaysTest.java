/*
 * Drives the video and audio overlays of the "media" issue's first page, and those of the "swipe"
 * issue when the reader pages away. Before each test, sound.mp3 is registered with
 * ShadowMediaPlayer as a 1000 ms clip with no preparation delay, so players built for it can
 * prepare and start at once. The reader is then opened and its first page kept in shared fields.
 * Videos and posters are found on the page by view id, and audio players are read from the page's
 * private audioCache map, keyed by overlay id. Tests reach the lower overlays by scrolling to 400,
 * then 800, and running the looper for 1000 ms.
 */
package com.calvevio.buttonview;

import static com.calvevio.buttonview.OverlayTestSupport.view;
import static com.calvevio.buttonview.ReaderTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;

import ru.cyvavo.android.video.MediaController;
import ru.cyvavo.android.video.VideoView;

/** Video and audio overlays, on media/0/Article.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class MediaOverlaysTest {

	private MainScrollActivity activity;
	private VerticalScrollView page;

	@Before
	public void open() throws Exception {
		String sound = OverlayTestSupport.class.getResource("/media/0/sound.mp3").getFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity = ReaderTestSupport.openIssue("media");
		page = OverlayTestSupport.page(activity, 0);
	}

	/** The player the page keeps for an audio overlay. */
	private MediaPlayer player(int id) {
		// The map is read by reflection, so the field name must match the one in the page class,
		// and an id with no player yields null.
		Map<Integer, MediaPlayer> cache = ReflectionHelpers.getField(page, "audioCache");
		return cache.get(id);
	}

	@Test
	public void autoStartVideoPlaysInLoopWithItsControllerFullScreenAndStopsWhenItsPageIsLeft() throws Exception {
		VideoView video = activity.findViewById(60);
		assertTrue(video.isPlaying());
		// The auto-start video must show its controller and be moved up into the activity's
		// content view, which is where it plays full screen.
		MediaController controller = ReflectionHelpers.getField(video, "mMediaController");
		assertTrue(controller.isShowing());
		assertSame(activity.findViewById(android.R.id.content), video.getParent());

		// The clip ends: a loop video starts again.
		video.pause();
		// The shadow never ends playback by itself, so the completion listener is called by hand;
		// the pause first makes isPlaying true only if the listener restarted the loop.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isPlaying());
		// After 100 ms of looper time, the restarted video must still be full screen, not pulled
		// back into the page.
		idle(100);
		assertSame(activity.findViewById(android.R.id.content), video.getParent());

		// Scrolling in two steps and idling 1000 ms takes the auto-start video's part of the page
		// out of view; the video must stop and return under the page's view with id 60 + 555555.
		page.scrollTo(0, 400);
		page.scrollTo(0, 800);
		idle(1000);
		assertFalse(video.isPlaying());
		assertSame(page.findViewById(60 + 555555), video.getParent());
	}

	@Test
	public void posterStartsItsVideoAndComesBackWhenItEnds() throws Exception {
		page.scrollTo(0, 400);
		page.scrollTo(0, 800);
		idle(1000);
		View poster = page.findViewById(100062 + 1000000);
		// The poster only gets its click listener after some frames; up to 100 rounds of 50 frames
		// are run, stopping as soon as one is set, or the assertions below fail.
		for (int i = 0; i < 100 && !poster.hasOnClickListeners(); i++) {
			OverlayTestSupport.frames(page, 50);
		}
		VideoView video = page.findViewById(100062);
		// The clip's path is kept in the video's tag and must be exactly the path handed to the
		// player.
		assertTrue(video.getTag().toString().endsWith("/media/0/clip.mp4"));
		assertEquals(video.getTag(), shadowOf(video).getVideoPath());

		poster.performClick();
		assertTrue(video.isPlaying());
		// The poster hides (alpha 0) while its video plays and shows again (alpha 1) once the
		// completion listener runs.
		assertEquals(0f, poster.getAlpha(), 0);

		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFalse(video.isPlaying());
		assertEquals(1f, poster.getAlpha(), 0);
	}

	@Test
	public void playVideoButtonPlaysItsTarget() {
		page.scrollTo(0, 400);
		page.scrollTo(0, 800);
		idle(1000);
		VideoView video = page.findViewById(100062);
		assertFalse(video.isPlaying());

		// View 63 is a play-video button whose target is video 100062; besides starting it, the
		// click must make the video fully opaque.
		page.findViewById(63).performClick();
		assertTrue(video.isPlaying());
		assertEquals(1f, video.getAlpha(), 0);
	}

	@Test
	public void audioPlaysAutomaticallyAndItsButtonsPlayPauseAndStopIt() {
		// Overlay 70 autoplays in a loop and 71 waits; views 72, 73 and 74 play, pause and stop
		// player 71.
		assertTrue(player(70).isPlaying());
		assertTrue(player(70).isLooping());
		assertFalse(player(71).isPlaying());

		view(page, 72).performClick();
		assertTrue(player(71).isPlaying());
		view(page, 73).performClick();
		assertFalse(player(71).isPlaying());
		view(page, 72).performClick();
		assertTrue(player(71).isPlaying());

		// The old reference is kept because stop must put that player in the END state, after
		// which player(71) is looked up again in the cache and must carry audio session id 71.
		MediaPlayer stopped = player(71);
		view(page, 74).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
		assertEquals(71, player(71).getAudioSessionId());
		view(page, 72).performClick();
		assertTrue(player(71).isPlaying());
		// Playing after a stop starts again from position 0, not from where it was stopped.
		assertEquals(0, player(71).getCurrentPosition());
	}
	@Test
	public void anAutoplayAudioWhoseFileCannotBeReadLeavesThePageSilent() throws Exception {
		// As on a device: the file fails setDataSource, and start() throws on a player with no source.
		String sound = OverlayTestSupport.class.getResource("/media/0/sound.mp3").getFile();
		// With setDataSource throwing and every new shadow set to ASSERT, any start() on the
		// unprepared player would throw, so reopening the issue passes only if the page leaves
		// player 70 idle.
		ShadowMediaPlayer.addException(DataSource.toDataSource(sound), new IOException("unreadable"));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		activity = ReaderTestSupport.openIssue("media");
		page = OverlayTestSupport.page(activity, 0);
		assertFalse(player(70).isPlaying());
	}

	@Test
	public void swipingToAnotherArticleStopsTheVideoAndAudioOfTheArticleLeft() throws Exception {
		String sound = OverlayTestSupport.class.getResource("/swipe/0/sound.mp3").getFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity = ReaderTestSupport.openIssue("swipe");
		// Its first article holds the media, its second is empty.
		page = OverlayTestSupport.page(activity, 0);
		// The "swipe" issue has its own sound.mp3, registered just above, and the same overlay ids
		// as the "media" issue.
		View poster = page.findViewById(100062 + 1000000);
		for (int i = 0; i < 100 && !poster.hasOnClickListeners(); i++) {
			OverlayTestSupport.frames(page, 50);
		}
		VideoView video = page.findViewById(100062);
		poster.performClick();
		assertTrue(video.isPlaying());
		assertTrue(player(70).isPlaying());

		// A swipe to the other article, then back.
		View pager = activity.viewPager;
		// Dragging from x 900 to 100 at y 300, then running 1000 frames, lets the pager settle on
		// item 1; leaving must stop both the video and the looping audio.
		ReaderTestSupport.drag(activity, pager, 900, 300, 100, 300);
		OverlayTestSupport.frames(pager, 1000);
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertFalse(video.isPlaying());
		assertFalse(player(70).isPlaying());

		ReaderTestSupport.drag(activity, pager, 100, 300, 900, 300);
		OverlayTestSupport.frames(pager, 1000);
		// After dragging back, the same poster must start the video again, so leaving the article
		// did not tear the video down.
		poster.performClick();
		assertTrue(video.isPlaying());
	}
}
