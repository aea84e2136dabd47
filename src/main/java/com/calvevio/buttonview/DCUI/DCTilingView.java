/*
 * Draws a large tiled image inside a fixed view with pinch zoom and one-finger pan. The zoom and
 * offsets set by touch decide the view-pixels-per-image-pixel scale; onDraw picks a level from it,
 * loads the visible tiles of that level from disk into a one-level cache and draws each into its
 * view rectangle. clampOffsets runs after every size change and move, so the image never leaves
 * the view and a smaller side stays centred.
 */
package com.calvevio.buttonview.DCUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.HashMap;

/**
 * A Zoom overlay: shows a large image inside its bounds from tiles, zooms with two fingers and
 * pans with one.
 *
 * Tiles: the image is kept at `levels` levels of detail. Level levels - 1 is the image at its
 * full size (imageSize), and each level below it is half as wide and high as the one above, so
 * level 0 is the smallest. Every level is cut into TILE_SIZE x TILE_SIZE pixel tiles from its top
 * left corner (the last column and row may be narrower), stored in the article folder as
 * imageName_level_column_row.ext, for example image7_0_0_0.jpg.
 */
public class DCTilingView extends View {

    public static final int TILE_SIZE = 256;

    private String _imageName;
    private float[] _imageSize;
    private String _ext;
    private int _levels;
    private String _articleDir;

    /**
     * 1 shows the whole image fitted into the view; larger values enlarge it up to one full-size
     * image pixel per view pixel.
     */
    private float zoom = 1;

    /**
     * Where the image's top left corner is drawn, in view pixels.
     */
    private float offsetX, offsetY;
    /**
     * False until the first size change, so onDraw waits until clampOffsets has placed the image.
     */
    private boolean placed = false;

    private float lastX, lastY;
    private float startDistance = 0, startZoom;

    /**
     * Tiles of the level being shown, by file path; emptied when the level changes.
     */
    private HashMap<String, Bitmap> tiles = new HashMap<String, Bitmap>();
    /**
     * Starts at -1 so the first draw always counts as a level change.
     */
    private int tilesLevel = -1;

    /**
     * Bitmap filtering smooths tiles that are drawn larger or smaller than their pixels.
     */
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public DCTilingView(Context context, float[] bounds, String imageName, float[] imageSize, String ext,
                        int levels, String articleDir) {
        super(context);

        _imageName = imageName;
        _imageSize = imageSize;
        _ext = ext;
        _levels = levels;
        _articleDir = articleDir;
    }

    /**
     * View pixels per full-size image pixel when the image just fits the view.
     */
    private float fitScale() {
        // For an image of 4000 x 3000 in a 1000 x 1000 view this is min(0.25, 0.333) = 0.25, so
        // the width decides.
        return Math.min(getWidth() / _imageSize[0], getHeight() / _imageSize[1]);
    }

    private float maxZoom() {
        // With fitScale 0.25 the zoom can reach 4, one image pixel per view pixel; an image
        // smaller than the view gives fitScale above 1 and holds zoom at 1.
        return Math.max(1, 1 / fitScale());
    }

    /**
     * The smallest level that has at least as many pixels as the screen shows, so tiles are never
     * enlarged while a finer level exists. Level L is 1 / 2^(levels - 1 - L) of the full size.
     */
    static int levelFor(float viewPixelsPerImagePixel, int levels) {
        for (int level = 0; level < levels - 1; level++) {
            float levelScale = 1f / (1 << (levels - 1 - level));

            // The 0.999 margin lets float rounding still match an exact level. With levels 3 and
            // scale 0.3, level 0 (0.25) is too small and level 1 (0.5) is chosen; scale 1 falls
            // through to level 2, and levels 0 gives 0.
            if (levelScale >= viewPixelsPerImagePixel * 0.999f) {
                return level;
            }
        }

        return Math.max(levels - 1, 0);
    }

    /**
     * Keeps the image over the view: a side smaller than the view is centred, a larger one can
     * not be panned past its edges.
     */
    private void clampOffsets() {
        float shownWidth = _imageSize[0] * fitScale() * zoom;
        float shownHeight = _imageSize[1] * fitScale() * zoom;

        if (shownWidth <= getWidth()) {
            offsetX = (getWidth() - shownWidth) / 2;
        } else {
            // For example a view 1000 wide with shown width 2000 keeps offsetX between -1000 and
            // 0.
            offsetX = Math.min(0, Math.max(getWidth() - shownWidth, offsetX));
        }

        if (shownHeight <= getHeight()) {
            offsetY = (getHeight() - shownHeight) / 2;
        } else {
            offsetY = Math.min(0, Math.max(getHeight() - shownHeight, offsetY));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clampOffsets();
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!placed || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        float scale = fitScale() * zoom;
        int level = levelFor(scale, _levels);

        // Tiles of the old level are dropped so the cache holds one level at a time.
        if (level != tilesLevel) {
            tiles.clear();
            tilesLevel = level;
        }

        float levelScale = 1f / (1 << (_levels - 1 - level));
        int levelWidth = (int) Math.ceil(_imageSize[0] * levelScale);
        int levelHeight = (int) Math.ceil(_imageSize[1] * levelScale);

        // View pixels per pixel of this level.
        float k = scale / levelScale;

        // For the 4000-wide image at zoom 1, level 0 is 1000 pixels wide and k is 1; at zoom 1.5
        // the scale is 0.375, level 1 is chosen and k is 0.75.
        canvas.save();
        // The page around the view does not clip its children.
        canvas.clipRect(0, 0, getWidth(), getHeight());

        // Ceiling division: a 1000-pixel level gives 4 columns, the last 232 pixels wide.
        int columns = (levelWidth + TILE_SIZE - 1) / TILE_SIZE;
        int rows = (levelHeight + TILE_SIZE - 1) / TILE_SIZE;

        for (int column = 0; column < columns; column++) {
            float left = offsetX + column * TILE_SIZE * k;
            // The edge uses the level's size, so a narrow last tile is drawn at its true width
            // rather than a full TILE_SIZE.
            float right = offsetX + Math.min((column + 1) * TILE_SIZE, levelWidth) * k;

            // Columns and rows wholly outside the view are skipped, so only visible tiles are
            // decoded.
            if (right <= 0 || left >= getWidth()) {
                continue;
            }

            for (int row = 0; row < rows; row++) {
                float top = offsetY + row * TILE_SIZE * k;
                float bottom = offsetY + Math.min((row + 1) * TILE_SIZE, levelHeight) * k;

                if (bottom <= 0 || top >= getHeight()) {
                    continue;
                }

                String path = _articleDir + File.separator + _imageName + "_" + level + "_" + column + "_" + row + "." + _ext;
                Bitmap tile = tiles.get(path);

                // A file that cannot be decoded gives null and null is stored, so containsKey
                // keeps it from being read again until the level changes.
                if (tile == null && !tiles.containsKey(path)) {
                    tile = BitmapFactory.decodeFile(path);
                    tiles.put(path, tile);
                }

                if (tile != null) {
                    canvas.drawBitmap(tile, new Rect(0, 0, tile.getWidth(), tile.getHeight()),
                            new RectF(left, top, right, bottom), paint);
                }
            }
        }

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();

                // Only an enlarged image pans; otherwise a drag still scrolls the page.
                if (zoom > 1 && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; startDistance and startZoom are its
                // reference for every later move.
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startZoom = zoom;

                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;

                    // The new zoom is the start zoom times the ratio of finger spreads, held
                    // between 1 and maxZoom.
                    float newZoom = Math.max(1, Math.min(maxZoom(), startZoom * distance(event) / startDistance));

                    // The image point under the fingers' midpoint stays under it.
                    offsetX = midX - (midX - offsetX) * newZoom / zoom;
                    offsetY = midY - (midY - offsetY) * newZoom / zoom;
                    zoom = newZoom;
                } else if (event.getPointerCount() == 1) {
                    // One finger pans by how far it moved since the last event.
                    offsetX += event.getX() - lastX;
                    offsetY += event.getY() - lastY;

                    lastX = event.getX();
                    lastY = event.getY();
                }

                // Clamping after every move keeps pinches and pans from pushing the image off the
                // view.
                clampOffsets();
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on from the finger that stays, without a jump.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                // A zero startDistance ends the pinch, so the remaining finger pans until a new
                // second finger goes down.
                startDistance = 0;
                break;
        }

        return true;
    }

    private static float distance(MotionEvent event) {
        // Spread between the first two pointers, in view pixels.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
