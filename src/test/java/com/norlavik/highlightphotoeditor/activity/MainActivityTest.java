/*
 * Robolectric tests that start MainActivity on a 200 by 200 photo, red on the left half and blue
 * on the right. Each run writes the photo to a temp PNG and passes it in an ACTION_VIEW intent.
 * The tests drive the activity with single-pointer touches and button clicks. They check results
 * through the bitmap gpu_img shows, the uniforms of its filter, view visibility, and the shared
 * image. NATIVE graphics mode makes drawing and pixel reads real, so colours can be compared.
 */
package com.norlavik.highlightphotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlavik.highlightphotoeditor.R;
import com.norlavik.highlightphotoeditor.view.ColorSplashImageView;
import com.norlavik.highlightphotoeditor.widget.HueProgressView;

import org.aurona.lib.filter.gpu.GPUImageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Package-visible so that SplashTest can reuse the same colours.
	 */
	static final int RED = Color.RED, BLUE = Color.BLUE;

	MainActivity activity;
	Bitmap photo;

	@Before
	public void setUp() throws Exception {
		// left half red, right half blue
		photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(RED);
		Canvas c = new Canvas(photo);
		// The clip limits drawColor to x 100 to 200, which makes the right half blue.
		c.clipRect(100, 0, 200, 200);
		c.drawColor(BLUE);
		activity = start();
	}

	/**
	 * Each call writes a new temp file; PNG is lossless, so the decoded photo can be compared with
	 * sameAs.
	 */
	Uri photoFile() throws Exception {
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	MainActivity start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, photoFile());
		// setup() takes the activity through creation, resume and first layout, so view sizes are
		// known when the test body runs.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Sends one single-pointer event with down time equal to event time and no meta state, then
	 * recycles it.
	 */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Passes when the summed red, green and blue differences are below 60, ignoring alpha; for
	 * example FF0000 against F00A05 gives 15 + 10 + 5 = 30. On failure the message shows the
	 * actual colour in hex.
	 */
	static void assertNear(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
				+ Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
	}

	Bitmap shownPhoto() {
		// gpu_img is an ImageView, so the bitmap it shows is read from its BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) view(R.id.gpu_img)).getDrawable()).getBitmap();
	}

	/**
	 * Returns null for a uniform the filter never set.
	 */
	float[] filterUniform(String name) {
		return ((GPUImageView) view(R.id.gpu_img)).getFilter().getUniform(name);
	}

	@Test
	public void withoutAPhotoItAsksForOne() throws Exception {
		// No intent data here, so onCreate should start the GET_CONTENT picker for a result.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// receiveResult matches the picker intent and delivers the photo Uri to onActivityResult.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photoFile()));
		assertTrue(shownPhoto().sameAs(photo));

		// back without a photo closes it
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled pick with null data must close the activity.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tintStageOpensOnPhoto() {
		assertEquals(View.VISIBLE, view(R.id.color_view).getVisibility());
		assertEquals(View.GONE, view(R.id.splash_view).getVisibility());
		assertTrue(shownPhoto().sameAs(photo));
	}

	@Test
	public void strawPicksTheColourUnderTheFinger() {
		View colorView = view(R.id.color_view), swatch = view(R.id.straw_preview);
		view(R.id.straw).performClick();
		// the photo fills the square area: its left half is red, its right half blue
		int w = colorView.getWidth();
		// x = w/4 lies in the red half and 3w/4 in the blue half; y = w/2 is mid-height, because
		// the area is square.
		touch(colorView, MotionEvent.ACTION_DOWN, w / 4, w / 2);
		touch(colorView, MotionEvent.ACTION_MOVE, w / 4, w / 2);
		assertEquals(View.VISIBLE, swatch.getVisibility());
		assertEquals(RED, ((ColorDrawable) swatch.getBackground()).getColor());
		touch(colorView, MotionEvent.ACTION_MOVE, w * 3 / 4, w / 2);
		assertEquals(BLUE, ((ColorDrawable) swatch.getBackground()).getColor());
		touch(colorView, MotionEvent.ACTION_UP, w * 3 / 4, w / 2);
		assertEquals(View.INVISIBLE, swatch.getVisibility());
		// After release the filter takes the last picked colour: blue gives red channel 0 and blue
		// channel 255, and the hue turn stays 0.
		float[] color = filterUniform("filterColor");
		assertEquals(0f, color[0], 0);
		assertEquals(255f, color[2], 0);
		assertEquals(0f, filterUniform("intensity")[0], 0);

		// below a bar, a touch near the view's top picks there too
		view(R.id.edit_area).setTranslationY(w / 2);
		View root = activity.getWindow().getDecorView();
		touch(root, MotionEvent.ACTION_DOWN, w / 4, w / 2 + 10);
		touch(root, MotionEvent.ACTION_MOVE, w / 4, w / 2 + 10);
		assertEquals(RED, ((ColorDrawable) swatch.getBackground()).getColor());
	}

	@Test
	public void hueDragTurnsTheHueSideways() throws Exception {
		View colorView = view(R.id.color_view);
		view(R.id.hue).performClick();
		touch(colorView, MotionEvent.ACTION_DOWN, 100, 100);
		// Three moves of 20 pixels right and 10 down give a 60 pixel horizontal drag, which the
		// test expects to set the hue turn to 60.
		for (int i = 1; i <= 3; i++)
			touch(colorView, MotionEvent.ACTION_MOVE, 100 + 20 * i, 100 + 10 * i);
		assertEquals(60f, filterUniform("intensity")[0], 0);
		HueProgressView badge = (HueProgressView) ((ViewGroup) view(R.id.top_view_layout)).getChildAt(0);
		assertEquals(View.VISIBLE, badge.getVisibility());
		Field progress = HueProgressView.class.getDeclaredField("progress");
		progress.setAccessible(true);
		// The badge's progress is the turn as a share of 360 in percent: 60 * 100 / 360 = 16 in
		// integer division.
		assertEquals(60 * 100 / 360, progress.getInt(badge));
		touch(colorView, MotionEvent.ACTION_UP, 160, 130);
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// leftward lowers it, and a vertical drag leaves it alone
		touch(colorView, MotionEvent.ACTION_DOWN, 200, 100);
		// A 20 pixel drag to the left lowers 60 to 40.
		touch(colorView, MotionEvent.ACTION_MOVE, 180, 110);
		touch(colorView, MotionEvent.ACTION_UP, 180, 110);
		assertEquals(40f, filterUniform("intensity")[0], 0);
		touch(colorView, MotionEvent.ACTION_DOWN, 100, 100);
		// Here each move goes 10 across and 20 down, and the test expects the hue turn to stay at
		// 40.
		for (int i = 1; i <= 3; i++)
			touch(colorView, MotionEvent.ACTION_MOVE, 100 + 10 * i, 100 + 20 * i);
		touch(colorView, MotionEvent.ACTION_UP, 130, 160);
		assertEquals(40f, filterUniform("intensity")[0], 0);
	}

	@Test
	public void gestureHintShowsUntilTheFirstTouch() throws Exception {
		View hint = view(R.id.top_view_layout);
		// Before any touch, the hint layout has a bitmap background; the first touch on colorView
		// removes it.
		assertTrue(hint.getBackground() instanceof BitmapDrawable);
		touch(view(R.id.color_view), MotionEvent.ACTION_DOWN, 10, 10);
		assertFalse(hint.getBackground() instanceof BitmapDrawable);
		// A second activity started afterwards shows no hint at all, so the hint state outlives
		// the first activity.
		activity = start();
		assertNull(view(R.id.top_view_layout).getBackground());
	}

	@Test
	public void splashShowsTheFilteredPhotoOverThePhoto() {
		view(R.id.splash).performClick();
		// The filtered result arrives through a post to the main looper, so the looper is idled
		// before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		ColorSplashImageView splash = view(R.id.splash_view);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(View.GONE, view(R.id.color_view).getVisibility());
		assertTrue(splash.getResultBitmap().sameAs(photo));
	}

	@Test
	public void shareSendsThePicture() throws Exception {
		view(R.id.share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity starts a chooser, and the SEND intent sits inside it as EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(uri);
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			// MediaStore stores it as a JPEG
			Bitmap shared = BitmapFactory.decodeStream(in);
			// The shared image keeps the photo's 200 pixel width. Because JPEG is lossy, colours
			// are compared with assertNear, one point inside each half.
			assertEquals(200, shared.getWidth());
			assertNear(RED, shared.getPixel(50, 100));
			assertNear(BLUE, shared.getPixel(150, 100));

		}
	}
}
