/*
 * Builds its children in code rather than from a layout: a row with the large size number and its
 * unit, a description line, a 240 dp horizontal progress bar and a progress line. Each text is
 * white and single-line on the top colour. Callers push values in through the setters, and the
 * view keeps no scan state.
 */
package app.master.boostmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a3.boost.free.app.R;

import master.app.libcleaner.utils.UiUtils;

/** The top area of the junk list: the size found, what is being scanned, and the scan's progress. */
@SuppressWarnings("deprecation")
public class MainTopLayout extends LinearLayout {
	private TextView sizeText;
	private TextView unitText;
	private TextView descText;
	private ProgressBar progressBar;
	private TextView progressText;

	public MainTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(getResources().getColor(R.color.colorTopBack));
		LinearLayout sizeLayout = new LinearLayout(context);
		sizeText = addText(sizeLayout, 48);
		unitText = addText(sizeLayout, 18);
		addView(sizeLayout);
		descText = addText(this, 14);
		// Children stay in this order (size row, description, bar, progress line), and the tests
		// read the bar as child 2.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		addView(progressBar, new LayoutParams(UiUtils.dipToPx(240), LayoutParams.WRAP_CONTENT));
		progressText = addText(this, 14);
	}

	private TextView addText(LinearLayout parent, int textSize) {
		TextView textView = new TextView(getContext());
		textView.setTextColor(getResources().getColor(R.color.colorWhite));
		// An int size given here is in sp, so 48 gives the large number.
		textView.setTextSize(textSize);
		textView.setSingleLine();
		parent.addView(textView);
		return textView;
	}

	public void setSize(String number, String unit) {
		sizeText.setText(number);
		unitText.setText(unit);
	}

	public void setProgress(float ratio, String desc, String text) {
		// ratio runs from 0 to 1 against the bar's maximum; for example, 0.5 at a maximum of 100
		// gives 50, and the cast truncates.
		progressBar.setProgress((int) (ratio * progressBar.getMax()));
		descText.setText(desc);
		progressText.setText(text);
	}

	public void setProgressAlpha(int alpha) {
		// Takes 0 to 255 and maps it to a View alpha of 0 to 1: 255 gives 1.0, and 0 hides the
		// bar.
		progressBar.setAlpha(alpha / 255f);
	}

	/** Slides up with the list until its header has scrolled out. */
	public void updateScroll(int scrollOffset, int headerHeight) {
		// With a 200 px header, offset 50 moves the layout up 50 px and offset 300 moves it up 200
		// px.
		setTranslationY(-Math.min(scrollOffset, headerHeight));
	}
}
