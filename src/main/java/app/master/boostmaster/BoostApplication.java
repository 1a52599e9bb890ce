/*
 * Keeps the application object in a static field set by onCreate; getInstance returns null until
 * then.
 */
package app.master.boostmaster;

import android.app.Application;

public class BoostApplication extends Application {
	private static BoostApplication instance;

	public static BoostApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
