/*
 * Opens a full-screen PopupWindow dropped from an anchor view, with an inner frame into which
 * AdManager loads the pop-view ad. show keeps the activity and a status bar colour on the one
 * shared instance. dismiss hides the window and paints that colour back, so dismiss needs an
 * earlier show.
 */
package app.master.boostmaster.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.a3.boost.free.app.R;

import master.app.libad.AdManager;

/** The pop-up that the ad icons open under themselves; closing it gives the status bar its colour back. */
@SuppressWarnings("deprecation")
public class PopupHelper {
	private static PopupHelper instance;
	private PopupWindow popupWindow;
	private Activity activity;
	/**
	 * The colour that dismiss restores; show itself leaves the status bar as it is.
	 */
	private int statusBarColor;

	/**
	 * The context is not used, and every caller gets the same instance.
	 */
	public static synchronized PopupHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PopupHelper();
		}
		return instance;
	}

	public void show(Activity activity, View anchor, int xOff, int yOff, int statusBarColor) {
		this.activity = activity;
		this.statusBarColor = statusBarColor;
		FrameLayout popView = new FrameLayout(activity);
		popView.setBackgroundColor(activity.getResources().getColor(R.color.pop_view_bg_start_color));
		FrameLayout adContainer = new FrameLayout(activity);
		popView.addView(adContainer);
		// The ad loads into the inner frame, so the outer frame's background shows around it.
		AdManager.getInstance().loadAd(adContainer, activity.getResources().getInteger(R.integer.AD_POP_VIEW));
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.showAsDropDown(anchor, xOff, yOff);
	}

	public boolean isShowing() {
		// False before any show, since the window is made only there.
		return popupWindow != null && popupWindow.isShowing();
	}

	public void dismiss() {
		popupWindow.dismiss();
		// Window.setStatusBarColor exists only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(statusBarColor);
		}
	}
}
