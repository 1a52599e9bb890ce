/*
 * Reads the system display metrics; dipToPx rounds dip times density, so 16 dp at 1.5 gives 24 px.
 */
package master.app.libcleaner.utils;

import android.content.res.Resources;

public class UiUtils {
	public static int dipToPx(int dip) {
		return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int getScreenWidthPixels() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
