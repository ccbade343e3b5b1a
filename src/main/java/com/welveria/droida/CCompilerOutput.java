/*
 * Shows the compiler output text from the "compilerout" extra in a text view, sized by the
 * font_size preference and copyable by long press. Each time the screen starts, the text is
 * scrolled to its end, and the OK button closes the screen.
 */
package com.welveria.droida;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

public class CCompilerOutput extends Activity
{
	public void errors_OKbutton(View view)
	{
		finish();
	}

	@Override
	public void onCreate(Bundle state)
	{
		DialogUtils.applyTheme(this);
		super.onCreate(state);
		setContentView(R.layout.errors_list);
		TextView cmpout_text = (TextView) findViewById(R.id.cmpout_text);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras() returns null otherwise; a
		// missing "compilerout" key only leaves the view empty.
		String text = bundle.getString("compilerout");
		cmpout_text.setText(text);

		SharedPreferences sharedPref;
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// font_size is stored as a string such as "16", so a non-numeric value makes parseInt
		// throw.
		float textsize = Integer.parseInt(sharedPref.getString("font_size", "16"));
		cmpout_text.setTextSize(textsize);

		cmpout_text.setOnLongClickListener(new CopyOnLongClickListener(this, cmpout_text));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		final ScrollView scrollView = (ScrollView) findViewById(R.id.cmpout_scrv);
		// Posted to the view's queue, so the scroll runs on the UI thread after onStart returns.
		scrollView.post(new ScrollToBottomRunnable(this, scrollView));
	}
}
