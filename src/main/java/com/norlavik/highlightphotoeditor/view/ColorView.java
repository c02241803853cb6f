/*
 * A FrameLayout that shows a source bitmap through a GPU monochrome filter and lets touch gestures
 * change the filter's colour and intensity. In hue mode, horizontal scrolls move hueOffset, which
 * is clamped to 0..360. That value drives the shared filter's intensity and a circular
 * HueProgressView placed beside the finger. In straw mode, dragging samples a pixel from the
 * unfiltered ImageView, shows it in a preview swatch, and lifting the finger applies it as the
 * filter colour. setImage must come before getResultBitmap, which re-filters the full source
 * off-screen and hands the result to the listener.
 */
package com.norlavik.highlightphotoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlavik.highlightphotoeditor.R;
import com.norlavik.highlightphotoeditor.activity.GPUImageMonochromeFilter;
import com.norlavik.highlightphotoeditor.activity.Glob;
import com.norlavik.highlightphotoeditor.widget.HueProgressView;

import org.aurona.instafilter.GPUFilter;
import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.filter.gpu.GPUImageView;
import org.aurona.lib.filter.listener.OnPostFilteredListener;
import org.aurona.lib.sysutillib.PreferencesUtil;
import org.aurona.lib.sysutillib.ScreenInfoUtil;

public class ColorView extends FrameLayout{
	public static final int COLOR_VIEW_MODE_NONE = 0;
	public static final int COLOR_VIEW_MODE_HUE = 1;
	public static final int COLOR_VIEW_MODE_STRAW = 2;
	/**
	 * Renders the filtered image; imageView below it holds the same bitmap unfiltered so straw
	 * mode can sample raw pixel colours.
	 */
	private GPUImageView gpuView;

	/**
	 * Chooses the branch in onTouchEvent; with any value other than HUE or STRAW, a touch only
	 * updates the indicator anchor.
	 */
	private int curColorViewMode = COLOR_VIEW_MODE_NONE;
	private ImageView imageView;
	private RelativeLayout topViewLayout;
	private Bitmap mSrc = null;
	/**
	 * Shared by the scroll handler, toHue and getResultBitmap; both setFilterColor overloads reset
	 * it to 0.
	 */
	private float hueOffset;
	/**
	 * The channel fields hold the last colour (0..255) and feed getResultBitmap; straw sampling
	 * overwrites them on every ACTION_MOVE.
	 */
	private float redValue = 255;
	private float greenValue = 255;
	private float blueValue = 255;
	GPUImageMonochromeFilter monoFilter;
	
	private Boolean isLoadOri = true;
	
	private View strawPreview;

	private HueProgressView hPosView;
	private Point posViewPoint;
	private int posViewWidth;
	/**
	 * Pixel gap kept between the finger and the right edge of the hue indicator.
	 */
	private int posViewOffset = 20;

	private GestureDetector touchDetector;

	/**
	 * Owned here until the first touch recycles it and nulls the field.
	 */
	private Bitmap promptBmp;
	public interface onColorViewGetBitmapListener{
		void setColorViewBitmapToShare(Bitmap mBitmap);
		void setColorViewBitmapToSplash(Bitmap mBitmap);
	}
	
	private onColorViewGetBitmapListener mListener;
	
	public void setOnColorViewGetBitmapListener(onColorViewGetBitmapListener l){
		mListener = l;
	}
	private Context mContext;

	public ColorView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initView();
	}
	public void initView(){
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view is what lets the findViewById calls below locate the layout's
		// children.
		layoutInflater.inflate(R.layout.view_main_color, this, true);

		gpuView = findViewById(R.id.gpu_img);
		imageView = findViewById(R.id.src_img);
		topViewLayout = findViewById(R.id.top_view_layout);
		strawPreview = findViewById(R.id.straw_preview);
		monoFilter = new GPUImageMonochromeFilter();
		// This one filter instance stays bound to gpuView; toHue and setFilterColor mutate it and
		// request a re-render instead of replacing it.
		gpuView.setFilter(monoFilter);

		// The indicator is a square a quarter of the screen width, e.g. 270 px on a 1080 px
		// screen.
		posViewWidth = ScreenInfoUtil.screenWidth(getContext()) / 4;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(posViewWidth, posViewWidth);
		posViewPoint = new Point();

		hPosView = new HueProgressView(getContext());
		topViewLayout.addView(hPosView, lp);
		// Stays hidden until the first horizontal scroll in hue mode.
		hPosView.setVisibility(INVISIBLE);

		touchDetector = new GestureDetector(getContext(), new MyGestureDetectorListener());

		// The gesture prompt appears only while the preference key is absent; onTouchEvent writes
		// the key on the first touch.
		if (PreferencesUtil.get(getContext(), ".temp", "color_straw_prompt") == null) {
			promptBmp = BitmapUtil.getImageFromAssetsFile(getResources(), "color/prompt/gesture.png");
			if (promptBmp != null && !promptBmp.isRecycled())
				topViewLayout.setBackgroundDrawable(new BitmapDrawable(promptBmp));
		}

	}

	/**
	 * Decided once per gesture while scrollDriLock is false, so a drag cannot switch direction
	 * midway.
	 */
	private boolean isVerticalScroll = false;

	public class MyGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (e1 == null || e2 == null || getContext() == null)
				return false;

			int minDistance = ScreenInfoUtil.dip2px(getContext(), 5);
			// The lock is taken only once the finger has moved 5 dp on either axis from the down
			// point. After that, every scroll passes until ACTION_UP clears the lock.
			if (scrollDriLock || Math.abs(e2.getX() - e1.getX()) >= minDistance
					|| Math.abs(e2.getY() - e1.getY()) >= minDistance) {
				if (!scrollDriLock) {
					// The direction comes from the scroll step that first crosses the threshold,
					// e.g. distanceX 8 and distanceY 3 lock horizontal; equal magnitudes lock
					// vertical.
					if (Math.abs(distanceX) > Math.abs(distanceY)) {
						isVerticalScroll = false;
						scrollDriLock = true;
					} else {
						isVerticalScroll = true;
						scrollDriLock = true;
					}
				}
				if (!isVerticalScroll) {
					// distanceX is the previous x minus the current x, so dragging right (negative
					// distanceX) raises hueOffset.
					hueOffset -= distanceX;
					toTouchHue();
				}
			}
			// Returning false leaves the event unconsumed by the detector; onTouchEvent returns
			// true regardless.
			return false;
		}
	}

	private void toTouchHue(){
		// Clamping happens before the progress is computed, so the indicator never shows more than
		// 100.
		toHue();

		if(hPosView.getVisibility() != VISIBLE){
			hPosView.setVisibility(VISIBLE);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hPosView.getLayoutParams();
		// The margins come from posViewPoint, which onTouchEvent refreshes through setPosLocation
		// before passing the event to the detector.
		lp.leftMargin = posViewPoint.x;
		lp.topMargin = posViewPoint.y;
		hPosView.setLayoutParams(lp);
		// Maps 0..360 to 0..100, e.g. hueOffset 90 gives 25.
		hPosView.setProgress((int)(hueOffset*100 / 360));
	}

	
	public void setImage(Bitmap bmp,boolean isLoadOri){
		this.isLoadOri =isLoadOri; 
		mSrc = bmp;
		gpuView.setImage(mSrc);
		imageView.setImageBitmap(mSrc);
		
		// Sizes the GPU view to the bitmap's aspect ratio; the plain ImageView is not resized.
		resetGPUImagePosition(mSrc);
	}
	
	public void getResultBitmap(final boolean isToShare){
		// A separate filter instance is built from the stored channels and hueOffset, so the
		// on-screen monoFilter is not touched.
		GPUImageMonochromeFilter filter = new GPUImageMonochromeFilter();
		filter.setColor(new float[] { redValue, greenValue, blueValue, Glob.DEFAULT_SCALE });
		filter.setIntensity(hueOffset);

		// The result arrives in the callback; isToShare picks the listener method, and with no
		// listener the bitmap is not delivered.
		GPUFilter.asyncFilterForFilter(mSrc, filter, new OnPostFilteredListener() {
			
			@Override
			public void postFiltered(Bitmap map) {
				if(mListener != null){
					if(isToShare){
						mListener.setColorViewBitmapToShare(map);
					}else{
						mListener.setColorViewBitmapToSplash(map);
					}
				}
			}
			
		});
	}
	
	public void resetGPUImagePosition(Bitmap src){
		float imageContentWidth = ScreenInfoUtil.screenWidth(mContext);
		// Both sides start at the screen width, so the fitting box is a square.
		float imageContentHeight = ScreenInfoUtil.screenWidth(mContext);
		float screenWHRatio = imageContentWidth / imageContentHeight;
		// With a null or recycled bitmap the GPU view keeps its current layout.
		if (src != null && !src.isRecycled()) {
			float srcWHRatio = (float) src.getWidth() / src.getHeight();

			// Fits the bitmap inside the square, e.g. screen 1080 and bitmap 2000x1000 (ratio 2)
			// gives 1080x540, while 1000x2000 gives 540x1080.
			if (screenWHRatio < srcWHRatio) {
				imageContentHeight = (int) (imageContentWidth / srcWHRatio);
			} else {
				imageContentWidth = (int) (imageContentHeight * srcWHRatio);
			}

			FrameLayout.LayoutParams ly = new FrameLayout.LayoutParams(
					(int) imageContentWidth, (int) imageContentHeight);
			ly.gravity = Gravity.CENTER;
			gpuView.setLayoutParams(ly);
		}
	}
	/**
	 * Keeps hueOffset within 0..360 and renders the filter with it.
	 */
	public void toHue() {
		if (hueOffset < 0) {
			hueOffset = 0;
		} else if (hueOffset > 360) {
			hueOffset = 360;
		}
		// The filter receives hueOffset directly as intensity, in the range 0..360.
		monoFilter.setIntensity(hueOffset);
		gpuView.requestRender();
	}

	public void setFilterColor(int color) {
		// Storing the channels keeps getResultBitmap consistent with what is on screen.
		redValue = Color.red(color);
		greenValue = Color.green(color);
		blueValue = Color.blue(color);

		monoFilter.setColor(new float[] { redValue, greenValue, blueValue, Glob.DEFAULT_SCALE });
		// A new colour restarts intensity at 0, but the indicator's progress is not updated here.
		hueOffset = 0;
		monoFilter.setIntensity(hueOffset);
		gpuView.requestRender();
	}
	
	/**
	 * Only the filter changes; redValue, greenValue and blueValue keep their previous values.
	 */
	public void setFilterColor(int red,int green,int blue) {
		monoFilter.setColor(new float[] { red, green, blue, Glob.DEFAULT_SCALE });
		hueOffset = 0;
		monoFilter.setIntensity(hueOffset);
		gpuView.requestRender();
	}

	public void setCurColorViewMode(int curColorViewMode){
		this.curColorViewMode = curColorViewMode;
	}
	
	public int getCurColorViewMode(){
		return curColorViewMode;
	}

	public Boolean getIsLoadOri(){
		return isLoadOri;
	}
	private boolean scrollDriLock = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The first touch of any kind dismisses the prompt for good by saving the key and freeing
		// the bitmap.
		if (PreferencesUtil.get(getContext(), ".temp", "color_straw_prompt") == null) {
			PreferencesUtil.save(getContext(), ".temp", "color_straw_prompt", "yes");
			topViewLayout.setBackgroundColor(Color.TRANSPARENT);
			if (promptBmp != null && !promptBmp.isRecycled()) {
				promptBmp.recycle();
				promptBmp = null;
			}
		}
		
		int[] l = new int[2]; // 读出来的location
		getLocationOnScreen(l);
		// The view's bounds in screen coordinates, compared with raw touch positions; touches
		// outside them are still consumed.
		RectF localRectF = new RectF(l[0], l[1], l[0] + getWidth(), l[1] + getHeight());
		if (localRectF.contains(event.getRawX(), event.getRawY())) {

			// Converts raw screen coordinates to view-local ones for placing the indicator.
			setPosLocation(event.getRawX()-l[0], event.getRawY()-l[1]);

			if (curColorViewMode == COLOR_VIEW_MODE_HUE) {
				// Every event, including ACTION_DOWN, goes to the detector so that onScroll
				// receives the down event as e1.
				touchDetector.onTouchEvent(event);

				// Lifting the finger ends the gesture: it unlocks the direction for the next drag
				// and hides the indicator.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollDriLock = false;
					hPosView.setVisibility(INVISIBLE);
				}

			} else if (curColorViewMode == COLOR_VIEW_MODE_STRAW) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// The drawing cache is enabled only around the pixel read and disabled again
					// afterwards.
					imageView.setDrawingCacheEnabled(true);
					Bitmap bitmap = imageView.getDrawingCache();
					int touchXPos = (int) (event.getX());
					int touchYPos = (int) (event.getY());
					if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() >= touchXPos
							&& bitmap.getHeight() >= touchYPos) {
						// null marks "no sample".
						Integer color = null;
						// getPixel throws for coordinates outside the bitmap; the catch leaves
						// color null, so nothing is sampled.
						try {
							color = bitmap.getPixel(touchXPos, touchYPos);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (color != null) {
							redValue = Color.red(color);
							greenValue = Color.green(color);
							blueValue = Color.blue(color);
							setPreView(touchXPos, touchYPos, Color.rgb((int) redValue, (int) greenValue, (int) blueValue));
							strawPreview.setVisibility(VISIBLE);
						}
					}
					imageView.setDrawingCacheEnabled(false);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Applies the last sampled colour; if no move sampled one, the stored channels
					// are used as they are, initially 255 each.
					setFilterColor((int) redValue, (int) greenValue, (int) blueValue);
					if (strawPreview != null){
						strawPreview.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		// Always consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * Places the swatch w to the left of the touch and 1.5w above it, e.g. w 100 at (400, 500)
	 * gives margins 300 and 350.
	 */
	private void setPreView(int touchXPos, int touchYPos, int color) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)strawPreview.getLayoutParams();
		int w = strawPreview.getWidth();
		lp.leftMargin = touchXPos - w;
		lp.topMargin = (int)(touchYPos - w * 1.5);
		strawPreview.setBackgroundColor(color);
		strawPreview.setLayoutParams(lp);
	}
	
	private void setPosLocation(float clickX, float clickY) {
		// y changes only while the indicator fits vertically, otherwise the last y stays; x
		// changes only when the indicator fits left of the finger, e.g. width 270, offset 20, x
		// 500 gives 210.
		if (clickY > posViewWidth/2 && clickY < getHeight() - posViewWidth/2)
			posViewPoint.y = (int)clickY - posViewWidth/2;

		if (clickX > posViewWidth + posViewOffset)
			posViewPoint.x = (int)clickX - posViewWidth - posViewOffset;
	}

	/**
	 * Nulls imageView, so no method that uses it may run after this.
	 */
	public void dispose(){
		imageView.setImageBitmap(null);
		imageView = null;
		mSrc = null;
		gpuView.destroy();
	}
}
