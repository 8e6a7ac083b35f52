package com.QuanoLia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.widget.Button;
import android.widget.TextView;

import dvr.DvrServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

/**
 * The app's start (not part of the test run): hosts LivePreview under Robolectric, on a first
 * install, with the DVR stand-in as the current device, and prints what the screen shows.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		File record = new File("/data/data/com.QuanoLia/record.xml");
		record.getParentFile().mkdirs();
		record.delete();
		DvrServer dvr = new DvrServer(0, "admin", "admin", 16).start();
		StreamData.ADDRESS = "127.0.0.1";
		StreamData.PORT = String.valueOf(dvr.getPort());
		StreamData.USERID = "admin";
		StreamData.PASSWORD = "admin";
		StreamData.SHOWNAME = "DVR stand-in";
		LivePreview live = Robolectric.buildActivity(LivePreview.class).setup().get();
		for (int i = 0; i < 30; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		StringBuilder channels = new StringBuilder();
		for (int id : new int[] { R.id.ch11, R.id.ch12, R.id.ch13, R.id.ch14, R.id.ch15, R.id.ch16, R.id.ch17, R.id.ch18, R.id.ch19, R.id.ch20 })
			channels.append(((Button) live.findViewById(id)).getText()).append(' ');
		System.out.println("title:    " + ((TextView) live.findViewById(R.id.maintitlebar)).getText());
		System.out.println("status:   " + ((TextView) live.findViewById(R.id.statusbar)).getText());
		System.out.println("channels: " + channels);
		System.out.println("frame shown: " + (live.mImageView.getDrawable() != null));
		System.out.println("licence check stopped the app: " + ShadowProcess.wasKilled(Process.myPid()));
		dvr.close();
	}
}
