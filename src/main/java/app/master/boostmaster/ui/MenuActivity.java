/*
 * Sets up a screen with the shared title bar: window flags, then the layout, then the activity's
 * label as the title and a back control.
 */
package app.master.boostmaster.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import app.master.boostmaster.helper.ActivityConfigurator;

import com.a3.boost.free.app.R;

/** A plain screen: the title that the manifest gives it and a back control. */
public class MenuActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityConfigurator.configure(this);
		setContentView(R.layout.title_layout);
		((TextView) findViewById(R.id.title_text)).setText(getTitle());
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through onBackPressed, so the back control and the back key take the same
				// path.
				onBackPressed();
			}
		});
	}
}
