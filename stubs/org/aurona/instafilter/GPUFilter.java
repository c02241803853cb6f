package org.aurona.instafilter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.aurona.lib.filter.gpu.GPUImageFilter;
import org.aurona.lib.filter.listener.OnPostFilteredListener;

/**
 * Stand-in for the GPU library's off-screen render: no GPU renders here, so the listener gets
 * a copy of the source, later on the main thread.
 */
public class GPUFilter {
	public static void asyncFilterForFilter(Bitmap src, GPUImageFilter filter,
			final OnPostFilteredListener listener) {
		final Bitmap copy = src.copy(Bitmap.Config.ARGB_8888, true);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.postFiltered(copy);
			}
		});
	}
}
