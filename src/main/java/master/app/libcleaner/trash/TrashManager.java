package master.app.libcleaner.trash;

import android.content.Context;

public class TrashManager {
	private static TrashManager instance;
	private final Context context;
	// The scan under way or last run, quick at 0 and deep at 1.
	private final TrashHandler[] handlers = new TrashHandler[2];

	private TrashManager(Context context) {
		this.context = context;
	}

	public static synchronized TrashManager getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new TrashManager(context);
		}
		return instance;
	}

	/** With scanStarted, hands back the scan already under way for that mode instead of starting one. */
	public TrashHandler scan(ITrashScanListener listener, boolean deepScan, boolean scanStarted) {
		int mode = deepScan ? 1 : 0;
		if (!scanStarted || handlers[mode] == null) {
			handlers[mode] = new TrashHandler(context);
			handlers[mode].scan(listener, deepScan);
		}
		return handlers[mode];
	}
}
