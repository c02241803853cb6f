package org.aurona.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the GPU renderer's view: no GPU renders here, so it shows the image as it is
 * and only keeps the filter.
 */
public class GPUImageView extends ImageView {
	private GPUImageFilter filter;

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bmp) {
		setImageBitmap(bmp);
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	public GPUImageFilter getFilter() {
		return filter;
	}

	public void requestRender() {
		invalidate();
	}

	public void destroy() {
		setImageBitmap(null);
		filter = null;
	}
}
