// Stand-in for the ad service's remote settings (master.app.libad.config). Without that service it
// keeps the defaults: prompt mode 1, and the prompt not disabled.
package master.app.libad.config;

import android.content.Context;

public class AdConfig {
	private static AdConfig instance;

	public static synchronized AdConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AdConfig();
		}
		return instance;
	}

	public int getPromptMode() {
		return 1;
	}

	public boolean isPromptDisabled() {
		return false;
	}
}
