/*
 * Lets the user paint strokes on a zoomable photo. Each stroke erases a working copy of one
 * bitmap, and the erased area is filled from a second bitmap. A magnifier preview and pinch or
 * drag navigation are also provided. onTouch turns finger moves into MyPath strokes in bitmap
 * coordinates, using m_transformedPoints, which resetMatrix keeps in step with zoomMatrix, and it
 * records progress in status. onDraw then composes the newest segment into resultBitmap, or
 * rebuilds resultBitmap from upperBmp by replaying allPathList when useAllPath or blurEdgeMode is
 * set. Undo, redo, reset and position-reset availability is pushed to
 * ColorSplashControlEnableListener only when the matching flag flips, and both bitmaps must be set
 * before any stroke is composed.
 */
package com.norlavik.highlightphotoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norlavik.highlightphotoeditor.R;
import com.norlavik.highlightphotoeditor.activity.Glob;
import com.norlavik.highlightphotoeditor.widget.MyPath;

import java.util.ArrayList;
import java.util.Iterator;

public class ColorSplashImageView extends ImageView implements View.OnTouchListener {

	/**
	 * Receives touch callbacks; the magnifier preview in onDraw is also drawn only while this is
	 * set.
	 */
	private ColorSplashImageViewOnTouch mListener;
	/**
	 * upperBmp is what resultBitmap starts from; lowerBmp is what a LOWER_MODE stroke reveals.
	 * setReverse swaps the two.
	 */
	Bitmap upperBmp, lowerBmp;
	Canvas resultCanvas;
	Canvas previewCanvas = null;

	Bitmap resultBitmap;

	/**
	 * allPathList keeps every stroke in drawing order for full replays. curPathList is trimmed in
	 * onTouch so it holds only the newest stroke.
	 */
	ArrayList<MyPath> allPathList = new ArrayList<MyPath>();
	ArrayList<MyPath> curPathList = new ArrayList<MyPath>();
	/**
	 * useAllPath asks the next onDraw for a full replay and is cleared once that replay finishes.
	 */
	private boolean useAllPath = false, isReverse = false;
	private int curPathSize = 2;

	private MyPath curPath = null;
	private MyPath mPath = new MyPath();
	/**
	 * Brush width in screen pixels; a new stroke stores it divided by currentScale so it looks the
	 * same width at any zoom.
	 */
	private int strockwidth = 30;
	/**
	 * Stored as each new path's paint colour and compared when replay batches strokes; it is not
	 * the view's background.
	 */
	private int backgroundColor = 0x7F7F7F;
	private int previewBitmapWidth = 10;
	/**
	 * Added to the brush width to size the magnifier bitmap, so 30 + 30 gives a 60-pixel preview
	 * bitmap.
	 */
	private int previewDiffer = 30;
	private int paintBrushStyle = MyPath.SOLIDEDGE;
	private int status = 3, curMode = MyPath.LOWER_MODE;

	private boolean blurEdgeMode = false;

	/**
	 * isZoomMoveMode becomes true when a second finger lands and stays true until the next
	 * ACTION_DOWN, so no painting happens in between.
	 */
	private boolean isZoomMoveMode = false, isTransParentMode = true,
			isChanged = false;

	Bitmap previewBitmap;
	Canvas localPreviewCanvas;

	PointF startPointF = new PointF(), curPointF = new PointF(),
			mMid = new PointF();
	float oldDist = 0f;

	/**
	 * matrixScale is the committed zoom and accrualScale the pinch gain not yet committed;
	 * resetMatrix uses their sum, and ACTION_DOWN or ACTION_POINTER_DOWN folds the gain into
	 * matrixScale.
	 */
	float matrixScale = Glob.DEFAULT_SCALE;
	float[] orignalTranslate = { 0, 0 };
	float[] matrixTranslate = { 0, 0 };
	/**
	 * View corners (left, top, right, bottom) mapped through zoomMatrix, used by onTouch to undo
	 * the zoom on touch points.
	 */
	public float[] m_transformedPoints = new float[4];

	float accrualScale = 0f;
	float defMatrixScale = Glob.DEFAULT_SCALE;

	/**
	 * Pointer count seen on the previous event; ACTION_MOVE acts only when the count is unchanged.
	 */
	int backTouchCount = 0;

	// 触摸模式
	private boolean isMoveMode = false;

	private boolean isDrawing = false, isRunning = true;

	public Paint sPaint;

	boolean modeChagne = false, isFirstDraw = true;

	ColorSplashControlEnableListener controlEnableListener;

	boolean isEnableUnDoState = false, isEnableReDoState = false,
			isEnableResetState = false, isEnablePositionResetState = false;

	public void setControlEnableListener(
			ColorSplashControlEnableListener controlEnableListener) {
		this.controlEnableListener = controlEnableListener;
	}

	public void setUpperBmp(Bitmap bmp) {
		if (upperBmp != null && !upperBmp.isRecycled()) {
			upperBmp.recycle();
			upperBmp = null;
		}

		upperBmp = bmp;
	}

	public void setLowerBmp(Bitmap bmp) {
		if (lowerBmp != null && !lowerBmp.isRecycled()) {
			lowerBmp.recycle();
			lowerBmp = null;
		}
		lowerBmp = bmp;
	}

	public void setImageBitmap(Bitmap upper, Bitmap lower) {
		setUpperBmp(upper);
		setLowerBmp(lower);
		resetResultBitmap(upper);
	}

	public void setDefaultScale(float scale) {
		defMatrixScale = scale;
		accrualScale = 0f;
		matrixScale = defMatrixScale;
		resetMatrix();
		invalidate();
	}

	public void setDefaultTranslate(float px, float py) {
		orignalTranslate[0] = px;
		orignalTranslate[1] = py;

		matrixTranslate[0] = orignalTranslate[0];
		matrixTranslate[1] = orignalTranslate[1];
		resetMatrix();
	}

	/**
	 * Rebuilds the magnifier bitmap and its canvas with sides of at least 50 pixels, recycling the
	 * old bitmap first.
	 */
	private void createPreviewBitmap(int size) {
		if (previewBitmap != null) {
			localPreviewCanvas = null;
			recycleBitmap(previewBitmap);
		}

		if (size < 50)
			size = 50;
		previewBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		if (null != previewBitmap && !previewBitmap.isRecycled()) {
			localPreviewCanvas = new Canvas(previewBitmap);
		}
	}

	Matrix zoomMatrix;

	public ColorSplashImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ColorSplashImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	Context mContext;

	/**
	 * sPaint uses the CLEAR transfer mode, so every stroke drawn with it erases pixels of
	 * resultBitmap instead of adding colour.
	 */
	private void init() {
		sPaint = new Paint();
		sPaint.setColor(Color.TRANSPARENT);
		sPaint.setAlpha(255);
		sPaint.setStrokeWidth(strockwidth);

		sPaint.setDither(true);// 需要经过抖动处理
		sPaint.setStrokeJoin(Paint.Join.ROUND);// 设置结合处为圆弧
		sPaint.setStyle(Paint.Style.STROKE);
		sPaint.setStrokeCap(Paint.Cap.ROUND);

		sPaint.setAntiAlias(true);

		sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		setOnTouchListener(this);
		setFocusable(true);
		setFocusableInTouchMode(true);

		setScaleType(ScaleType.MATRIX);

		createPreviewBitmap(previewDiffer + strockwidth);

		// The single matrix that resetMatrix rebuilds and that onDraw uses for every drawing of
		// resultBitmap.
		zoomMatrix = getImageMatrix();
	}

	public Canvas getPreviewCanvas() {
		return previewCanvas;
	}

	public void setPreviewCanvas(Canvas canvas, int width) {
		previewCanvas = canvas;
		previewBitmapWidth = width;
	}

	public void setColorSplashImageViewOnTouchListener(
			ColorSplashImageViewOnTouch l) {
		mListener = l;
	}

	/**
	 * Sets the width as given, without the extra 4 pixels that setPaintBruseSize adds, and also
	 * updates the stroke in progress.
	 */
	public void setStrokeWidth(int width) {
		strockwidth = width;
		if (null != curPath) {
			curPath.setStrockWidth(width);
		}
	}

	public void setBackgroundMode(int mode) {
		if (curMode != mode) {
			curMode = mode;
		}
	}

	public Bitmap getResultBitmap() {
		return resultBitmap;
	}

	/**
	 * Drops every stroke and restores the default zoom and translation. It then paints upperBmp
	 * over the result with default blending and turns off each control state that was on.
	 */
	public void resetColorSplash() {
		allPathList.clear();
		curPathList.clear();
		curPath = null;

		matrixTranslate[0] = orignalTranslate[0];
		matrixTranslate[1] = orignalTranslate[1];
		accrualScale = 0f;
		matrixScale = defMatrixScale;

		if (null != resultBitmap && !resultBitmap.isRecycled()) {
			drawBitmap(resultCanvas, upperBmp);
		}
		resetMatrix();
		invalidate();

		// Listeners hear only about flags that actually change from true to false.
		if (isEnableUnDoState) {
			isEnableUnDoState = false;
			if (null != controlEnableListener)
				controlEnableListener.enableUnDoState(isEnableUnDoState);
		}

		if (isEnableReDoState) {
			isEnableReDoState = false;
			if (null != controlEnableListener)
				controlEnableListener.enableReDoState(isEnableReDoState);
		}

		if (isEnableResetState) {
			isEnableResetState = false;
			if (null != controlEnableListener)
				controlEnableListener.enableResetState(isEnableResetState);
		}

		if (isEnablePositionResetState) {
			isEnablePositionResetState = false;
			if (null != controlEnableListener)
				controlEnableListener
						.enablePositionState(isEnablePositionResetState);
		}

		isChanged = false;
	}

	/**
	 * Records the colour for new strokes only; super is not called, so the view's own background
	 * is left unchanged.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/**
	 * The ColorMatrix is the identity, so colours pass unchanged and only the transfer mode
	 * affects the result.
	 */
	private void drawBitmap(Canvas canvas, Bitmap mbitmap, Xfermode xfermode) {
		Paint p = new Paint();
		p.setXfermode(xfermode);

		ColorMatrix cValue = new ColorMatrix();
		ColorMatrixColorFilter mColorMatrixColorFilter = new ColorMatrixColorFilter(
				cValue);
		p.setColorFilter(mColorMatrixColorFilter);

		canvas.drawBitmap(mbitmap, 0, 0, p);
	}

	/**
	 * DST_ATOP keeps existing result pixels where they are opaque and takes the source bitmap
	 * where strokes cleared them. This fills the erased areas from lowerBmp in LOWER_MODE or
	 * upperBmp in UPPER_MODE.
	 */
	private void drawResultBitmap(Canvas canvas, MyPath path) {
		int pathMode = path.getPathMode();
		if (pathMode == MyPath.LOWER_MODE) {
			drawBitmap(canvas, lowerBmp, new PorterDuffXfermode(
					PorterDuff.Mode.DST_ATOP));
		} else if (pathMode == MyPath.UPPER_MODE) {
			drawBitmap(canvas, upperBmp, new PorterDuffXfermode(
					PorterDuff.Mode.DST_ATOP));
		}
	}

	/**
	 * Swaps the two bitmaps without recycling either one, then forces a full replay so every
	 * stroke is recomposed against the new pair.
	 */
	public void setReverse(boolean rev) {
		isReverse = rev;
		useAllPath = true;
		Bitmap temp = upperBmp;
		upperBmp = lowerBmp;
		lowerBmp = temp;

		invalidate();
	}

	public void reverseCurPathMode() {
		if (curMode == MyPath.LOWER_MODE)
			curMode = MyPath.UPPER_MODE;
		else
			curMode = MyPath.LOWER_MODE;
	}

	/**
	 * Makes a mutable ARGB_8888 copy so strokes never alter the source bitmap; the previous result
	 * bitmap is recycled.
	 */
	public void resetResultBitmap(Bitmap bmp) {
		resultCanvas = null;
		if (null != resultBitmap && !resultBitmap.isRecycled()) {
			resultBitmap.recycle();
			resultBitmap = null;
		}

		resultBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
		resultCanvas = new Canvas(resultBitmap);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isRunning) {
			canvas.drawColor(getResources().getColor(R.color.main_bg));

			// The first draw is the first point at which getWidth and getHeight are known, so the
			// matrix and m_transformedPoints are only valid after this.
			if (isFirstDraw) {
				isFirstDraw = false;
				resetMatrix();
			}

			if (null != lowerBmp && !lowerBmp.isRecycled()
					&& null != upperBmp && !upperBmp.isRecycled()) {
				// Recreates the result if dispose or an earlier recycle left it unusable.
				if (null == resultBitmap || resultBitmap.isRecycled()) {
					resetResultBitmap(upperBmp);
				}

				if (!isZoomMoveMode && !isMoveMode) {
					canvas.drawBitmap(resultBitmap, zoomMatrix, null);
				}
			}
		}

		isDrawing = true;

		int tempStyle = paintBrushStyle;
		Iterator<MyPath> it = null;
		MyPath path = null;
		// Full replay: start again from upperBmp, then erase and compose each stored path in
		// order.
		if (useAllPath || blurEdgeMode) {
			it = allPathList.iterator();
			resetResultBitmap(upperBmp);
			if (blurEdgeMode) {
				setPaintEdgeStyle(MyPath.BLUREDGE);
			}

			// path carries an element already read ahead by the batching check below, so the loop
			// also runs when the iterator is exhausted but one path is still pending.
			while (path != null || it.hasNext()) {
				if (null == path) {
					path = it.next();
				}
				MyPath drawPath = path;
				path = null;
				if (null == drawPath || drawPath.isEmpty()) {
					continue;
				}
				int pathMode = drawPath.getPathMode();
				sPaint.setStrokeWidth(drawPath.getStrockWidth());
				if (!blurEdgeMode) {
					setPaintEdgeStyle(drawPath.getEdgeMode());
				}

				resultCanvas.drawPath(drawPath, sPaint);

				// Transparent-mode paths never start a batch; each is composed on its own.
				if (it.hasNext() && !drawPath.isTransparentMode()) {
					path = it.next();
					// paths of the same kind are drawn together before the bitmap is composed
					if (null != path && path.getPathMode() == pathMode
							&& path.getEdgeMode() == drawPath.getEdgeMode()
							&& pathMode == MyPath.UPPER_MODE
							&& drawPath.getPaintColor() == path.getPaintColor()) {
						continue;
					}
				}

				// A lookahead path that did not match stays in path, so the next iteration draws
				// it without calling it.next() again.
				drawResultBitmap(resultCanvas, drawPath);
			}

			useAllPath = false;

			if (null != controlEnableListener) {
				controlEnableListener.onProcessOver();
			}
		}
		// Blur replay is a one-shot request, and the brush style saved before the replay is
		// restored so later strokes keep the user's choice.
		blurEdgeMode = false;

		setPaintEdgeStyle(tempStyle);
		if (null != resultBitmap && !resultBitmap.isRecycled())
			canvas.drawBitmap(resultBitmap, zoomMatrix, null);
		isDrawing = false;

		// Magnifier preview, shown only while a stroke is active: status 1 after a down event, 2
		// after a move, 3 after an up event. After a move the new segment is composed into the
		// result.
		if ((status == 1 || status == 2) && null != mListener) {
			if (null != previewCanvas && null != previewBitmap
					&& !previewBitmap.isRecycled()) {
				MyPath lastPath;
				if (null != curPath && !curPath.isEmpty()) {
					lastPath = curPath;
				} else if (allPathList.size() > 0) {
					lastPath = allPathList.get(allPathList.size() - 1);
				} else {
					return;
				}

				// Example: a 60-pixel preview bitmap at matrixScale 2 gives a diameter of 30,
				// raised to 50. At matrixScale 0.5 it gives 120, so around a start point of
				// (200,300) the crop is Rect(140,240,260,360), drawn into the 60x60 bitmap.
				int size = previewBitmap.getWidth();
				float diameter = size / matrixScale;
				if (diameter < 50) {
					diameter = 50;
				}
				int x = (int) (startPointF.x - diameter / 2);
				int y = (int) (startPointF.y - diameter / 2);
				int right = x + (int) diameter;
				int bottom = y + (int) diameter;

				localPreviewCanvas.drawColor(getResources().getColor(
						R.color.main_bg));
				localPreviewCanvas.drawBitmap(resultBitmap, new Rect(x, y, right, bottom),
						new RectF(0, 0, size, size), null);

				if (null == previewCanvas || null == previewBitmap
						|| (null != previewBitmap && previewBitmap
								.isRecycled())) {
					return;
				}

				// Fits the preview bitmap to the width the caller gave with setPreviewCanvas; for
				// example, 120 / 60 draws it at twice its size.
				float scale = (float) previewBitmapWidth / previewBitmap.getWidth();
				Matrix tempMatrix = new Matrix();
				tempMatrix.setScale(scale, scale);

				previewCanvas.drawBitmap(previewBitmap, tempMatrix, null);

				// Setting status to 0 makes sure a segment is committed once, even if onDraw runs
				// again before the next move.
				if (status == 2) {
					status = 0;

					sPaint.setStrokeWidth(lastPath.getStrockWidth());
					if (!blurEdgeMode) {
						setPaintEdgeStyle(lastPath.getEdgeMode());
					}

					if (!lastPath.isTransparentMode()) {
						resultCanvas.drawPath(lastPath, sPaint);
					}

					if (null != mPath && !mPath.isEmpty() && curPath != null
							&& !curPath.isEmpty()) {
						sPaint.setStrokeWidth(curPath.getStrockWidth());
					}
					setPaintEdgeStyle(curPath.getEdgeMode());
					// mPath holds only the segment drawn since the last commit; after it is
					// erased, the result is composed using curPath's mode.
					resultCanvas.drawPath(mPath, sPaint);
					drawResultBitmap(resultCanvas, curPath);

					mPath.reset();

					// Restarts the pending segment at the latest touch point so the next segment
					// joins this one.
					mPath.moveTo(startPointF.x, startPointF.y);
				}
			}
		}
	}

	/**
	 * Reads pointers 0 and 1, so it needs at least two fingers down.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private PointF midPoint(PointF point1, PointF point2) {
		PointF pointF = new PointF();
		float x = point1.x + point2.x;
		float y = point1.y + point2.y;
		pointF.set(x / 2, y / 2);
		return pointF;
	}

	/**
	 * 触摸点为两个点的时候计算两点的距离
	 * */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private float spacing(PointF startPointF, PointF curPointF2) {
		float x = startPointF.x - curPointF2.x;
		float y = startPointF.y - curPointF2.y;
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Maps the touch point of the event into the image's coordinates.
	 * 
	 * @param imageView
	 * @param e
	 * @return
	 */
	final float[] getPointerCoords(ImageView imageView, MotionEvent e) {

		final int index = e.getActionIndex();
		final float[] coords = new float[] { e.getX(index), e.getY(index) };
		Matrix matrix = new Matrix();
		imageView.getImageMatrix().invert(matrix);
		matrix.postTranslate(imageView.getScrollX(), imageView.getScrollY());
		matrix.mapPoints(coords);
		return coords;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int count = ev.getPointerCount();
		// Undoes zoomMatrix linearly. Example: a view 1000 wide zoomed 2x about its centre maps
		// its left and right edges to -500 and 1500, so a touch at x=0 gives (0+500)/2000*1000 =
		// 250.
		float x = (ev.getX() - m_transformedPoints[0])
				/ (m_transformedPoints[2] - m_transformedPoints[0])
				* getWidth();
		float y = (ev.getY() - m_transformedPoints[1])
				/ (m_transformedPoints[3] - m_transformedPoints[1])
				* getHeight();

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startPointF.set(x, y);
			curPointF.set(ev.getX(), ev.getY());
			isZoomMoveMode = false;
			// Commits any pinch gain before a new stroke, so currentScale matches what is on
			// screen.
			matrixScale += accrualScale;
			accrualScale = 0f;

			status = 1;

			// The preview bitmap follows the brush width, so a width change since the last touch
			// resizes it here.
			if (null == previewBitmap
					|| (null != previewBitmap && previewBitmap.getWidth() != strockwidth
							+ previewDiffer)) {
				createPreviewBitmap(strockwidth + previewDiffer);
			}

			backTouchCount = 1;
			resetMatrix();

			break;

		case MotionEvent.ACTION_POINTER_UP:
			status = 3;
			if (null != mListener) {
				mListener.onColorSplashImageViewSinglePointerTouchUp(startPointF);
			}
			break;

		// Clearing curPath makes the next move start a new stroke.
		case MotionEvent.ACTION_UP:
			status = 3;
			if (null != mListener) {
				mListener.onColorSplashImageViewSinglePointerTouchUp(startPointF);
			}
			curPath = null;
			curPointF.set(ev.getX(), ev.getY());
			break;

		// Starting a pinch: oldDist 0 tells ACTION_MOVE to measure the first finger spacing
		// afresh.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (count >= 1) {
				oldDist = 0;
				midPoint(mMid, ev);
				isZoomMoveMode = true;
				matrixScale += accrualScale;
				accrualScale = 0f;

				backTouchCount = count;
			}

			break;

		case MotionEvent.ACTION_MOVE:
			if (backTouchCount == count) {
				if (!isZoomMoveMode) {
					if (!isMoveMode) {
						if (null == curPath) {
							curPath = new MyPath();
							curPath.reset();
							curPath.setPathMode(curMode);
							// Example: brush 30 at zoom 2 stores 15, so the stroke covers 30
							// screen pixels.
							curPath.setStrockWidth(strockwidth / currentScale);
							curPath.setPaintColor(backgroundColor);
							curPath.setEdgeMode(paintBrushStyle);
							curPath.setTransparentMode(isTransParentMode);
							allPathList.add(curPath);

							curPathList.add(curPath);

							// Because this removes the oldest entry once the size reaches 2, the
							// list always ends up holding just the newest stroke.
							if (curPathList.size() >= curPathSize) {
								curPathList.remove(0);
							}

							curPath.moveTo(x, y);

							mPath.reset();
							mPath.moveTo(x, y);

							if (!isEnableUnDoState) {
								isEnableUnDoState = true;
								if (null != controlEnableListener)
									controlEnableListener
											.enableUnDoState(isEnableUnDoState);
							}

							if (!isEnableResetState) {
								isEnableResetState = true;
								if (null != controlEnableListener)
									controlEnableListener
											.enableResetState(isEnableResetState);
							}

							if (isEnableReDoState) {
								isEnableReDoState = false;
								if (null != controlEnableListener)
									controlEnableListener
											.enableReDoState(isEnableReDoState);
							}

							resetMatrix();
						}

						float dx = Math.abs(startPointF.x - x);
						float dy = Math.abs(startPointF.y - y);
						// Moves of less than 3 units on both axes are ignored so that jitter does
						// not add tiny segments.
						if (dx >= 3 || dy >= 3) {
							if (null != mListener) {
								mListener.onTouchPointer(new PointF(ev.getX(),
										ev.getY()));
							}

							// The control point is the midpoint between the previous and current
							// points, which smooths the curve.
							curPath.quadTo((startPointF.x + x) / 2,
									(startPointF.y + y) / 2, x, y);
							mPath.quadTo((startPointF.x + x) / 2,
									(startPointF.y + y) / 2, x, y);
							startPointF.set(x, y);

							status = 2;
							curPointF.set(ev.getX(), ev.getY());

							isChanged = true;

							invalidate();
						}

						mPath.addPoint(x, y);
					} else {// 处于拖动模式
						// Drag mode pans by the raw screen delta since the previous event, without
						// changing the zoom.
						float dx = ev.getX() - curPointF.x;
						float dy = ev.getY() - curPointF.y;
						matrixTranslate[0] += dx;
						matrixTranslate[1] += dy;
						curPointF.set(ev.getX(), ev.getY());
						resetMatrix();

						if (!isEnableResetState) {
							isEnableResetState = true;
							if (null != controlEnableListener)
								controlEnableListener
										.enableResetState(isEnableResetState);
						}

						if (!isEnablePositionResetState) {
							isEnablePositionResetState = true;
							if (null != controlEnableListener)
								controlEnableListener
										.enablePositionState(isEnablePositionResetState);
						}

						invalidate();
					}

				} else {

					if (null != mListener) {
						mListener.onColorSplashImageViewSinglePointerTouchUp(startPointF);
					}

					// Only a true multi-finger move zooms. A single finger left after a pinch does
					// neither painting nor zooming until the next ACTION_DOWN.
					if (count > 1) {
						if (oldDist == 0) {
							oldDist = spacing(ev);
							curPointF.set(ev.getX(), ev.getY());
						}

						float tempDist = spacing(ev);
						// Adds the spacing ratio between this event and the previous one, minus
						// Glob.DEFAULT_SCALE, to the uncommitted gain.
						float tempScale = tempDist / oldDist
								- Glob.DEFAULT_SCALE;
						accrualScale += tempScale;
						oldDist = tempDist;

						float dx = ev.getX() - curPointF.x;
						float dy = ev.getY() - curPointF.y;
						matrixTranslate[0] += dx;
						matrixTranslate[1] += dy;
						curPointF.set(ev.getX(), ev.getY());
						resetMatrix();

						if (!isEnableResetState) {
							isEnableResetState = true;
							if (null != controlEnableListener)
								controlEnableListener
										.enableResetState(isEnableResetState);
						}

						if (!isEnablePositionResetState) {
							isEnablePositionResetState = true;
							if (null != controlEnableListener)
								controlEnableListener
										.enablePositionState(isEnablePositionResetState);
						}

						invalidate();
					}
				}
			}

			backTouchCount = count;

			break;
		}
		return true;
	}

	public void resetMatrix() {
		resetMatrix(true, 0, 0);
	}

	/**
	 * Rebuilds zoomMatrix from the scale and translation fields: it scales about the view centre
	 * when flag is true, otherwise about (px, py), then translates.
	 */
	public void resetMatrix(boolean flag, float px, float py) {
		m_transformedPoints[0] = 0f;
		m_transformedPoints[1] = 0f;
		m_transformedPoints[2] = getWidth();
		m_transformedPoints[3] = getHeight();

		float tscale = matrixScale + accrualScale;
		// Total zoom never goes below 0.2; if the sum falls under that, it is committed as 0.2 and
		// any pending gain is dropped.
		if (tscale < 0.2f) {
			tscale = 0.2f;
			accrualScale = 0f;
			matrixScale = 0.2f;
		}
		if (flag)
			zoomMatrix.setScale(tscale, tscale, m_transformedPoints[2] / 2,
					m_transformedPoints[3] / 2);
		else
			zoomMatrix.setScale(tscale, tscale, px, py);
		zoomMatrix.postTranslate(matrixTranslate[0], matrixTranslate[1]);

		// Mapping the corners here is what keeps onTouch's coordinate conversion in step with the
		// current zoom.
		zoomMatrix.mapPoints(m_transformedPoints);

		currentScale = tscale;
	}

	// 当前画笔缩放计算得到的比例

	float currentScale = Glob.DEFAULT_SCALE;

	/**
	 * Adds 4 pixels to the requested size, so 20 becomes 24.
	 */
	public void setPaintBruseSize(int width) {
		int size = width + 4;
		strockwidth = size;
		sPaint.setStrokeWidth(size);
	}

	/**
	 * Styles 1 to 4 choose blur or solid edges, each with or without transparent mode. Any other
	 * value keeps the current style, but the mask filter is still reapplied.
	 */
	public void setPaintBrushStyle(int style) {
		switch (style) {
		case 1:// 边缘模糊，透明模式
			paintBrushStyle = MyPath.BLUREDGE;
			isTransParentMode = true;
			break;
		case 2:// 实际边缘，透明模式
			paintBrushStyle = MyPath.SOLIDEDGE;
			isTransParentMode = true;
			break;
		case 3:// 边缘模糊，非透明模式
			paintBrushStyle = MyPath.BLUREDGE;
			isTransParentMode = false;
			break;
		case 4:// 实际边缘，非透明模式
			paintBrushStyle = MyPath.SOLIDEDGE;
			isTransParentMode = false;
			break;
		}

		if (paintBrushStyle == MyPath.SOLIDEDGE) {
			sPaint.setMaskFilter(null);
		} else if (paintBrushStyle == MyPath.BLUREDGE) {
			sPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
		}
	}

	/**
	 * 设置边缘是否--1.实际轮廓 2.模糊
	 * 
	 * @param style
	 */
	public void setPaintEdgeStyle(int style) {
		// Touches the mask filter only when the style actually changes, keeping sPaint in step
		// with paintBrushStyle.
		if (paintBrushStyle != style) {
			paintBrushStyle = style;
			if (paintBrushStyle == MyPath.SOLIDEDGE) {
				sPaint.setMaskFilter(null);
			} else if (paintBrushStyle == MyPath.BLUREDGE) {
				sPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
			}
		}
	}

	/**
	 * Marks every stored stroke as blurred and triggers a replay in which all strokes use the blur
	 * filter.
	 */
	public void blurEdge() {
		blurEdgeMode = true;

		for (int i = 0; i < allPathList.size(); i++) {
			MyPath path = allPathList.get(i);
			if (null != path) {
				path.setEdgeMode(MyPath.BLUREDGE);
			}
		}

		for (int i = 0; i < curPathList.size(); i++) {
			MyPath path = curPathList.get(i);
			if (null != path) {
				path.setEdgeMode(MyPath.BLUREDGE);
			}
		}

		invalidate();
	}

	/**
	 * Touch callbacks; TouchUp is also sent on every pinch move.
	 */
	public interface ColorSplashImageViewOnTouch {
		// 单点移动
		public void onColorSplashImageViewSinglePointerMove(PointF pointF);

		// 单点按下
		public void onColorSplashImageViewSinglePointerTouchDown(PointF pointF);

		// 单点抬起
		public void onColorSplashImageViewSinglePointerTouchUp(PointF pointF);

		public void onTouchPointer(PointF pointF);
	}

	/**
	 * Receives the enable state of the editing controls, plus a call after each full replay.
	 */
	public interface ColorSplashControlEnableListener {

		public void enableUnDoState(boolean flag);

		public void enableReDoState(boolean flag);

		public void enableResetState(boolean flag);

		public void enablePositionState(boolean flag);

		public void onProcessOver();

	}

	/**
	 * Saturation 0 draws the bitmap in greyscale, using the given transfer mode.
	 */
	private void drawGrayBitmap(Canvas canvas, Bitmap mbitmap, Xfermode xfermode) {
		Paint p = new Paint();
		p.setXfermode(xfermode);

		// 处理图片灰度
		ColorMatrix cValue = new ColorMatrix();
		cValue.setSaturation(0);
		ColorMatrixColorFilter mColorMatrixColorFilter = new ColorMatrixColorFilter(
				cValue);
		p.setColorFilter(mColorMatrixColorFilter);

		canvas.drawBitmap(mbitmap, 0, 0, p);
	}

	private void drawBitmap(Canvas canvas, Bitmap mbitmap) {
		Paint p = new Paint();

		canvas.drawBitmap(mbitmap, 0, 0, p);
	}

	private void recycleBitmap(Bitmap mBitmap) {
		if (null != mBitmap && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}

	public boolean isChanged() {
		return isChanged;
	}

	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}

	/**
	 * Sets isRunning to false so onDraw stops drawing the background and the first image pass. It
	 * recycles the result and preview bitmaps and drops the two source bitmaps without recycling
	 * them.
	 */
	public void dispose() {
		isRunning = false;

		recycleBitmap(resultBitmap);
		resultCanvas = null;

		previewCanvas = null;

		localPreviewCanvas = null;

		lowerBmp = null;
		upperBmp = null;

		recycleBitmap(previewBitmap);

		curPath = null;
	}

	/**
	 * Returns the live list, so changes made by a caller affect the next replay.
	 */
	public ArrayList<MyPath> getPathList() {
		return allPathList;
	}

	public boolean isMoveMode() {
		return isMoveMode;
	}

	public void setMoveMode(boolean isMoveMode) {
		this.isMoveMode = isMoveMode;
	}

}
