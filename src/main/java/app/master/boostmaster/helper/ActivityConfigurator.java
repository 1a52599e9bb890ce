package app.master.boostmaster.helper;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class ActivityConfigurator {
	/** The window set-up of every screen, before its content is set: the screen paints its own status bar. */
	public static void configure(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}
}
