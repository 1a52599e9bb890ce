package app.master.boostmaster.helper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.master.boostmaster.data.AppPreferences;

import master.app.libad.AdManager;
import master.app.libcleaner.utils.UiUtils;

/** Decides and fills the card under a clean's result: the rate card, an ad, or nothing. */
public class ResultCardHelper {
	private final Context context;

	private ResultCardHelper(Context context) {
		this.context = context;
	}

	public static ResultCardHelper getInstance(Context context) {
		return new ResultCardHelper(context);
	}

	public void loadAd(FrameLayout container, int count, int adKey) {
		AdManager.getInstance().loadAd(container, adKey);
	}

	/** Asks for a rating from who has not rated yet, from the second clean on. */
	public boolean shouldShowRate() {
		return !AppPreferences.getInstance().isRated() && AppPreferences.getInstance().getCleanCount() > 1;
	}

	/** The first clean shows its result alone. */
	public boolean shouldHideAll() {
		return AppPreferences.getInstance().getCleanCount() <= 1;
	}

	public void showRate(View rateLayout, ImageView hand) {
		ObjectAnimator pointing = ObjectAnimator.ofFloat(hand, "translationX", 0, -UiUtils.dipToPx(16));
		pointing.setDuration(600);
		pointing.setRepeatMode(ValueAnimator.REVERSE);
		pointing.setRepeatCount(ValueAnimator.INFINITE);
		pointing.start();
		rateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rate();
			}
		});
	}

	/** Opens the app's store page and remembers that the user has rated. */
	public void rate() {
		AppPreferences.getInstance().setRated(true);
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
	}
}
