package org.aurona.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the utility library's bitmap helpers. */
public class BitmapUtil {
	/** Decodes the asset, or null when it can't. */
	public static Bitmap getImageFromAssetsFile(Resources res, String fileName) {
		try (InputStream in = res.getAssets().open(fileName)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
