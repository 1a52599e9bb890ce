/*
 * Finds junk in external storage and among running apps, one trash type at a time in a fixed
 * order, on the single ThreadPool worker. Each type's items go into this handler's TrashesData
 * under the quick or deep key; the deep flag changes only that key and what the listener is told.
 * Listener calls during the scan come from the worker, while the two finish calls are posted to
 * the main thread one second after the last progress. clean later walks the same stored lists: it
 * deletes the files of ticked items, stops ticked apps, removes those items and reports per type
 * and in total.
 */
package master.app.libcleaner.trash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import master.app.libcleaner.space.TrashViewItem;
import master.app.libcleaner.thread.ThreadPool;

public class TrashHandler {
	/**
	 * This order also sets progress: type i starts at i * 100 / 7, so TEMP_FILE at i = 3 starts at
	 * 42.
	 */
	private static final TrashType[] SCAN_TYPES = {TrashType.APP_MEM, TrashType.APP_TRASH_FILE, TrashType.THUMBNAIL,
			TrashType.TEMP_FILE, TrashType.LOG_FILE, TrashType.EMPTY_FOLDER, TrashType.APK_FILE};
	private final Context context;
	private final TrashesData trashesData = new TrashesData();

	/**
	 * Package-private; TrashManager makes a new one for each scan it starts.
	 */
	TrashHandler(Context context) {
		this.context = context;
	}

	public TrashesData getTrashesData() {
		return trashesData;
	}

	void scan(final ITrashScanListener listener, final boolean deepScan) {
		// Started from the main looper, so that no callback comes before the caller has the handler.
		ThreadPool.runOnUi(new Runnable() {

			@Override
			public void run() {
				ThreadPool.execute(new Runnable() {

					@Override
					public void run() {
						scanAll(listener, deepScan);
					}
				});
			}
		});
	}

	private void scanAll(final ITrashScanListener listener, final boolean deepScan) {
		File root = Environment.getExternalStorageDirectory();
		// Both start overloads are called, the one without the flag first; at the end, the flagged
		// finish comes first.
		listener.onScanStart();
		listener.onScanStart(deepScan);
		long total = 0;
		for (int i = 0; i < SCAN_TYPES.length; i++) {
			TrashType type = SCAN_TYPES[i];
			int progress = i * 100 / SCAN_TYPES.length;
			listener.onScanTypeStart(type);
			listener.onProgressUpdate(deepScan, root.getPath(), progress, total);
			// Progress keeps the same value for all items of a type, so it moves only between
			// types.
			List<TrashViewItem> items = scanType(type, root);
			long typeSize = 0;
			for (TrashViewItem item : items) {
				typeSize += item.getSize();
				// Sizes keep running within a type: items of 3 MB and 2 MB after a total of 0
				// report 3 MB, then 5 MB.
				listener.onProgressUpdate(deepScan, item.getName(), progress, total + typeSize);
			}
			total += typeSize;
			// Stored even when empty, so after a full scan every type has a key and clean reports
			// each one.
			trashesData.getTrashes(deepScan).put(type, items);
			listener.onScanTypeFinish(deepScan, type, typeSize);
		}
		listener.onProgressUpdate(deepScan, root.getPath(), 100, total);
		// The listener shows each progress half a second late: the result comes after the last one.
		ThreadPool.postOnUiDelayed(new Runnable() {

			@Override
			public void run() {
				listener.onScanFinish(deepScan);
				listener.onScanFinish();
			}
		}, 1000);
	}

	private List<TrashViewItem> scanType(TrashType type, File root) {
		List<TrashViewItem> items = new ArrayList<>();
		// Makes one item per package across all running processes, except this app's own.
		if (type == TrashType.APP_MEM) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			Map<String, TrashViewItem> apps = new LinkedHashMap<>();
			for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
				// Total PSS is in kilobytes, and times 1024 gives bytes; for example, 5000 KB adds
				// 5,120,000.
				Debug.MemoryInfo[] memory = activityManager.getProcessMemoryInfo(new int[] {process.pid});
				for (String packageName : process.pkgList) {
					if (!packageName.equals(context.getPackageName())) {
						if (!apps.containsKey(packageName)) {
							apps.put(packageName, new TrashViewItem(type, packageName));
						}
						// A process holding several packages adds its whole PSS to each of them,
						// and a package in several processes sums them.
						apps.get(packageName).addSize(memory == null ? 0 : memory[0].getTotalPss() * 1024L);
					}
				}
			}
			items.addAll(apps.values());
		} else if (type == TrashType.APP_TRASH_FILE) {
			// Each folder under Android/data other than this app's becomes one item holding every
			// file under its cache folder, since the empty suffix matches any name. With no
			// folders, there are no items.
			File[] packages = new File(root, "Android/data").listFiles();
			for (int i = 0; packages != null && i < packages.length; i++) {
				if (!packages[i].getName().equals(context.getPackageName())) {
					addItem(items, new TrashViewItem(type, packages[i].getName()), new File(packages[i], "cache"), "");
				}
			}
		} else if (type == TrashType.THUMBNAIL) {
			// Every file under DCIM/.thumbnails goes into one item.
			addItem(items, new TrashViewItem(type, "Thumbnails"), new File(root, "DCIM/.thumbnails"), "");
		} else if (type == TrashType.TEMP_FILE) {
			// Names are lowercased before the match, so "A.TMP" counts too.
			addItem(items, new TrashViewItem(type, "Temp files"), root, ".tmp");
		} else if (type == TrashType.LOG_FILE) {
			addItem(items, new TrashViewItem(type, "Log files"), root, ".log");
		} else if (type == TrashType.EMPTY_FOLDER) {
			// A null suffix makes find collect empty folders instead of files.
			addItem(items, new TrashViewItem(type, "Empty folders"), root, null);
		} else {
			List<File> apks = new ArrayList<>();
			find(root, ".apk", apks);
			for (File apk : apks) {
				// One item per APK, named after the file.
				TrashViewItem item = new TrashViewItem(type, apk.getName());
				item.add(apk);
				items.add(item);
			}
		}
		// CleanActivity keeps the ticks of at most 1000 items a group.
		return items.size() < 1000 ? items : new ArrayList<>(items.subList(0, 999));
	}

	/**
	 * The item joins the list only when something was found, so a type with nothing yields an
	 * empty list and its group's shouldBeDisplayed returns false.
	 */
	private static void addItem(List<TrashViewItem> items, TrashViewItem item, File dir, String suffix) {
		List<File> found = new ArrayList<>();
		find(dir, suffix, found);
		for (File file : found) {
			item.add(file);
		}
		if (!found.isEmpty()) {
			items.add(item);
		}
	}

	/** Collects the files under dir whose names end with suffix, or the empty folders when it is null. */
	private static void find(File dir, String suffix, List<File> found) {
		// listFiles is null when dir is missing or is not a folder, which ends the loop at once.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// list() is null for a plain file, which is how files and folders are told apart here.
			String[] children = files[i].list();
			if (children == null) {
				if (suffix != null && files[i].getName().toLowerCase(Locale.US).endsWith(suffix)) {
					found.add(files[i]);
				}
			} else if (suffix == null && children.length == 0) {
				// An empty folder counts only in the null-suffix search; with a suffix, it
				// recurses and adds nothing.
				found.add(files[i]);
			} else {
				// A folder holding only empty folders is not found itself, but its children are;
				// for example, a/b with b empty finds only b.
				find(files[i], suffix, found);
			}
		}
	}

	/** Removes the ticked items: deletes their files and folders and stops their apps. */
	public void clean(final boolean deepScan, final ITrashCleanListener listener) {
		// Called on the caller's thread before the work is queued.
		listener.onCleanStart();
		// Runs on the same single worker as the scans, so a clean and a scan never run at once.
		ThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				long total = 0;
				for (Map.Entry<TrashType, List<TrashViewItem>> entry : trashesData.getTrashes(deepScan).entrySet()) {
					int count = 0;
					long size = 0;
					for (Iterator<TrashViewItem> it = entry.getValue().iterator(); it.hasNext(); ) {
						TrashViewItem item = it.next();
						if (item.isChecked()) {
							// An app item has no files, so stopping its package is all a clean
							// does to it.
							if (item.getType() == TrashType.APP_MEM) {
								activityManager.killBackgroundProcesses(item.getName());
							}
							for (File file : item.getFiles()) {
								// count holds only files whose delete returned true, while size
								// takes the item's size from the scan.
								count += file.delete() ? 1 : 0;
							}
							size += item.getSize();
							// Removed through the iterator, so the stored list shrinks in place
							// and later sums leave cleaned items out.
							it.remove();
						}
					}
					total += size;
					// Reported for every stored type, with 0 and 0 when nothing in it was ticked.
					listener.onCleaned(count, size, entry.getKey());
				}
				// Both onCleaned and onCleanFinish run on the worker thread.
				listener.onCleanFinish(total);
			}
		});
	}
}
