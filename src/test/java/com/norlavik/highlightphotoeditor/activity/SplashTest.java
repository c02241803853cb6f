package com.norlavik.highlightphotoeditor.activity;

import static com.norlavik.highlightphotoeditor.activity.MainActivityTest.BLUE;
import static com.norlavik.highlightphotoeditor.activity.MainActivityTest.RED;
import static com.norlavik.highlightphotoeditor.activity.MainActivityTest.assertNear;
import static com.norlavik.highlightphotoeditor.activity.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norlavik.highlightphotoeditor.R;
import com.norlavik.highlightphotoeditor.view.ColorSplashImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The splash stage of the app, given a red upper and a blue lower picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {
	MainActivityTest app = new MainActivityTest();
	ColorSplashImageView splash;
	Bitmap screen;
	float scale;// screen pixels a picture pixel: the picture fills the square view

	@Before
	public void setUp() throws Exception {
		app.setUp();
		app.view(R.id.splash).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		splash = app.view(R.id.splash_view);
		splash.setImageBitmap(solid(RED), solid(BLUE));
		screen = Bitmap.createBitmap(splash.getWidth(), splash.getHeight(), Bitmap.Config.ARGB_8888);
		scale = splash.getWidth() / 200f;
		draw();
	}

	static Bitmap solid(int color) {
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	void draw() {
		splash.draw(new Canvas(screen));
	}

	void event(int action, float x, float y) {
		touch(splash, action, x, y);
		draw();
	}

	/** A stroke along picture row y from x0 to x1, drawn after every event, that brings back the
	 * given picture. */
	void stroke(float y, float x0, float x1, int brought) {
		event(MotionEvent.ACTION_DOWN, x0 * scale, y * scale);
		for (float x = x0 + 10; x <= x1; x += 10) {
			event(MotionEvent.ACTION_MOVE, x * scale, y * scale);
			// a blurred edge leaves some red at the middle too
			int p = pixel(x - 5, y);
			assertTrue((brought == BLUE ? Color.blue(p) : Color.red(p)) > 150);
		}
		event(MotionEvent.ACTION_UP, x1 * scale, y * scale);
	}

	int pixel(float x, float y) {
		return splash.getResultBitmap().getPixel((int) x, (int) y);
	}

	@Test
	public void strokeBringsBackTheLowerPictureAlongItsPath() {
		View magnifier = app.view(R.id.magnifier);
		event(MotionEvent.ACTION_DOWN, 50 * scale, 50 * scale);
		event(MotionEvent.ACTION_MOVE, 60 * scale, 50 * scale);
		assertEquals(View.VISIBLE, magnifier.getVisibility());
		Bitmap preview = ((BitmapDrawable) ((ImageView) magnifier).getDrawable()).getBitmap();
		assertNear(RED, preview.getPixel(2, 2));
		event(MotionEvent.ACTION_MOVE, 70 * scale, 50 * scale);
		assertNear(BLUE, pixel(60, 50));
		event(MotionEvent.ACTION_UP, 70 * scale, 50 * scale);
		assertEquals(View.GONE, magnifier.getVisibility());
		assertNear(BLUE, pixel(70, 50));
		assertNear(RED, pixel(60, 100));
		assertTrue(app.view(R.id.reset).isEnabled());

		// each brush style paints, and a second stroke draws without a crash
		for (int style = 1; style <= 4; style++) {
			app.view(R.id.brush).performClick();
			stroke(70 + 30 * style, 50, 150, BLUE);
		}
		assertNear(RED, pixel(20, 180));

		// the eraser brings the upper picture back
		app.view(R.id.eraser).performClick();
		stroke(50, 40, 90, RED);
		assertNear(RED, pixel(60, 50));
	}

	@Test
	public void strokeLandsUnderTheFingerWhenZoomedAndPanned() {
		// pinch the fingers apart about the view's centre, then pan in move mode
		float c = splash.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(splash, MotionEvent.ACTION_DOWN, c - 20, c);
		pinch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 20);
		pinch(t, MotionEvent.ACTION_MOVE, 20);
		pinch(t, MotionEvent.ACTION_MOVE, 40);
		pinch(t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40);
		touch(splash, MotionEvent.ACTION_UP, c - 40, c);
		assertTrue(app.view(R.id.fit).isEnabled());
		app.view(R.id.move).performClick();
		event(MotionEvent.ACTION_DOWN, c, c);
		event(MotionEvent.ACTION_MOVE, c + 30, c + 20);
		event(MotionEvent.ACTION_UP, c + 30, c + 20);
		app.view(R.id.move).performClick();

		event(MotionEvent.ACTION_DOWN, c - 30, c - 30);
		for (int i = 1; i <= 6; i++)
			event(MotionEvent.ACTION_MOVE, c - 30 + 10 * i, c - 30);
		event(MotionEvent.ACTION_UP, c + 30, c - 30);
		draw();
		assertNear(BLUE, screen.getPixel((int) c, (int) c - 30));
		assertNear(RED, screen.getPixel((int) c, (int) c + 30));
		// the brush keeps its width on screen
		assertNear(RED, screen.getPixel((int) c, (int) c - 8));

		// back at the fitted place a stroke lands as at the start
		app.view(R.id.fit).performClick();
		stroke(150, 50, 100, BLUE);
	}

	@Test
	public void drawsNothingBeforeItsPicturesOrAfterDispose() {
		new ColorSplashImageView(app.activity).draw(new Canvas(screen));
		splash.dispose();
		draw();
	}

	void pinch(long t, int action, float half) {
		float c = splash.getWidth() / 2f;
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = c - half;
		coords[1].x = c + half;
		coords[0].y = coords[1].y = c;
		MotionEvent e = MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		splash.dispatchTouchEvent(e);
		e.recycle();
		draw();
	}

	@Test
	public void blurReverseAndResetKeepOrDropTheStrokes() {
		// the brush is 30 / scale wide on the picture, with a sharp edge
		stroke(100, 50, 150, BLUE);
		assertNear(RED, pixel(100, 112));
		app.view(R.id.blur).performClick();
		draw();
		int centre = pixel(100, 100), edge = pixel(100, 112);
		assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 60);
		assertTrue(Color.blue(edge) > 20 && Color.red(edge) > 100);
		// the brush itself keeps its sharp edge
		stroke(160, 50, 150, BLUE);
		assertNear(RED, pixel(100, 172));

		app.view(R.id.reverse).performClick();
		draw();
		assertTrue(Color.red(pixel(100, 100)) > 200);
		assertNear(BLUE, pixel(100, 30));

		// reversed, the upper picture is the blue one
		app.view(R.id.reset).performClick();
		draw();
		assertTrue(splash.getResultBitmap().sameAs(solid(BLUE)));
		assertFalse(app.view(R.id.reset).isEnabled());
	}
}
