/*
 * Drives playback end to end against a DvrServer on loopback. Frames are identified by the
 * channel's background colour at the frame's corner. PTZ moves are read from the server's pan and
 * tilt counters, and failures from the player state and the dialog or status text. Most tests
 * start the server, launch, restore polling behind the licence refusal and press play. They then
 * wait with until, because frames and states arrive on background threads.
 */
package com.QuanoLia;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.Button;

import com.QuanoLia.History.ReadXML;
import com.QuanoLia.History.Record;

import dvr.DvrServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

public class PlayerTest extends Harness
{
	static File[] jpegs(File storage)
	{
		return storage.listFiles((dir, name) -> name.endsWith(".jpg"));
	}

	@Test
	public void playShowsTheChannelsFramesAChannelButtonSwitchesAndPauseStops() throws Exception
	{
		device(4);
		saved(new Record("Shop", "127.0.0.1", StreamData.PORT, "admin", "pw", "4", "0"));
		play();
		// Channel 0 is the saved record's current channel "0".
		until(() -> playing() && frame() == DvrServer.colour(0));
		// Pressing ch13 is expected to switch to channel index 2, shown by colour(2) and saved to
		// the current record as "2".
		touch(view(R.id.ch13), ACTION_DOWN);
		until(() -> frame() == DvrServer.colour(2));
		assertEquals("2", StreamData.myHistoryRecList.get(0).CurrentC);
		// ch15 lies beyond the device's 4 channels, so the test expects the Maxchannel message as
		// the latest dialog.
		touch(view(R.id.ch15), ACTION_DOWN);
		assertEquals(live.getString(R.string.Maxchannel), dialog());
		view(R.id.pause).performClick();
		until(() -> status().equals("Stopped"));
		// State 2 is the player's stopped state.
		assertEquals(2, LivePreview.mPlayerCore.GetPlayerState());
	}

	@Test
	public void snapWritesAJpegOnlyWhilePlayingWithStorageMounted() throws Exception
	{
		device(4);
		launch();
		File storage = Environment.getExternalStorageDirectory();
		// Before play, a snap is refused with the no-picture toast. While playing, the storage
		// state decides between the no-card toast and the save toast.
		view(R.id.snap).performClick();
		assertEquals(live.getString(R.string.nopictips), ShadowToast.getTextOfLatestToast());
		poll();
		view(R.id.play).performClick();
		until(this::playing);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		view(R.id.snap).performClick();
		assertEquals(live.getString(R.string.NoSdcard), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		view(R.id.snap).performClick();
		assertEquals(live.getString(R.string.savetips), ShadowToast.getTextOfLatestToast());
		// The JPEG is written on the player thread at the next frame, so the test waits for a file
		// of some size. 0xFFD8 is the JPEG start-of-image marker.
		until(() -> jpegs(storage).length == 1 && jpegs(storage)[0].length() > 2);
		byte[] jpeg = Files.readAllBytes(jpegs(storage)[0].toPath());
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
	}

	@Test
	public void ptzButtonMovesTheCameraWhilePlayingAndItsReleaseStopsIt() throws Exception
	{
		device(4);
		play();
		until(this::playing);
		Button up = view(R.id.ch1);
		touch(up, ACTION_DOWN);
		// A tilt of -2 or below means the mark moved for at least two frames after ch1 was
		// pressed.
		until(() -> dvr.tilt <= -2);
		touch(up, ACTION_UP);
		// After release it waits 300 ms for the stop to arrive, then checks that 600 ms more,
		// three 200 ms frame steps, leave tilt unchanged.
		Thread.sleep(300);
		int tilt = dvr.tilt;
		Thread.sleep(600);
		assertEquals(tilt, dvr.tilt);
	}

	@Test
	public void wrongPasswordShowsItsDialogAndStops() throws Exception
	{
		device(4);
		// Only the password differs from the server's, so the server answers -1 and the test
		// expects the app's wrong-password dialog.
		StreamData.PASSWORD = "wrong";
		play();
		until(() -> LivePreview.mPlayerCore.GetPlayerState() == 2);
		assertEquals("Wrong password", dialog());
	}

	@Test
	public void connectFailureShowsItsStatusAndReconnectsUntilTheDeviceAnswers() throws Exception
	{
		// Binds a free port and closes it, so nothing listens there at first; the server is
		// started on that same port later.
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = free.getLocalPort();
		}
		StreamData.ADDRESS = "127.0.0.1";
		StreamData.PORT = String.valueOf(port);
		StreamData.USERID = "admin";
		StreamData.PASSWORD = "pw";
		play();
		until(() -> status().equals("Cannot connect to the device"));
		// The app is expected to retry by itself; once the server listens, the status must reach
		// Playing.
		dvr = new DvrServer(port, "admin", "pw", 4).start();
		until(() -> status().equals("Playing"));
	}

	@Test
	public void anotherChannelCountFromTheDeviceUpdatesGroupsAndTheSavedRecord() throws Exception
	{
		// The device reports 12 channels while the record says 4, so the count from the login
		// answer must overwrite MaxChannel in the list and in the file.
		device(12);
		saved(new Record("Shop", "127.0.0.1", StreamData.PORT, "admin", "pw", "4", "0"));
		play();
		until(() -> "12".equals(StreamData.myHistoryRecList.get(0).MaxChannel));
		assertEquals("12", ReadXML.ReadoutXML(new FileInputStream(RECORD)).get(0).getMC());
		// Twelve channels make a second group; ch20 steps to it, so ch11 then reads 9.
		view(R.id.ch20).performClick();
		assertEquals("9", ((Button) view(R.id.ch11)).getText().toString());
	}
}
