package org.aurona.lib.filter.listener;

import android.graphics.Bitmap;

/** Stand-in for the GPU library's listener of a finished off-screen render. */
public interface OnPostFilteredListener {
	void postFiltered(Bitmap bitmap);
}
