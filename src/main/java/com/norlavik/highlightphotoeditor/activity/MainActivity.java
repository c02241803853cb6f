/*
 * Opens a photo from the launching intent's data or, failing that, from a picker, and finishes
 * when no photo can be loaded or decoded. The photo goes to colorView, the tint stage, whose mode
 * the hue and straw buttons choose. Splash and share both ask colorView for its result bitmap,
 * which comes back through setColorViewBitmapToSplash or setColorViewBitmapToShare. On splash,
 * that result and a copy of the photo go to splashView, which is fitted and swapped in for the
 * tint views. splashView's touch and enable callbacks show the magnifier and turn the reset and
 * fit buttons on or off.
 */
package com.norlavik.highlightphotoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.norlavik.highlightphotoeditor.R;
import com.norlavik.highlightphotoeditor.view.ColorSplashImageView;
import com.norlavik.highlightphotoeditor.view.ColorView;

import org.aurona.lib.sysutillib.ScreenInfoUtil;

import java.io.InputStream;

/**
 * Opens a photo in the tint stage (ColorView); Splash hands the tinted photo to the splash stage
 * (ColorSplashImageView), where painting brings the photo back.
 */
public class MainActivity extends Activity implements ColorView.onColorViewGetBitmapListener,
		ColorSplashImageView.ColorSplashImageViewOnTouch,
		ColorSplashImageView.ColorSplashControlEnableListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Request code that onActivityResult checks before it handles a result; results with any other
	 * code are ignored.
	 */
	private static final int PICK_PHOTO = 1;

	private View editArea, tintBar, splashBar;
	private ColorView colorView;
	private ColorSplashImageView splashView;
	private ImageView magnifier;
	private Bitmap photo;
	private int brushStyle = 2;// the view starts with a sharp edge in transparent mode

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		editArea = findViewById(R.id.edit_area);
		tintBar = findViewById(R.id.tint_bar);
		splashBar = findViewById(R.id.splash_bar);
		colorView = findViewById(R.id.color_view);
		splashView = findViewById(R.id.splash_view);
		magnifier = findViewById(R.id.magnifier);

		// The editing area is a square of the screen's width, as ColorView fits the photo.
		editArea.getLayoutParams().height = ScreenInfoUtil.screenWidth(this);
		colorView.setOnColorViewGetBitmapListener(this);
		splashView.setColorSplashImageViewOnTouchListener(this);
		splashView.setControlEnableListener(this);
		// The magnifier's bitmap is a square as wide as its layout width, and splashView draws
		// into it through this canvas; onTouchPointer only has to show and invalidate the
		// magnifier.
		int size = magnifier.getLayoutParams().width;
		Bitmap preview = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		magnifier.setImageBitmap(preview);
		splashView.setPreviewCanvas(new Canvas(preview), size);
		((SeekBar) findViewById(R.id.brush_size)).setOnSeekBarChangeListener(this);

		// An intent that already carries a photo, such as ACTION_VIEW with a file Uri, skips the
		// picker.
		if (getIntent().getData() != null) {
			loadPhoto(getIntent().getData());
		} else {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_PHOTO) {
			// Only a successful pick with a Uri loads; a cancel, or a result with null data or no
			// Uri, closes the activity.
			if (resultCode == RESULT_OK && data != null && data.getData() != null)
				loadPhoto(data.getData());
			else
				finish();
		}
	}

	private void loadPhoto(Uri uri) {
		// If opening or decoding throws, or decodeStream returns null for data it can't read,
		// photo keeps its earlier value, which is null on the first load, and the check below
		// closes the activity.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			photo = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (photo == null) {
			finish();
			return;
		}
		colorView.setImage(photo, true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hue:
			colorView.setCurColorViewMode(ColorView.COLOR_VIEW_MODE_HUE);
			break;
		case R.id.straw:
			colorView.setCurColorViewMode(ColorView.COLOR_VIEW_MODE_STRAW);
			break;
		case R.id.splash:
			// The flag tells a splash request (false) from a share request (true); the tests show
			// splash ending in the view swap and share in a chooser.
			colorView.getResultBitmap(false);
			break;
		case R.id.share:
			colorView.getResultBitmap(true);
			break;
		case R.id.brush:
			// Cycles the style through 1 to 4: 2 becomes 3, 3 becomes 4, and 4 becomes 1.
			brushStyle = brushStyle % 4 + 1;
			splashView.setPaintBrushStyle(brushStyle);
			break;
		case R.id.eraser:
			splashView.reverseCurPathMode();
			break;
		case R.id.move:
			splashView.setMoveMode(((ToggleButton) v).isChecked());
			break;
		case R.id.reverse:
			splashView.setReverse(((ToggleButton) v).isChecked());
			break;
		case R.id.blur:
			splashView.blurEdge();
			break;
		case R.id.fit:
			fit();
			break;
		case R.id.reset:
			splashView.resetColorSplash();
			break;
		case R.id.share_splash:
			share(splashView.getResultBitmap());
			break;
		}
	}

	@Override
	public void setColorViewBitmapToSplash(Bitmap mBitmap) {
		// splashView gets its own mutable ARGB_8888 copy of the loaded photo, so each splash pass
		// starts from a new bitmap rather than from the field's.
		splashView.setImageBitmap(mBitmap, photo.copy(Bitmap.Config.ARGB_8888, true));
		// fit reads splashView's result bitmap, so it has to run after setImageBitmap.
		fit();

		colorView.setVisibility(View.GONE);
		tintBar.setVisibility(View.GONE);
		splashView.setVisibility(View.VISIBLE);
		splashBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The view scales about its centre, so the picture is fitted whole and centred by the scale
	 * and the offset that scaling leaves.
	 */
	private void fit() {
		Bitmap bmp = splashView.getResultBitmap();
		float w = editArea.getWidth(), h = editArea.getHeight();
		// Example: a 720 by 720 area and a 400 by 200 picture give scale min(1.8, 3.6) = 1.8, then
		// offsets 1.8 * 320 / 2 = 288 and 1.8 * 520 / 2 = 468.
		float scale = Math.min(w / bmp.getWidth(), h / bmp.getHeight());
		splashView.setDefaultScale(scale);
		splashView.setDefaultTranslate(scale * (w - bmp.getWidth()) / 2, scale * (h - bmp.getHeight()) / 2);
	}

	@Override
	public void setColorViewBitmapToShare(Bitmap mBitmap) {
		share(mBitmap);
	}

	private void share(Bitmap bmp) {
		// insertImage returns null when it can't store the picture; in that case nothing is sent.
		String url = MediaStore.Images.Media.insertImage(getContentResolver(), bmp,
				getString(R.string.app_name), null);
		if (url == null)
			return;
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
		startActivity(Intent.createChooser(send, getString(R.string.share)));
	}

	@Override
	public void onTouchPointer(PointF pointF) {
		magnifier.setVisibility(View.VISIBLE);
		magnifier.invalidate();
	}

	@Override
	public void onColorSplashImageViewSinglePointerTouchUp(PointF pointF) {
		magnifier.setVisibility(View.GONE);
	}

	@Override
	public void onColorSplashImageViewSinglePointerMove(PointF pointF) {
	}

	@Override
	public void onColorSplashImageViewSinglePointerTouchDown(PointF pointF) {
	}

	@Override
	public void enableResetState(boolean flag) {
		findViewById(R.id.reset).setEnabled(flag);
	}

	@Override
	public void enablePositionState(boolean flag) {
		findViewById(R.id.fit).setEnabled(flag);
	}

	@Override
	public void enableUnDoState(boolean flag) {
	}

	@Override
	public void enableReDoState(boolean flag) {
	}

	@Override
	public void onProcessOver() {
	}

	/**
	 * The bar's progress value goes straight to the brush size, with no scaling.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		splashView.setPaintBruseSize(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDestroy() {
		// Both views are disposed before super.onDestroy.
		colorView.dispose();
		splashView.dispose();
		super.onDestroy();
	}
}
