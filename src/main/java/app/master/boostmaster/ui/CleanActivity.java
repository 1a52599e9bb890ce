/*
 * Runs the junk-clean screen: if a clean happened in the last five minutes it shows a result card,
 * and otherwise it starts a trash scan. During the scan it streams progress into the header and
 * into an expandable list of four trash groups. The clean button then runs the clean and a timed
 * chain of animations that ends in a result card. The activity is its own scan and clean listener,
 * so its callbacks write shared fields (per-type sizes, size history, check flags, adapter) that
 * delayed UI runnables read later. The clean button is enabled only once the scan finishes, and
 * cleaning uses the handler the scan returned.
 */
package app.master.boostmaster.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.BoostApplication;
import app.master.boostmaster.adapter.TrashListAdapter;
import app.master.boostmaster.data.AppPreferences;
import app.master.boostmaster.helper.ActivityConfigurator;
import app.master.boostmaster.helper.PopupHelper;
import app.master.boostmaster.helper.PromptHelper;
import app.master.boostmaster.helper.ResultCardHelper;
import app.master.boostmaster.model.TrashGroupInfo;
import app.master.boostmaster.view.MainTopLayout;

import com.a3.boost.free.app.R;
import com.airbnb.lottie.LottieAnimationView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.app.libad.AdManager;
import master.app.libad.config.AdConfig;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.space.TrashApkGroup;
import master.app.libcleaner.space.TrashCacheGroup;
import master.app.libcleaner.space.TrashGroup;
import master.app.libcleaner.space.TrashMemGroup;
import master.app.libcleaner.space.TrashSysGroup;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.trash.ITrashCleanListener;
import master.app.libcleaner.trash.ITrashScanListener;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.TrashManager;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.TrashesData;
import master.app.libcleaner.utils.Logger;
import master.app.libcleaner.utils.StringUtils;
import master.app.libcleaner.utils.UiUtils;

/**
 * Deprecation warnings are suppressed for calls such as Resources.getColor(int) used throughout.
 * The scan and clean callbacks from the cleaner library arrive in this class's own listener
 * methods.
 */
@SuppressWarnings("deprecation")
public class CleanActivity extends AppCompatActivity implements View.OnClickListener, ITrashScanListener, ITrashCleanListener {
	private static final String TAG = CleanActivity.class.getSimpleName();
	private static DecimalFormat integerFormat = new DecimalFormat("###");
	private MainTopLayout topLayout;
	private RelativeLayout alreadyCleanedLayout;
	private RelativeLayout contentLayout;
	private ExpandableListView listView;
	private Button cleanButton;
	private View headerView;
	private ImageView rightButton;
	private ImageView adButton;
	private View shareLayout;
	
	/**
	 * Passed unchanged to TrashManager.scan; nothing in this class changes it.
	 */
	private boolean scanStarted = false;
	private int scrollOffset;
	/**
	 * Size last handed to updateSizeDisplay. It is set when an update begins, before any count-up
	 * animation ends. Zero means nothing is shown yet, which forces the animated path.
	 */
	private long shownSize = 0L;
	/**
	 * Chooses deep or quick results throughout; callbacks whose deepScan argument differs from it
	 * are ignored. No code here sets it to true.
	 */
	private boolean deepScan = false;
	private boolean alreadyCleaned;
	private TrashManager trashManager;
	private TrashHandler trashHandler;
	private List<TrashGroup> trashGroups = new ArrayList<>();

	/**
	 * Grows by four entries for each size change during the scan, in group order: memory, app
	 * trash, the four combined system types, then APK.
	 */
	private ArrayList<Long> sizeHistory;
	private ArrayList<TrashGroupInfo> groupItems;
	private HashMap<Integer, Boolean> expandedStates;
	/**
	 * Check flags indexed by displayed group position and child index, with room for 1000 children
	 * per group; finishScan fills them from each child's isChecked.
	 */
	private boolean[][] checkedStates;
	private TrashListAdapter adapter;
	private int appBarHeight;
	/**
	 * Latest scan size seen on the UI thread. It filters repeated progress sizes and lets a
	 * finished count-up animation catch up to sizes that arrived while it ran.
	 */
	private long lastScannedSize = 0L;

	private RelativeLayout cleanLayout;
	private LottieAnimationView cleanAnimation;
	private TextView trashSizeText;
	private TextView boostingText;
	private ImageView cleaningBackButton;
	private String unit;
	/**
	 * Horizontal offsets that centre the size and label texts as a pair on the result screen;
	 * playResultAnimations computes them.
	 */
	private int trashSizeOffsetX, boostingOffsetX;
	private long trashSize;
	/**
	 * Clean timeline in milliseconds. The size count-up starts after introDelay and runs for
	 * cleanDuration plus 800, and every result step is offset from the sum of all three.
	 */
	private int introDelay = 1770, cleanDuration = 3000, resultDelay = 1920;
	private RelativeLayout rateLayout;
	private AppPreferences prefs;
	/**
	 * Latest progress and description. The delayed progress runnable reads these when it runs, so
	 * it shows the newest values rather than those of the call that posted it.
	 */
	private int lastProgress;
	private String lastDesc;
	private FrameLayout adContainer;
	/**
	 * Guards the clean-result interstitial so it is requested at most once, whether through
	 * showInterstitial or by handing the ad key to the next screen on back.
	 */
	private boolean interstitialShown = false;
	/**
	 * Bytes attributed to each trash type during the scan, as the running total minus baseSize for
	 * the type being scanned.
	 */
	private long appMemSize, appTrashFileSize;
	private long thumbnailSize, tempFileSize, logFileSize, emptyFolderSize, apkFileSize;
	/**
	 * currentType is set when a type starts scanning; lastTrashType remembers which type baseSize
	 * was captured for.
	 */
	private TrashType lastTrashType, currentType;
	private LayoutInflater inflater;
	private RelativeLayout mainContainer;
	private RelativeLayout contentView;
	/**
	 * True while a size count-up runs; progress updates then only record the size and let the
	 * animation's end handler catch up.
	 */
	private boolean animating = false;
	/**
	 * Running scan total at the moment the current type started, subtracted to get that type's own
	 * size.
	 */
	private long baseSize;
	private long startTime;
	/**
	 * Sum of the thumbnail, temp, log and empty-folder totals, all shown as the third group.
	 */
	private long groupedSize;


	/**
	 * Order matters: initGroups creates the TrashManager and the lists that initViews hands to the
	 * scan and to the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityConfigurator.configure(this);
		setContentView(R.layout.activity_clean);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.colorTopBack));
		}

		mainContainer = findViewById(R.id.main_container);
		prefs = AppPreferences.getInstance();
		initGroups();
		initViews();

		// Opened with a "from" extra of "notification", the screen clears the notification id used
		// in cancelNotification.
		String from = getIntent().getStringExtra("from");
		if (from != null && from.equals("notification")) {
			cancelNotification();
		}
	}

	private void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(10086);
	}

	/**
	 * Builds either the already-cleaned card or the scanning list, chosen by the saved last-clean
	 * time.
	 */
	private void initViews() {
		mainContainer.removeAllViews();
		inflater = LayoutInflater.from(getApplicationContext());
		headerView = inflater.inflate(R.layout.header_layout, null, false);
		
		// With attachToRoot set to true, inflate returns the root, so contentView is mainContainer
		// itself and the lookups below search everything inflated into it.
		contentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, mainContainer, true);
		listView = contentView.findViewById(R.id.expandablaListView);
		topLayout = contentView.findViewById(R.id.header_view);
		rightButton = contentView.findViewById(R.id.main_title_right_button);
		cleanButton = contentView.findViewById(R.id.main_clean_button);

		contentLayout = contentView.findViewById(R.id.main_content);
		adButton = contentLayout.findViewById(R.id.main_title_ad_button);
		((TextView) contentLayout.findViewById(R.id.main_title_text)).setText(R.string.junk_clean);
		contentLayout.findViewById(R.id.main_title_left_button).setOnClickListener(this);
		adButton.setOnClickListener(this);
		cleanButton.setEnabled(false);
		cleanButton.setTextColor(getResources().getColor(R.color.colorWhite));
		cleanButton.setOnClickListener(this);

		appBarHeight = getResources().getDimensionPixelOffset(R.dimen.app_bar_height);
		rightButton.setOnClickListener(this);

		// Detaching first avoids the platform error for adding a view that already has a parent.
		// Re-adding places contentLayout last among mainContainer's children.
		if (contentLayout.getParent() != null) {
			((ViewGroup) contentLayout.getParent()).removeView(contentLayout);
		}
		mainContainer.addView(contentLayout);

		long lastCleanTime = prefs.getLastCleanTime();
		// Cleaned within the last five minutes: show the result page instead of scanning again
		if (System.currentTimeMillis() - lastCleanTime < (5 * 60 * 1000)) {
			alreadyCleaned = true;
			contentLayout.setVisibility(View.GONE);
			// Like contentView, this inflate returns mainContainer, so alreadyCleanedLayout refers
			// to the whole container.
			alreadyCleanedLayout = (RelativeLayout) inflater.inflate(R.layout.junk_already_cleaned_layout, mainContainer, true);

			TextView cleanedSize = alreadyCleanedLayout.findViewById(R.id.cleaned_trash_size);
			cleanedSize.setText(AppPreferences.getInstance().getCleanedSize());

			if (TextUtils.isEmpty(AppPreferences.getInstance().getCleanedSize())) {
				cleanedSize.setText("30.9MB");
			}

			rateLayout = alreadyCleanedLayout.findViewById(R.id.already_cleaned_rate_layout);
			shareLayout = alreadyCleanedLayout.findViewById(R.id.already_cleaned_share_layout);
			ImageView rateHand = alreadyCleanedLayout.findViewById(R.id.rate_hand);
			FrameLayout mediumAdContainer = alreadyCleanedLayout.findViewById(R.id.cleaned_finish_ad_container);
			mediumAdContainer.setVisibility(View.VISIBLE);
			ResultCardHelper.getInstance(CleanActivity.this).loadAd(mediumAdContainer, 10, getResources().getInteger(R.integer.AD_CLEAN_RESULT));

			FrameLayout mediumAdContainerUpper = alreadyCleanedLayout.findViewById(R.id.cleaned_finish_ad_container_upper);
			// Three outcomes: rate shown (share and upper ad hidden), everything hidden except the
			// lower ad, or rate and share hidden with the upper ad container left as the layout
			// defines it.
			if (ResultCardHelper.getInstance(CleanActivity.this).shouldShowRate()) {
				rateLayout.setVisibility(View.VISIBLE);
				ResultCardHelper.getInstance(CleanActivity.this).showRate(rateLayout, rateHand);
				shareLayout.setVisibility(View.GONE);
				mediumAdContainerUpper.setVisibility(View.GONE);
			} else if (ResultCardHelper.getInstance(CleanActivity.this).shouldHideAll()) {
				shareLayout.setVisibility(View.GONE);
				rateLayout.setVisibility(View.GONE);
				rateHand.setVisibility(View.GONE);
				mediumAdContainerUpper.setVisibility(View.GONE);
			} else if(!ResultCardHelper.getInstance(CleanActivity.this).shouldHideAll() && !ResultCardHelper.getInstance(CleanActivity.this).shouldShowRate()) {
				rateLayout.setVisibility(View.GONE);
				rateHand.setVisibility(View.GONE);
				shareLayout.setVisibility(View.GONE);
			}

			// The rating prompt appears only when the clean session count is exactly 5, prompt
			// mode is 1, prompts are not disabled and no prompt time has been stored; it is
			// checked one second after the card appears.
			ThreadPool.postOnUiDelayed(new Runnable() {

				@Override
				public void run() {
					if (AppPreferences.getInstance().getCleanSessionCount() == 5 && AdConfig.getInstance(getApplicationContext()).getPromptMode() == 1
							&& !AdConfig.getInstance(getApplicationContext()).isPromptDisabled() && AppPreferences.getInstance().getPromptTime() == 0) {
						PromptHelper.getInstance(CleanActivity.this).show();
					}

				}
			}, 1000);

			alreadyCleanedLayout.findViewById(R.id.already_cleaned_system_setting).setOnClickListener(this);
			alreadyCleanedLayout.findViewById(R.id.already_cleaned_ad_icon).setOnClickListener(this);
			alreadyCleanedLayout.findViewById(R.id.already_cleaned_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

		} else {
			alreadyCleaned = false;
			// The returned handler is kept for reading scan results in finishScan and for cleaning
			// in onClick.
			trashHandler = trashManager.scan(this, deepScan, scanStarted);

			// The first adapter shows empty group info until onScanTypeFinish and finishScan
			// replace it. The header is added before setAdapter because older platform versions
			// require that order.
			adapter = new TrashListAdapter(this, trashGroups, groupItems, expandedStates, false, sizeHistory, checkedStates);
			listView.setOverScrollMode(ExpandableListView.OVER_SCROLL_NEVER);
			listView.addHeaderView(headerView, null, false);
			listView.setAdapter(adapter);

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				}

				// Each scroll recomputes the pixel offset and hands it to the top layout together
				// with the header height.
				public void onScroll(final AbsListView view, final int firstVisibleItem,
						final int visibleItemCount, final int totalItemCount) {
					scrollOffset = computeScrollOffset(view);
					topLayout.updateScroll(scrollOffset, headerView.getHeight());
				}
			});

			// Returning true consumes the click, so groups toggle without the default expand
			// animation.
			listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
					if(parent.isGroupExpanded(groupPosition)) {
						parent.collapseGroup(groupPosition);
					} else {
						parent.expandGroup(groupPosition, false);
					}
					return true;
				}
			});
		}
	}

	/**
	 * Estimates how far the list has scrolled, assuming every row is as tall as the first visible
	 * child. Example: first position 2, top -10 and child height 100 give 10 + 200 + appBarHeight.
	 * With position 0 and top -30 the result is 30. An empty list gives 0.
	 */
	public int computeScrollOffset(AbsListView scrollView) {
		View c = scrollView.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = scrollView.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = appBarHeight;
		}

		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	/**
	 * The order of trashGroups sets indices 0 to 3 used by onScanTypeFinish, sizeHistory and
	 * checkedStates. Every group starts expanded, each with a blank TrashGroupInfo.
	 */
	private void initGroups() {
		groupItems = new ArrayList<>();
		expandedStates = new HashMap<>();
		trashManager = TrashManager.getInstance(BoostApplication.getInstance());

		trashGroups.clear();
		trashGroups.add(new TrashMemGroup());
		trashGroups.add(new TrashCacheGroup());
		trashGroups.add(new TrashSysGroup());
		trashGroups.add(new TrashApkGroup());

		sizeHistory = new ArrayList<>();
		checkedStates = new boolean[trashGroups.size()][1000];
		for (int i = 0; i < trashGroups.size(); i++) {
			groupItems.add(new TrashGroupInfo());
			expandedStates.put(i, true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cleaning_back:
			case R.id.already_cleaned_back:
			case R.id.main_title_left_button: {
				onBackPressed();
				break;
			}
			case R.id.cleaned_finish_setting:
			case R.id.already_cleaned_system_setting:
			case R.id.main_title_right_button: {
				startActivity(new Intent(this, MenuActivity.class));
				break;
			}
			case R.id.cleaned_finish_ad_icon:
			case R.id.already_cleaned_ad_icon:
			case R.id.main_title_ad_button: {
				// The status bar colour is captured before the delayed runnable changes it, and
				// that captured colour is passed to the popup.
				int statusBarColor = getResources().getColor(R.color.colorTopBack);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					statusBarColor = getWindow().getStatusBarColor();
				}

				ThreadPool.postOnUiDelayed(new Runnable() {

					@Override
					public void run() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							getWindow().setStatusBarColor(getResources().getColor(R.color.pop_view_bg_start_color));
						}
					}
				}, 500);

				// The negative y offset is the ad button's bottom edge, measured from its y plus
				// its measured height.
				PopupHelper.getInstance(this).show(this, adButton, 0, (int) -(adButton.getY() + adButton.getMeasuredHeight()), statusBarColor);
				break;
			}
			case R.id.main_clean_button: {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setStatusBarColor(getResources().getColor(R.color.color_splash_bg_start_color));
				}
				// Both counters rise by one per clean; the rating prompt checks the session count
				// for exactly 5.
				alreadyCleaned = true;
				int cleanCount = AppPreferences.getInstance().getCleanCount();
				cleanCount++;
				AppPreferences.getInstance().setCleanCount(cleanCount);

				int cleanSessionCount = AppPreferences.getInstance().getCleanSessionCount();
				cleanSessionCount++;
				AppPreferences.getInstance().setCleanSessionCount(cleanSessionCount);

				contentLayout.setVisibility(View.GONE);
				// This inflate also returns mainContainer, so cleanLayout and the findViewById
				// calls below reach the clean views added to it.
				cleanLayout = (RelativeLayout) inflater.inflate(R.layout.clean_layout, mainContainer, true);
				cleanLayout.setVisibility(View.VISIBLE);
				adContainer = cleanLayout.findViewById(com.appnext.core.R.id.ad_container);

				trashSizeText = findViewById(R.id.trash_size);
				boostingText = findViewById(R.id.boosting);
				cleaningBackButton = findViewById(R.id.cleaning_back);
				cleaningBackButton.setOnClickListener(this);
				findViewById(R.id.cleaned_finish_setting).setOnClickListener(this);
				findViewById(R.id.cleaned_finish_ad_icon).setOnClickListener(this);

				// The selected size is read before cleaning starts and saved formatted, so both
				// result screens show that amount.
				trashSize = trashHandler.getTrashesData().getSelectedTrashSize(deepScan);
				this.prefs.setCleanedSize(StringUtils.formatBytes(trashSize));
				trashHandler.clean(deepScan, this);
				long cleanTimestamp = System.currentTimeMillis();
				// The saved time opens the five-minute window that initViews and onBackPressed
				// test.
				prefs.setLastCleanTime(cleanTimestamp);
				prefs.setCleanTimestamp(cleanTimestamp);
				sendBroadcast(new Intent("master.app.boostmaster.clean"));
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onScanTypeStart(TrashType trashType) {
		currentType = trashType;
	}

	@Override
	public void onScanStart() {

	}

	@Override
	public void onScanStart(boolean deepScan) {

	}

	@Override
	public void onProgressUpdate(boolean deepScan, final String desc, final int progress, final long size) {
		// Captures the total when the type changes. Example: THUMBNAIL starts at 5000 bytes, so a
		// later total of 8000 gives thumbnailSize 3000.
		if (lastTrashType != currentType) {
			baseSize = size;
			lastTrashType = currentType;
		}
		// Only a size different from the last one seen on the UI thread adds a history entry.
		if (lastScannedSize != size) {
			switch (currentType) {
				case APP_MEM:
					appMemSize = size - baseSize;
					break;
				case APP_TRASH_FILE:
					appTrashFileSize = size - baseSize;
					break;
				case THUMBNAIL:
					thumbnailSize = size - baseSize;
					break;
				case TEMP_FILE:
					tempFileSize = size - baseSize;
					break;
				case LOG_FILE:
					logFileSize = size - baseSize;
					break;
				case EMPTY_FOLDER:
					emptyFolderSize = size - baseSize;
					break;
				case APK_FILE:
					apkFileSize = size - baseSize;
					break;
				default:
					break;
			}

			sizeHistory.add(appMemSize);
			sizeHistory.add(appTrashFileSize);
			sizeHistory.add(thumbnailSize + tempFileSize + logFileSize + emptyFolderSize);
			sizeHistory.add(apkFileSize);
		}

		// Progress from a scan of the other depth is ignored for display.
		if (this.deepScan == deepScan) {
			lastDesc = desc;
			lastProgress = progress;
			ThreadPool.postOnUiDelayed(new Runnable() {

				@Override
				public void run() {

					// Progress is a percentage, so 45 becomes a ratio of 0.45.
					float ratio = (float) (lastProgress * 0.01);
					String scanPercent = "Scanning  " + progress + "%";
					Log.d(TAG, "DESC:" + desc + "size:" + size);
					topLayout.setProgress(ratio, lastDesc, scanPercent);
					// At 100 percent the description is replaced by the formatted total, and the
					// progress alpha fades from 255 to 0 over one second.
					if (progress == 100) {
						topLayout.setProgress(ratio,
								StringUtils.formatBytes(size), scanPercent);
						ValueAnimator alphaValueAnimator = ValueAnimator.ofInt(
								255, 0);
						alphaValueAnimator.setDuration(1000);
						alphaValueAnimator
								.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

									@Override
									public void onAnimationUpdate(
											ValueAnimator animation) {
										topLayout
												.setProgressAlpha((Integer) animation
														.getAnimatedValue());
									}
								});
						alphaValueAnimator.start();
					}
				}
			}, 500);
			
			ThreadPool.runOnUi(new Runnable() {
				@Override
				public void run() {

					CleanActivity.this.lastScannedSize = size;
					
					// A new size starts an update only when no count-up is running and it exceeds
					// the size already shown.
					if (!animating && shownSize < size) {
						updateSizeDisplay(size);
					}
				}
			});
		}
	}

	/**
	 * Shows a scan size in the header, either by setting it at once or by counting the integer
	 * part up over two seconds.
	 */
	private void updateSizeDisplay(final long size) {

		// Sizes are set directly when something is already shown and either the unit changes or
		// the new unit is not MB. Example: 900KB to 1.2MB is set at once, while 3MB to 8MB
		// animates. The first size always animates.
		if (shownSize != 0 && (!getSizeUnit(shownSize).equals(getSizeUnit(size)) ||
				!("MB".equals(getSizeUnit(size))))) {
			if ("GB".equals(getSizeUnit(size))){
				String unit = getSizeUnit(size);
				String bytes = StringUtils.formatBytes(size);
				// Drops the two-letter unit, so a string such as 12.5MB becomes 12.5.
				bytes = bytes.substring(0, StringUtils.formatBytes(size).length() - 2);
				bytes = normalizeNumber(bytes);
				topLayout.setSize(bytes, unit);
			} else if ("KB".equals(getSizeUnit(size)) || "MB".equals(getSizeUnit(size))) {
				String unit = getSizeUnit(size);
				String bytes = StringUtils.formatBytes(size);
				bytes = bytes.substring(0, StringUtils.formatBytes(size).length() - 2);
				bytes = normalizeNumber(bytes);
				topLayout.setSize(bytes, unit);
			} else if ("B".equals(getSizeUnit(size))) {
				String unit = getSizeUnit(size);
				String bytes = StringUtils.formatBytes(size);
				// Plain bytes carry a one-letter unit, so only one character is dropped.
				bytes = bytes.substring(0, StringUtils.formatBytes(size).length() - 1);
				bytes = normalizeNumber(bytes);
				topLayout.setSize(bytes, unit);
			}
		} else {
			animating = true;
			final String unit = getSizeUnit(size);
			int start = 0;
			// Starts from the integer part of the size already shown, e.g. 12.5MB counts up from
			// 12.
			if (shownSize != 0) {
				String last = StringUtils.formatBytes(shownSize);
				last = last.substring(0, last.length() - 2);

				start = (int)Float.parseFloat(last);
			}

			String current = StringUtils.formatBytes(size);
			current = current.substring(0, current.length() - 2);

			// Only whole numbers animate, so the fraction is lost until the next direct update.
			final ValueAnimator sizeAnimator = ValueAnimator.ofInt(start,
					(int)Float.parseFloat(current));

			sizeAnimator.setDuration(2000);
			sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					String str = normalizeNumber(String.valueOf(sizeAnimator.getAnimatedValue()));
					topLayout.setSize(str, unit);
				}
			});

			sizeAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				// While this animation ran, onProgressUpdate only recorded sizes, so the latest
				// one is shown now if it is larger.
				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
					if (lastScannedSize > shownSize) {
						updateSizeDisplay(lastScannedSize);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});

			sizeAnimator.start();
		}

		// shownSize is set here, before the count-up finishes, which is what the end handler
		// compares against.
		shownSize = size;
	}

	/**
	 * Any formatted size not ending in GB, MB or KB is treated as bytes.
	 */
	private String getSizeUnit(long size) {
		String formattedSize = StringUtils.formatBytes(size);
		if (formattedSize.endsWith("GB")) {
			return "GB";
		} else if (formattedSize.endsWith("MB")) {
			return "MB";
		} else if (formattedSize.endsWith("KB")) {
			return "KB";
		}
		return "B";
	}

	/**
	 * Gives single-digit values a decimal, so 7 becomes 7.0; 12 and 12.5 are unchanged.
	 */
	private String normalizeNumber(String number) {
		if (number.length() == 1) {
			number = Integer.parseInt(number) + ".0";
		}

		return number;
	}

	@Override
	public void onScanTypeFinish(boolean deepScan, TrashType trashType, long size) {
		if (this.deepScan == deepScan) {
			switch (trashType) {
			case APP_MEM:
				groupItems.get(0).setScanned(true);
				groupItems.get(0).setSize(size);
				break;
			case APP_TRASH_FILE:
				groupItems.get(1).setScanned(true);
				groupItems.get(1).setSize(size);
				break;
			case THUMBNAIL:
			// These four types form one group, so their sizes accumulate in groupedSize instead of
			// replacing it.
			case TEMP_FILE:
			case LOG_FILE:
			case EMPTY_FOLDER:
				groupedSize += size;
				groupItems.get(2).setScanned(true);
				groupItems.get(2).setSize(groupedSize);
				break;
			case APK_FILE:
				groupItems.get(3).setScanned(true);
				groupItems.get(3).setSize(size);
				break;
			default:
				break;
			}
			// The adapter gets a copy of the info list, so later changes to the list do not reach
			// an adapter already set.
			ArrayList<TrashGroupInfo> infoItems = new ArrayList<>(groupItems);
			adapter = new TrashListAdapter(this, trashGroups, infoItems, expandedStates, false, sizeHistory, checkedStates);

			// The runnable reads the adapter field when it runs, so it shows whichever adapter was
			// built most recently.
			ThreadPool.postOnUiDelayed(new Runnable() {

				@Override
				public void run() {
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}, 1500);

		}

	}

	@Override
	public void onScanFinish() {
	}

	@Override
	public void onScanFinish(boolean deepScan) {
		finishScan(deepScan);
	}

	/**
	 * Enables cleaning, fills each group from the deep or quick results, drops groups with nothing
	 * to show and rebuilds the list in final mode.
	 */
	private void finishScan(boolean deepScan) {
		ThreadPool.runOnUi(new Runnable() {
			@Override
			public void run() {
				// The button is enabled even when the finished scan's depth differs from deepScan.
				cleanButton.setEnabled(true);
			}
		});

		if (this.deepScan == deepScan) {
			TrashesData trashData = trashHandler.getTrashesData();
			// Default check marks are loaded before the groups are filled and before their check
			// flags are copied below.
			trashData.loadCheckDefault(this.deepScan);

			if (AppConfig.DEBUG) {
				long selectedSize = trashHandler.getTrashesData().getSelectedTrashSize(this.deepScan);
				long totalSize = trashHandler.getTrashesData().getSize(this.deepScan);
				Logger.d(TAG, "totalScannedSize:" + StringUtils.formatBytes(totalSize));
				Logger.d(TAG, "Scanned Size: " + totalSize);
				Logger.d(TAG, "Selected Size: " + selectedSize);
				Logger.d(TAG, "Log File: " + trashData.getTrashSizeByType(TrashType.LOG_FILE, this.deepScan));
				Logger.d(TAG, "Apk File: " + trashData.getTrashSizeByType(TrashType.APK_FILE, this.deepScan));
				Logger.d(TAG, "App Trash File: " + trashData.getTrashSizeByType(TrashType.APP_TRASH_FILE, this.deepScan));
				Logger.d(TAG, "App Cache File: " + trashData.getTrashSizeByType(TrashType.APP_CACHE, this.deepScan));
				Logger.d(TAG, "Mem: " + trashData.getTrashSizeByType(TrashType.APP_MEM, deepScan));
				Logger.d(TAG, "Regular File: " + trashData.getTrashSizeByType(TrashType.APP_TRASH_REGULAR_FILE, this.deepScan));
				Logger.d(TAG, "Large File: " + trashData.getTrashSizeByType(TrashType.LARGE_FILE, this.deepScan));
				Logger.d(TAG, "Image File: " + trashData.getTrashSizeByType(TrashType.IMAGE_FILE, this.deepScan));
				Logger.d(TAG, "Temp File: " + trashData.getTrashSizeByType(TrashType.TEMP_FILE, this.deepScan));
				Logger.d(TAG, "Video File: " + trashData.getTrashSizeByType(TrashType.VIDEO_FILE, this.deepScan));
				Logger.d(TAG, "Empty Folder File: " + trashData.getTrashSizeByType(TrashType.EMPTY_FOLDER, this.deepScan));
				Logger.d(TAG, "Thumb File: " + trashData.getTrashSizeByType(TrashType.THUMBNAIL, this.deepScan));
				Logger.d(TAG, "Uninstall App File: " + trashData.getTrashSizeByType(TrashType.UNINSTALLED_APP, this.deepScan));
				Logger.d(TAG, "Use Time: " + (System.currentTimeMillis() - startTime));
			}

			List<Integer> emptyGroupIndex = new ArrayList<>();
			for (int i = 0; i < trashGroups.size(); i++) {
				TrashGroup trashGroup = trashGroups.get(i);
				trashGroup.fillTrashes(this.deepScan ? trashData.getTrashDeep() : trashData.getTrashQuick());

				if (!trashGroup.shouldBeDisplayed()) {
					emptyGroupIndex.add(i);
				}
			}

			if (!emptyGroupIndex.isEmpty()) {
				List<TrashGroup> displayedGroups = new ArrayList<>(trashGroups);
				// Removes in reverse so earlier removals do not shift later indices. Example: with
				// indices [1, 3], index 3 goes first, then 1.
				for (int i = emptyGroupIndex.size() - 1; i >= 0; i--) {
					displayedGroups.remove(emptyGroupIndex.get(i).intValue());
				}

				adapter = new TrashListAdapter(this, displayedGroups, groupItems, expandedStates, true, sizeHistory, checkedStates);
				for (int i = 0; i < displayedGroups.size(); i++) {
					for (int j = 0; j < displayedGroups.get(i).getChildItems().size(); j++) {
						// Flags are stored by displayed position, so after a group is removed the
						// following groups move up one row in checkedStates.
						checkedStates[i][j] = displayedGroups.get(i).getChildItems().get(j).isChecked();
					}
				}
			} else {
				adapter = new TrashListAdapter(this, trashGroups, groupItems, expandedStates, true, sizeHistory, checkedStates);
				for (int i = 0; i < trashGroups.size(); i++) {
					for (int j = 0; j < trashGroups.get(i).getChildItems().size(); j++) {
						checkedStates[i][j] = trashGroups.get(i).getChildItems().get(j).isChecked();
					}
				}
			}

			ThreadPool.runOnUi(new Runnable() {

				@Override
				public void run() {
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});
			ThreadPool.runOnUi(new Runnable() {
				@Override
				public void run() {
					// x is already 0, so this mainly lifts the list by 20 dp once the zero-length
					// x move completes.
					slideView(listView, 0, UiUtils.dipToPx(-20), 1000);
					final TrashesData trashData = trashHandler.getTrashesData();
					// Progress is pinned at full, with the selected size as the description.
					topLayout.setProgress(1, StringUtils.formatBytes(trashData.getSelectedTrashSize(CleanActivity.this.deepScan)), getResources().getString(R.string.trash_found));
				}
			});

			// Groups are expanded after the same 1500 ms delay used by onScanTypeFinish's adapter
			// updates.
			ThreadPool.postOnUiDelayed(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						listView.expandGroup(i);
					}
				}
			}, 1500);

			ThreadPool.runOnUi(new Runnable() {

				@Override
				public void run() {
					// The bottom margin shrinks by 30 dp each time this runs.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
					layoutParams.bottomMargin -= UiUtils.dipToPx(30);
					listView.setLayoutParams(layoutParams);
				}
			});
		}
	}

	/**
	 * before() chains the moves, so translationY starts only after translationX ends, taking twice
	 * the duration in total.
	 */
	private void slideView(View view, float endTranslationX,
						  float endTranslationY, long duration) {
		ObjectAnimator xTranslation = ObjectAnimator.ofFloat(view, "translationX",
				endTranslationX);
		xTranslation.setDuration(duration);
		ObjectAnimator yTranslation = ObjectAnimator.ofFloat(view, "translationY",
				endTranslationY);
		yTranslation.setDuration(duration);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(xTranslation).before(yTranslation);
		animatorSet.start();
	}

	@Override
	public void onScanStop(boolean deepScan) {
	}

	@Override
	public void onCleanStart() {
		cleanAnimation = cleanLayout.findViewById(R.id.clean_animation);

		cleanAnimation.playAnimation();
		cleanAnimation.addAnimatorListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		// Starts at introDelay (1770 ms) and counts up over cleanDuration + 800 = 3800 ms.
		ThreadPool.postOnUiDelayed(new Runnable() {

			@Override
			public void run() {
				// Splits the formatted size into number and unit, stripping two letters for GB, MB
				// and KB and one for bytes.
				String trashSizeString = StringUtils.formatBytes(trashSize);
				prefs.setCleanedSize(trashSizeString);
				String unitNumber;
				if (trashSizeString.endsWith("GB")) {
					unit = "GB";
					unitNumber = trashSizeString.substring(0, trashSizeString.length() - 2);
				} else if (trashSizeString.endsWith("MB")) {
					unit = "MB";
					unitNumber = trashSizeString.substring(0, trashSizeString.length() - 2);
				} else if (trashSizeString.endsWith("KB")) {
					unit = "KB";
					unitNumber = trashSizeString.substring(0, trashSizeString.length() - 2);
				} else {
					unit = "B";
					unitNumber = trashSizeString.substring(0, trashSizeString.length() - 1);
				}

				// The count-up runs from 0 to the number in the size's own unit, e.g. 0 to 45.2
				// for 45.2MB.
				final float size = Float.parseFloat(unitNumber);
				final ValueAnimator sizeValueAnimator = ValueAnimator.ofFloat(0, size);
				sizeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// The ### pattern drops a zero integer part, so 0.5 formats as .50 and the
						// prefix makes it 0.50.
						String step = new DecimalFormat("###.00").format(sizeValueAnimator.getAnimatedValue());
						if ((float) sizeValueAnimator.getAnimatedValue() <= 1) {
							step = "0" + step;
						}
						trashSizeText.setText(step + " " + unit);
					}
				});

				sizeValueAnimator.setDuration(cleanDuration + 800);
				sizeValueAnimator.start();
			}
		}, introDelay);

		// Both timelines are scheduled at the same moment, so their delays are measured from the
		// start of cleaning.
		playResultAnimations();
	}

	private void playResultAnimations() {
		// The result timeline starts from resultDelay + introDelay + cleanDuration = 6690 ms after
		// clean starts. The labels fade out at 7690 ms, offsets are measured at 7890 ms, the new
		// labels fade in at 8190 ms, the views move out at 8990 ms, the interstitial comes at
		// 10590 ms and the result card at 10990 ms.
		ThreadPool.postOnUiDelayed(new Runnable() {

			@Override
			public void run() {
				fadeView(trashSizeText, 1f, 0f, 500);
				fadeView(boostingText, 1f, 0f, 500);
			}
		}, resultDelay + introDelay + cleanDuration + 1000);

		ThreadPool.postOnUiDelayed(new Runnable() {

			@Override
			public void run() {
				// Appends a word to whatever the count-up left in the size text.
				trashSizeText.setText(trashSizeText.getText() + " Trash");
				boostingText.setTextSize(20);
				boostingText.setText(getResources().getString(R.string.cleaned));
				trashSizeText.setTextSize(20);

				fadeView(trashSizeText, 0f, 1f, 500);
				fadeView(boostingText, 0f, 1f, 500);
			}
		}, resultDelay + introDelay + cleanDuration + 1000 + 500);
		ThreadPool.postOnUiDelayed(new Runnable() {

			@Override
			public void run() {
				// Centres both texts as a pair with a 10 dp gap. Example: screen 1080, widths 300
				// and 200 at density 3 give trashSizeLeft 275, trashSizeOffsetX 275 - 390 - 90 =
				// -205 and boostingOffsetX 575 - 440 = 135.
				int trashSizeLeft = (UiUtils.getScreenWidthPixels() - trashSizeText.getWidth() - UiUtils.dipToPx(10) - boostingText.getWidth()) / 2;
				trashSizeOffsetX = trashSizeLeft - (UiUtils.getScreenWidthPixels() / 2 - trashSizeText.getWidth() / 2) - UiUtils.dipToPx(30);

				int boostingLeft = trashSizeLeft + trashSizeText.getWidth();
				boostingOffsetX = boostingLeft - (UiUtils.getScreenWidthPixels() / 2 - boostingText.getWidth() / 2);
			}
		}, resultDelay + introDelay + cleanDuration + 1000 + 200);

		ThreadPool.postOnUiDelayed(new Runnable() {

			@Override
			public void run() {
				moveOutView(cleanAnimation, 0, UiUtils.dipToPx(-200), 800);
				moveOutView(trashSizeText, 0, UiUtils.dipToPx(-234), 800);
				moveOutView(boostingText, 0, UiUtils.dipToPx(-240), 800);
			}
		}, resultDelay + introDelay + cleanDuration + 2100 + 200);

		ThreadPool.postOnUiDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Uses a fixed 13000 ms, independent of the timing fields, with the same
				// conditions as the prompt on the already-cleaned card.
				if (AppPreferences.getInstance().getCleanSessionCount() == 5 && AdConfig.getInstance(getApplicationContext()).getPromptMode() == 1
						&& !AdConfig.getInstance(getApplicationContext()).isPromptDisabled() && AppPreferences.getInstance().getPromptTime() == 0) {
					PromptHelper.getInstance(CleanActivity.this).show();
				}
			}
		}, 13000);

		ThreadPool.postOnUiDelayed(new Runnable() {

			@Override
			public void run() {
				showInterstitial(getResources().getInteger(
						R.integer.AD_CLEAN_RESULT_INTERSTITIAL));
			}
		}, resultDelay + introDelay + cleanDuration + 2100 + 200 + 1600);
		ThreadPool.postOnUiDelayed(new Runnable() {

			@Override
			public void run() {
				// clean_finished_layout comes from the clean layout and is revealed last, filled
				// like the already-cleaned card.
				findViewById(R.id.clean_finished_layout).setVisibility(View.VISIBLE);
				TextView cleanedSize = cleanLayout.findViewById(R.id.cleaned_trash_size);
				cleanedSize.setText(prefs.getCleanedSize());
				if (TextUtils.isEmpty(prefs.getCleanedSize())) {
					cleanedSize.setText("30.9MB");
				}

				rateLayout = cleanLayout.findViewById(R.id.already_cleaned_rate_layout);
				shareLayout = cleanLayout.findViewById(R.id.already_cleaned_share_layout);
				ImageView rateHand = cleanLayout.findViewById(R.id.rate_hand);

				FrameLayout mediumAdContainer = cleanLayout.findViewById(R.id.cleaned_finish_ad_container);
				mediumAdContainer.setVisibility(View.VISIBLE);
				ResultCardHelper.getInstance(CleanActivity.this).loadAd(mediumAdContainer, 10, getResources().getInteger(R.integer.AD_CLEAN_RESULT));

				FrameLayout mediumAdContainerUpper = cleanLayout.findViewById(R.id.cleaned_finish_ad_container_upper);
				// Same three-way choice of rate, share and upper ad visibility as the
				// already-cleaned card.
				if (ResultCardHelper.getInstance(CleanActivity.this).shouldShowRate()) {
					rateLayout.setVisibility(View.VISIBLE);
					ResultCardHelper.getInstance(CleanActivity.this).showRate(rateLayout, rateHand);
					shareLayout.setVisibility(View.GONE);
					mediumAdContainerUpper.setVisibility(View.GONE);
				} else if (ResultCardHelper.getInstance(CleanActivity.this).shouldHideAll()) {
					shareLayout.setVisibility(View.GONE);
					rateLayout.setVisibility(View.GONE);
					rateHand.setVisibility(View.GONE);
					mediumAdContainerUpper.setVisibility(View.GONE);
				} else if(!ResultCardHelper.getInstance(CleanActivity.this).shouldHideAll() && !ResultCardHelper.getInstance(CleanActivity.this).shouldShowRate()) {
					rateLayout.setVisibility(View.GONE);
					rateHand.setVisibility(View.GONE);
					shareLayout.setVisibility(View.GONE);
				}
			}
		}, resultDelay + introDelay + cleanDuration + 2100 + 200 + 2000);
	}

	/**
	 * The flag is set before the request, so a failing request is not retried; AdException is
	 * printed and otherwise ignored.
	 */
	private void showInterstitial(int adKey) {
		try {
			if (!this.interstitialShown) {
				this.interstitialShown = true;
				AdManager.getInstance().showInterstitial(adKey, 5, 10, "non_unlock_screen");
			}
		} catch (AdManager.AdException adException) {
			adException.printStackTrace();
		}
	}

	/**
	 * Animates alpha between the two given values over the duration.
	 */
	private void fadeView(View view, float curAlpha, float endAlpha,
						  long duration) {
		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", curAlpha, endAlpha);
		alpha.setDuration(duration);
		alpha.start();
	}

	/**
	 * Starts the horizontal move at once. The vertical move and fade to zero start 800 ms later,
	 * each lasting the given duration.
	 */
	public void moveOutView(final View view, float endTranslationX,
							final float endTranslationY, final long duration) {
		ObjectAnimator xTranslation = ObjectAnimator.ofFloat(view, "translationX",
				endTranslationX);
		xTranslation.setDuration(duration);
		xTranslation.start();
		ThreadPool.postOnUiDelayed(new Runnable() {

			@Override
			public void run() {
				ObjectAnimator yTranslation = ObjectAnimator.ofFloat(view, "translationY",
						endTranslationY);
				yTranslation.setDuration(duration);
				yTranslation.start();

				ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha",
						1f, 0f);
				alpha.setDuration(duration);
				alpha.start();
			}
		}, 800);
	}

	@Override
	public void onCleaned(int cleanedFileCount, long cleanedSize, TrashType type) {
	}

	@Override
	public void onCleanFinish(long cleanedSize) {
	}

	@Override
	public void onBackPressed() {
		if (PopupHelper.getInstance(this).isShowing()) {
			PopupHelper.getInstance(this).dismiss();
		} else {
			if (System.currentTimeMillis() - prefs.getLastCleanTime() < (5 * 60 * 1000)) {
				Intent intent = new Intent(CleanActivity.this, OptimizeActivity.class);
				// If no interstitial was shown, its ad key goes to the next screen and the flag is
				// set so this screen cannot show it again.
				if (!interstitialShown) {
					intent.putExtra("fullscreen_adkey", getResources().getInteger(
							R.integer.AD_CLEAN_RESULT_INTERSTITIAL));
					interstitialShown = true;
				}
				startActivity(intent);
				finish();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
	}
}
