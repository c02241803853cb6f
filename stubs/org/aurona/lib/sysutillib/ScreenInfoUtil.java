package org.aurona.lib.sysutillib;

import android.content.Context;

/** Stand-in for the utility library's screen helpers, from the display metrics. */
public class ScreenInfoUtil {
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
