// Stand-in for the ad SDK (master.app.libad), an ad service that is not rebuilt here. With no ad
// network it shows no ad and leaves each container empty; it logs every request.
package master.app.libad;

import android.util.Log;
import android.view.ViewGroup;

public class AdManager {
	private static final String TAG = "AdManager";
	private static AdManager instance;

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void loadAd(ViewGroup container, int adKey) {
		Log.d(TAG, "loadAd " + adKey);
	}

	public void showInterstitial(int adKey, int arg1, int arg2, String scene) throws AdException {
		Log.d(TAG, "showInterstitial " + adKey);
	}

	public static class AdException extends Exception {
	}
}
