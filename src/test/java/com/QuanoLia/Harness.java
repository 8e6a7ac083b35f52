/*
 * Gives each test a fresh-install state and the helpers it shares with the others. StreamData's
 * static fields and the record file outlive a single test, so they are reset before each one.
 * Tests then point the current device at a local DvrServer, optionally write a record file, and
 * launch LivePreview, which runs until P2plicense refuses and the process is marked killed. poll
 * restores the player-state polling behind that refusal so the player paths can be exercised.
 * until drives the main looper while a test waits on the player's and the server's background
 * threads.
 */
package com.QuanoLia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.QuanoLia.History.Record;

import dvr.DvrServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Launches LivePreview as Android would, on a fresh install, and runs what lies behind its licence check. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness
{
	/**
	 * The location at which the app's record file is read and written under Robolectric. saved
	 * writes here, and the tests read it back from here.
	 */
	static final File RECORD = new File("/data/data/com.QuanoLia/record.xml");
	ActivityController<LivePreview> controller;
	LivePreview live;
	DvrServer dvr;

	@Before
	public void freshInstall()
	{
		// mkdirs runs first so the directory exists for later writes; the delete makes every test
		// start with no record file.
		RECORD.getParentFile().mkdirs();
		RECORD.delete();
		StreamData.ConfigXmlname = "config.xml";
		StreamData.RecordXmlname = "record.xml";
		StreamData.myHistoryRecList = new ArrayList<Record>();
		StreamData.ADDRESS = "";
		StreamData.MaxChannel = "32";
		// Both the shared channel and LivePreview's own channel start at 0.
		StreamData.CurrentChannel = LivePreview.CurrentChannel = 0;
	}

	@After
	public void stop() throws Exception
	{
		// Tears down only what the test created; live and dvr stay null in tests that never launch
		// or start a server.
		if (live != null)
			controller.destroy();
		if (dvr != null)
			dvr.close();
	}

	/** Starts the DVR stand-in and makes it the current device. */
	DvrServer device(int channels) throws Exception
	{
		// Port 0 lets the server take a free loopback port, read back through getPort, so tests
		// never clash on a fixed port.
		dvr = new DvrServer(0, "admin", "pw", channels).start();
		StreamData.ADDRESS = "127.0.0.1";
		StreamData.PORT = String.valueOf(dvr.getPort());
		StreamData.USERID = "admin";
		StreamData.PASSWORD = "pw";
		return dvr;
	}

	/** Writes the record file as the app left it. */
	static void saved(Record... records)
	{
		// Copies into a new ArrayList because Arrays.asList is fixed-size, while the app removes
		// and inserts records.
		StreamData.myHistoryRecList = new ArrayList<Record>(Arrays.asList(records));
		// Points saveRecord at RECORD for this one write, then restores the default name.
		StreamData.RecordXmlname = RECORD.getPath();
		StreamData.saveRecord();
		StreamData.RecordXmlname = "record.xml";
	}

	/** Launches LivePreview and waits for the licence check to refuse. */
	LivePreview launch()
	{
		controller = Robolectric.buildActivity(LivePreview.class).setup();
		live = controller.get();
		// Waits for the process kill that follows the refused licence, so the refusal has played
		// out before the test goes on.
		until(() -> ShadowProcess.wasKilled(Process.myPid()));
		return live;
	}

	/** Behind the refused licence check: sets the polling flag back and runs the state polling. */
	void poll() throws Exception
	{
		// ThreadisTrue is private to LivePreview, so reflection sets it. It is set before the
		// thread starts, so the new thread reads the restored value.
		java.lang.reflect.Field polling = LivePreview.class.getDeclaredField("ThreadisTrue");
		polling.setAccessible(true);
		polling.setBoolean(live, true);
		new Thread(live::GetPlayerStateThread).start();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void until(BooleanSupplier condition)
	{
		// Uses real time, not Robolectric's clock, because the player and the server run on real
		// threads. Each round idles the main looper so that posted frames and status updates run,
		// then sleeps 20 ms. After 10 s the final assert fails if the condition is still false.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(20);
			} catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	static void click(View view)
	{
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View view, int action)
	{
		// Sends an event at 0,0 that carries only its action; idling then runs whatever the touch
		// posted.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The colour at the corner of the frame shown, or -1 before one is. */
	int frame()
	{
		BitmapDrawable shown = (BitmapDrawable) live.mImageView.getDrawable();
		// The mask drops alpha so the value compares with DvrServer.colour's 24-bit RGB; for
		// example, opaque 0xFF40A0C0 gives 0x40A0C0. The corner pixel is background, away from the
		// centred white mark.
		return shown == null ? -1 : shown.getBitmap().getPixel(0, 0) & 0xFFFFFF;
	}

	String status()
	{
		return ((TextView) view(R.id.statusbar)).getText().toString();
	}

	/** The player plays and says so: the status left from onCreate's own play is not enough. */
	boolean playing()
	{
		return status().equals("Playing") && live.GetPlayerState() == 1;
	}

	/** Launches with the stand-in as current device, goes behind the licence check and presses play. */
	void play() throws Exception
	{
		launch();
		poll();
		// Clicks without idling; callers wait with until.
		view(R.id.play).performClick();
	}

	static String dialog()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	<T extends View> T view(int id)
	{
		return live.findViewById(id);
	}
}
