/*
 * A drawing view that shows a bitmap zoomed and panned by a shared Colorable parent. It records
 * touch strokes as paths, and in brush mode replays them onto the bitmap. In eraser mode it copies
 * pixels back from the model's bitmap, and in zoom mode it turns gestures into scale and move
 * points. onDraw applies the parent's scale, then its move point, and onTouchEvent's coordinate
 * math inverts that transform. init must run before the first draw or touch, because onDraw and
 * the touch helpers read mBitmap and the parent without null checks.
 */
package com.jalvanor.identikolor.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.interfaces.Colorable;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;

import java.util.ArrayList;

public class PaintView extends View {
	private Colorable parent;
	private PaintScenePreviewsModel model;
	private Matrix scaleMatrix;
	private boolean iAmOverlay;
	public static int BRUSH_SIZE = 20;
	public static final int DEFAULT_COLOR = Color.RED;
	public static final int DEFAULT_BG_COLOR = Color.TRANSPARENT;
	private static final float TOUCH_TOLERANCE = 4;

	private float mX, mY;
	private Path mPath;

	/**
	 * Every stroke since the last clear, in drawing order; onDraw replays all of them on each
	 * brush-mode draw, so the list keeps growing until clear or clearPaths.
	 */
	private ArrayList<FingerPath> paths = new ArrayList<FingerPath>();
	private int strokeWidth;
	private boolean emboss;
	private boolean blur;
	private MaskFilter mEmboss;
	private MaskFilter mBlur;
	/**
	 * Previous pan position in scaled (pre-move) coordinates, used by ACTION_MOVE to compute the
	 * pan delta.
	 */
	private float mLastTouchX;
	private float mLastTouchY;
	private float cX;
	private float cY;
	private ScaleGestureDetector mScaleGestureDetector;
	private int currentColor;
	private int backgroundColor = DEFAULT_BG_COLOR;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mPaint;
	private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	private boolean touchedUp = false;
	/**
	 * Edge overflows cached by onDraw and read by checkBoundsX and checkBoundsY during panning, so
	 * they reflect the last drawn frame.
	 */
	private float xLeft;
	private float xRight;
	private float yTop;
	private float yBottom;

	public PaintView(Context context) {
		this(context, null);
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(DEFAULT_COLOR);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// With the CLEAR transfer mode, every path drawn with this paint makes the covered pixels
		// transparent.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint.setAlpha(0xff);

		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
		mBlur = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);

		// Fed only while the zoom tool is active; ScaleListener updates the parent's scale factor
		// and focus point.
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
	}

	public void init(DisplayMetrics metrics, Colorable parent, boolean iAmOverlay, PaintScenePreviewsModel model) {
		this.parent = parent;
		this.iAmOverlay = iAmOverlay;
		this.model = model;

		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

		System.gc();
		// The backing bitmap starts at display size; onDraw later rescales it to the view's size.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);

		// Falls back to red when there is no parent or it has no selected color; only strokes
		// started later pick up this color.
		if (parent != null && parent.getSelectedColor() != null)
			currentColor = parent.getSelectedColor().getDefaultColor();
		else
			currentColor = DEFAULT_COLOR;

		strokeWidth = BRUSH_SIZE;
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	/**
	 * Copies the source into a fresh ARGB_8888 bitmap, drawing it with the given alpha (0 to 255),
	 * so later edits don't touch the caller's bitmap. A null bitmap is ignored. Recorded paths are
	 * kept and are replayed over the new bitmap on the next brush-mode draw.
	 */
	public void setmBitmap(Bitmap bitmap, int alpha) {
		if (bitmap != null) {
			System.gc();
			Bitmap newBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(newBmp);
			Paint p = new Paint();
			p.setAlpha(alpha);
			c.drawBitmap(bitmap, 0, 0, p);
			mBitmap = newBmp;
			mCanvas = new Canvas(mBitmap);
			invalidate();
		}
	}

	/**
	 * These three modes are mutually exclusive; touchStart copies the flags into each new
	 * FingerPath, so a switch affects only strokes drawn afterwards.
	 */
	public void normal() {
		emboss = false;
		blur = false;
	}

	public void emboss() {
		emboss = true;
		blur = false;
	}

	public void blur() {
		emboss = false;
		blur = true;
	}

	/**
	 * Resets paths, background and filter mode, but the bitmap's pixels stay as they are.
	 */
	public void clear() {
		backgroundColor = DEFAULT_BG_COLOR;
		paths.clear();
		normal();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();

		// Applies scale about the parent's scale point, then the move point; touch handlers undo
		// this same pair to map screen points into bitmap coordinates.
		float mScaleFactor = parent.getScaleFactor();
		canvas.scale(mScaleFactor, mScaleFactor, parent.getScalePoint().x, parent.getScalePoint().y);
		canvas.translate(parent.getMovePoint().x, parent.getMovePoint().y);
		
		// Each check returns 0 when that edge still covers the view. Otherwise the canvas is
		// shifted by the overflow, and the parent's scale and move points are reset to the origin
		// for later frames.
		xLeft = checkBoundsScalePointXLeft(parent.getScalePoint());
		xRight = checkBoundsScalePointXRight(parent.getScalePoint());
		yTop = checkBoundsScalePointYTop(parent.getScalePoint());
		yBottom = checkBoundsScalePointYBottom(parent.getScalePoint());
		
		if (xLeft > 0) {
			canvas.translate(-xLeft, 0);
			parent.setScalePoint(new PointF(0, 0));
			parent.setMovePoint(new PointF(0, 0));
		}
		
		if (xRight < 0) {
			canvas.translate(-xRight, 0);
			parent.setScalePoint(new PointF(0, 0));
			parent.setMovePoint(new PointF(0, 0));
		}
		
		if (yTop > 0) {
			canvas.translate(0, -yTop);
			parent.setScalePoint(new PointF(0, 0));
			parent.setMovePoint(new PointF(0, 0));
		}
		
		if (yBottom < 0) {
			canvas.translate(0, -yBottom);
			parent.setScalePoint(new PointF(0, 0));
			parent.setMovePoint(new PointF(0, 0));
		}
		
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		// Resizes the bitmap to the view's size, e.g. 1080x1920 in a 1080x1800 view gives scaleY
		// 0.9375; when the sizes already match, the identity matrix leaves the size unchanged.
		Matrix matrix = new Matrix();
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		if (bitmapWidth != viewWidth || bitmapHeight != viewHeight) {
			float scaleX = (float) viewWidth / bitmapWidth;
			float scaleY = (float) viewHeight / bitmapHeight;
			matrix.setScale(scaleX, scaleY);
		}

		scaleMatrix = matrix;

		System.gc();
		// Bitmap.createBitmap returns a new bitmap on each draw, so mCanvas must be rebuilt from
		// it right after.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

		// The model is updated only when its bitmap's size differs from the resized one.
		if (model != null && model.getBitmap() != null && (model.getBitmap().getWidth() != mBitmap.getWidth()
				|| model.getBitmap().getHeight() != mBitmap.getHeight()))
			model.setBitmap(mBitmap);

		mCanvas = new Canvas(mBitmap);

		// Paths are replayed only for the brush tool with events enabled; in other modes the
		// bitmap is shown as it is, including eraser pixel copies.
		if (parent != null && parent.areEventsEnabled() && parent.getCurrentPaintTool() == R.id.paint_tool_brush) {
			mCanvas.drawColor(backgroundColor);

			for (FingerPath fp : paths) {
				mPaint.setColor(fp.color);
				mPaint.setStrokeWidth(fp.strokeWidth);
				// The filter is cleared first because the shared paint keeps the previous stroke's
				// filter.
				mPaint.setMaskFilter(null);

				if (fp.emboss)
					mPaint.setMaskFilter(mEmboss);
				else if (fp.blur)
					mPaint.setMaskFilter(mBlur);

				mCanvas.drawPath(fp.path, mPaint);
			}

			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

			canvas.restore();
		} else {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

			canvas.restore();
		}

		// After every draw the model receives the current bitmap; the base-bitmap hook is skipped
		// for the fill tool.
		if (model != null && parent != null && parent.areEventsEnabled() && parent.getCurrentPaintTool() != R.id.paint_tool_fill)
			model.setBaseBitmapWhenTouchPointChange(mBitmap);

		if (model != null)
			model.setLastUserLoadedPhotoColorized(mBitmap);
	}

	public void clearPaths() {
		paths.clear();
	}

	private void touchStart(float x, float y) {
		// The bitmap is handed to the model, when there is one, before the stroke begins.
		if (model != null) model.setTouchUpBitmap(mBitmap);

		mPath = new Path();
		// Brush width comes from the parent when present; otherwise it is the width init stored.
		FingerPath fp = new FingerPath(currentColor, emboss, blur, (parent != null) ? parent.getCurrentBrushSize() : strokeWidth, mPath);
		paths.add(fp);

		// Inverts onDraw's transform: with screen x 300, scale point 100, factor 2 and move point
		// -20, (300-100)/2 = 100, then 100+20+100 = 220. Forward, 2*(220-20-100)+100 = 300.
		float cxOriginal = (x - parent.getScalePoint().x) / parent.getScaleFactor();
		float cyOriginal = (y - parent.getScalePoint().y) / parent.getScaleFactor();

		cxOriginal = cxOriginal - parent.getMovePoint().x + parent.getScalePoint().x;
		cyOriginal = cyOriginal - parent.getMovePoint().y + parent.getScalePoint().y;

		mPath.reset();
		mPath.moveTo(cxOriginal, cyOriginal);
		mX = cxOriginal;
		mY = cyOriginal;

		// The eraser copies pixels from the model's bitmap inside a circle of diameter eraserSize
		// centred on the touch point; points outside the model bitmap are skipped.
		if (model != null && parent != null && parent.areEventsEnabled() && parent.getCurrentPaintTool() == R.id.paint_tool_eraser) {
			int eraserSize = parent.getCurrentEraserSize();

			for (Point p : inCircle2(new Point((int) cxOriginal, (int) cyOriginal), eraserSize / 2)) {
				if (p.x < model.getBitmap().getWidth() && p.x >= 0 && p.y < model.getBitmap().getHeight() && p.y >= 0)
					mBitmap.setPixel(p.x, p.y, model.getBitmap().getPixel(p.x, p.y));
			}
		}
	}

	/**
	 * Uses the same screen-to-bitmap mapping as touchStart, so moves line up with the stroke
	 * start.
	 */
	private void touchMove(float x, float y) {
		float cxOriginal = (x - parent.getScalePoint().x) / parent.getScaleFactor();
		float cyOriginal = (y - parent.getScalePoint().y) / parent.getScaleFactor();

		cxOriginal = cxOriginal - parent.getMovePoint().x + parent.getScalePoint().x;
		cyOriginal = cyOriginal - parent.getMovePoint().y + parent.getScalePoint().y;

		float dx = Math.abs(cxOriginal - mX);
		float dy = Math.abs(cyOriginal - mY);

		// Moves under 4 bitmap pixels on both axes are ignored without updating mX or mY, so small
		// steps add up. From mX 10, a move to 16 gives dx 6 and is accepted.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Curves toward the midpoint with the previous point as control, which smooths the
			// stroke; the last half-segment is left for touchUp.
			mPath.quadTo(mX, mY, (cxOriginal + mX) / 2, (cyOriginal + mY) / 2);
			mX = cxOriginal;
			mY = cyOriginal;

			if (model != null && parent != null && parent.areEventsEnabled() && parent.getCurrentPaintTool() == R.id.paint_tool_eraser) {
				int eraserSize = parent.getCurrentEraserSize();

				for (Point p : inCircle2(new Point((int) cxOriginal, (int) cyOriginal), eraserSize / 2)) {
					if (p.x < model.getBitmap().getWidth() && p.x >= 0 && p.y < model.getBitmap().getHeight() && p.y >= 0)
						mBitmap.setPixel(p.x, p.y, model.getBitmap().getPixel(p.x, p.y));
				}
			}
		}
	}

	private void touchUp() {
		// Closes the gap from the last midpoint to the final accepted point.
		mPath.lineTo(mX, mY);

		if (model != null && parent != null && parent.areEventsEnabled() && parent.getCurrentPaintTool() == R.id.paint_tool_eraser) {
			int eraserSize = parent.getCurrentEraserSize();

			for (Point p : inCircle2(new Point((int) mX, (int) mY), eraserSize / 2)) {
				if (p.x < model.getBitmap().getWidth() && p.x >= 0 && p.y < model.getBitmap().getHeight() && p.y >= 0)
					mBitmap.setPixel(p.x, p.y, model.getBitmap().getPixel(p.x, p.y));
			}
		}

		touchedUp = true;
	}
	
	// Returns the positive overflow of the scaled image past the left edge, or 0.
	private float checkBoundsScalePointXLeft(PointF point) {
		// Screen position of the bitmap's left edge: s*(move-px)+px. With move 80, px 100 and
		// factor 2 it is 60, so 60 is returned.
		float deltaXLeft = parent.getMovePoint().x - point.x;
        float scaledDeltaXLeft = deltaXLeft * parent.getScaleFactor();
        float scaledXLeft = scaledDeltaXLeft + point.x;

        float xLeft = scaledXLeft;
        
        float bounds = 0;

        if (xLeft > 0) {
        	bounds = xLeft;
        	
        	Log.i("EURO_FORM_APP", "########## CONTROLLO X LEFT: NO! ##########");
        	Log.e("EURO_FORM_APP", "########## CONTROLLO X LEFT: " + xLeft + " ##########");
        }
        
        return bounds;
	}

	// Returns the negative gap between the scaled image's right edge and the view, or 0.
	private float checkBoundsScalePointXRight(PointF point) {
		float diff = 0;
		
		float deltaXRight = parent.getMovePoint().x - point.x;
        float scaledDeltaXRight = deltaXRight * parent.getScaleFactor();
        float scaledXRight = scaledDeltaXRight + point.x;

        // Right edge on screen is the left edge plus the scaled width; the bitmap width stands in
        // for the view width.
        float xRight = scaledXRight + (mBitmap.getWidth() * parent.getScaleFactor());

        if (xRight < mBitmap.getWidth()) {
        	diff = xRight - mBitmap.getWidth();
        	
        	Log.i("EURO_FORM_APP", "########## CONTROLLO X RIGHT: NO! ##########");
        	Log.e("EURO_FORM_APP", "########## CONTROLLO X RIGHT: " + (xRight - mBitmap.getWidth()) + " ##########");
        }
        
        return diff;
	}
	
	/**
	 * Returns the top edge's positive overflow or 0; the Y version of the left-edge check.
	 */
	private float checkBoundsScalePointYTop(PointF point) {
		float deltaYTop = parent.getMovePoint().y - point.y;
        float scaledDeltaYTop = deltaYTop * parent.getScaleFactor();
        float scaledYTop = scaledDeltaYTop + parent.getScalePoint().y;

        float yTop = scaledYTop;
        
        float bounds = 0;
        
        if (yTop > 0) {
        	bounds = yTop;
        	
        	Log.i("EURO_FORM_APP", "########## CONTROLLO Y TOP: NO! ##########");
        	Log.e("EURO_FORM_APP", "########## CONTROLLO Y TOP: " + yTop + " ##########");
        }
        
        return bounds;
	}

	/**
	 * Returns the negative gap below the scaled bottom edge or 0; the Y version of the right-edge
	 * check.
	 */
	private float checkBoundsScalePointYBottom(PointF point) {
		float diff = 0;
		
		float deltaYBottom = parent.getMovePoint().y - point.y;
        float scaledDeltaYBottom = deltaYBottom * parent.getScaleFactor();
        float scaledYBottom = scaledDeltaYBottom + parent.getScalePoint().y;

        float yBottom = scaledYBottom + (mBitmap.getHeight() * parent.getScaleFactor());

        if (yBottom < mBitmap.getHeight()) {
        	diff = yBottom - mBitmap.getHeight();
        	
        	Log.i("EURO_FORM_APP", "########## CONTROLLO Y BOTTOM: NO! ##########");
        	Log.e("EURO_FORM_APP", "########## CONTROLLO Y BOTTOM: " + (yBottom - mBitmap.getHeight()) + " ##########");
        }
        
        return diff;
	}

	// Whether moving to the given point keeps the scaled image covering the view horizontally.
	private boolean checkBoundsX(PointF point) {
		boolean result = true;
		
		// The candidate point is tested with the overflow cached by the last draw subtracted on
		// each side; either edge failing rejects the X move.
		float deltaXLeft = point.x - parent.getScalePoint().x - xLeft;
        float scaledXLeft = deltaXLeft * parent.getScaleFactor() + parent.getScalePoint().x - xLeft;

        if (scaledXLeft > 0)
        	result = false;

        float deltaXRight = point.x - parent.getScalePoint().x - xRight;
        float scaledXRight = deltaXRight * parent.getScaleFactor() + parent.getScalePoint().x - xRight;

        if (scaledXRight + (mBitmap.getWidth() * parent.getScaleFactor()) < mBitmap.getWidth())
        	result = false;
        
        return result;
	}

	// Whether moving to the given point keeps the scaled image covering the view vertically.
	private boolean checkBoundsY(PointF point) {
		boolean result = true;
		
		float deltaYTop = point.y - parent.getScalePoint().y - yTop;
        float scaledYTop = deltaYTop * parent.getScaleFactor() + parent.getScalePoint().y - yTop;

        if (scaledYTop > 0)
        	result = false;

        float deltaYBottom = point.y - parent.getScalePoint().y - yBottom;
        float scaledYBottom = deltaYBottom * parent.getScaleFactor() + parent.getScalePoint().y - yBottom;

        if (scaledYBottom + (mBitmap.getHeight() * parent.getScaleFactor()) < mBitmap.getHeight())
        	result = false;
        
        return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Zoom mode consumes every event. The gesture detector sees each one, and one-finger
		// panning applies only while no scale is in progress.
		if (parent != null && parent.getCurrentPaintTool() == R.id.paint_tool_zoom) {
			mScaleGestureDetector.onTouchEvent(event);

			final int action = event.getAction() & MotionEvent.ACTION_MASK;

			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				float cxOriginal = (event.getX() - parent.getScalePoint().x) / parent.getScaleFactor();
				float cyOriginal = (event.getY() - parent.getScalePoint().y) / parent.getScaleFactor();

				cX = cxOriginal - parent.getMovePoint().x + parent.getScalePoint().x;
				cY = cyOriginal - parent.getMovePoint().y + parent.getScalePoint().y;

				mLastTouchX = cxOriginal;
				mLastTouchY = cyOriginal;

				break;
			}

			case MotionEvent.ACTION_MOVE: {
				float cxOriginal = (event.getX() - parent.getScalePoint().x) / parent.getScaleFactor();
				float cyOriginal = (event.getY() - parent.getScalePoint().y) / parent.getScaleFactor();

				cX = cxOriginal - parent.getMovePoint().x + parent.getScalePoint().x;
				cY = cyOriginal - parent.getMovePoint().y + parent.getScalePoint().y;

				if (!mScaleGestureDetector.isInProgress()) {
					// The delta is in scaled coordinates, so on-screen finger travel is divided by
					// the factor; at factor 2, a 40-pixel drag moves the point by 20.
					float dx = cxOriginal - mLastTouchX;
					float dy = cyOriginal - mLastTouchY;

					PointF point = new PointF(parent.getMovePoint().x + dx, parent.getMovePoint().y + dy);
					
					// Each axis is checked on its own. A rejected axis keeps the old move
					// coordinate, so panning can still slide along the other axis.
					if (!checkBoundsX(point))
						point = new PointF(parent.getMovePoint().x, point.y);
					
					if (!checkBoundsY(point))
						point = new PointF(point.x, parent.getMovePoint().y);
					
					parent.setMovePoint(point);
				}

				mLastTouchX = cxOriginal;
				mLastTouchY = cyOriginal;

				break;
			}

			case MotionEvent.ACTION_UP: {
				float cxOriginal = (event.getX() - parent.getScalePoint().x) / parent.getScaleFactor();
				float cyOriginal = (event.getY() - parent.getScalePoint().y) / parent.getScaleFactor();

				cX = cxOriginal - parent.getMovePoint().x + parent.getScalePoint().x;
				cY = cyOriginal - parent.getMovePoint().y + parent.getScalePoint().y;

				mLastTouchX = 0;
				mLastTouchY = 0;
				
				parent.setMovePoint(parent.getMovePoint());

				break;
			}
			}

			return true;
		}

		// Drawing needs a non-overlay view, a user image (or no model), a tool other than fill and
		// enabled events; otherwise the event is not consumed.
		if (!iAmOverlay && (model == null || model.isUserImage()) && (parent == null || parent.getCurrentPaintTool() != R.id.paint_tool_fill) && (parent == null || parent.areEventsEnabled())) {
			parent.setUndoButtonEnabled(true);

			float x = event.getX();
			float y = event.getY();

			// The action is not masked here, so only the plain down, move and up codes match.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStart(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touchUp();
				invalidate();
				break;
			}

			return true;
		}

		return false;
	}

	/**
	 * Turns pinch gestures into the parent's scale factor and focus point.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float mScaleFactor = parent.getScaleFactor();

			// Returning true from onScale makes the detector report each factor relative to the
			// previous event, so multiplying builds up the total zoom.
			mScaleFactor *= detector.getScaleFactor();

			// Zoom below 1 is ignored; e.g. 1.2 * 0.8 = 0.96 leaves the factor at 1.2 and the
			// focus point unchanged.
			if (mScaleFactor >= 1) {
				PointF point = new PointF(detector.getFocusX(), detector.getFocusY());
				parent.setScalePoint(point);
				parent.setScaleFactor(mScaleFactor);
			}

			return true;
		}
	}

	// Collects every integer point within the given radius of center.
	public static ArrayList<Point> inCircle2(Point center, int radius) {
		// Scans the bounding square and keeps points with squared distance at most r². Radius 2
		// yields 13 points and radius 0 only the center. With a negative radius the loops don't
		// run and the list is empty.
		int r2 = radius * radius;
		ArrayList<Point> area = new ArrayList<Point>(r2);
		for (int y = center.y - radius; y <= center.y + radius; y++) {
			int y2 = (y - center.y) * (y - center.y);
			for (int x = center.x - radius; x <= center.x + radius; x++) {
				if ((x - center.x) * (x - center.x) + y2 <= r2) {
					area.add(new Point(x, y));
				}
			}
		}
		return area;
	}
}
