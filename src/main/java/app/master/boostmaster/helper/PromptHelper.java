/*
 * Shows the rate dialog. It first stores the current time as the prompt time, then offers two
 * choices. Rate goes through ResultCardHelper.rate to open the store page and mark the app rated;
 * later only closes the dialog.
 */
package app.master.boostmaster.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.master.boostmaster.data.AppPreferences;

import com.a3.boost.free.app.R;

/** The rate prompt; once shown, its time is stored so that it does not come again. */
public class PromptHelper {
	private final Context context;

	private PromptHelper(Context context) {
		this.context = context;
	}

	/**
	 * Makes a new helper on each call; the context must be able to host a dialog.
	 */
	public static PromptHelper getInstance(Context context) {
		return new PromptHelper(context);
	}

	public void show() {
		AppPreferences.getInstance().setPromptTime(System.currentTimeMillis());
		new AlertDialog.Builder(context)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ResultCardHelper.getInstance(context).rate();
					}
				})
				.setNegativeButton(R.string.later, null)
				.show();
	}
}
