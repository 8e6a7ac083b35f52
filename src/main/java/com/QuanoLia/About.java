/*
 * Inflates the about layout and formats StreamData.versionName into the version string resource.
 * If nothing has set that field yet, its default empty string is formatted in.
 */
package com.QuanoLia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the app's name and version. */
public class About extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.aboutversion)).setText(getString(R.string.version, StreamData.versionName));
	}
}
