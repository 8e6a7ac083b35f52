/*
 * Runs the app to be looked at rather than checked. It starts a 16-channel DvrServer and launches
 * LivePreview. It then idles the main looper for about three seconds so start-up work and posted
 * updates run. Finally it prints the title, the status, the channel button labels, whether a frame
 * is shown and whether the licence refusal killed the process.
 */
package com.QuanoLia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/**
 * The app's start (not part of the test run): hosts LivePreview under Robolectric, on a first
 * install, with the DVR stand-in as the current device, and prints what the screen shows.
 * Run: mvn -q test -Dtest=Start
 */
public class Start extends Harness
{
	@Test
	public void start() throws Exception
	{
		device(16);
		StreamData.SHOWNAME = "DVR stand-in";
		launch();
		// Thirty rounds of 100 ms give background threads real time to post, and the main looper
		// runs what they posted.
		for (int i = 0; i < 30; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		StringBuilder channels = new StringBuilder();
		for (int id : new int[] { R.id.ch11, R.id.ch12, R.id.ch13, R.id.ch14, R.id.ch15, R.id.ch16, R.id.ch17, R.id.ch18, R.id.ch19, R.id.ch20 })
			channels.append(((Button) view(id)).getText()).append(' ');
		System.out.println("title:    " + ((TextView) view(R.id.maintitlebar)).getText());
		System.out.println("status:   " + status());
		System.out.println("channels: " + channels);
		System.out.println("frame shown: " + (live.mImageView.getDrawable() != null));
		System.out.println("licence check stopped the app: " + ShadowProcess.wasKilled(Process.myPid()));
	}
}
