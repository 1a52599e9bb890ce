/*
 * Robolectric tests that drive the launcher screen through scan, ticks, clean and result, against
 * files made in the emulated external storage. The scan and clean run on ThreadPool's real worker
 * thread. So each test first waits for the worker with runWorker, then advances the paused main
 * looper with idle to release what the worker posted and the timed animations. Each case is set up
 * through preferences, the ActivityManager shadow or the notification manager. Results are read
 * back from views, stored preferences, the shadows of started activities and dialogs, and
 * AdManager's log lines.
 */
package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.master.boostmaster.data.AppPreferences;
import app.master.boostmaster.helper.PopupHelper;

import com.a3.boost.free.app.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {
	/**
	 * 1,048,576 bytes, which formatBytes prints as "1.0MB".
	 */
	private static final long MB = 1024 * 1024;
	private Application app;
	private File storage;
	private AppPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The same root that the scan walks, so files made here are what it finds.
		storage = Environment.getExternalStorageDirectory();
		prefs = AppPreferences.getInstance();
		// Animations run on the clock that the tests advance, not to their end at once.
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Sets the length without writing data, so each file's size is exact; the File is returned for
	 * later exists checks.
	 */
	private File file(String path, long size) throws Exception {
		File file = new File(storage, path);
		file.getParentFile().mkdirs();
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.setLength(size);
		}
		return file;
	}

	/**
	 * setup runs the activity through create, start and resume, so its scan has already been
	 * started.
	 */
	private CleanActivity start(Intent intent) {
		return Robolectric.buildActivity(CleanActivity.class, intent).setup().get();
	}

	private CleanActivity launch() {
		// Also checks that the launcher intent opens CleanActivity.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(CleanActivity.class.getName(), intent.getComponent().getClassName());
		return start(intent);
	}

	/** Advances the clock in small steps, so that what the scan posts from its worker runs in time too. */
	private void idle(long millis) {
		// Steps of 10 ms with a shorter last step, so 25 ms idles 10, 10 and 5.
		for (long step = 0; step < millis; step += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - step)));
		}
		// Then runs whatever is due at the final time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the worker has run what was handed to it: the scan that the start began, or the clean. */
	private void runWorker() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The worker is single-threaded, so this runs only after every task queued before it.
		ThreadPool.execute(done::countDown);
		// Bounded, so a stuck worker fails the test instead of hanging it.
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	private CleanActivity scanned() throws Exception {
		CleanActivity activity = launch();
		runWorker();
		// Well past the one-second delay before the scan's finish calls.
		idle(3000);
		return activity;
	}

	private void clean(CleanActivity activity) throws Exception {
		activity.findViewById(R.id.main_clean_button).performClick();
		// Waits for the deletes; what the clean posts to the main thread still needs idle.
		runWorker();
	}

	/**
	 * Depth first, each view before its children, so the indexes follow a row's own order.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	private static String text(CleanActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View row(ExpandableListView listView, int group, int child) {
		ExpandableListAdapter adapter = listView.getExpandableListAdapter();
		// A negative child asks for the group row; passing no view to reuse builds a new row each
		// time.
		return child < 0 ? adapter.getGroupView(group, true, null, listView) : adapter.getChildView(group, child, false, null, listView);
	}

	private List<String> adRequests() {
		List<String> requests = new ArrayList<>();
		// AdManager logs each request under its tag, such as "loadAd " followed by the key.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdManager")) {
			requests.add(item.msg);
		}
		return requests;
	}

	@Test
	public void launcherOpensJunkCleanAndScans() throws Exception {
		CleanActivity activity = launch();
		assertEquals("Junk Clean", text(activity, R.id.main_title_text));
		// Disabled until a scan result exists.
		assertFalse(activity.findViewById(R.id.main_clean_button).isEnabled());
		runWorker();
		idle(3000);
		// The finish has run, so cleaning is allowed.
		assertTrue(activity.findViewById(R.id.main_clean_button).isEnabled());
	}

	@Test
	public void scanShowsProgressAndSizes() throws Exception {
		// The 3 MB temp file and the 2 MB log make 5 MB, all in System junk.
		file("a.tmp", 3 * MB);
		file("b.log", 2 * MB);
		CleanActivity activity = launch();
		runWorker();
		// 600 ms is past the half-second-late progress but short of the one-second finish, so the
		// header still shows the scan.
		idle(600);
		View top = activity.findViewById(R.id.header_view);
		assertTrue(texts(top).contains("Scanning  100%"));
		assertTrue(texts(top).contains("5.0MB"));
		ExpandableListView listView = activity.findViewById(R.id.expandablaListView);
		// While scanning, every group has a row, empty ones too, and System junk is the third.
		assertEquals(4, listView.getExpandableListAdapter().getGroupCount());
		assertEquals(List.of("System junk", "5.0MB"), texts(row(listView, 2, -1)).subList(0, 2));
		// The count-up to 3 MB ends before the one to 5 MB starts.
		idle(3500);
		// Once counted up, the size is split into number and unit.
		assertTrue(texts(top).containsAll(List.of("5.0", "MB")));
		// Child 2 is the progress bar, which is faded out at the end.
		assertEquals(0f, ((ProgressBar) ((ViewGroup) top).getChildAt(2)).getAlpha(), 0f);
	}

	@Test
	public void scanResultKeepsFoundGroupsTicked() throws Exception {
		// Nested in a subfolder, which the recursive search still reaches.
		file("Android/data/com.other.app/cache/c/a.bin", 2 * MB);
		file("DCIM/.thumbnails/t.jpg", MB);
		file("x.tmp", MB);
		file("y.log", MB);
		// An empty folder; its length is added below rather than taken as 0.
		File empty = new File(storage, "empty");
		empty.mkdirs();
		file("z.apk", 3 * MB);
		CleanActivity activity = scanned();
		ExpandableListView listView = activity.findViewById(R.id.expandablaListView);
		// Memory finds nothing here, so its group is dropped and three remain.
		assertEquals(3, listView.getExpandableListAdapter().getGroupCount());
		assertEquals(List.of("App cache", "2.0MB"), texts(row(listView, 0, -1)).subList(0, 2));
		assertEquals(List.of("com.other.app", "2.0MB"), texts(row(listView, 0, 0)).subList(0, 2));
		// The thumbnail, temp and log files make 3 MB, plus the empty folder's length.
		assertEquals(StringUtils.formatBytes(3 * MB + empty.length()), texts(row(listView, 1, -1)).get(1));
		// Children keep TrashSysGroup's type order.
		assertEquals(List.of("Thumbnails", "Temp files", "Log files", "Empty folders"), List.of(
				texts(row(listView, 1, 0)).get(0), texts(row(listView, 1, 1)).get(0), texts(row(listView, 1, 2)).get(0),
				texts(row(listView, 1, 3)).get(0)));
		assertEquals(List.of("z.apk", "3.0MB"), texts(row(listView, 2, 0)).subList(0, 2));
		for (int group = 0; group < 3; group++) {
			assertTrue(listView.isGroupExpanded(group));
			assertTrue(((CheckBox) row(listView, group, 0).findViewById(R.id.item_check)).isChecked());
		}
		// The total is 2 + 3 + 3 MB plus the folder.
		assertTrue(texts(activity.findViewById(R.id.header_view)).containsAll(
				List.of(StringUtils.formatBytes(8 * MB + empty.length()), "Trash found")));
		assertTrue(activity.findViewById(R.id.main_clean_button).isEnabled());

		// Flat position 1 is group 0's row, so each click toggles that group.
		listView.performItemClick(null, 1, 0);
		assertFalse(listView.isGroupExpanded(0));
		listView.performItemClick(null, 1, 0);
		assertTrue(listView.isGroupExpanded(0));
	}

	@Test
	public void untickedItemIsNeitherCountedNorCleaned() throws Exception {
		File tmp = file("x.tmp", 2 * MB);
		File log = file("y.log", MB);
		// Only System junk is found, with Temp files as child 0 and Log files as child 1.
		CleanActivity activity = scanned();
		ExpandableListView listView = activity.findViewById(R.id.expandablaListView);
		// Unticks the log file.
		row(listView, 0, 1).findViewById(R.id.item_check).performClick();
		clean(activity);
		// Only the ticked 2 MB counts.
		assertEquals("2.0MB", prefs.getCleanedSize());
		assertFalse(tmp.exists());
		assertTrue(log.exists());
	}

	@Test
	public void cleanRemovesTrashAndStoresTheClean() throws Exception {
		File cache = file("Android/data/com.other.app/cache/a.bin", 3 * MB);
		File apk = file("z.apk", MB);
		// A running process of another package, so the Memory group gets an item to stop.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.other.app", 42, null);
		process.pkgList = new String[] {"com.other.app"};
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		CleanActivity activity = scanned();
		long before = System.currentTimeMillis();
		clean(activity);
		assertFalse(cache.exists());
		assertFalse(apk.exists());
		// The shadow records the package that killBackgroundProcesses was asked to stop.
		assertEquals("com.other.app", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
		assertTrue(prefs.getLastCleanTime() >= before);
		// The two files' 3 MB and 1 MB.
		assertEquals("4.0MB", prefs.getCleanedSize());
		// Both counters start at 0 and each rises by one with this clean.
		assertEquals(1, prefs.getCleanCount());
		assertEquals(1, prefs.getCleanSessionCount());
		assertEquals("master.app.boostmaster.clean", shadowOf(app).getBroadcastIntents().get(0).getAction());

		// The waits add up to 5670 ms after the clean, then 8300 ms, then 11000 ms.
		idle(1770 + 3800 + 100);
		// Shown with two decimals and a space, unlike formatBytes.
		assertEquals("4.00 MB", text(activity, R.id.trash_size));
		idle(8300 - 5670);
		assertEquals("4.00 MB Trash", text(activity, R.id.trash_size));
		assertEquals("Cleaned", text(activity, R.id.boosting));
		// The finished card stays hidden until the last wait.
		assertEquals(View.GONE, activity.findViewById(R.id.clean_finished_layout).getVisibility());
		idle(11000 - 8300);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.clean_finished_layout).getVisibility());
		// The card uses formatBytes' form.
		assertEquals("4.0MB", text(activity, R.id.cleaned_trash_size));
	}

	@Test
	public void reopenedAfterCleanShowsAlreadyCleanedPage() {
		// A clean stored just now makes the launch open the already-cleaned page.
		prefs.setLastCleanTime(System.currentTimeMillis());
		prefs.setCleanedSize("12.3MB");
		CleanActivity activity = launch();
		assertEquals(View.GONE, activity.findViewById(R.id.main_content).getVisibility());
		assertEquals("12.3MB", text(activity, R.id.cleaned_trash_size));
		// With no size stored, the page falls back to a fixed text.
		prefs.setCleanedSize(null);
		assertEquals("30.9MB", text(launch(), R.id.cleaned_trash_size));
	}

	@Test
	public void resultCardFollowsTheRules() {
		prefs.setLastCleanTime(System.currentTimeMillis());
		// At clean count 1 the result stands alone, with no rate card and no upper ad, though the
		// result ad is still requested.
		prefs.setCleanCount(1);
		CleanActivity activity = launch();
		assertEquals(View.GONE, activity.findViewById(R.id.already_cleaned_rate_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.cleaned_finish_ad_container_upper).getVisibility());
		assertTrue(adRequests().contains("loadAd " + app.getResources().getInteger(R.integer.AD_CLEAN_RESULT)));

		// At 2, with no rating stored, the rate card takes the upper place.
		prefs.setCleanCount(2);
		activity = launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.already_cleaned_rate_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.cleaned_finish_ad_container_upper).getVisibility());
		activity.findViewById(R.id.already_cleaned_rate_layout).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page of the app's own package.
		assertEquals("market://details?id=com.a3.boost.free.app", store.getDataString());

		// The click stored the rating, so the rate card gives way to the upper ad.
		activity = launch();
		assertEquals(View.GONE, activity.findViewById(R.id.already_cleaned_rate_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cleaned_finish_ad_container_upper).getVisibility());
	}

	@Test
	public void ratePromptComesOnceAfterFifthSession() throws Exception {
		// The coming clean makes this the fifth session.
		prefs.setCleanSessionCount(4);
		CleanActivity activity = scanned();
		clean(activity);
		// Nothing has shown 12900 ms after the clean.
		idle(12900);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		// By 13000 ms the prompt is up and its time is stored.
		idle(100);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertNotEquals(0, prefs.getPromptTime());
		((AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The positive button goes through ResultCardHelper.rate to the store.
		idle(100);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

		// A new launch brings no second prompt.
		launch();
		idle(1000);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void titleButtonsOpenMenuAndPopup() throws Exception {
		CleanActivity activity = scanned();
		// The right button opens the menu screen, sliding in from the right.
		activity.findViewById(R.id.main_title_right_button).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.activity_right_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

		// The ad button opens the pop-up, and the status bar takes the pop-up's colour.
		activity.findViewById(R.id.main_title_ad_button).performClick();
		idle(500);
		assertTrue(PopupHelper.getInstance(activity).isShowing());
		int popColor = app.getResources().getColor(R.color.pop_view_bg_start_color);
		assertEquals(popColor, activity.getWindow().getStatusBarColor());
		// Back first closes the pop-up, which paints colorTopBack back, and keeps the screen open.
		activity.onBackPressed();
		assertFalse(PopupHelper.getInstance(activity).isShowing());
		assertEquals(app.getResources().getColor(R.color.colorTopBack), activity.getWindow().getStatusBarColor());
		assertFalse(activity.isFinishing());

		// The left button finishes the screen without opening another.
		activity.findViewById(R.id.main_title_left_button).performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backAfterCleanOpensOptimize() {
		// The already-cleaned page's back control opens OptimizeActivity with the interstitial key
		// and closes this screen.
		prefs.setLastCleanTime(System.currentTimeMillis());
		CleanActivity activity = launch();
		activity.findViewById(R.id.already_cleaned_back).performClick();
		Intent optimize = shadowOf(activity).getNextStartedActivity();
		assertEquals(OptimizeActivity.class.getName(), optimize.getComponent().getClassName());
		int adKey = app.getResources().getInteger(R.integer.AD_CLEAN_RESULT_INTERSTITIAL);
		assertEquals(adKey, optimize.getIntExtra("fullscreen_adkey", 0));
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.activity_left_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.activity_right_exit, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

		// Given that extra, OptimizeActivity asks for the interstitial.
		Robolectric.buildActivity(OptimizeActivity.class, optimize).setup();
		assertTrue(adRequests().contains("showInterstitial " + adKey));
	}

	@Test
	public void interstitialIsAskedOnceAfterClean() throws Exception {
		CleanActivity activity = scanned();
		clean(activity);
		// By 11000 ms after the clean, the interstitial has been asked for exactly once.
		idle(11000);
		int adKey = app.getResources().getInteger(R.integer.AD_CLEAN_RESULT_INTERSTITIAL);
		assertEquals(1, Collections.frequency(adRequests(), "showInterstitial " + adKey));
		// Back then starts a screen without the key, so OptimizeActivity does not ask a second
		// time.
		activity.onBackPressed();
		assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("fullscreen_adkey"));
	}

	@Test
	public void notificationLaunchCancelsNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(app, "clean").build();
		// Posted under the id that the activity cancels.
		manager.notify(10086, notification);
		launch();
		// A plain launch leaves the notification in place.
		assertNotNull(shadowOf(manager).getNotification(10086));
		// A launch marked as coming from the notification cancels it.
		start(new Intent(app, CleanActivity.class).putExtra("from", "notification"));
		assertNull(shadowOf(manager).getNotification(10086));
	}
}
