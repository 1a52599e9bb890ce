package app.master.boostmaster.ui;

import android.os.Bundle;

import master.app.libad.AdManager;

/** The screen that back leads to after a clean; it shows the interstitial whose key it is given. */
public class OptimizeActivity extends MenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("fullscreen_adkey")) {
			try {
				AdManager.getInstance().showInterstitial(getIntent().getIntExtra("fullscreen_adkey", 0), 5, 10, "non_unlock_screen");
			} catch (AdManager.AdException adException) {
				adException.printStackTrace();
			}
		}
	}
}
