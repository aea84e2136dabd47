/*
 * Shows an image sequence one frame at a time, stepping through it on a main-thread handler when
 * played and by horizontal swipes when allowed. Positions are kept in play order and turned into
 * file indices only in showPosition. Playing starts on attach when autoplay is set or on a tap,
 * and ends at the last frame, on detach or on any swipe.
 */
package com.calvevio.buttonview.DCUI;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * A Sequence overlay: shows one of its frame images at a time inside its bounds. Frames are
 * counted in play order, which is the file order, or the opposite one when reverse is set, so a
 * reversed sequence starts on its last file.
 */
public class DCSequenceView extends ImageView {

    private List<String> _framePaths;
    private boolean _autoPlay, _loop, _reverse, _swipeToChange, _tapToPlay;

    /**
     * Time each frame stays on screen while playing: the sequence's time spread over its frames.
     */
    private long _frameDuration;

    /**
     * Place of the frame shown, in play order.
     */
    private int _position = 0;
    private boolean _playing = false;

    /**
     * The handler uses the main looper, so stepRunnable and the image updates it makes run on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private float downX, downY;
    private int touchSlop;

    /**
     * Advances one frame per _frameDuration; each run reschedules itself until the last frame is
     * reached without loop.
     */
    private Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            if (_position < _framePaths.size() - 1) {
                showPosition(_position + 1);
            } else if (_loop) {
                showPosition(0);
            }

            // Without loop, playing ends on the last frame.
            if (_position < _framePaths.size() - 1 || _loop) {
                handler.postDelayed(this, _frameDuration);
            } else {
                _playing = false;
            }
        }
    };

    /**
     * bounds are x, y, width and height in the page; the view places itself there, since its
     * parent AbsoluteLayout gets it without layout params. time is in seconds for all frames.
     */
    public DCSequenceView(Context context, float[] bounds, List<String> framePaths, boolean autoPlay,
                          boolean loop, boolean reverse, boolean swipeToChange, boolean tapToPlay, float time) {
        super(context);

        _framePaths = framePaths;
        _autoPlay = autoPlay;
        _loop = loop;
        _reverse = reverse;
        _swipeToChange = swipeToChange;
        _tapToPlay = tapToPlay;
        // For example 2 seconds over 8 frames gives 250 ms per frame; an empty list gives 0 and no
        // frame is shown.
        _frameDuration = framePaths.size() > 0 ? (long) (time * 1000 / framePaths.size()) : 0;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setLayoutParams(new AbsoluteLayout.LayoutParams((int) bounds[2], (int) bounds[3], (int) bounds[0], (int) bounds[1]));
        setScaleType(ScaleType.FIT_XY);

        if (_framePaths.size() > 0) {
            showPosition(0);
        }
    }

    private void showPosition(int position) {
        _position = position;

        // With reverse and 5 files, position 0 shows file 4 and position 4 shows file 0.
        int fileIndex = _reverse ? _framePaths.size() - 1 - position : position;
        setImageBitmap(BitmapFactory.decodeFile(_framePaths.get(fileIndex)));
    }

    /**
     * Plays from the frame shown on to the end of the sequence. A sequence already at its end
     * starts again from its first frame.
     */
    private void play() {
        // A single frame has nothing to play, and a second call while playing would queue a second
        // stepper alongside the first.
        if (_playing || _framePaths.size() < 2) {
            return;
        }

        if (_position == _framePaths.size() - 1) {
            showPosition(0);
        }

        _playing = true;
        handler.postDelayed(stepRunnable, _frameDuration);
    }

    private void stop() {
        _playing = false;
        handler.removeCallbacks(stepRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (_autoPlay) {
            play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before the view leaves the window removes the pending step, so the handler
        // keeps no work for a detached view.
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * A horizontal swipe steps one frame: towards the end of the play order when the finger
     * moves left, back when it moves right. At either end it wraps only when looping. A touch
     * that does not move is a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!_swipeToChange && !_tapToPlay) {
            return super.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                // Horizontal drags belong to the sequence, not to the pager around the page.
                if (_swipeToChange && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;

                // The horizontal move must pass the touch slop and outweigh the vertical one, so a
                // mostly vertical drag is not taken as a swipe.
                if (_swipeToChange && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    // Playback stops so the stepper cannot overwrite the frame chosen by the
                    // swipe.
                    stop();

                    int size = _framePaths.size();
                    // Without loop, at position 4 of 5 a left swipe gives 5, clamped back to 4, so
                    // nothing changes; with loop it wraps to 0.
                    int next = _position + (dx < 0 ? 1 : -1);

                    if (next >= size) {
                        next = _loop ? 0 : size - 1;
                    } else if (next < 0) {
                        next = _loop ? size - 1 : 0;
                    }

                    if (size > 0 && next != _position) {
                        showPosition(next);
                    }
                } else if (_tapToPlay && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    play();
                }
                break;
        }

        // Returning true keeps the view receiving the rest of the gesture, which the ACTION_UP
        // branch needs.
        return true;
    }
}
