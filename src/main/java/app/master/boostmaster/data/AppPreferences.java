/*
 * Stores the clean history and the rate state in the default SharedPreferences, one key per value,
 * behind one process-wide instance. Each call looks the preferences up again through
 * BoostApplication.getInstance, so none may run before the application's onCreate. Setters use
 * apply, which changes the value in memory at once and writes it to disk in the background.
 */
package app.master.boostmaster.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.master.boostmaster.BoostApplication;

@SuppressWarnings("deprecation")
public class AppPreferences {
	private static final String LAST_CLEAN_TIME = "last_clean_time";
	private static final String CLEAN_TIMESTAMP = "clean_timestamp";
	private static final String CLEANED_SIZE = "cleaned_size";
	private static final String CLEAN_COUNT = "clean_count";
	private static final String CLEAN_SESSION_COUNT = "clean_session_count";
	private static final String PROMPT_TIME = "prompt_time";
	private static final String RATED = "rated";
	private static AppPreferences instance;

	public static synchronized AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(BoostApplication.getInstance());
	}

	public long getLastCleanTime() {
		return prefs().getLong(LAST_CLEAN_TIME, 0);
	}

	public void setLastCleanTime(long time) {
		prefs().edit().putLong(LAST_CLEAN_TIME, time).apply();
	}

	public void setCleanTimestamp(long time) {
		prefs().edit().putLong(CLEAN_TIMESTAMP, time).apply();
	}

	/**
	 * Null until a clean has stored a formatted size such as "4.0MB".
	 */
	public String getCleanedSize() {
		return prefs().getString(CLEANED_SIZE, null);
	}

	public void setCleanedSize(String size) {
		prefs().edit().putString(CLEANED_SIZE, size).apply();
	}

	/**
	 * ResultCardHelper asks for a rating only when this is above 1, and hides the result card when
	 * it is 1 or less.
	 */
	public int getCleanCount() {
		return prefs().getInt(CLEAN_COUNT, 0);
	}

	public void setCleanCount(int count) {
		prefs().edit().putInt(CLEAN_COUNT, count).apply();
	}

	/**
	 * Kept apart from the clean count; the tests set it to 4 and expect the rate prompt after one
	 * more clean.
	 */
	public int getCleanSessionCount() {
		return prefs().getInt(CLEAN_SESSION_COUNT, 0);
	}

	public void setCleanSessionCount(int count) {
		prefs().edit().putInt(CLEAN_SESSION_COUNT, count).apply();
	}

	/**
	 * 0 until PromptHelper.show stores the time at which it is shown.
	 */
	public long getPromptTime() {
		return prefs().getLong(PROMPT_TIME, 0);
	}

	public void setPromptTime(long time) {
		prefs().edit().putLong(PROMPT_TIME, time).apply();
	}

	/**
	 * Set true by ResultCardHelper.rate, after which shouldShowRate returns false.
	 */
	public boolean isRated() {
		return prefs().getBoolean(RATED, false);
	}

	public void setRated(boolean rated) {
		prefs().edit().putBoolean(RATED, rated).apply();
	}
}
